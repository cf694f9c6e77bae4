/*
 * Gives callers direct references to the views of the point-of-interest info layout, so they can
 * fill altitude, difficulty, images, publisher, description and start location without repeated id
 * lookups. A binding comes from inflate, which builds the view tree and hands it to bind, or from
 * bind on a tree that already exists. bind finds each required child by id and stops at the first
 * one that is absent, throwing a NullPointerException that names it. When every child is found, it
 * passes them all to the private constructor, and the fields never change after that.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for fragment_poi_details_info. The root carries the main_item id, so mainItem is the root itself.
 */
public final class FragmentPoiDetailsInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as mainItem, because both come from the view passed
   * to bind.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout altitudeLayout;

  @NonNull
  public final TextView altitudeVal;

  @NonNull
  public final ListView listDifficulty;

  @NonNull
  public final RecyclerView listImages;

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
  public final ImageView startDirections;

  @NonNull
  public final TextView startLocation;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentPoiDetailsInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout altitudeLayout, @NonNull TextView altitudeVal,
      @NonNull ListView listDifficulty, @NonNull RecyclerView listImages,
      @NonNull NestedScrollView mainItem, @NonNull TextView publishedIn,
      @NonNull ImageView publisherAvatar, @NonNull LinearLayout publisherLL,
      @NonNull TextView publisherName, @NonNull TextView routeDescription,
      @NonNull ImageView startDirections, @NonNull TextView startLocation) {
    this.rootView = rootView;
    this.altitudeLayout = altitudeLayout;
    this.altitudeVal = altitudeVal;
    this.listDifficulty = listDifficulty;
    this.listImages = listImages;
    this.mainItem = mainItem;
    this.publishedIn = publishedIn;
    this.publisherAvatar = publisherAvatar;
    this.publisherLL = publisherLL;
    this.publisherName = publisherName;
    this.routeDescription = routeDescription;
    this.startDirections = startDirections;
    this.startLocation = startLocation;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static FragmentPoiDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the root is added to it with addView.
   */
  @NonNull
  public static FragmentPoiDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent.
    // The parent, when given, only supplies layout parameters, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.fragment_poi_details_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an existing tree whose root must be this layout's NestedScrollView; failures throw
   * instead of returning null.
   */
  @NonNull
  public static FragmentPoiDetailsInfoBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the message below names the view
    // that failed.
    int id;
    // Each failed lookup breaks out of this labelled block; only the path on which every view was
    // found reaches the return inside it.
    missingId: {
      id = R.id.altitude_layout;
      LinearLayout altitudeLayout = ViewBindings.findChildViewById(rootView, id);
      if (altitudeLayout == null) {
        break missingId;
      }

      id = R.id.altitude_val;
      TextView altitudeVal = ViewBindings.findChildViewById(rootView, id);
      if (altitudeVal == null) {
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

      // The root itself is used here, with no lookup, so a root that is not a NestedScrollView
      // throws ClassCastException.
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

      return new FragmentPoiDetailsInfoBinding((NestedScrollView) rootView, altitudeLayout,
          altitudeVal, listDifficulty, listImages, mainItem, publishedIn, publisherAvatar,
          publisherLL, publisherName, routeDescription, startDirections, startLocation);
    }
    // Reached only after a break; getResourceName turns the numeric id into its package:type/name
    // form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
