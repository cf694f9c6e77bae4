/*
 * Binds the dialog_route_actions layout to typed fields. inflate builds the view tree and hands
 * its root to bind. bind looks up each required child by id and passes them to the private
 * constructor, which stores them. Callers then reach the buttons and title through the public
 * final fields and the whole tree through getRoot. Instances exist only after every lookup has
 * succeeded, so no field is ever null.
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

public final class DialogRouteActionsBinding implements ViewBinding {
  /**
   * Top of the bound tree; it is typed LinearLayout because bind casts the root it receives to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionDnldTrack;

  @NonNull
  public final Button actionDnldTrackmap;

  @NonNull
  public final Button actionEdit;

  @NonNull
  public final Button actionFavorites;

  @NonNull
  public final Button actionGpxExport;

  @NonNull
  public final Button actionNavigate;

  @NonNull
  public final Button actionShare;

  @NonNull
  public final Button actionUpload;

  @NonNull
  public final Button actionViewonmap;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button recalculateAlt;

  @NonNull
  public final Button reverseRoute;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way in is bind, which calls this only after all thirteen lookups found a
   * view; it stores the arguments and does nothing else.
   */
  private DialogRouteActionsBinding(@NonNull LinearLayout rootView, @NonNull Button actionDnldTrack,
      @NonNull Button actionDnldTrackmap, @NonNull Button actionEdit,
      @NonNull Button actionFavorites, @NonNull Button actionGpxExport,
      @NonNull Button actionNavigate, @NonNull Button actionShare, @NonNull Button actionUpload,
      @NonNull Button actionViewonmap, @NonNull ImageButton backButton,
      @NonNull Button recalculateAlt, @NonNull Button reverseRoute, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionDnldTrack = actionDnldTrack;
    this.actionDnldTrackmap = actionDnldTrackmap;
    this.actionEdit = actionEdit;
    this.actionFavorites = actionFavorites;
    this.actionGpxExport = actionGpxExport;
    this.actionNavigate = actionNavigate;
    this.actionShare = actionShare;
    this.actionUpload = actionUpload;
    this.actionViewonmap = actionViewonmap;
    this.backButton = backButton;
    this.recalculateAlt = recalculateAlt;
    this.reverseRoute = reverseRoute;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRouteActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRouteActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag is always false here and the view is added by hand below, because inflating with
    // true would return the parent instead of the layout's own root, and bind needs that root for
    // its lookups and the LinearLayout cast.
    View root = inflater.inflate(R.layout.dialog_route_actions, parent, false);
    // Passing true with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRouteActionsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Lookups run in a fixed order inside this labeled block; the first null breaks out, skipping
    // the remaining lookups and the return, and execution falls through to the error below.
    missingId: {
      id = R.id.action_dnld_track;
      Button actionDnldTrack = ViewBindings.findChildViewById(rootView, id);
      if (actionDnldTrack == null) {
        break missingId;
      }

      id = R.id.action_dnld_trackmap;
      Button actionDnldTrackmap = ViewBindings.findChildViewById(rootView, id);
      if (actionDnldTrackmap == null) {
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

      id = R.id.action_navigate;
      Button actionNavigate = ViewBindings.findChildViewById(rootView, id);
      if (actionNavigate == null) {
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

      id = R.id.recalculateAlt;
      Button recalculateAlt = ViewBindings.findChildViewById(rootView, id);
      if (recalculateAlt == null) {
        break missingId;
      }

      id = R.id.reverseRoute;
      Button reverseRoute = ViewBindings.findChildViewById(rootView, id);
      if (reverseRoute == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; a rootView that is not a LinearLayout
      // raises ClassCastException here.
      return new DialogRouteActionsBinding((LinearLayout) rootView, actionDnldTrack,
          actionDnldTrackmap, actionEdit, actionFavorites, actionGpxExport, actionNavigate,
          actionShare, actionUpload, actionViewonmap, backButton, recalculateAlt, reverseRoute,
          title);
    }
    // For example, if action_edit is absent, the first two lookups pass, id is R.id.action_edit
    // when the block breaks, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
