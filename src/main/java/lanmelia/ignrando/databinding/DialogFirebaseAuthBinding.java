/*
 * Binds the dialog_firebase_auth layout, a LinearLayout root with fifteen required children. These
 * are four buttons, four TextInputEditText fields, two TextInputLayouts, a progress bar and four
 * text views. The inflate overloads create the tree and pass it to bind, which is also the entry
 * point for a view tree that already exists. bind looks up the children one by one in alphabetical
 * order of their field names. It builds the binding only when all of them exist, so callers can
 * use every field without null checks. The object only holds view references and adds no listeners
 * or state of its own.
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
import com.google.android.material.textfield.TextInputLayout;

import lanmelia.ignrando.R;

public final class DialogFirebaseAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEmailSignin;

  @NonNull
  public final Button btnForgotPassword;

  @NonNull
  public final Button btnGoogleSignin;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final TextInputEditText editEmail;

  @NonNull
  public final TextInputEditText editFirstname;

  @NonNull
  public final TextInputEditText editPassword;

  @NonNull
  public final TextInputEditText editSurname;

  /**
   * A TextInputLayout, looked up separately from the editFirstname field. Each is checked on its
   * own, and both must be present.
   */
  @NonNull
  public final TextInputLayout layoutFirstname;

  @NonNull
  public final TextInputLayout layoutSurname;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtCguLink;

  @NonNull
  public final TextView txtPrivLink;

  @NonNull
  public final TextView txtSwitchMode;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so the sixteen references can only be supplied by bind after every lookup has passed.
   */
  private DialogFirebaseAuthBinding(@NonNull LinearLayout rootView, @NonNull Button btnEmailSignin,
      @NonNull Button btnForgotPassword, @NonNull Button btnGoogleSignin,
      @NonNull Button btnRegister, @NonNull TextInputEditText editEmail,
      @NonNull TextInputEditText editFirstname, @NonNull TextInputEditText editPassword,
      @NonNull TextInputEditText editSurname, @NonNull TextInputLayout layoutFirstname,
      @NonNull TextInputLayout layoutSurname, @NonNull ProgressBar progressBar,
      @NonNull TextView txtCguLink, @NonNull TextView txtPrivLink, @NonNull TextView txtSwitchMode,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnEmailSignin = btnEmailSignin;
    this.btnForgotPassword = btnForgotPassword;
    this.btnGoogleSignin = btnGoogleSignin;
    this.btnRegister = btnRegister;
    this.editEmail = editEmail;
    this.editFirstname = editFirstname;
    this.editPassword = editPassword;
    this.editSurname = editSurname;
    this.layoutFirstname = layoutFirstname;
    this.layoutSurname = layoutSurname;
    this.progressBar = progressBar;
    this.txtCguLink = txtCguLink;
    this.txtPrivLink = txtPrivLink;
    this.txtSwitchMode = txtSwitchMode;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout, which narrows the View return type declared by
    // ViewBinding.
    return rootView;
  }

  @NonNull
  public static DialogFirebaseAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root's layout_ attributes get no LayoutParams. It is
    // never attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirebaseAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing, even when a parent is given, and only builds LayoutParams
    // from it. The optional addView that follows needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_firebase_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirebaseAuthBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    // Fifteen lookups run in sequence, each overwriting id before it searches. The first null
    // jumps past the constructor, so at most one id is reported even when several are missing.
    missingId: {
      id = R.id.btn_email_signin;
      Button btnEmailSignin = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailSignin == null) {
        break missingId;
      }

      id = R.id.btn_forgot_password;
      Button btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btn_google_signin;
      Button btnGoogleSignin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleSignin == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.edit_email;
      TextInputEditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_firstname;
      TextInputEditText editFirstname = ViewBindings.findChildViewById(rootView, id);
      if (editFirstname == null) {
        break missingId;
      }

      id = R.id.edit_password;
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edit_surname;
      TextInputEditText editSurname = ViewBindings.findChildViewById(rootView, id);
      if (editSurname == null) {
        break missingId;
      }

      id = R.id.layout_firstname;
      TextInputLayout layoutFirstname = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirstname == null) {
        break missingId;
      }

      id = R.id.layout_surname;
      TextInputLayout layoutSurname = ViewBindings.findChildViewById(rootView, id);
      if (layoutSurname == null) {
        break missingId;
      }

      // The generic progress_bar id is searched only under this rootView, so a progress bar with
      // the same id outside the dialog cannot be returned.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txt_cgu_link;
      TextView txtCguLink = ViewBindings.findChildViewById(rootView, id);
      if (txtCguLink == null) {
        break missingId;
      }

      id = R.id.txt_priv_link;
      TextView txtPrivLink = ViewBindings.findChildViewById(rootView, id);
      if (txtPrivLink == null) {
        break missingId;
      }

      id = R.id.txt_switch_mode;
      TextView txtSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (txtSwitchMode == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when every child is non-null. The cast still throws ClassCastException if
      // rootView is not a LinearLayout.
      return new DialogFirebaseAuthBinding((LinearLayout) rootView, btnEmailSignin,
          btnForgotPassword, btnGoogleSignin, btnRegister, editEmail, editFirstname, editPassword,
          editSurname, layoutFirstname, layoutSurname, progressBar, txtCguLink, txtPrivLink,
          txtSwitchMode, txtTitle);
    }
    // For example, with layout_surname and txt_title both absent, the search stops at
    // layout_surname. The message then reads "Missing required view with ID: " followed by that
    // id's package:id/layout_surname name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
