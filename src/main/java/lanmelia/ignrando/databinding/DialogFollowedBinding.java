/*
 * Wraps the views of the dialog_followed layout so callers reach them as typed fields. inflate
 * builds the view tree and hands it to bind, which looks up each required child by id and builds
 * the binding only when all seven are found; otherwise it throws, naming the first missing id.
 * getRoot returns the same LinearLayout that bind received.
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

/**
 * Binding for dialog_followed: name and e-mail of a share, and the delete confirmation row.
 */
public final class DialogFollowedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDeleteShow;

  @NonNull
  public final Button btnDoDel;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView name;

  private DialogFollowedBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnCancel, @NonNull Button btnDeleteShow, @NonNull Button btnDoDel,
      @NonNull LinearLayout deleteLayout, @NonNull TextView email, @NonNull TextView name) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnCancel = btnCancel;
    this.btnDeleteShow = btnDeleteShow;
    this.btnDoDel = btnDoDel;
    this.deleteLayout = deleteLayout;
    this.email = email;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFollowedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFollowedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching, so the parent only supplies layout
    // parameters; the view is added by hand below.
    View root = inflater.inflate(R.layout.dialog_followed, parent, false);
    if (attachToParent) {
      // parent is nullable, but a null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFollowedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break out of this block leaves id pointing at
    // the view that was not found.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDeleteShow;
      Button btnDeleteShow = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteShow == null) {
        break missingId;
      }

      id = R.id.btnDoDel;
      Button btnDoDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDoDel == null) {
        break missingId;
      }

      id = R.id.deleteLayout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new DialogFollowedBinding((LinearLayout) rootView, backButton, btnCancel,
          btnDeleteShow, btnDoDel, deleteLayout, email, name);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
