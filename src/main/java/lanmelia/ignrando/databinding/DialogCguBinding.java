/*
 * Binds the dialog_cgu layout, giving fields for a Button, a CheckBox, a ScrollView and three
 * TextViews under a LinearLayout root. inflate builds the tree and passes it to bind, which finds
 * the six children by id in field order and throws, naming the first missing one, if any is
 * absent. Each field is final, so the binding always refers to the views found at bind time.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogCguBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final CheckBox chkAccept;

  /**
   * Field name follows the id ignrando_link with underscores removed and camelCase applied.
   */
  @NonNull
  public final TextView ignrandoLink;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView txtMessage;

  private DialogCguBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull CheckBox chkAccept, @NonNull TextView ignrandoLink, @NonNull TextView privacyPolicy,
      @NonNull ScrollView scrollContent, @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.chkAccept = chkAccept;
    this.ignrandoLink = ignrandoLink;
    this.privacyPolicy = privacyPolicy;
    this.scrollContent = scrollContent;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCguBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCguBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false so root is the LinearLayout from the layout, not parent.
    View root = inflater.inflate(R.layout.dialog_cgu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCguBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.btnAccept is the same id DialogAboutBinding looks up; here it must resolve to a
      // Button inside this dialog's tree.
      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // CheckBox type comes from the assignment target; a view with this id of another class fails
      // with ClassCastException on this line.
      id = R.id.chkAccept;
      CheckBox chkAccept = ViewBindings.findChildViewById(rootView, id);
      if (chkAccept == null) {
        break missingId;
      }

      id = R.id.ignrando_link;
      TextView ignrandoLink = ViewBindings.findChildViewById(rootView, id);
      if (ignrandoLink == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.txt_message;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // Only reached when all six lookups are non-null.
      return new DialogCguBinding((LinearLayout) rootView, btnAccept, chkAccept, ignrandoLink,
          privacyPolicy, scrollContent, txtMessage);
    }
    // getResourceName gives the full name of the missing id for the message; the Resources come
    // from the root view's context.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
