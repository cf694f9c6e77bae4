/*
 * Keeps typed references to the views of the route details info layout, whose root is a
 * NestedScrollView. Callers either inflate the layout through one of the two inflate overloads or
 * pass an already inflated root to bind. Both paths end in bind, which looks up each required
 * child by id and hands the results to the private constructor. So a binding exists only when
 * every listed view was found, and getRoot gives back the scroll view that callers place on
 * screen.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * A view binding class that holds references to the views in fragment_route_details_info.xml.
 */
public final class FragmentRouteDetailsInfoBinding implements ViewBinding {
  /** The root view of the fragment_route_details_info.xml layout. */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView apicartList;

  @NonNull
  public final TextView apicartTitle;

  @NonNull
  public final TextView destAvon;

  @NonNull
  public final ImageView destDirections;

  @NonNull
  public final TextView destLocation;

  @NonNull
  public final ImageView expandDescription;

  @NonNull
  public final ImageView expandDifficulty;

  @NonNull
  public final ListView listDifficulty;

  @NonNull
  public final RecyclerView listImages;

  /**
   * This is the same object as rootView: bind casts the root instead of searching for a child, so
   * this field and getRoot refer to one view.
   */
  @NonNull
  public final NestedScrollView mainItem;

  @NonNull
  public final TextView publishedIn;

  @NonNull
  public final ImageView publisherAvatar;

  @NonNull
  public final LinearLayout publisherLL;

  @NonNull
  public final TextView publisherName;

  @NonNull
  public final TextView routeDescription;

  @NonNull
  public final SwitchCompat showapicarts;

  @NonNull
  public final TextView startAvon;

  @NonNull
  public final ImageView startDirections;

  @NonNull
  public final TextView startLocation;

