/*
 * Binds the list_apicart_list layout, a CardView root with one ImageView and one TextView. Its
 * structure matches the list_apicart binding, but it inflates a different layout resource. Both
 * inflate paths end in bind, which reuses the root as RelativeLayout1 and requires image and text
 * to be present.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListApicartListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Holds the root CardView itself, so it and getRoot() refer to the same view.
   */
  @NonNull
  public final CardView RelativeLayout1;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  private ListApicartListBinding(@NonNull CardView rootView, @NonNull CardView RelativeLayout1,
      @NonNull ImageView image, @NonNull TextView text) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
    this.text = text;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListApicartListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListApicartListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as the layout's own root. When
    // attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.list_apicart_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to CardView up front, so a non-CardView root fails with ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public static ListApicartListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    CardView RelativeLayout1 = (CardView) rootView;

    int id;
    // Because id is set before each lookup, a missing text view with image present yields a
    // message naming text.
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

      // Built only when both lookups returned non-null views.
      return new ListApicartListBinding((CardView) rootView, RelativeLayout1, image, text);
    }
    // Converts the numeric ID into its resource name so the thrown message identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
