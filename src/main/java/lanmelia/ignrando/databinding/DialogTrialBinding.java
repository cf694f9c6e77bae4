/*
 * Inflates or wraps dialog_trial and exposes its LinearLayout root, a back ImageButton, an accept
 * Button and three TextViews as non-null fields. Both inflate overloads end in bind, which
 * resolves each id in turn. The private constructor is called only when all five views exist; if
 * one is missing, bind throws a NullPointerException naming it.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogTrialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance comes from bind with all five views already checked.
   */
  private DialogTrialBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnAccept, @NonNull TextView link, @NonNull TextView msgText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAccept = btnAccept;
    this.link = link;
    this.msgText = msgText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrialBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and addView below does the attaching. A true
    // attachToParent with a null parent fails at that call.
    View root = inflater.inflate(R.layout.dialog_trial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrialBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // Worked case: with link absent, back_button and btnAccept are found, id is set to
      // R.id.link, and the break leaves that value for the message below.
      id = R.id.link;
      TextView link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, the cast throws a ClassCastException, but only after
      // all five views were found.
      return new DialogTrialBinding((LinearLayout) rootView, backButton, btnAccept, link, msgText,
          title);
    }
    // For example, a layout without btnAccept yields "Missing required view with ID:
    // lanmelia.ignrando:id/btnAccept".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
