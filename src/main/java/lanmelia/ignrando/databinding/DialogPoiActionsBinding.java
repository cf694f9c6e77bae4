/*
 * Gives typed access to the dialog_poi_actions layout, which holds a title, a back button and
 * seven action buttons. inflate turns the layout into a view tree and passes its root to bind;
 * bind looks up all nine children in the order of the fields and either returns one binding with
 * every field set or throws naming the first child it could not find. Each binding is tied to the
 * single view tree it was given, so inflating again gives fresh views and a new binding.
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

public final class DialogPoiActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The seven action fields are all Buttons, so callers can set listeners or visibility on each
   * without casts.
   */
  @NonNull
  public final Button actionDnldTrack;

  @NonNull
  public final Button actionEdit;

  @NonNull
  public final Button actionFavorites;

  @NonNull
  public final Button actionGpxExport;

  @NonNull
  public final Button actionShare;

  @NonNull
  public final Button actionUpload;

  @NonNull
  public final Button actionViewonmap;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView title;

  /**
   * Private, so an instance exists only after bind has found all nine children; no field is ever
   * null.
   */
  private DialogPoiActionsBinding(@NonNull LinearLayout rootView, @NonNull Button actionDnldTrack,
      @NonNull Button actionEdit, @NonNull Button actionFavorites, @NonNull Button actionGpxExport,
      @NonNull Button actionShare, @NonNull Button actionUpload, @NonNull Button actionViewonmap,
      @NonNull ImageButton backButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionDnldTrack = actionDnldTrack;
    this.actionEdit = actionEdit;
    this.actionFavorites = actionFavorites;
    this.actionGpxExport = actionGpxExport;
    this.actionShare = actionShare;
    this.actionUpload = actionUpload;
    this.actionViewonmap = actionViewonmap;
    this.backButton = backButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPoiActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root keeps no layout parameters from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPoiActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps inflate returning the layout root; the optional attach is done by addView
    // below.
    View root = inflater.inflate(R.layout.dialog_poi_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPoiActionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Each step assigns id before searching, so a break always leaves id set to the view that
      // was not found.
      id = R.id.action_dnld_track;
      Button actionDnldTrack = ViewBindings.findChildViewById(rootView, id);
      if (actionDnldTrack == null) {
        break missingId;
      }

      id = R.id.action_edit;
      Button actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      id = R.id.action_favorites;
      Button actionFavorites = ViewBindings.findChildViewById(rootView, id);
      if (actionFavorites == null) {
        break missingId;
      }

      id = R.id.action_gpx_export;
      Button actionGpxExport = ViewBindings.findChildViewById(rootView, id);
      if (actionGpxExport == null) {
        break missingId;
      }

      id = R.id.action_share;
      Button actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.action_upload;
      Button actionUpload = ViewBindings.findChildViewById(rootView, id);
      if (actionUpload == null) {
        break missingId;
      }

      id = R.id.action_viewonmap;
      Button actionViewonmap = ViewBindings.findChildViewById(rootView, id);
      if (actionViewonmap == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast relies on the layout root being a LinearLayout; any other root throws
      // ClassCastException.
      return new DialogPoiActionsBinding((LinearLayout) rootView, actionDnldTrack, actionEdit,
          actionFavorites, actionGpxExport, actionShare, actionUpload, actionViewonmap, backButton,
          title);
    }
    // For example, with action_share missing, the message ends in id/action_share and the later
    // lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
