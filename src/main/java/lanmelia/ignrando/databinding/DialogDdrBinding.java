/*
 * Inflates or wraps the dialog_ddr layout and exposes its LinearLayout root together with two
 * required children, an ImageButton and a TextView. The inflate overloads funnel into bind, which
 * checks both children before building the object, so its fields are non-null whenever a binding
 * exists.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogDdrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView ignrandoLink;

  private DialogDdrBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView ignrandoLink) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.ignrandoLink = ignrandoLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDdrBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDdrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the root is added to parent only on request, and that
    // request needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ddr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDdrBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.ignrando_link;
      TextView ignrandoLink = ViewBindings.findChildViewById(rootView, id);
      if (ignrandoLink == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root must really be a LinearLayout, or the
      // cast throws.
      return new DialogDdrBinding((LinearLayout) rootView, backButton, ignrandoLink);
    }
    // If back_button is missing, ignrando_link is never looked up, so the error always names the
    // first absent id in this order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
