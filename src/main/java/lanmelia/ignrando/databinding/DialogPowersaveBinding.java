/*
 * Gives typed access to the dialog_powersave layout, whose only required children are a back
 * button and a button with id btnDisablePM. inflate builds the tree, and bind checks both children
 * before wrapping the LinearLayout root.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogPowersaveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnDisablePM;

  private DialogPowersaveBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnDisablePM) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnDisablePM = btnDisablePM;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPowersaveBinding inflate(@NonNull LayoutInflater inflater) {
    // The view comes back detached; the caller decides where it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPowersaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters; attaching is left to addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_powersave, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPowersaveBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      // If back_button is missing, btnDisablePM is never searched, and the error names
      // back_button.
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnDisablePM;
      Button btnDisablePM = ViewBindings.findChildViewById(rootView, id);
      if (btnDisablePM == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogPowersaveBinding((LinearLayout) rootView, backButton, btnDisablePM);
    }
    // Resolves the numeric id to its resource name so the error shows a readable id/name entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
