/*
 * Gives typed access to the views of the dialog_max_devs layout. Either inflate overload builds
 * the view tree and hands its root to bind, which looks up each required child in turn, wraps the
 * current-device row in its own binding, and throws if any child is absent.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogMaxDevsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A binding for the included row, not a plain view; the row's children are reached through its
   * fields.
   */
  @NonNull
  public final ListActiveDeviceBinding curDevice;

  @NonNull
  public final ListView listDevices;

  @NonNull
  public final TextView txtmoredevs;

  private DialogMaxDevsBinding(@NonNull LinearLayout rootView, @NonNull ListActiveDeviceBinding curDevice,
      @NonNull ListView listDevices, @NonNull TextView txtmoredevs) {
    this.rootView = rootView;
    this.curDevice = curDevice;
    this.listDevices = listDevices;
    this.txtmoredevs = txtmoredevs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMaxDevsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMaxDevsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False stops the inflater from attaching; the parent still supplies layout parameters, and
    // the single attach below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_max_devs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMaxDevsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.curDevice;
      View curDevice = ViewBindings.findChildViewById(rootView, id);
      if (curDevice == null) {
        break missingId;
      }
      // Built before listDevices and txtmoredevs are checked, so any error raised here comes
      // first.
      ListActiveDeviceBinding binding_curDevice = ListActiveDeviceBinding.bind(curDevice);

      id = R.id.listDevices;
      ListView listDevices = ViewBindings.findChildViewById(rootView, id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.txtmoredevs;
      TextView txtmoredevs = ViewBindings.findChildViewById(rootView, id);
      if (txtmoredevs == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other type throws
      // ClassCastException.
      return new DialogMaxDevsBinding((LinearLayout) rootView, binding_curDevice, listDevices,
          txtmoredevs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
