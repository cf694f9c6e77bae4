/*
 * Binds the report-map-problem screen's views to typed fields. inflate loads
 * R.layout.activity_report_map_problem and passes the root to bind. bind looks up 49 required
 * child views by id in a fixed order and passes them to the private constructor. If one is
 * missing, bind stops at that id and throws NullPointerException with its resource name. The
 * binding only holds references: it sets no listeners or adapters and drives no view lifecycle, so
 * the code that inflates it has to do all of that.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.CoordsEditorView;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot, and the narrower
 * return type gives callers the ConstraintLayout without a cast.
 */
public final class ActivityReportMapProblemBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the same view object that bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names are camelCase forms of the layout ids, and the two can differ. For example,
   * btnCancel comes from R.id.btn_cancel and logoImage from R.id.logo_image, so search the layout
   * by the id used in bind, not by the field name.
   */
  @NonNull
  public final ImageView addPhotoCamera;

  @NonNull
  public final ImageView addPhotoGallery;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageButton btnCenter;

  @NonNull
  public final ImageButton btnLayers;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  @NonNull
  public final TextView coordsCheck;

  /**
   * Declared as CoordsEditorView, so the element under R.id.coordsEditor in the layout has to be
   * that class or a subclass, or bind fails on the cast.
   */
  @NonNull
  public final CoordsEditorView coordsEditor;

  @NonNull
  public final LinearLayout descLayoutL;

  @NonNull
  public final TextView descTitle;

  @NonNull
  public final ImageView descriptionInfo;

  @NonNull
  public final RelativeLayout descriptionInfoLayout;

  @NonNull
  public final EditText editDescription;

  /**
   * The TextInputLayout and the EditText are separate fields with separate ids. Both must stay in
   * the layout for bind to succeed, and the same holds for the email pair below.
   */
  @NonNull
  public final TextInputLayout editDescriptionLayout;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final TextInputLayout editEmailLayout;

  @NonNull
  public final LinearLayout editEmailLayoutL;

  @NonNull
  public final ImageView emailInfo;

  @NonNull
  public final RelativeLayout emailInfoLayout;

  @NonNull
  public final TextView emailLink1;

  @NonNull
  public final TextView emailTitle;

  /**
   * Three photo slots, each an ImageView plus its own ...del ImageView. All six are required, so a
   * layout with fewer slots fails in bind rather than leaving a field null.
   */
  @NonNull
  public final ImageView imagePhoto1;

  @NonNull
  public final ImageView imagePhoto1del;

  @NonNull
  public final ImageView imagePhoto2;

  @NonNull
  public final ImageView imagePhoto2del;

  @NonNull
  public final ImageView imagePhoto3;

  @NonNull
  public final ImageView imagePhoto3del;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ScrollView mainScroll;

  @NonNull
  public final ImageView manualRecordingMarker;

  @NonNull
  public final FrameLayout mapContainerFrame;

  @NonNull
  public final RelativeLayout mapOverlay;

  @NonNull
  public final TextView mapTitle;

  /**
   * A MapLibre MapView that is only referenced. Nothing here forwards activity lifecycle calls to
   * it, so that has to happen wherever the binding is used.
   */
  @NonNull
  public final MapView mapboxView;

  /**
   * Typed as the androidx.legacy Space, so a framework Space placed under R.id.notchSpacer would
   * throw ClassCastException in bind.
   */
  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final LinearLayout photoControls;

  @NonNull
  public final LinearLayout photosLayout;

  @NonNull
  public final TextView photosTitle;

  @NonNull
  public final TextView readMoreSuricate;

  /**
   * Each Spinner has a matching TextInputLayout field, and bind looks them up independently, so
   * all three spinners and all three wrappers must carry their ids.
   */
  @NonNull
  public final Spinner spinnerActivities;

  @NonNull
  public final TextInputLayout spinnerActivitiesLayout;

  @NonNull
  public final Spinner spinnerNature;

  @NonNull
  public final TextInputLayout spinnerNatureLayout;

  @NonNull
  public final Spinner spinnerScope;

  @NonNull
  public final TextInputLayout spinnerScopeLayout;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so bind is the only way to build an instance and every field has passed a null check
   * first. The arguments are stored without further checks, in the same order as the field
   * declarations.
   */
  private ActivityReportMapProblemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addPhotoCamera, @NonNull ImageView addPhotoGallery,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnCancel,
      @NonNull ImageButton btnCenter, @NonNull ImageButton btnLayers, @NonNull Button btnSend,
      @NonNull ImageButton btnZoomIn, @NonNull ImageButton btnZoomOut, @NonNull TextView coordsCheck,
      @NonNull CoordsEditorView coordsEditor, @NonNull LinearLayout descLayoutL,
      @NonNull TextView descTitle, @NonNull ImageView descriptionInfo,
      @NonNull RelativeLayout descriptionInfoLayout, @NonNull EditText editDescription,
      @NonNull TextInputLayout editDescriptionLayout, @NonNull EditText editEmail,
      @NonNull TextInputLayout editEmailLayout, @NonNull LinearLayout editEmailLayoutL,
      @NonNull ImageView emailInfo, @NonNull RelativeLayout emailInfoLayout,
      @NonNull TextView emailLink1, @NonNull TextView emailTitle, @NonNull ImageView imagePhoto1,
      @NonNull ImageView imagePhoto1del, @NonNull ImageView imagePhoto2,
      @NonNull ImageView imagePhoto2del, @NonNull ImageView imagePhoto3,
      @NonNull ImageView imagePhoto3del, @NonNull ImageView logoImage,
      @NonNull ScrollView mainScroll, @NonNull ImageView manualRecordingMarker,
      @NonNull FrameLayout mapContainerFrame, @NonNull RelativeLayout mapOverlay,
      @NonNull TextView mapTitle, @NonNull MapView mapboxView, @NonNull Space notchSpacer,
      @NonNull LinearLayout photoControls, @NonNull LinearLayout photosLayout,
      @NonNull TextView photosTitle, @NonNull TextView readMoreSuricate,
      @NonNull Spinner spinnerActivities, @NonNull TextInputLayout spinnerActivitiesLayout,
      @NonNull Spinner spinnerNature, @NonNull TextInputLayout spinnerNatureLayout,
      @NonNull Spinner spinnerScope, @NonNull TextInputLayout spinnerScopeLayout,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.addPhotoCamera = addPhotoCamera;
    this.addPhotoGallery = addPhotoGallery;
    this.bottomLayout = bottomLayout;
    this.btnCancel = btnCancel;
    this.btnCenter = btnCenter;
    this.btnLayers = btnLayers;
    this.btnSend = btnSend;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.coordsCheck = coordsCheck;
    this.coordsEditor = coordsEditor;
    this.descLayoutL = descLayoutL;
    this.descTitle = descTitle;
    this.descriptionInfo = descriptionInfo;
    this.descriptionInfoLayout = descriptionInfoLayout;
    this.editDescription = editDescription;
    this.editDescriptionLayout = editDescriptionLayout;
    this.editEmail = editEmail;
    this.editEmailLayout = editEmailLayout;
    this.editEmailLayoutL = editEmailLayoutL;
    this.emailInfo = emailInfo;
    this.emailInfoLayout = emailInfoLayout;
    this.emailLink1 = emailLink1;
    this.emailTitle = emailTitle;
    this.imagePhoto1 = imagePhoto1;
    this.imagePhoto1del = imagePhoto1del;
    this.imagePhoto2 = imagePhoto2;
    this.imagePhoto2del = imagePhoto2del;
    this.imagePhoto3 = imagePhoto3;
    this.imagePhoto3del = imagePhoto3del;
    this.logoImage = logoImage;
    this.mainScroll = mainScroll;
    this.manualRecordingMarker = manualRecordingMarker;
    this.mapContainerFrame = mapContainerFrame;
    this.mapOverlay = mapOverlay;
    this.mapTitle = mapTitle;
    this.mapboxView = mapboxView;
    this.notchSpacer = notchSpacer;
    this.photoControls = photoControls;
    this.photosLayout = photosLayout;
    this.photosTitle = photosTitle;
    this.readMoreSuricate = readMoreSuricate;
    this.spinnerActivities = spinnerActivities;
    this.spinnerActivitiesLayout = spinnerActivitiesLayout;
    this.spinnerNature = spinnerNature;
    this.spinnerNatureLayout = spinnerNatureLayout;
    this.spinnerScope = spinnerScope;
    this.spinnerScopeLayout = spinnerScopeLayout;
    this.textTitle = textTitle;
  }

  /**
   * Returns the root that bind wrapped. After inflate with attachToParent true, it is already a
   * child of that parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportMapProblemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static ActivityReportMapProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent and still return
    // the inflated root. With true, LayoutInflater would return parent itself, and bind would then
    // search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_report_map_problem, parent, false);
    if (attachToParent) {
      // The view is attached only after inflating, so the one added to parent is exactly the root
      // that bind wraps.
      parent.addView(root);
    }
    // bind checks the freshly inflated root, so a layout edit that drops or renames a required id
    // shows up here as a NullPointerException.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry these ids, including a root inflated elsewhere.
   * Nothing is created; it only finds existing views and wraps them.
   */
  @NonNull
  public static ActivityReportMapProblemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step assigns id before searching, so at any break, id holds the one that failed. The
    // label and the String declared after the block share a name without clashing, because Java
    // keeps labels apart from variables.
    missingId: {
      // The fixed order decides which id is reported when several are missing. If both btn_cancel
      // and btn_send are gone, the message names btn_cancel, because it is checked first.
      id = R.id.addPhotoCamera;
      // findChildViewById returns a generic view type. A view of another class under this id
      // throws ClassCastException at the assignment instead of reaching the null check.
      ImageView addPhotoCamera = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoCamera == null) {
        break missingId;
      }

      id = R.id.addPhotoGallery;
      ImageView addPhotoGallery = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoGallery == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The layout id keeps its underscore here while the local and field use btnCancel, as with
      // btn_center, btn_layers, btn_send and the zoom buttons.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_center;
      ImageButton btnCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnCenter == null) {
        break missingId;
      }

      id = R.id.btn_layers;
      ImageButton btnLayers = ViewBindings.findChildViewById(rootView, id);
      if (btnLayers == null) {
        break missingId;
      }

      id = R.id.btn_send;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btn_zoom_in;
      ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btn_zoom_out;
      ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      // The layout id is coords_check, but the field is coordsCheck.
      id = R.id.coords_check;
      TextView coordsCheck = ViewBindings.findChildViewById(rootView, id);
      if (coordsCheck == null) {
        break missingId;
      }

      // coordsEditor is the only lookup of a class from this app; the rest are platform, androidx,
      // Material or MapLibre views.
      id = R.id.coordsEditor;
      CoordsEditorView coordsEditor = ViewBindings.findChildViewById(rootView, id);
      if (coordsEditor == null) {
        break missingId;
      }

      id = R.id.descLayoutL;
      LinearLayout descLayoutL = ViewBindings.findChildViewById(rootView, id);
      if (descLayoutL == null) {
        break missingId;
      }

      id = R.id.descTitle;
      TextView descTitle = ViewBindings.findChildViewById(rootView, id);
      if (descTitle == null) {
        break missingId;
      }

      id = R.id.descriptionInfo;
      ImageView descriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInfo == null) {
        break missingId;
      }

      id = R.id.descriptionInfoLayout;
      RelativeLayout descriptionInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInfoLayout == null) {
        break missingId;
      }

      id = R.id.editDescription;
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.editDescriptionLayout;
      TextInputLayout editDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (editDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editEmailLayout;
      TextInputLayout editEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (editEmailLayout == null) {
        break missingId;
      }

      id = R.id.editEmailLayoutL;
      LinearLayout editEmailLayoutL = ViewBindings.findChildViewById(rootView, id);
      if (editEmailLayoutL == null) {
        break missingId;
      }

      id = R.id.emailInfo;
      ImageView emailInfo = ViewBindings.findChildViewById(rootView, id);
      if (emailInfo == null) {
        break missingId;
      }

      id = R.id.emailInfoLayout;
      RelativeLayout emailInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInfoLayout == null) {
        break missingId;
      }

      // The layout id is email_link1, but the field is emailLink1.
      id = R.id.email_link1;
      TextView emailLink1 = ViewBindings.findChildViewById(rootView, id);
      if (emailLink1 == null) {
        break missingId;
      }

      id = R.id.emailTitle;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.imagePhoto1;
      ImageView imagePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto1 == null) {
        break missingId;
      }

      id = R.id.imagePhoto1del;
      ImageView imagePhoto1del = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto1del == null) {
        break missingId;
      }

      id = R.id.imagePhoto2;
      ImageView imagePhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto2 == null) {
        break missingId;
      }

      id = R.id.imagePhoto2del;
      ImageView imagePhoto2del = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto2del == null) {
        break missingId;
      }

      id = R.id.imagePhoto3;
      ImageView imagePhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto3 == null) {
        break missingId;
      }

      id = R.id.imagePhoto3del;
      ImageView imagePhoto3del = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto3del == null) {
        break missingId;
      }

      // The layout id is logo_image, but the field is logoImage.
      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.mainScroll;
      ScrollView mainScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainScroll == null) {
        break missingId;
      }

      // The layout id is manual_recording_marker, but the field is manualRecordingMarker.
      id = R.id.manual_recording_marker;
      ImageView manualRecordingMarker = ViewBindings.findChildViewById(rootView, id);
      if (manualRecordingMarker == null) {
        break missingId;
      }

      id = R.id.mapContainerFrame;
      FrameLayout mapContainerFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerFrame == null) {
        break missingId;
      }

      id = R.id.mapOverlay;
      RelativeLayout mapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlay == null) {
        break missingId;
      }

      id = R.id.mapTitle;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      // This only returns the MapView instance the inflater already created; finding it does not
      // start or configure the map.
      id = R.id.mapboxView;
      MapView mapboxView = ViewBindings.findChildViewById(rootView, id);
      if (mapboxView == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      id = R.id.photoControls;
      LinearLayout photoControls = ViewBindings.findChildViewById(rootView, id);
      if (photoControls == null) {
        break missingId;
      }

      id = R.id.photosLayout;
      LinearLayout photosLayout = ViewBindings.findChildViewById(rootView, id);
      if (photosLayout == null) {
        break missingId;
      }

      id = R.id.photosTitle;
      TextView photosTitle = ViewBindings.findChildViewById(rootView, id);
      if (photosTitle == null) {
        break missingId;
      }

      // The layout id is read_more_suricate, but the field is readMoreSuricate.
      id = R.id.read_more_suricate;
      TextView readMoreSuricate = ViewBindings.findChildViewById(rootView, id);
      if (readMoreSuricate == null) {
        break missingId;
      }

      id = R.id.spinnerActivities;
      Spinner spinnerActivities = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActivities == null) {
        break missingId;
      }

      id = R.id.spinnerActivitiesLayout;
      TextInputLayout spinnerActivitiesLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActivitiesLayout == null) {
        break missingId;
      }

      id = R.id.spinnerNature;
      Spinner spinnerNature = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNature == null) {
        break missingId;
      }

      id = R.id.spinnerNatureLayout;
      TextInputLayout spinnerNatureLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNatureLayout == null) {
        break missingId;
      }

      id = R.id.spinnerScope;
      Spinner spinnerScope = ViewBindings.findChildViewById(rootView, id);
      if (spinnerScope == null) {
        break missingId;
      }

      id = R.id.spinnerScopeLayout;
      TextInputLayout spinnerScopeLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerScopeLayout == null) {
        break missingId;
      }

      // This is the last lookup. Control reaches the constructor only after all 49 checks pass.
      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Only the root is cast without a prior check. A root of any class other than
      // ConstraintLayout throws ClassCastException here, after every child lookup has already
      // succeeded.
      return new ActivityReportMapProblemBinding((ConstraintLayout) rootView, addPhotoCamera,
          addPhotoGallery, bottomLayout, btnCancel, btnCenter, btnLayers, btnSend, btnZoomIn,
          btnZoomOut, coordsCheck, coordsEditor, descLayoutL, descTitle, descriptionInfo,
          descriptionInfoLayout, editDescription, editDescriptionLayout, editEmail, editEmailLayout,
          editEmailLayoutL, emailInfo, emailInfoLayout, emailLink1, emailTitle, imagePhoto1,
          imagePhoto1del, imagePhoto2, imagePhoto2del, imagePhoto3, imagePhoto3del, logoImage,
          mainScroll, manualRecordingMarker, mapContainerFrame, mapOverlay, mapTitle, mapboxView,
          notchSpacer, photoControls, photosLayout, photosTitle, readMoreSuricate,
          spinnerActivities, spinnerActivitiesLayout, spinnerNature, spinnerNatureLayout,
          spinnerScope, spinnerScopeLayout, textTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, so a missing send button reports a name ending in id/btn_send.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never get a binding
    // with missing views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
