/*
 * Holds typed references to the seven required views of the dialog_signed_in_confirmation layout,
 * whose root is a LinearLayout. inflate builds the tree without attaching it during inflation,
 * optionally adds it to the given parent, then hands the root to bind. bind fetches each child by
 * ID in field-name order and gives up with a NullPointerException naming the first missing ID.
 * Only when every lookup succeeds does it call the private constructor, so no field of an instance
 * is ever null.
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

public final class DialogSignedInConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStartTransfer;

  @NonNull
  public final TextView txtMessage;

  /**
   * txtStep1 through txtStep3 are three separate required fields, each under its own ID.
   */
  @NonNull
  public final TextView txtStep1;

  @NonNull
  public final TextView txtStep2;

  @NonNull
  public final TextView txtStep3;

  @NonNull
  public final TextView txtStepsTitle;

  @NonNull
  public final TextView txtTitle;

  private DialogSignedInConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnStartTransfer, @NonNull TextView txtMessage, @NonNull TextView txtStep1,
      @NonNull TextView txtStep2, @NonNull TextView txtStep3, @NonNull TextView txtStepsTitle,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnStartTransfer = btnStartTransfer;
    this.txtMessage = txtMessage;
    this.txtStep1 = txtStep1;
    this.txtStep2 = txtStep2;
    this.txtStep3 = txtStep3;
    this.txtStepsTitle = txtStepsTitle;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the bound root, typed as LinearLayout; the same object every call.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSignedInConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no container LayoutParams and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSignedInConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root, not parent, is returned and bound. Attaching, if
    // requested, happens through addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_signed_in_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSignedInConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here to the throw, with id still holding the missing view's ID.
    // Example: if txt_step2 is absent, btn_start_transfer, txt_message and txt_step1 are found
    // first, then the message names txt_step2.
    missingId: {
      id = R.id.btn_start_transfer;
      Button btnStartTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTransfer == null) {
        break missingId;
      }

      id = R.id.txt_message;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txt_step1;
      TextView txtStep1 = ViewBindings.findChildViewById(rootView, id);
      if (txtStep1 == null) {
        break missingId;
      }

      id = R.id.txt_step2;
      TextView txtStep2 = ViewBindings.findChildViewById(rootView, id);
      if (txtStep2 == null) {
        break missingId;
      }

      id = R.id.txt_step3;
      TextView txtStep3 = ViewBindings.findChildViewById(rootView, id);
      if (txtStep3 == null) {
        break missingId;
      }

      id = R.id.txt_steps_title;
      TextView txtStepsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStepsTitle == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a LinearLayout.
      return new DialogSignedInConfirmationBinding((LinearLayout) rootView, btnStartTransfer,
          txtMessage, txtStep1, txtStep2, txtStep3, txtStepsTitle, txtTitle);
    }
    // getResourceName yields the full package:type/entry name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
