/*
 * Holds typed references to the children of a row layout rooted in a CardView: two text views, a
 * spinner, an image and a LinearLayout. inflate builds the tree from the layout resource and hands
 * it to bind. bind checks the five IDs in a fixed order and either constructs the binding or
 * throws NullPointerException naming the first ID not found.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListFiltersRouteItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView filterCount;

  @NonNull
  public final Spinner filterGroup;

  @NonNull
  public final ImageView filterImage;

  @NonNull
  public final LinearLayout filterInfo;

  @NonNull
  public final TextView filterName;

  /**
   * Private, so the only way in is bind, which makes sure that none of the arguments is null.
   */
  private ListFiltersRouteItemBinding(@NonNull CardView rootView, @NonNull TextView filterCount,
      @NonNull Spinner filterGroup, @NonNull ImageView filterImage,
      @NonNull LinearLayout filterInfo, @NonNull TextView filterName) {
    this.rootView = rootView;
    this.filterCount = filterCount;
    this.filterGroup = filterGroup;
    this.filterImage = filterImage;
    this.filterInfo = filterInfo;
    this.filterName = filterName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFiltersRouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither given container layout parameters nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFiltersRouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_filters_route_item, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent fails here with
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFiltersRouteItemBinding bind(@NonNull View rootView) {
    // After a break this still holds the failing ID; for example, if filterCount and filter_group
    // exist but filter_image does not, the message names filter_image.
    int id;
    missingId: {
      id = R.id.filterCount;
      TextView filterCount = ViewBindings.findChildViewById(rootView, id);
      if (filterCount == null) {
        break missingId;
      }

      id = R.id.filter_group;
      Spinner filterGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterGroup == null) {
        break missingId;
      }

      id = R.id.filter_image;
      ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
      if (filterImage == null) {
        break missingId;
      }

      id = R.id.filter_info;
      LinearLayout filterInfo = ViewBindings.findChildViewById(rootView, id);
      if (filterInfo == null) {
        break missingId;
      }

      id = R.id.filterName;
      TextView filterName = ViewBindings.findChildViewById(rootView, id);
      if (filterName == null) {
        break missingId;
      }

      // The cast requires the root to be a CardView and otherwise throws ClassCastException.
      return new ListFiltersRouteItemBinding((CardView) rootView, filterCount, filterGroup,
          filterImage, filterInfo, filterName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