  /**
   * The constructor is private, so instances come only from bind, which has already rejected any
   * null lookup before calling it.
   */
  private FragmentRouteDetailsInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView apicartList, @NonNull TextView apicartTitle,
      @NonNull TextView destAvon, @NonNull ImageView destDirections,
      @NonNull TextView destLocation, @NonNull ImageView expandDescription,
      @NonNull ImageView expandDifficulty, @NonNull ListView listDifficulty,
      @NonNull RecyclerView listImages, @NonNull NestedScrollView mainItem,
      @NonNull TextView publishedIn, @NonNull ImageView publisherAvatar,
      @NonNull LinearLayout publisherLL, @NonNull TextView publisherName,
      @NonNull TextView routeDescription, @NonNull SwitchCompat showapicarts,
      @NonNull TextView startAvon, @NonNull ImageView startDirections,
      @NonNull TextView startLocation) {
    this.rootView = rootView;
    this.apicartList = apicartList;
    this.apicartTitle = apicartTitle;
    this.destAvon = destAvon;
    this.destDirections = destDirections;
    this.destLocation = destLocation;
    this.expandDescription = expandDescription;
    this.expandDifficulty = expandDifficulty;
    this.listDifficulty = listDifficulty;
    this.listImages = listImages;
    this.mainItem = mainItem;
    this.publishedIn = publishedIn;
    this.publisherAvatar = publisherAvatar;
    this.publisherLL = publisherLL;
    this.publisherName = publisherName;
    this.routeDescription = routeDescription;
    this.showapicarts = showapicarts;
    this.startAvon = startAvon;
    this.startDirections = startDirections;
    this.startLocation = startLocation;
  }

  /**
   * The return type is narrowed from View to NestedScrollView, so callers get the scroll view
   * without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is attached nowhere, so
   * the caller must add getRoot to a view hierarchy itself.
   */
  @NonNull
  public static FragmentRouteDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it; passing false
    // makes inflate return the layout root itself rather than the parent, and bind needs that
    // root. When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_route_details_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a NestedScrollView that contains every id below; each lookup searches its
   * descendants, and the casts at mainItem and in the return throw ClassCastException for any
   * other root type.
   */
  @NonNull
  public static FragmentRouteDetailsInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block with id still holding the id that
    // failed, skipping the return. When all lookups succeed, the return leaves the method, so the
    // code after the block runs only on a miss. Lookups run in this fixed order, so if several
    // views are absent only the first one in the sequence is reported.
    missingId: {
      id = R.id.apicartList;
      RecyclerView apicartList = ViewBindings.findChildViewById(rootView, id);
      if (apicartList == null) {
        break missingId;
      }

      id = R.id.apicartTitle;
      TextView apicartTitle = ViewBindings.findChildViewById(rootView, id);
      if (apicartTitle == null) {
        break missingId;
      }

      id = R.id.dest_avon;
      TextView destAvon = ViewBindings.findChildViewById(rootView, id);
      if (destAvon == null) {
        break missingId;
      }

      id = R.id.dest_directions;
      ImageView destDirections = ViewBindings.findChildViewById(rootView, id);
      if (destDirections == null) {
        break missingId;
      }

      id = R.id.dest_location;
      TextView destLocation = ViewBindings.findChildViewById(rootView, id);
      if (destLocation == null) {
        break missingId;
      }

      id = R.id.expand_description;
      ImageView expandDescription = ViewBindings.findChildViewById(rootView, id);
      if (expandDescription == null) {
        break missingId;
      }

      id = R.id.expand_difficulty;
      ImageView expandDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (expandDifficulty == null) {
        break missingId;
      }

      id = R.id.list_difficulty;
      ListView listDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (listDifficulty == null) {
        break missingId;
      }

      id = R.id.list_images;
      RecyclerView listImages = ViewBindings.findChildViewById(rootView, id);
      if (listImages == null) {
        break missingId;
      }

      // The root needs no lookup and cannot be missing, so id is left at the previous value and no
      // null check follows.
      NestedScrollView mainItem = (NestedScrollView) rootView;

      id = R.id.published_in;
      TextView publishedIn = ViewBindings.findChildViewById(rootView, id);
      if (publishedIn == null) {
        break missingId;
      }

      id = R.id.publisher_avatar;
      ImageView publisherAvatar = ViewBindings.findChildViewById(rootView, id);
      if (publisherAvatar == null) {
        break missingId;
      }

      id = R.id.publisherLL;
      LinearLayout publisherLL = ViewBindings.findChildViewById(rootView, id);
      if (publisherLL == null) {
        break missingId;
      }

      id = R.id.publisher_name;
      TextView publisherName = ViewBindings.findChildViewById(rootView, id);
      if (publisherName == null) {
        break missingId;
      }

      id = R.id.route_description;
      TextView routeDescription = ViewBindings.findChildViewById(rootView, id);
      if (routeDescription == null) {
        break missingId;
      }

      id = R.id.showapicarts;
      SwitchCompat showapicarts = ViewBindings.findChildViewById(rootView, id);
      if (showapicarts == null) {
        break missingId;
      }

      id = R.id.start_avon;
      TextView startAvon = ViewBindings.findChildViewById(rootView, id);
      if (startAvon == null) {
        break missingId;
      }

      id = R.id.start_directions;
      ImageView startDirections = ViewBindings.findChildViewById(rootView, id);
      if (startDirections == null) {
        break missingId;
      }

      id = R.id.start_location;
      TextView startLocation = ViewBindings.findChildViewById(rootView, id);
      if (startLocation == null) {
        break missingId;
      }

      return new FragmentRouteDetailsInfoBinding((NestedScrollView) rootView, apicartList,
          apicartTitle, destAvon, destDirections, destLocation, expandDescription, expandDifficulty,
          listDifficulty, listImages, mainItem, publishedIn, publisherAvatar, publisherLL,
          publisherName, routeDescription, showapicarts, startAvon, startDirections, startLocation);
    }
    // The numeric id is turned into its full resource name for the message, and the exception
    // makes a layout that lacks any required view fail here, at bind time, rather than later when
    // a field is first used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
