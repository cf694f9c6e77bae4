/*
 * Holds typed references to the five named views of the dialog_gsm_layer_disclaim layout. bind
 * finds each child by id in a fixed order and returns a binding only when all are present;
 * otherwise it throws, naming the first missing one. inflate creates the layout and forwards it to
 * bind, adding it to the parent only on request.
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

/**
 * Binding for dialog_gsm_layer_disclaim: title, notice text, "do not show again" box and accept button.
 */
public final class DialogGsmLayerDisclaimBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final CheckBox chkDoNotShow;

  @NonNull
  public final TextView txtDisclaim;

  @NonNull
  public final TextView txtTitle;

  private DialogGsmLayerDisclaimBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button btnAccept, @NonNull CheckBox chkDoNotShow,
      @NonNull TextView txtDisclaim, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAccept = btnAccept;
    this.chkDoNotShow = chkDoNotShow;
    this.txtDisclaim = txtDisclaim;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGsmLayerDisclaimBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout parameters
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGsmLayerDisclaimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_gsm_layer_disclaim, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGsmLayerDisclaimBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each break skips the constructor and lands at the throw below, with id
    // already set to the child just searched for.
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

      id = R.id.chkDoNotShow;
      // A CheckBox type is assumed; findChildViewById casts to the variable's type, so a
      // mismatched view class throws ClassCastException.
      CheckBox chkDoNotShow = ViewBindings.findChildViewById(rootView, id);
      if (chkDoNotShow == null) {
        break missingId;
      }

      id = R.id.txtDisclaim;
      TextView txtDisclaim = ViewBindings.findChildViewById(rootView, id);
      if (txtDisclaim == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout ties this class to a layout whose root is that type.
      return new DialogGsmLayerDisclaimBinding((LinearLayout) rootView, backButton, btnAccept,
          chkDoNotShow, txtDisclaim, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null returned, so a layout missing a required
    // view fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
