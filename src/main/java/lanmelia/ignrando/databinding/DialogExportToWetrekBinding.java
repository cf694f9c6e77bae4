/*
 * Binds the dialog_export_to_wetrek layout and exposes its LinearLayout root with eight required
 * children: two buttons, two AppCompatCheckBoxes and four text views. Callers either inflate a
 * fresh tree or pass an existing root to bind. Both routes go through the same ordered id lookups
 * before the private constructor runs. A binding therefore never holds a null field, and an
 * incomplete layout produces an exception that names the first absent id.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogExportToWetrekBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same R.id.btnAccept constant as the export dialog binding. That is harmless because
   * each bind searches only under its own root.
   */
  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final AppCompatCheckBox checkPoi;

  @NonNull
  public final AppCompatCheckBox checkTrack;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView poisCount;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tracksCount;

  private DialogExportToWetrekBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnReject, @NonNull AppCompatCheckBox checkPoi,
      @NonNull AppCompatCheckBox checkTrack, @NonNull TextView description,
      @NonNull TextView poisCount, @NonNull TextView title, @NonNull TextView tracksCount) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.checkPoi = checkPoi;
    this.checkTrack = checkTrack;
    this.description = description;
    this.poisCount = poisCount;
    this.title = title;
    this.tracksCount = tracksCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with a null parent and no attaching. The resulting root carries no
   * LayoutParams.
   */
  @NonNull
  public static DialogExportToWetrekBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExportToWetrekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached in every case. When attachToParent is true, addView follows, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_export_to_wetrek, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExportToWetrekBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    // Each step stores the id before searching, so breaking out leaves id pointing at the view
    // that could not be found.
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

      // The field is typed AppCompatCheckBox, so the view in the layout must be that class or a
      // subclass for the assignment to hold.
      id = R.id.checkPoi;
      AppCompatCheckBox checkPoi = ViewBindings.findChildViewById(rootView, id);
      if (checkPoi == null) {
        break missingId;
      }

      id = R.id.checkTrack;
      AppCompatCheckBox checkTrack = ViewBindings.findChildViewById(rootView, id);
      if (checkTrack == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.poisCount;
      TextView poisCount = ViewBindings.findChildViewById(rootView, id);
      if (poisCount == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tracksCount;
      TextView tracksCount = ViewBindings.findChildViewById(rootView, id);
      if (tracksCount == null) {
        break missingId;
      }

      // All eight children were found. The remaining requirement is that rootView is a
      // LinearLayout, otherwise the cast throws ClassCastException.
      return new DialogExportToWetrekBinding((LinearLayout) rootView, btnAccept, btnReject,
          checkPoi, checkTrack, description, poisCount, title, tracksCount);
    }
    // If both poisCount and tracksCount are missing, the search stops at poisCount, and only that
    // name reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
