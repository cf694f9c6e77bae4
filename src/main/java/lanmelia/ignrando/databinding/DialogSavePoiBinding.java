/*
 * Binds the dialog_save_poi layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind finds each of the 24 required child views by id and passes them to the
 * private constructor. Callers use the public final fields for the form's widgets, lists and
 * buttons, and getRoot for the whole tree. An instance exists only after every lookup has
 * succeeded, so no field is null, and no listener, adapter or value is set here.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.CoordsEditorView;

public final class DialogSavePoiBinding implements ViewBinding {
  /**
   * Top of the bound tree; it is typed RelativeLayout because bind casts the root it receives to
   * that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activityName;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final TextView categoryName;

  /**
   * A RelativeLayout nested inside the tree, distinct from rootView, and found by id like the
   * other children.
   */
  @NonNull
  public final RelativeLayout closeContainer;

  /**
   * The one field of a type from this project; it is looked up the same way, so the layout must
   * declare that class under this id.
   */
  @NonNull
  public final CoordsEditorView coordsEditor;

  @NonNull
  public final ScrollView frmControls;

  @NonNull
  public final GridView gvActivities;

  @NonNull
  public final EditText latitude;

  @NonNull
  public final LinearLayout llActivity;

  @NonNull
  public final LinearLayout llCategory;

  @NonNull
  public final EditText longitude;

  @NonNull
  public final ListView lvTracks;

  @NonNull
  public final TextView noRouteLinked;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText routeDescription;

  @NonNull
  public final FrameLayout routeInfoContainer;

  @NonNull
  public final TextView routeLinkLabel;

  @NonNull
  public final EditText routeTitle;

  /**
   * Only the reference is kept; no adapter or layout manager is attached by this class.
   */
  @NonNull
  public final RecyclerView selectedImages;

  @NonNull
  public final Button setPos;

  @NonNull
  public final TextView title;

  @NonNull
  public final CheckBox uploadTrack;

  /**
   * Private, so instances come only from bind, after all 24 lookups found a view; it stores the
   * arguments unchanged.
   */
  private DialogSavePoiBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView activityImage, @NonNull TextView activityName,
      @NonNull ImageButton backButton, @NonNull ImageView categoryImage,
      @NonNull TextView categoryName, @NonNull RelativeLayout closeContainer,
      @NonNull CoordsEditorView coordsEditor, @NonNull ScrollView frmControls,
      @NonNull GridView gvActivities, @NonNull EditText latitude, @NonNull LinearLayout llActivity,
      @NonNull LinearLayout llCategory, @NonNull EditText longitude, @NonNull ListView lvTracks,
      @NonNull TextView noRouteLinked, @NonNull Button ok, @NonNull EditText routeDescription,
      @NonNull FrameLayout routeInfoContainer, @NonNull TextView routeLinkLabel,
      @NonNull EditText routeTitle, @NonNull RecyclerView selectedImages, @NonNull Button setPos,
      @NonNull TextView title, @NonNull CheckBox uploadTrack) {
    this.rootView = rootView;
    this.activityImage = activityImage;
    this.activityName = activityName;
    this.backButton = backButton;
    this.categoryImage = categoryImage;
    this.categoryName = categoryName;
    this.closeContainer = closeContainer;
    this.coordsEditor = coordsEditor;
    this.frmControls = frmControls;
    this.gvActivities = gvActivities;
    this.latitude = latitude;
    this.llActivity = llActivity;
    this.llCategory = llCategory;
    this.longitude = longitude;
    this.lvTracks = lvTracks;
    this.noRouteLinked = noRouteLinked;
    this.ok = ok;
    this.routeDescription = routeDescription;
    this.routeInfoContainer = routeInfoContainer;
    this.routeLinkLabel = routeLinkLabel;
    this.routeTitle = routeTitle;
    this.selectedImages = selectedImages;
    this.setPos = setPos;
    this.title = title;
    this.uploadTrack = uploadTrack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSavePoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSavePoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag is always false here and the view is added by hand below, because inflating with
    // true would return the parent, not the layout's own root that bind casts and searches.
    View root = inflater.inflate(R.layout.dialog_save_poi, parent, false);
    // Passing true with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSavePoiBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it identifies the first
    // missing view.
    int id;
    // The lookups run in a fixed order; the first null leaves this labeled block, skipping both
    // the later lookups and the return.
    missingId: {
      id = R.id.activityImage;
      // Each result is cast to the local's declared type, so a view that has the right id but
      // another class raises ClassCastException instead of breaking out.
      ImageView activityImage = ViewBindings.findChildViewById(rootView, id);
      if (activityImage == null) {
        break missingId;
      }

      id = R.id.activityName;
      TextView activityName = ViewBindings.findChildViewById(rootView, id);
      if (activityName == null) {
        break missingId;
      }

      // back_button and, further down, title also appear in other layouts; the search is limited
      // to the tree under rootView, so only this dialog's views are matched.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.categoryImage;
      ImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.closeContainer;
      RelativeLayout closeContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeContainer == null) {
        break missingId;
      }

      id = R.id.coordsEditor;
      CoordsEditorView coordsEditor = ViewBindings.findChildViewById(rootView, id);
      if (coordsEditor == null) {
        break missingId;
      }

      id = R.id.frmControls;
      ScrollView frmControls = ViewBindings.findChildViewById(rootView, id);
      if (frmControls == null) {
        break missingId;
      }

      id = R.id.gvActivities;
      GridView gvActivities = ViewBindings.findChildViewById(rootView, id);
      if (gvActivities == null) {
        break missingId;
      }

      id = R.id.latitude;
      EditText latitude = ViewBindings.findChildViewById(rootView, id);
      if (latitude == null) {
        break missingId;
      }

      id = R.id.llActivity;
      LinearLayout llActivity = ViewBindings.findChildViewById(rootView, id);
      if (llActivity == null) {
        break missingId;
      }

      id = R.id.llCategory;
      LinearLayout llCategory = ViewBindings.findChildViewById(rootView, id);
      if (llCategory == null) {
        break missingId;
      }

      id = R.id.longitude;
      EditText longitude = ViewBindings.findChildViewById(rootView, id);
      if (longitude == null) {
        break missingId;
      }

      id = R.id.lvTracks;
      ListView lvTracks = ViewBindings.findChildViewById(rootView, id);
      if (lvTracks == null) {
        break missingId;
      }

      id = R.id.no_route_linked;
      TextView noRouteLinked = ViewBindings.findChildViewById(rootView, id);
      if (noRouteLinked == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.route_description;
      EditText routeDescription = ViewBindings.findChildViewById(rootView, id);
      if (routeDescription == null) {
        break missingId;
      }

      id = R.id.route_info_container;
      FrameLayout routeInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoContainer == null) {
        break missingId;
      }

      id = R.id.route_link_label;
      TextView routeLinkLabel = ViewBindings.findChildViewById(rootView, id);
      if (routeLinkLabel == null) {
        break missingId;
      }

      id = R.id.route_title;
      EditText routeTitle = ViewBindings.findChildViewById(rootView, id);
      if (routeTitle == null) {
        break missingId;
      }

      id = R.id.selectedImages;
      RecyclerView selectedImages = ViewBindings.findChildViewById(rootView, id);
      if (selectedImages == null) {
        break missingId;
      }

      id = R.id.setPos;
      Button setPos = ViewBindings.findChildViewById(rootView, id);
      if (setPos == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.uploadTrack;
      CheckBox uploadTrack = ViewBindings.findChildViewById(rootView, id);
      if (uploadTrack == null) {
        break missingId;
      }

      // Reached only when all 24 views were found; a rootView that is not a RelativeLayout raises
      // ClassCastException here.
      return new DialogSavePoiBinding((RelativeLayout) rootView, activityImage, activityName,
          backButton, categoryImage, categoryName, closeContainer, coordsEditor, frmControls,
          gvActivities, latitude, llActivity, llCategory, longitude, lvTracks, noRouteLinked, ok,
          routeDescription, routeInfoContainer, routeLinkLabel, routeTitle, selectedImages, setPos,
          title, uploadTrack);
    }
    // For example, if gvActivities is absent, the eight earlier lookups pass, id is
    // R.id.gvActivities when the block breaks, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying that name, so the mismatch
    // between layout and binding shows at bind time rather than at first field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
