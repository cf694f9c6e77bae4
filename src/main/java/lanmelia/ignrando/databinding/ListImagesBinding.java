/*
 * Binds a layout rooted in a CardView to a single image view, exposing the root both through
 * getRoot and as the public field RelativeLayout1. bind performs the one lookup and either builds
 * the binding or throws NullPointerException with the resource name of the image ID.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListImagesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same CardView as rootView; bind assigns both from its argument.
   */
  @NonNull
  public final CardView RelativeLayout1;

  @NonNull
  public final ImageView image;

  private ListImagesBinding(@NonNull CardView rootView, @NonNull CardView RelativeLayout1,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_images, parent, false);
    // Attaches by hand after inflation; requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListImagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast rather than searched for, because findChildViewById examines only descendants; a root
      // of another type throws ClassCastException.
      CardView RelativeLayout1 = (CardView) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ListImagesBinding((CardView) rootView, RelativeLayout1, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
