/*
 * Binds the fragment_start_recording layout and keeps typed references to its twelve child views,
 * so callers reach them without repeated ID lookups. Both inflate methods end in bind, and callers
 * can also pass an already inflated view to bind directly. bind looks up every child by ID in a
 * fixed order and calls the private constructor only when all twelve are found. Otherwise it
 * throws, so every public field is non-null on any instance that exists. The layout's root must be
 * a LinearLayout.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * All fields are final and set once by the private constructor, so instances come only from bind
 * or the inflate methods.
 */
public final class FragmentStartRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonGps;

  @NonNull
  public final Button buttonLocSharing;

  @NonNull
  public final Button buttonManual;

  @NonNull
  public final Button buttonPoi;

  @NonNull
  public final Button buttonReport;

  @NonNull
  public final Button buttonok;

  @NonNull
  public final Button deleteRec;

  @NonNull
  public final RelativeLayout layoutLocSharing;

  @NonNull
  public final Button pauseRec;

  @NonNull
  public final LinearLayout recordingControls;

  @NonNull
  public final Button stopRec;

  @NonNull
  public final SwitchCompat switchLocSharing;

  private FragmentStartRecordingBinding(@NonNull LinearLayout rootView, @NonNull Button buttonGps,
      @NonNull Button buttonLocSharing, @NonNull Button buttonManual, @NonNull Button buttonPoi,
      @NonNull Button buttonReport, @NonNull Button buttonok, @NonNull Button deleteRec,
      @NonNull RelativeLayout layoutLocSharing, @NonNull Button pauseRec,
      @NonNull LinearLayout recordingControls, @NonNull Button stopRec,
      @NonNull SwitchCompat switchLocSharing) {
    this.rootView = rootView;
    this.buttonGps = buttonGps;
    this.buttonLocSharing = buttonLocSharing;
    this.buttonManual = buttonManual;
    this.buttonPoi = buttonPoi;
    this.buttonReport = buttonReport;
    this.buttonok = buttonok;
    this.deleteRec = deleteRec;
    this.layoutLocSharing = layoutLocSharing;
    this.pauseRec = pauseRec;
    this.recordingControls = recordingControls;
    this.stopRec = stopRec;
    this.switchLocSharing = switchLocSharing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. With true, LayoutInflater
    // would return the parent instead of the layout's root, and bind would then search the wrong
    // view. The parent still supplies layout params here, and attaching is done separately by
    // addView.
    View root = inflater.inflate(R.layout.fragment_start_recording, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView is called on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartRecordingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it holds the ID of the first view not found.
    // Example: buttonGps is found but buttonLocSharing is absent, so id stays
    // R.id.buttonLocSharing and the error names that view even if later views are also absent.
    missingId: {
      id = R.id.buttonGps;
      // findChildViewById returns null when no descendant of rootView has this ID. A view with the
      // ID but of another class fails the implicit cast to Button with ClassCastException.
      Button buttonGps = ViewBindings.findChildViewById(rootView, id);
      if (buttonGps == null) {
        break missingId;
      }

      id = R.id.buttonLocSharing;
      Button buttonLocSharing = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocSharing == null) {
        break missingId;
      }

      id = R.id.buttonManual;
      Button buttonManual = ViewBindings.findChildViewById(rootView, id);
      if (buttonManual == null) {
        break missingId;
      }

      id = R.id.buttonPoi;
      Button buttonPoi = ViewBindings.findChildViewById(rootView, id);
      if (buttonPoi == null) {
        break missingId;
      }

      id = R.id.buttonReport;
      Button buttonReport = ViewBindings.findChildViewById(rootView, id);
      if (buttonReport == null) {
        break missingId;
      }

      id = R.id.buttonok;
      Button buttonok = ViewBindings.findChildViewById(rootView, id);
      if (buttonok == null) {
        break missingId;
      }

      id = R.id.deleteRec;
      Button deleteRec = ViewBindings.findChildViewById(rootView, id);
      if (deleteRec == null) {
        break missingId;
      }

      id = R.id.layoutLocSharing;
      RelativeLayout layoutLocSharing = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocSharing == null) {
        break missingId;
      }

      id = R.id.pauseRec;
      Button pauseRec = ViewBindings.findChildViewById(rootView, id);
      if (pauseRec == null) {
        break missingId;
      }

      id = R.id.recordingControls;
      LinearLayout recordingControls = ViewBindings.findChildViewById(rootView, id);
      if (recordingControls == null) {
        break missingId;
      }

      id = R.id.stopRec;
      Button stopRec = ViewBindings.findChildViewById(rootView, id);
      if (stopRec == null) {
        break missingId;
      }

      id = R.id.switchLocSharing;
      SwitchCompat switchLocSharing = ViewBindings.findChildViewById(rootView, id);
      if (switchLocSharing == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new FragmentStartRecordingBinding((LinearLayout) rootView, buttonGps, buttonLocSharing,
          buttonManual, buttonPoi, buttonReport, buttonok, deleteRec, layoutLocSharing, pauseRec,
          recordingControls, stopRec, switchLocSharing);
    }
    // getResourceName turns the numeric ID into a readable package:id/name string for the message.
    // The label and this String can share the name missingId because Java keeps labels in their
    // own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
