/*
 * Binds the list_categ_activ_item layout, a LinearLayout root containing an ImageView and a
 * TextView. The inflate methods create the views and pass the root to bind. bind stores the root
 * as RelativeLayout1 without a lookup and requires image and text to be found before building the
 * instance.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListCategActivItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Despite its name this is a LinearLayout and is the very root view, not a child.
   */
  @NonNull
  public final LinearLayout RelativeLayout1;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  private ListCategActivItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout RelativeLayout1, @NonNull ImageView image, @NonNull TextView text) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCategActivItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCategActivItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the layout root. Attachment is done by
    // addView only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.list_categ_activ_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casting the root to LinearLayout happens before any lookup, so a wrong root type throws
   * ClassCastException first.
   */
  @NonNull
  public static ListCategActivItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    LinearLayout RelativeLayout1 = (LinearLayout) rootView;

    int id;
    // The ID is recorded before searching, so a break leaves the first absent ID: image is
    // searched before text.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only after both children are found. The same root object is passed twice, as
      // rootView and as RelativeLayout1.
      return new ListCategActivItemBinding((LinearLayout) rootView, RelativeLayout1, image, text);
    }
    // Turns the failing ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
