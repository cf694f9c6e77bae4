/*
 * Exposes the seven views of the dialog_import layout as typed fields: two buttons, two check
 * boxes and three text views. bind searches for each by id in a fixed order and constructs the
 * binding only when every search succeeds; otherwise it throws, naming the first missing id.
 * inflate builds the layout and passes it to bind. Unlike the other dialog bindings here, no
 * back_button is looked up.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for dialog_import: file name, track and POI counts with their check boxes.
 */
public final class DialogImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final CheckBox checkPoi;

  @NonNull
  public final CheckBox checkTrack;

  @NonNull
  public final TextView filename;

  @NonNull
  public final TextView poisCount;

  @NonNull
  public final TextView tracksCount;

  private DialogImportBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnReject, @NonNull CheckBox checkPoi, @NonNull CheckBox checkTrack,
      @NonNull TextView filename, @NonNull TextView poisCount, @NonNull TextView tracksCount) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.checkPoi = checkPoi;
    this.checkTrack = checkTrack;
    this.filename = filename;
    this.poisCount = poisCount;
    this.tracksCount = tracksCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters from a parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the root its layout parameters without adding
    // it; addView below does the adding.
    View root = inflater.inflate(R.layout.dialog_import, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null and attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImportBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id first, so when a search returns null the break leaves id naming that
    // child.
    missingId: {
      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnReject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.checkPoi;
      // findChildViewById casts to the declared type, so a view under checkPoi that is not a
      // CheckBox throws ClassCastException.
      CheckBox checkPoi = ViewBindings.findChildViewById(rootView, id);
      if (checkPoi == null) {
        break missingId;
      }

      id = R.id.checkTrack;
      CheckBox checkTrack = ViewBindings.findChildViewById(rootView, id);
      if (checkTrack == null) {
        break missingId;
      }

      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.poisCount;
      TextView poisCount = ViewBindings.findChildViewById(rootView, id);
      if (poisCount == null) {
        break missingId;
      }

      id = R.id.tracksCount;
      TextView tracksCount = ViewBindings.findChildViewById(rootView, id);
      if (tracksCount == null) {
        break missingId;
      }

      // Assumes the layout root is a LinearLayout; otherwise the cast throws.
      return new DialogImportBinding((LinearLayout) rootView, btnAccept, btnReject, checkPoi,
          checkTrack, filename, poisCount, tracksCount);
    }
    // Reached only by a break; the resource name makes the failing id readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
