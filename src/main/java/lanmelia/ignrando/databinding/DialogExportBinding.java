/*
 * Wraps the dialog_export layout in a binding that holds its LinearLayout root and nine required
 * child views. These are two buttons, an EditText, three RadioButtons, a nested LinearLayout, a
 * RadioGroup and a TextView. inflate builds the view tree and hands it to bind. bind resolves each
 * child by id, in the order of the constructor's parameters, and stops at the first one that is
 * absent. Only a complete set reaches the private constructor, so every field is non-null for the
 * binding's lifetime.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogExportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final EditText filename;

  @NonNull
  public final RadioButton gpxSingle;

  @NonNull
  public final RadioButton gpxStructured;

  @NonNull
  public final RadioButton kml;

  /**
   * A child lookup separate from rootView, although both are LinearLayouts; bind checks that this
   * one exists but does not check its type against the root.
   */
  @NonNull
  public final LinearLayout layoutSetName;

  @NonNull
  public final RadioGroup outOfRouteAlarm;

  @NonNull
  public final TextView title;

  private DialogExportBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnReject, @NonNull EditText filename, @NonNull RadioButton gpxSingle,
      @NonNull RadioButton gpxStructured, @NonNull RadioButton kml,
      @NonNull LinearLayout layoutSetName, @NonNull RadioGroup outOfRouteAlarm,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.filename = filename;
    this.gpxSingle = gpxSingle;
    this.gpxStructured = gpxStructured;
    this.kml = kml;
    this.layoutSetName = layoutSetName;
    this.outOfRouteAlarm = outOfRouteAlarm;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root's layout_ attributes get no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides LayoutParams here. Attachment happens in the next step, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExportBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    // Nine lookups run in a fixed sequence, and each overwrites id first. When the block is left,
    // id therefore names exactly the view that was not found.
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

      id = R.id.filename;
      EditText filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.gpx_single;
      RadioButton gpxSingle = ViewBindings.findChildViewById(rootView, id);
      if (gpxSingle == null) {
        break missingId;
      }

      id = R.id.gpx_structured;
      RadioButton gpxStructured = ViewBindings.findChildViewById(rootView, id);
      if (gpxStructured == null) {
        break missingId;
      }

      id = R.id.kml;
      RadioButton kml = ViewBindings.findChildViewById(rootView, id);
      if (kml == null) {
        break missingId;
      }

      id = R.id.layout_set_name;
      LinearLayout layoutSetName = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetName == null) {
        break missingId;
      }

      id = R.id.out_of_route_alarm;
      RadioGroup outOfRouteAlarm = ViewBindings.findChildViewById(rootView, id);
      if (outOfRouteAlarm == null) {
        break missingId;
      }

      // R.id.title is a shared id constant. The lookup is confined to this rootView, so a title
      // view elsewhere in the window cannot be picked up.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all nine children are found. The root cast throws ClassCastException if
      // the bound view is not a LinearLayout.
      return new DialogExportBinding((LinearLayout) rootView, btnAccept, btnReject, filename,
          gpxSingle, gpxStructured, kml, layoutSetName, outOfRouteAlarm, title);
    }
    // For example, when gpx_structured is missing, the kml, layout_set_name, out_of_route_alarm
    // and title lookups never run, and the message names gpx_structured in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
