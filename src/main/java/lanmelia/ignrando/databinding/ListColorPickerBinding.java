/*
 * Binds the list_color_picker layout, a LinearLayout root with one ImageView. Both inflate methods
 * create the hierarchy and call bind. bind reuses the root as RelativeLayout1 and looks up only
 * the image, building the instance if it is found and throwing otherwise.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root LinearLayout itself, so it and getRoot() return the same view.
   */
  @NonNull
  public final LinearLayout RelativeLayout1;

  @NonNull
  public final ImageView image;

  private ListColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout RelativeLayout1, @NonNull ImageView image) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root. If attachToParent is true,
    // parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.list_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout; the cast below throws ClassCastException otherwise, before
   * the image lookup runs.
   */
  @NonNull
  public static ListColorPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    LinearLayout RelativeLayout1 = (LinearLayout) rootView;

    int id;
    // With a single lookup, a break always leaves id as R.id.image.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Built only when the image view exists. The root is passed as both rootView and
      // RelativeLayout1.
      return new ListColorPickerBinding((LinearLayout) rootView, RelativeLayout1, image);
    }
    // Resolves R.id.image to its resource name for the thrown NullPointerException's message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
