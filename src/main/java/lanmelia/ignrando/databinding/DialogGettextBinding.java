/*
 * Gives typed access to the dialog_gettext views. inflate builds the tree, and bind collects the
 * back button, accept button, text field and title by id, throwing for the first one missing.
 * dialogBack and getRoot both refer to the root RelativeLayout passed to bind.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for dialog_gettext. The root carries the dialog_back id, so dialogBack is the root itself.
 */
public final class DialogGettextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final RelativeLayout dialogBack;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView title;

  private DialogGettextBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnAccept, @NonNull RelativeLayout dialogBack, @NonNull EditText editText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAccept = btnAccept;
    this.dialogBack = dialogBack;
    this.editText = editText;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGettextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGettextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here lets the parent supply layout parameters without attaching;
    // attaching happens on the next line.
    View root = inflater.inflate(R.layout.dialog_gettext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGettextBinding bind(@NonNull View rootView) {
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

      // Taken by casting the root rather than by a lookup, so id is not updated and this view can
      // never be the one reported missing.
      RelativeLayout dialogBack = (RelativeLayout) rootView;

      id = R.id.editText;
      // The EditText type is fixed by the variable, so a view of another class under editText
      // fails with ClassCastException.
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root and dialogBack arguments receive the same object.
      return new DialogGettextBinding((RelativeLayout) rootView, backButton, btnAccept, dialogBack,
          editText, title);
    }
    // Reached only through a break, when id holds the last looked-up id that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
