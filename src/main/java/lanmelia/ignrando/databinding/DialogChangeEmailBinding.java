/*
 * Binds the dialog_change_email layout, exposing a Button, a Material TextInputEditText, a
 * ProgressBar and a TextView under a LinearLayout root. inflate builds the view tree and calls
 * bind, which resolves the four children in a fixed order and builds the binding only if none is
 * missing; otherwise it throws with the missing id's name.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import lanmelia.ignrando.R;

public final class DialogChangeEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChangeEmail;

  /**
   * Material TextInputEditText rather than a plain EditText; the view found under this id must be
   * that class or a subclass.
   */
  @NonNull
  public final TextInputEditText editNewEmail;

  @NonNull
  public final ProgressBar progressChangeEmail;

  @NonNull
  public final TextView txtCurrentEmail;

  private DialogChangeEmailBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnChangeEmail, @NonNull TextInputEditText editNewEmail,
      @NonNull ProgressBar progressChangeEmail, @NonNull TextView txtCurrentEmail) {
    this.rootView = rootView;
    this.btnChangeEmail = btnChangeEmail;
    this.editNewEmail = editNewEmail;
    this.progressChangeEmail = progressChangeEmail;
    this.txtCurrentEmail = txtCurrentEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout's top view, which bind needs for its
    // LinearLayout cast.
    View root = inflater.inflate(R.layout.dialog_change_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeEmailBinding bind(@NonNull View rootView) {
    int id;
    // Each null check breaks out here, leaving id set to the view that was missing; lookups after
    // it are skipped.
    missingId: {
      id = R.id.btn_change_email;
      Button btnChangeEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeEmail == null) {
        break missingId;
      }

      id = R.id.edit_new_email;
      TextInputEditText editNewEmail = ViewBindings.findChildViewById(rootView, id);
      if (editNewEmail == null) {
        break missingId;
      }

      id = R.id.progress_change_email;
      ProgressBar progressChangeEmail = ViewBindings.findChildViewById(rootView, id);
      if (progressChangeEmail == null) {
        break missingId;
      }

      id = R.id.txt_current_email;
      TextView txtCurrentEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentEmail == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; swapping two views of the same type
      // would pass type checks but bind the wrong widgets.
      return new DialogChangeEmailBinding((LinearLayout) rootView, btnChangeEmail, editNewEmail,
          progressChangeEmail, txtCurrentEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it propagates through inflate to the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
