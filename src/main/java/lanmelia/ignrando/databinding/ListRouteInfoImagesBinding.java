/*
 * Binds the list_route_info_images layout: a CardView root holding a delete button and a preview
 * image. inflate builds the tree and bind locates both children by id. The binding is returned
 * only when both children are found; otherwise bind throws, naming the absent one.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListRouteInfoImagesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton iconDelete;

  @NonNull
  public final ImageView imagePreview;

  /**
   * Private, so instances exist only after bind has found both children.
   */
  private ListRouteInfoImagesBinding(@NonNull CardView rootView, @NonNull ImageButton iconDelete,
      @NonNull ImageView imagePreview) {
    this.rootView = rootView;
    this.iconDelete = iconDelete;
    this.imagePreview = imagePreview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRouteInfoImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRouteInfoImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params here; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.list_route_info_images, parent, false);
    // attachToParent true with a null parent would fail at addView, so a parent must be passed
    // whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRouteInfoImagesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // icon_delete is searched first, so if both children are missing the error names icon_delete.
    missingId: {
      id = R.id.icon_delete;
      ImageButton iconDelete = ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      // The CardView cast happens last; a root of another class throws ClassCastException instead
      // of the missing-view error.
      return new ListRouteInfoImagesBinding((CardView) rootView, iconDelete, imagePreview);
    }
    // Only a break reaches here, and id then holds the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
