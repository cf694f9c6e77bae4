/*
 * Gives typed access to the three NumberPicker views of the ctl_duration_picker layout, held in
 * final fields beside the LinearLayout root. inflate creates the tree and hands it to bind, which
 * finds pickerDay, pickerHour and pickerMins in that order and throws on the first one missing.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class CtlDurationPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker pickerDay;

  @NonNull
  public final NumberPicker pickerHour;

  @NonNull
  public final NumberPicker pickerMins;

  private CtlDurationPickerBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker pickerDay, @NonNull NumberPicker pickerHour,
      @NonNull NumberPicker pickerMins) {
    this.rootView = rootView;
    this.pickerDay = pickerDay;
    this.pickerHour = pickerHour;
    this.pickerMins = pickerMins;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CtlDurationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: detached, with no parent to supply LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CtlDurationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's top view, which bind later
    // casts to LinearLayout.
    View root = inflater.inflate(R.layout.ctl_duration_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CtlDurationPickerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the exception message can name whichever picker caused
    // the break out of this block.
    missingId: {
      id = R.id.pickerDay;
      NumberPicker pickerDay = ViewBindings.findChildViewById(rootView, id);
      if (pickerDay == null) {
        break missingId;
      }

      id = R.id.pickerHour;
      NumberPicker pickerHour = ViewBindings.findChildViewById(rootView, id);
      if (pickerHour == null) {
        break missingId;
      }

      id = R.id.pickerMins;
      NumberPicker pickerMins = ViewBindings.findChildViewById(rootView, id);
      if (pickerMins == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null; a root that is not a LinearLayout
      // fails this cast.
      return new CtlDurationPickerBinding((LinearLayout) rootView, pickerDay, pickerHour,
          pickerMins);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
