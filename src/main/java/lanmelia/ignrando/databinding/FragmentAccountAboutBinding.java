/*
 * Inflates or wraps fragment_account_about and exposes its ScrollView root, twelve TextViews and
 * two ImageViews as non-null public fields. Because the root is a ScrollView, getRoot and the cast
 * in bind use that type. Both inflate overloads lead to bind, which tries fourteen ids in a fixed
 * order. The private constructor is called only when every view is found; the first missing id
 * ends the call with a NullPointerException that names it.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class FragmentAccountAboutBinding implements ViewBinding {
  /**
   * The whole layout sits under this single scrolling container, and getRoot returns it with its
   * ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutDev;

  @NonNull
  public final TextView aboutFaq;

  @NonNull
  public final TextView aboutHelp;

  @NonNull
  public final TextView aboutLicurl;

  @NonNull
  public final TextView aboutPopup;

  @NonNull
  public final TextView aboutVer;

  /**
   * btnDislike and btnLike are ImageViews rather than buttons, and this class attaches no click
   * handling to them.
   */
  @NonNull
  public final ImageView btnDislike;

  @NonNull
  public final ImageView btnLike;

  @NonNull
  public final TextView contactSupport;

  @NonNull
  public final TextView msgText2;

  @NonNull
  public final TextView openPlaystore;

  @NonNull
  public final TextView osmContrib;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView thunderforest;

  /**
   * Private; bind is its only caller and passes the views only after all fourteen lookups succeed.
   */
  private FragmentAccountAboutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutDev,
      @NonNull TextView aboutFaq, @NonNull TextView aboutHelp, @NonNull TextView aboutLicurl,
      @NonNull TextView aboutPopup, @NonNull TextView aboutVer, @NonNull ImageView btnDislike,
      @NonNull ImageView btnLike, @NonNull TextView contactSupport, @NonNull TextView msgText2,
      @NonNull TextView openPlaystore, @NonNull TextView osmContrib, @NonNull TextView privacyPolicy,
      @NonNull TextView thunderforest) {
    this.rootView = rootView;
    this.aboutDev = aboutDev;
    this.aboutFaq = aboutFaq;
    this.aboutHelp = aboutHelp;
    this.aboutLicurl = aboutLicurl;
    this.aboutPopup = aboutPopup;
    this.aboutVer = aboutVer;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
    this.contactSupport = contactSupport;
    this.msgText2 = msgText2;
    this.openPlaystore = openPlaystore;
    this.osmContrib = osmContrib;
    this.privacyPolicy = privacyPolicy;
    this.thunderforest = thunderforest;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left unattached and has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The attaching is done by addView below, which needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountAboutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in the order below. If about_dev is missing, the block stops at once with id
      // equal to R.id.about_dev, and no later view is checked.
      id = R.id.about_dev;
      TextView aboutDev = ViewBindings.findChildViewById(rootView, id);
      if (aboutDev == null) {
        break missingId;
      }

      id = R.id.about_faq;
      TextView aboutFaq = ViewBindings.findChildViewById(rootView, id);
      if (aboutFaq == null) {
        break missingId;
      }

      id = R.id.about_help;
      TextView aboutHelp = ViewBindings.findChildViewById(rootView, id);
      if (aboutHelp == null) {
        break missingId;
      }

      id = R.id.about_licurl;
      TextView aboutLicurl = ViewBindings.findChildViewById(rootView, id);
      if (aboutLicurl == null) {
        break missingId;
      }

      id = R.id.about_popup;
      TextView aboutPopup = ViewBindings.findChildViewById(rootView, id);
      if (aboutPopup == null) {
        break missingId;
      }

      id = R.id.about_ver;
      TextView aboutVer = ViewBindings.findChildViewById(rootView, id);
      if (aboutVer == null) {
        break missingId;
      }

      id = R.id.btn_dislike;
      // The view under btn_dislike must be an ImageView or a subclass; any other type fails this
      // assignment with a ClassCastException.
      ImageView btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btn_like;
      ImageView btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.contact_support;
      TextView contactSupport = ViewBindings.findChildViewById(rootView, id);
      if (contactSupport == null) {
        break missingId;
      }

      id = R.id.msgText2;
      TextView msgText2 = ViewBindings.findChildViewById(rootView, id);
      if (msgText2 == null) {
        break missingId;
      }

      id = R.id.open_playstore;
      TextView openPlaystore = ViewBindings.findChildViewById(rootView, id);
      if (openPlaystore == null) {
        break missingId;
      }

      id = R.id.osm_contrib;
      TextView osmContrib = ViewBindings.findChildViewById(rootView, id);
      if (osmContrib == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.thunderforest;
      TextView thunderforest = ViewBindings.findChildViewById(rootView, id);
      if (thunderforest == null) {
        break missingId;
      }

      // If the root is not a ScrollView, this cast throws a ClassCastException, even though all
      // views were found.
      return new FragmentAccountAboutBinding((ScrollView) rootView, aboutDev, aboutFaq, aboutHelp,
          aboutLicurl, aboutPopup, aboutVer, btnDislike, btnLike, contactSupport, msgText2,
          openPlaystore, osmContrib, privacyPolicy, thunderforest);
    }
    // For example, a layout without thunderforest yields "Missing required view with ID:
    // lanmelia.ignrando:id/thunderforest".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
