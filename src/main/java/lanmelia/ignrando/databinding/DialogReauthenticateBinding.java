/*
 * Gives typed access to the dialog_reauthenticate layout: a password field, a progress bar, two
 * texts and two buttons. inflate creates the tree and passes its root to bind, which checks all
 * six children in field order and throws naming the first one absent, so a returned binding always
 * has every field set.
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

public final class DialogReauthenticateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGoogleReauth;

  @NonNull
  public final Button btnVerify;

  /**
   * A Material TextInputEditText, so the typed password is read through getText like any EditText.
   */
  @NonNull
  public final TextInputEditText editReauthPassword;

  /**
   * A ProgressBar reached directly; showing or hiding it is left to the caller.
   */
  @NonNull
  public final ProgressBar progressReauth;

  @NonNull
  public final TextView txtReauthEmail;

  @NonNull
  public final TextView txtReauthMessage;

  /**
   * Private; bind is the only way an instance is made, after all six views are found.
   */
  private DialogReauthenticateBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGoogleReauth, @NonNull Button btnVerify,
      @NonNull TextInputEditText editReauthPassword, @NonNull ProgressBar progressReauth,
      @NonNull TextView txtReauthEmail, @NonNull TextView txtReauthMessage) {
    this.rootView = rootView;
    this.btnGoogleReauth = btnGoogleReauth;
    this.btnVerify = btnVerify;
    this.editReauthPassword = editReauthPassword;
    this.progressReauth = progressReauth;
    this.txtReauthEmail = txtReauthEmail;
    this.txtReauthMessage = txtReauthMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReauthenticateBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without a container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReauthenticateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning the layout root itself; the parent, if given, only lends
    // layout parameters.
    View root = inflater.inflate(R.layout.dialog_reauthenticate, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReauthenticateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_google_reauth;
      Button btnGoogleReauth = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleReauth == null) {
        break missingId;
      }

      id = R.id.btn_verify;
      Button btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.edit_reauth_password;
      // The lookup is typed to TextInputEditText, so a view of another type under this id fails
      // with a cast error rather than a null.
      TextInputEditText editReauthPassword = ViewBindings.findChildViewById(rootView, id);
      if (editReauthPassword == null) {
        break missingId;
      }

      id = R.id.progress_reauth;
      ProgressBar progressReauth = ViewBindings.findChildViewById(rootView, id);
      if (progressReauth == null) {
        break missingId;
      }

      id = R.id.txt_reauth_email;
      TextView txtReauthEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtReauthEmail == null) {
        break missingId;
      }

      id = R.id.txt_reauth_message;
      TextView txtReauthMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtReauthMessage == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new DialogReauthenticateBinding((LinearLayout) rootView, btnGoogleReauth, btnVerify,
          editReauthPassword, progressReauth, txtReauthEmail, txtReauthMessage);
    }
    // With txt_reauth_email missing, for example, the message ends in id/txt_reauth_email and
    // txt_reauth_message is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
