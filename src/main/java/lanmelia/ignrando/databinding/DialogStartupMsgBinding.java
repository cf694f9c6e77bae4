/*
 * Holds typed references to the five required views of the dialog_startup_msg layout, whose root
 * is a LinearLayout. inflate builds the tree, optionally attaches it to a parent, and hands the
 * root to bind. bind looks up each child by ID in field-name order and throws a
 * NullPointerException naming the first ID not found. If all are present, it casts the root and
 * fills the private constructor.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogStartupMsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnAccept;

  /**
   * Only the reference is bound; nothing here reads or sets its checked state.
   */
  @NonNull
  public final CheckBox checkDNS;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView title;

  private DialogStartupMsgBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnAccept, @NonNull CheckBox checkDNS, @NonNull TextView msgText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAccept = btnAccept;
    this.checkDNS = checkDNS;
    this.msgText = msgText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStartupMsgBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without container LayoutParams, and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStartupMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the result is the layout's own root. parent is dereferenced
    // below only when attachToParent is true, and must then be non-null.
    View root = inflater.inflate(R.layout.dialog_startup_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStartupMsgBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks here, skipping the return; id still names that view for the message
    // below.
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

      id = R.id.checkDNS;
      CheckBox checkDNS = ViewBindings.findChildViewById(rootView, id);
      if (checkDNS == null) {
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

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogStartupMsgBinding((LinearLayout) rootView, backButton, btnAccept, checkDNS,
          msgText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
