/*
 * Holds typed references to the ten child views of the list_maptype_item layout, whose root is a
 * RelativeLayout. inflate builds the layout and hands the root to bind; bind can also be called on
 * a view already inflated from that layout. bind resolves the ids in a fixed order and constructs
 * an instance only when all are found, so none of the public fields is ever null.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListMaptypeItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; unlike the swipe-based item bindings, the root has no public field of its
   * own.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dnldMap;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView labelDnldProgress;

  @NonNull
  public final TextView labelTransparency;

  @NonNull
  public final ImageView mapPreview;

  @NonNull
  public final TextView mapTypeName;

  @NonNull
  public final Switch seFadein;

  @NonNull
  public final Switch seHighRes;

  @NonNull
  public final SeekBar seekTransparency;

  @NonNull
  public final ImageView selectedCheck;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ListMaptypeItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dnldMap,
      @NonNull ProgressBar downloadProgress, @NonNull TextView labelDnldProgress,
      @NonNull TextView labelTransparency, @NonNull ImageView mapPreview,
      @NonNull TextView mapTypeName, @NonNull Switch seFadein, @NonNull Switch seHighRes,
      @NonNull SeekBar seekTransparency, @NonNull ImageView selectedCheck) {
    this.rootView = rootView;
    this.dnldMap = dnldMap;
    this.downloadProgress = downloadProgress;
    this.labelDnldProgress = labelDnldProgress;
    this.labelTransparency = labelTransparency;
    this.mapPreview = mapPreview;
    this.mapTypeName = mapTypeName;
    this.seFadein = seFadein;
    this.seHighRes = seHighRes;
    this.seekTransparency = seekTransparency;
    this.selectedCheck = selectedCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, nothing is attached and the root's XML layout parameters are not resolved; the
   * caller adds getRoot() wherever it is needed.
   */
  @NonNull
  public static ListMaptypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMaptypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so the inflater returns the item root; the later addView
    // attaches it when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.list_maptype_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, and ClassCastException when rootView
   * is not a RelativeLayout.
   */
  @NonNull
  public static ListMaptypeItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error message.
    int id;
    // The search stops at the first absent id: if dnldMap and downloadProgress exist but
    // labelDnldProgress does not, id is left at R.id.labelDnldProgress.
    missingId: {
      id = R.id.dnldMap;
      ImageView dnldMap = ViewBindings.findChildViewById(rootView, id);
      if (dnldMap == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.labelDnldProgress;
      TextView labelDnldProgress = ViewBindings.findChildViewById(rootView, id);
      if (labelDnldProgress == null) {
        break missingId;
      }

      id = R.id.labelTransparency;
      TextView labelTransparency = ViewBindings.findChildViewById(rootView, id);
      if (labelTransparency == null) {
        break missingId;
      }

      id = R.id.map_preview;
      ImageView mapPreview = ViewBindings.findChildViewById(rootView, id);
      if (mapPreview == null) {
        break missingId;
      }

      id = R.id.mapTypeName;
      TextView mapTypeName = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeName == null) {
        break missingId;
      }

      id = R.id.se_fadein;
      Switch seFadein = ViewBindings.findChildViewById(rootView, id);
      if (seFadein == null) {
        break missingId;
      }

      id = R.id.se_highRes;
      Switch seHighRes = ViewBindings.findChildViewById(rootView, id);
      if (seHighRes == null) {
        break missingId;
      }

      id = R.id.seek_transparency;
      SeekBar seekTransparency = ViewBindings.findChildViewById(rootView, id);
      if (seekTransparency == null) {
        break missingId;
      }

      id = R.id.selected_check;
      ImageView selectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheck == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes after all lookups, so a root of the wrong type fails only
      // once every child has been found.
      return new ListMaptypeItemBinding((RelativeLayout) rootView, dnldMap, downloadProgress,
          labelDnldProgress, labelTransparency, mapPreview, mapTypeName, seFadein, seHighRes,
          seekTransparency, selectedCheck);
    }
    // getResourceName maps the integer id back to its full resource name, so the message ends in
    // id/labelDnldProgress in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
