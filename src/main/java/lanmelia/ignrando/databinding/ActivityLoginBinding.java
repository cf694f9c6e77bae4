/*
 * Holds typed references to the six child views of the login layout and to its ScrollView root.
 * Both inflate variants inflate R.layout.activity_login and delegate to bind. bind looks up each
 * required view by id and fails at once if one is absent, so every public field is non-null once
 * an instance exists.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnCreateAccount;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextView forgotPassLink;

  @NonNull
  public final EditText textPassword;

  @NonNull
  public final EditText textUsername;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnContinue,
      @NonNull Button btnCreateAccount, @NonNull Button btnLogin,
      @NonNull TextView forgotPassLink, @NonNull EditText textPassword,
      @NonNull EditText textUsername) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnCreateAccount = btnCreateAccount;
    this.btnLogin = btnLogin;
    this.forgotPassLink = forgotPassLink;
    this.textPassword = textPassword;
    this.textUsername = textUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater so the layout itself comes back as root, and
    // attaching is done by hand; a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was not
    // found.
    int id;
    // The labeled block lets any failed lookup jump straight to the error; lookups run in the
    // order shown, so only the first missing view is reported.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_createAccount;
      Button btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.forgot_pass_link;
      TextView forgotPassLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassLink == null) {
        break missingId;
      }

      id = R.id.text_password;
      EditText textPassword = ViewBindings.findChildViewById(rootView, id);
      if (textPassword == null) {
        break missingId;
      }

      id = R.id.text_username;
      EditText textUsername = ViewBindings.findChildViewById(rootView, id);
      if (textUsername == null) {
        break missingId;
      }

      // The root is cast to ScrollView, so a layout whose root has another type throws
      // ClassCastException here.
      return new ActivityLoginBinding((ScrollView) rootView, btnContinue, btnCreateAccount,
          btnLogin, forgotPassLink, textPassword, textUsername);
    }
    // getResourceName turns the numeric id into its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
