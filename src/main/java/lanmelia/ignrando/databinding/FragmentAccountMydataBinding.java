/*
 * Holds typed references to the buttons, layouts and text views of the account data layout.
 * inflate builds the view tree from the layout resource and passes its root to bind. bind looks up
 * each required child by id in a fixed order. It then returns a binding over all of them, or
 * throws naming the first id it could not find. Every reference is set once by the private
 * constructor.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class FragmentAccountMydataBinding implements ViewBinding {
  /**
   * The same object as scrollView, and returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnEmailSignin;

  @NonNull
  public final Button btnFirebaseLogout;

  @NonNull
  public final Button btnGoogleSignin;

  @NonNull
  public final Button btnImportFromZip;

  @NonNull
  public final Button btnManageAccount;

  @NonNull
  public final LinearLayout firebaseSignedInLayout;

  @NonNull
  public final LinearLayout firebaseSignedOutLayout;

  @NonNull
  public final LinearLayout llWetrekLogin;

  /**
   * This is not a child but the root itself, so it is identical to getRoot().
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView subWarnText;

  @NonNull
  public final TextView txtFirebaseUserInfo;

  @NonNull
  public final TextView txtLinkedProviders;

  @NonNull
  public final TextView txtTermsPrivacy;

  @NonNull
  public final TextView txtUserFullName;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null.
   */
  private FragmentAccountMydataBinding(@NonNull ScrollView rootView,
      @NonNull Button btnEmailSignin, @NonNull Button btnFirebaseLogout,
      @NonNull Button btnGoogleSignin, @NonNull Button btnImportFromZip,
      @NonNull Button btnManageAccount, @NonNull LinearLayout firebaseSignedInLayout,
      @NonNull LinearLayout firebaseSignedOutLayout, @NonNull LinearLayout llWetrekLogin,
      @NonNull ScrollView scrollView, @NonNull TextView subWarnText,
      @NonNull TextView txtFirebaseUserInfo, @NonNull TextView txtLinkedProviders,
      @NonNull TextView txtTermsPrivacy, @NonNull TextView txtUserFullName) {
    this.rootView = rootView;
    this.btnEmailSignin = btnEmailSignin;
    this.btnFirebaseLogout = btnFirebaseLogout;
    this.btnGoogleSignin = btnGoogleSignin;
    this.btnImportFromZip = btnImportFromZip;
    this.btnManageAccount = btnManageAccount;
    this.firebaseSignedInLayout = firebaseSignedInLayout;
    this.firebaseSignedOutLayout = firebaseSignedOutLayout;
    this.llWetrekLogin = llWetrekLogin;
    this.scrollView = scrollView;
    this.subWarnText = subWarnText;
    this.txtFirebaseUserInfo = txtFirebaseUserInfo;
    this.txtLinkedProviders = txtLinkedProviders;
    this.txtTermsPrivacy = txtTermsPrivacy;
    this.txtUserFullName = txtUserFullName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountMydataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the layout file are not applied, and the
    // caller attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountMydataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attachment is left to addView, so the
    // returned root is the inflated view rather than the parent. A true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_mydata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountMydataBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so after a break id names the view that was null.
    // Views after it are never looked up, and only that first missing view is reported.
    missingId: {
      id = R.id.btn_email_signin;
      // findChildViewById searches the views below rootView, not rootView itself. Its result is
      // cast to the declared type at this assignment, so a view with this id but another class
      // fails with ClassCastException.
      Button btnEmailSignin = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailSignin == null) {
        break missingId;
      }

      id = R.id.btn_firebase_logout;
      Button btnFirebaseLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnFirebaseLogout == null) {
        break missingId;
      }

      id = R.id.btn_google_signin;
      Button btnGoogleSignin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleSignin == null) {
        break missingId;
      }

      id = R.id.btn_import_from_zip;
      Button btnImportFromZip = ViewBindings.findChildViewById(rootView, id);
      if (btnImportFromZip == null) {
        break missingId;
      }

      id = R.id.btn_manage_account;
      Button btnManageAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnManageAccount == null) {
        break missingId;
      }

      id = R.id.firebase_signed_in_layout;
      LinearLayout firebaseSignedInLayout = ViewBindings.findChildViewById(rootView, id);
      if (firebaseSignedInLayout == null) {
        break missingId;
      }

      id = R.id.firebase_signed_out_layout;
      LinearLayout firebaseSignedOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (firebaseSignedOutLayout == null) {
        break missingId;
      }

      id = R.id.ll_wetrek_login;
      LinearLayout llWetrekLogin = ViewBindings.findChildViewById(rootView, id);
      if (llWetrekLogin == null) {
        break missingId;
      }

      // Here the root is cast instead of looked up. A root that is not a ScrollView throws
      // ClassCastException before the remaining lookups run.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.sub_warn_text;
      TextView subWarnText = ViewBindings.findChildViewById(rootView, id);
      if (subWarnText == null) {
        break missingId;
      }

      id = R.id.txt_firebase_user_info;
      TextView txtFirebaseUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtFirebaseUserInfo == null) {
        break missingId;
      }

      id = R.id.txt_linked_providers;
      TextView txtLinkedProviders = ViewBindings.findChildViewById(rootView, id);
      if (txtLinkedProviders == null) {
        break missingId;
      }

      id = R.id.txt_terms_privacy;
      TextView txtTermsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (txtTermsPrivacy == null) {
        break missingId;
      }

      id = R.id.txt_user_full_name;
      TextView txtUserFullName = ViewBindings.findChildViewById(rootView, id);
      if (txtUserFullName == null) {
        break missingId;
      }

      // rootView is cast again for the root field, which gives the same object as scrollView.
      return new FragmentAccountMydataBinding((ScrollView) rootView, btnEmailSignin,
          btnFirebaseLogout, btnGoogleSignin, btnImportFromZip, btnManageAccount,
          firebaseSignedInLayout, firebaseSignedOutLayout, llWetrekLogin, scrollView, subWarnText,
          txtFirebaseUserInfo, txtLinkedProviders, txtTermsPrivacy, txtUserFullName);
    }
    // getResourceName turns the numeric id into its full name for the message. For example, a
    // missing btn_email_signin is reported as the app package followed by :id/btn_email_signin.
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown as NullPointerException even though nothing null was dereferenced. No binding
    // instance is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
