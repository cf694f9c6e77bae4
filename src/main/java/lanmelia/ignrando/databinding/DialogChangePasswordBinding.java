/*
 * Builds or wraps the dialog_change_password layout and returns one object that holds typed
 * references to its LinearLayout root and five child views. There are two fields for new and
 * confirmed password input, a button, a progress bar and a text view. Both inflate overloads end
 * in bind, and bind calls the private constructor only after every child has been found. That
 * means each public field is assigned once and is never null afterwards. A missing child, or a
 * root of another type, makes bind throw instead of returning a partly filled binding.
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

public final class DialogChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChangePassword;

  @NonNull
  public final TextInputEditText editConfirmPassword;

  @NonNull
  public final TextInputEditText editNewPassword;

  @NonNull
  public final ProgressBar progressChangePassword;

  @NonNull
  public final TextView txtCurrentEmailPassword;

  /**
   * Private, so a binding can only come from bind, after all five lookups have succeeded.
   */
  private DialogChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnChangePassword, @NonNull TextInputEditText editConfirmPassword,
      @NonNull TextInputEditText editNewPassword, @NonNull ProgressBar progressChangePassword,
      @NonNull TextView txtCurrentEmailPassword) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.editConfirmPassword = editConfirmPassword;
    this.editNewPassword = editNewPassword;
    this.progressChangePassword = progressChangePassword;
    this.txtCurrentEmailPassword = txtCurrentEmailPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no LayoutParams for the root, so the layout_
    // attributes on the root element are not applied until some container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching LayoutParams, and attaching is
    // done separately below. Passing attachToParent as true with a null parent therefore fails in
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_change_password;
      Button btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.edit_confirm_password;
      TextInputEditText editConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edit_new_password;
      TextInputEditText editNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (editNewPassword == null) {
        break missingId;
      }

      id = R.id.progress_change_password;
      ProgressBar progressChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (progressChangePassword == null) {
        break missingId;
      }

      id = R.id.txt_current_email_password;
      TextView txtCurrentEmailPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentEmailPassword == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is handed a view that is not a LinearLayout,
      // even if all five children were found.
      return new DialogChangePasswordBinding((LinearLayout) rootView, btnChangePassword,
          editConfirmPassword, editNewPassword, progressChangePassword, txtCurrentEmailPassword);
    }
    // id still holds the lookup that failed. If both edit_confirm_password and
    // txt_current_email_password are absent, the message names only edit_confirm_password, written
    // in the package:id/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
