/*
 * Inflates or wraps the dialog_subscriptions_retrieve layout and exposes its root LinearLayout
 * plus twelve child views as non-null public fields. Both inflate overloads lead into bind. bind
 * looks up each required id beneath the root and calls the private constructor only after all of
 * them are found, so every instance holds every view. A missing id ends bind with a
 * NullPointerException that names the id, rather than returning a partly filled object.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.NoHintEditText;

/**
 * Holds view references only and adds no listeners or state of its own, so callers set text,
 * visibility and click handlers through the fields.
 */
public final class DialogSubscriptionsRetrieveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout avc;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageButton buttonReturn;

  @NonNull
  public final LinearLayout googlePlay;

  @NonNull
  public final LinearLayout ignrandoEshop;

  @NonNull
  public final LinearLayout llIgnRandoLogin;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the project's NoHintEditText, so the view under text_password must be that class or a
   * subclass, or its assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final NoHintEditText textPassword;

  @NonNull
  public final NoHintEditText textUsername;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout lanmeliaEshop;

  /**
   * Private, so bind is the only way to build an instance, and every field was found before
   * construction.
   */
  private DialogSubscriptionsRetrieveBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout avc, @NonNull ImageButton backButton, @NonNull Button btnOk,
      @NonNull ImageButton buttonReturn, @NonNull LinearLayout googlePlay,
      @NonNull LinearLayout ignrandoEshop, @NonNull LinearLayout llIgnRandoLogin,
      @NonNull ProgressBar progressBar, @NonNull NoHintEditText textPassword,
      @NonNull NoHintEditText textUsername, @NonNull TextView title,
      @NonNull LinearLayout lanmeliaEshop) {
    this.rootView = rootView;
    this.avc = avc;
    this.backButton = backButton;
    this.btnOk = btnOk;
    this.buttonReturn = buttonReturn;
    this.googlePlay = googlePlay;
    this.ignrandoEshop = ignrandoEshop;
    this.llIgnRandoLogin = llIgnRandoLogin;
    this.progressBar = progressBar;
    this.textPassword = textPassword;
    this.textUsername = textUsername;
    this.title = title;
    this.lanmeliaEshop = lanmeliaEshop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubscriptionsRetrieveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubscriptionsRetrieveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params for the root, and
    // the addView below does the attaching. parent must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_subscriptions_retrieve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogSubscriptionsRetrieveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.avc;
      // The result type is inferred from the local, so a view with this id but of another class
      // fails at this assignment with a ClassCastException.
      LinearLayout avc = ViewBindings.findChildViewById(rootView, id);
      if (avc == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.button_return;
      ImageButton buttonReturn = ViewBindings.findChildViewById(rootView, id);
      if (buttonReturn == null) {
        break missingId;
      }

      id = R.id.google_play;
      LinearLayout googlePlay = ViewBindings.findChildViewById(rootView, id);
      if (googlePlay == null) {
        break missingId;
      }

      id = R.id.ignrando_eshop;
      LinearLayout ignrandoEshop = ViewBindings.findChildViewById(rootView, id);
      if (ignrandoEshop == null) {
        break missingId;
      }

      id = R.id.llIgnRandoLogin;
      LinearLayout llIgnRandoLogin = ViewBindings.findChildViewById(rootView, id);
      if (llIgnRandoLogin == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_password;
      NoHintEditText textPassword = ViewBindings.findChildViewById(rootView, id);
      if (textPassword == null) {
        break missingId;
      }

      id = R.id.text_username;
      NoHintEditText textUsername = ViewBindings.findChildViewById(rootView, id);
      if (textUsername == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.lanmelia_eshop;
      LinearLayout lanmeliaEshop = ViewBindings.findChildViewById(rootView, id);
      if (lanmeliaEshop == null) {
        break missingId;
      }

      // The cast comes only after all twelve lookups pass, so a root of the wrong type raises a
      // ClassCastException rather than the missing-view error.
      return new DialogSubscriptionsRetrieveBinding((LinearLayout) rootView, avc, backButton, btnOk,
          buttonReturn, googlePlay, ignrandoEshop, llIgnRandoLogin, progressBar, textPassword,
          textUsername, title, lanmeliaEshop);
    }
    // The name takes the form package:id/entry, as in "Missing required view with ID:
    // lanmelia.ignrando:id/btn_ok". This local can share the label's name because Java keeps
    // labels apart from variables.
    String missingId = rootView.getResources().getResourceName(id);
    // Worked case: if title is absent, the ten lookups before it succeed, id still holds
    // R.id.title at the break, and that name goes into the message. If several views are missing,
    // only the first in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
