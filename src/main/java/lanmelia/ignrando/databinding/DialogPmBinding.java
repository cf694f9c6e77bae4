/*
 * Gives typed access to the dialog_pm layout: a back button, two action buttons, a do-not-show
 * checkbox and a link text. Both inflate overloads end in bind, which finds the five children in
 * field order, stops at the first one absent, and otherwise returns one binding whose final fields
 * keep pointing at that same view tree.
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

public final class DialogPmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnDisablePM;

  @NonNull
  public final CheckBox chkDoNotShow;

  @NonNull
  public final TextView disablePmLink;

  private DialogPmBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnAccept, @NonNull Button btnDisablePM, @NonNull CheckBox chkDoNotShow,
      @NonNull TextView disablePmLink) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAccept = btnAccept;
    this.btnDisablePM = btnDisablePM;
    this.chkDoNotShow = chkDoNotShow;
    this.disablePmLink = disablePmLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself rather than the parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.dialog_pm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPmBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      // Lookups run in field order; if several views are absent, the error names whichever comes
      // first, for example back_button before disable_pm_link.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnDisablePM;
      Button btnDisablePM = ViewBindings.findChildViewById(rootView, id);
      if (btnDisablePM == null) {
        break missingId;
      }

      id = R.id.chkDoNotShow;
      CheckBox chkDoNotShow = ViewBindings.findChildViewById(rootView, id);
      if (chkDoNotShow == null) {
        break missingId;
      }

      id = R.id.disable_pm_link;
      TextView disablePmLink = ViewBindings.findChildViewById(rootView, id);
      if (disablePmLink == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout, matching the rootView field; another
      // root type throws ClassCastException.
      return new DialogPmBinding((LinearLayout) rootView, backButton, btnAccept, btnDisablePM,
          chkDoNotShow, disablePmLink);
    }
    // id holds the failed lookup, since each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
