/*
 * Binds the list_active_device layout, whose root is a LinearLayout, and holds typed references to
 * nine child views: seven TextViews and ImageViews plus a nested LinearLayout, devInfo. The
 * inflate methods create the view hierarchy and hand it to bind. bind looks up each child in a
 * fixed order and builds an instance only when all nine exist, so no public field is null on a
 * returned binding.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListActiveDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView androidVer;

  @NonNull
  public final TextView bullet;

  @NonNull
  public final ImageView buttonBan;

  @NonNull
  public final ImageView collapse;

  @NonNull
  public final TextView dateActivated;

  @NonNull
  public final TextView dateBanned;

  @NonNull
  public final LinearLayout devInfo;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView labelInactive;

  /**
   * Private, so the only route to an instance is bind, which supplies non-null views.
   */
  private ListActiveDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView androidVer,
      @NonNull TextView bullet, @NonNull ImageView buttonBan, @NonNull ImageView collapse,
      @NonNull TextView dateActivated, @NonNull TextView dateBanned,
      @NonNull LinearLayout devInfo, @NonNull TextView deviceName, @NonNull TextView labelInactive) {
    this.rootView = rootView;
    this.androidVer = androidVer;
    this.bullet = bullet;
    this.buttonBan = buttonBan;
    this.collapse = collapse;
    this.dateActivated = dateActivated;
    this.dateBanned = dateBanned;
    this.devInfo = devInfo;
    this.deviceName = deviceName;
    this.labelInactive = labelInactive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static ListActiveDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling inflate with a null parent and false: the result is detached and has no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListActiveDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is the layout's own root, which bind
    // expects. With a parent, the inflater still uses it to build layout params.
    View root = inflater.inflate(R.layout.list_active_device, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListActiveDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its ID into id first, so a break leaves the first missing view's ID
    // there. If androidVer and bullet exist but button_ban does not, the message names button_ban.
    missingId: {
      id = R.id.androidVer;
      TextView androidVer = ViewBindings.findChildViewById(rootView, id);
      if (androidVer == null) {
        break missingId;
      }

      id = R.id.bullet;
      TextView bullet = ViewBindings.findChildViewById(rootView, id);
      if (bullet == null) {
        break missingId;
      }

      // Field names are camel-cased from the layout IDs, so the view with ID button_ban lands in
      // buttonBan.
      id = R.id.button_ban;
      ImageView buttonBan = ViewBindings.findChildViewById(rootView, id);
      if (buttonBan == null) {
        break missingId;
      }

      id = R.id.collapse;
      ImageView collapse = ViewBindings.findChildViewById(rootView, id);
      if (collapse == null) {
        break missingId;
      }

      id = R.id.dateActivated;
      TextView dateActivated = ViewBindings.findChildViewById(rootView, id);
      if (dateActivated == null) {
        break missingId;
      }

      id = R.id.dateBanned;
      TextView dateBanned = ViewBindings.findChildViewById(rootView, id);
      if (dateBanned == null) {
        break missingId;
      }

      id = R.id.devInfo;
      LinearLayout devInfo = ViewBindings.findChildViewById(rootView, id);
      if (devInfo == null) {
        break missingId;
      }

      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.labelInactive;
      TextView labelInactive = ViewBindings.findChildViewById(rootView, id);
      if (labelInactive == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. Casting rootView fails with
      // ClassCastException if the root is not a LinearLayout.
      return new ListActiveDeviceBinding((LinearLayout) rootView, androidVer, bullet, buttonBan,
          collapse, dateActivated, dateBanned, devInfo, deviceName, labelInactive);
    }
    // Resolves the numeric ID to a resource name so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
