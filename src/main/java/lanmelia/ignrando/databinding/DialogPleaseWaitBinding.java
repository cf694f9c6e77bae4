/*
 * Gives typed access to the dialog_please_wait layout, whose root holds a reject button and a
 * waiting text. inflate builds the view tree, and bind checks both children, in that order, before
 * wrapping them.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogPleaseWaitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final TextView pleaseWaitText;

  /**
   * Private so that every instance comes from bind, after all required views were found.
   */
  private DialogPleaseWaitBinding(@NonNull LinearLayout rootView, @NonNull Button btnReject,
      @NonNull TextView pleaseWaitText) {
    this.rootView = rootView;
    this.btnReject = btnReject;
    this.pleaseWaitText = pleaseWaitText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPleaseWaitBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, so a dialog or other container must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPleaseWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_please_wait, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPleaseWaitBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnReject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.please_wait_text;
      TextView pleaseWaitText = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWaitText == null) {
        break missingId;
      }

      // Both lookups succeeded here; the cast requires the layout root to be a LinearLayout.
      return new DialogPleaseWaitBinding((LinearLayout) rootView, btnReject, pleaseWaitText);
    }
    // If btnReject is absent, the second lookup never runs and the message names btnReject, not
    // please_wait_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
