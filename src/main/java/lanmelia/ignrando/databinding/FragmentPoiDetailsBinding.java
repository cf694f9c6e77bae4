/*
 * Binds the fragment_poi_details layout. It finds ten children by ID, including a
 * fragmentPoiInfoDesc view and a Space, and stores the root RelativeLayout as mainItem. inflate
 * loads the layout and passes the root to bind. bind tries the IDs in a fixed order and builds the
 * binding only when all of them are found. The first missing ID ends the search with a
 * NullPointerException, and a root that is not a RelativeLayout fails with ClassCastException.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentPoiInfoDesc;

/**
 * Holds final references only. A new instance from bind is needed for each view tree.
 */
public final class FragmentPoiDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final ImageButton backButton;

  /**
   * flagDownloaded, flagFavorite and flagVisible are separate lookups, and bind rejects the layout
   * if any of the three is absent.
   */
  @NonNull
  public final ImageView flagDownloaded;

  @NonNull
  public final ImageView flagFavorite;

  @NonNull
  public final ImageView flagVisible;

  /**
   * Declared as fragmentPoiInfoDesc, so the view with ID fragment_container must be of that class
   * or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final fragmentPoiInfoDesc fragmentContainer;

  /**
   * This is the root itself, cast in bind, so mainItem and getRoot() return the same object.
   */
  @NonNull
  public final RelativeLayout mainItem;

  /**
   * A Space is still a required view, so bind fails when notchSpacer is absent even though the
   * Space draws nothing.
   */
  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final LinearLayout routeDescriptionHeader;

  @NonNull
  public final LinearLayout routeDescriptionLL;

  @NonNull
  public final TextView routetitle;

  /**
   * Private, so bind is the only way to build an instance. The arguments are stored without checks
   * because bind has already rejected nulls.
   */
  private FragmentPoiDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton addButton, @NonNull ImageButton backButton,
      @NonNull ImageView flagDownloaded, @NonNull ImageView flagFavorite,
      @NonNull ImageView flagVisible, @NonNull fragmentPoiInfoDesc fragmentContainer,
      @NonNull RelativeLayout mainItem, @NonNull Space notchSpacer,
      @NonNull LinearLayout routeDescriptionHeader, @NonNull LinearLayout routeDescriptionLL,
      @NonNull TextView routetitle) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.backButton = backButton;
    this.flagDownloaded = flagDownloaded;
    this.flagFavorite = flagFavorite;
    this.flagVisible = flagVisible;
    this.fragmentContainer = fragmentContainer;
    this.mainItem = mainItem;
    this.notchSpacer = notchSpacer;
    this.routeDescriptionHeader = routeDescriptionHeader;
    this.routeDescriptionLL = routeDescriptionLL;
    this.routetitle = routetitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout parameters and is not attached.
   */
  @NonNull
  public static FragmentPoiDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater with attach set to false and is attached here by addView
   * only if requested, so a true attachToParent requires a non-null parent.
   */
  @NonNull
  public static FragmentPoiDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_poi_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoiDetailsBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.flag_downloaded;
      ImageView flagDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (flagDownloaded == null) {
        break missingId;
      }

      id = R.id.flag_favorite;
      ImageView flagFavorite = ViewBindings.findChildViewById(rootView, id);
      if (flagFavorite == null) {
        break missingId;
      }

      id = R.id.flag_visible;
      ImageView flagVisible = ViewBindings.findChildViewById(rootView, id);
      if (flagVisible == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      fragmentPoiInfoDesc fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast comes after six successful lookups. A missing add_button through
      // fragment_container is reported before a wrong root type could fail here.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      id = R.id.route_description_header;
      LinearLayout routeDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionHeader == null) {
        break missingId;
      }

      id = R.id.route_descriptionLL;
      LinearLayout routeDescriptionLL = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionLL == null) {
        break missingId;
      }

      id = R.id.routetitle;
      TextView routetitle = ViewBindings.findChildViewById(rootView, id);
      if (routetitle == null) {
        break missingId;
      }

      // Reached only with all ten views found. The root is cast again for the rootView argument.
      return new FragmentPoiDetailsBinding((RelativeLayout) rootView, addButton, backButton,
          flagDownloaded, flagFavorite, flagVisible, fragmentContainer, mainItem, notchSpacer,
          routeDescriptionHeader, routeDescriptionLL, routetitle);
    }
    // A layout that has every view up to route_description_header but lacks that one yields
    // "Missing required view with ID: lanmelia.ignrando:id/route_description_header".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
