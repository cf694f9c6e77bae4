/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from R.layout.activity_main and hands its
 * root to bind. bind looks up each required child by ID, wraps the three panel subtrees in their
 * own binding objects and passes everything to the private constructor. bind either returns a
 * binding whose every field is non-null or throws, naming the first ID it could not find. The root
 * view must be a ConstraintLayout.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.LongPressButton;
import lanmelia.ignrando.views.MapScale.MapScaleView;
import lanmelia.ignrando.views.OutlinedTextView;

/**
 * Every reference is final and assigned once in the constructor, and the constructor is private,
 * so an instance can only come from inflate or bind. Holding a binding keeps the whole view tree
 * reachable through its fields.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private because getRoot exposes it through the ViewBinding interface; it is the same object
   * passed to bind, after the cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class under actions_cancel_view, and only View
   * methods are available here without a further cast.
   */
  @NonNull
  public final View actionsCancelView;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final TextView backupServerInfo;

  @NonNull
  public final ImageButton cancelManualTrack;

  @NonNull
  public final ConstraintLayout clFragmentFrame;

  @NonNull
  public final ImageView compass;

  @NonNull
  public final LinearLayout floatingButtons;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final RelativeLayout fragmentsBottom;

  @NonNull
  public final FrameLayout frameAddbutton;

  @NonNull
  public final ImageButton fullScreen;

  @NonNull
  public final ImageButton hideFragment;

  @NonNull
  public final TextView ignServerInfo;

  @NonNull
  public final ImageButton layersButton;

  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final Button manualEditAdd;

  @NonNull
  public final LinearLayout manualEditControls;

  /**
   * LongPressButton is the app's own class; bind assigns whatever it finds under manual_edit_del
   * to this type, so the layout must declare that ID with LongPressButton or a subclass, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final LongPressButton manualEditDel;

  @NonNull
  public final Button manualEditMenu;

  @NonNull
  public final LongPressButton manualEditNext;

  @NonNull
  public final LongPressButton manualEditPrev;

  @NonNull
  public final TextView manualRecDist;

  @NonNull
  public final RelativeLayout manualRecordingLayout;

  @NonNull
  public final ImageView manualRecordingMarker;

  @NonNull
  public final ImageButton manualRouteMode;

  @NonNull
  public final FrameLayout mapContainerFrame;

  @NonNull
  public final TextView mapCurLoc;

  /**
   * Declared as AppCompatImageView rather than ImageView, so the element under map_legend must be
   * that class or a subclass for the assignment in bind to pass.
   */
  @NonNull
  public final AppCompatImageView mapLegend;

  @NonNull
  public final OutlinedTextView mapProvider;

  @NonNull
  public final ImageView mapProviderLogo;

  @NonNull
  public final FrameLayout mapTouchIntercept;

  /**
   * Despite its name, this is the MapLibre MapView from org.maplibre.android.maps; the field name
   * simply follows the layout ID mapboxView.
   */
  @NonNull
  public final MapView mapboxView;

  @NonNull
  public final RelativeLayout mapsResizingFragments;

  @NonNull
  public final ImageButton myLocationButton;

  @NonNull
  public final BottomNavigationView navigation;

  @NonNull
  public final LinearLayout navigationLL;

  @NonNull
  public final Space notchSpacer;

  /**
   * Not a view but a nested binding built over the view with ID panel_detail; that panel's
   * children are reached through this object.
   */
  @NonNull
  public final MapFragmentsMotionDetailBinding panelDetail;

  @NonNull
  public final ImageButton panelDetailAddButton;

  /**
   * Nested binding over the panel_full subtree, built the same way as panelDetail.
   */
  @NonNull
  public final MapFragmentsMotionBinding panelFull;

  /**
   * Nested binding over the panel_step subtree, built the same way as panelDetail.
   */
  @NonNull
  public final MapFragmentsMotionStepBinding panelStep;

  @NonNull
  public final CoordinatorLayout panelsContainer1;

  @NonNull
  public final CoordinatorLayout panelsContainer2;

  @NonNull
  public final RelativeLayout poiRecordingLayout;

  @NonNull
  public final ImageView poiRecordingMarker;

  @NonNull
  public final ImageView recImage;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final TextView searchInArea;

  @NonNull
  public final LinearLayout searchLL;

  @NonNull
  public final TextView searchTextDisplay;

  @NonNull
  public final LinearLayoutCompat serversInfo;

  @NonNull
  public final TextView waitingGps;

  @NonNull
  public final ImageButton zoomIn;

  @NonNull
  public final TextView zoomLabel;

  @NonNull
  public final ImageButton zoomOut;

  /**
   * Stores the references exactly as given and checks nothing itself; the values are non-null
   * because bind, the only caller, tests each one before calling. Parameters are ordered by field
   * name in ASCII order, for example manualRecDist before manualRecordingLayout because 'D' sorts
   * before 'o', and the call in bind must follow the same order.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull View actionsCancelView,
      @NonNull ImageButton addButton, @NonNull TextView backupServerInfo,
      @NonNull ImageButton cancelManualTrack, @NonNull ConstraintLayout clFragmentFrame,
      @NonNull ImageView compass, @NonNull LinearLayout floatingButtons,
      @NonNull FrameLayout fragmentContainer, @NonNull RelativeLayout fragmentsBottom,
      @NonNull FrameLayout frameAddbutton, @NonNull ImageButton fullScreen,
      @NonNull ImageButton hideFragment, @NonNull TextView ignServerInfo,
      @NonNull ImageButton layersButton, @NonNull RelativeLayout mainItem,
      @NonNull Button manualEditAdd, @NonNull LinearLayout manualEditControls,
      @NonNull LongPressButton manualEditDel, @NonNull Button manualEditMenu,
      @NonNull LongPressButton manualEditNext, @NonNull LongPressButton manualEditPrev,
      @NonNull TextView manualRecDist, @NonNull RelativeLayout manualRecordingLayout,
      @NonNull ImageView manualRecordingMarker, @NonNull ImageButton manualRouteMode,
      @NonNull FrameLayout mapContainerFrame, @NonNull TextView mapCurLoc,
      @NonNull AppCompatImageView mapLegend, @NonNull OutlinedTextView mapProvider,
      @NonNull ImageView mapProviderLogo, @NonNull FrameLayout mapTouchIntercept,
      @NonNull MapView mapboxView, @NonNull RelativeLayout mapsResizingFragments,
      @NonNull ImageButton myLocationButton, @NonNull BottomNavigationView navigation,
      @NonNull LinearLayout navigationLL, @NonNull Space notchSpacer,
      @NonNull MapFragmentsMotionDetailBinding panelDetail,
      @NonNull ImageButton panelDetailAddButton, @NonNull MapFragmentsMotionBinding panelFull,
      @NonNull MapFragmentsMotionStepBinding panelStep,
      @NonNull CoordinatorLayout panelsContainer1, @NonNull CoordinatorLayout panelsContainer2,
      @NonNull RelativeLayout poiRecordingLayout, @NonNull ImageView poiRecordingMarker,
      @NonNull ImageView recImage, @NonNull MapScaleView scaleView,
      @NonNull ImageButton searchButton, @NonNull TextView searchInArea,
      @NonNull LinearLayout searchLL, @NonNull TextView searchTextDisplay,
      @NonNull LinearLayoutCompat serversInfo, @NonNull TextView waitingGps,
      @NonNull ImageButton zoomIn, @NonNull TextView zoomLabel, @NonNull ImageButton zoomOut) {
    this.rootView = rootView;
    this.actionsCancelView = actionsCancelView;
    this.addButton = addButton;
    this.backupServerInfo = backupServerInfo;
    this.cancelManualTrack = cancelManualTrack;
    this.clFragmentFrame = clFragmentFrame;
    this.compass = compass;
    this.floatingButtons = floatingButtons;
    this.fragmentContainer = fragmentContainer;
    this.fragmentsBottom = fragmentsBottom;
    this.frameAddbutton = frameAddbutton;
    this.fullScreen = fullScreen;
    this.hideFragment = hideFragment;
    this.ignServerInfo = ignServerInfo;
    this.layersButton = layersButton;
    this.mainItem = mainItem;
    this.manualEditAdd = manualEditAdd;
    this.manualEditControls = manualEditControls;
    this.manualEditDel = manualEditDel;
    this.manualEditMenu = manualEditMenu;
    this.manualEditNext = manualEditNext;
    this.manualEditPrev = manualEditPrev;
    this.manualRecDist = manualRecDist;
    this.manualRecordingLayout = manualRecordingLayout;
    this.manualRecordingMarker = manualRecordingMarker;
    this.manualRouteMode = manualRouteMode;
    this.mapContainerFrame = mapContainerFrame;
    this.mapCurLoc = mapCurLoc;
    this.mapLegend = mapLegend;
    this.mapProvider = mapProvider;
    this.mapProviderLogo = mapProviderLogo;
    this.mapTouchIntercept = mapTouchIntercept;
    this.mapboxView = mapboxView;
    this.mapsResizingFragments = mapsResizingFragments;
    this.myLocationButton = myLocationButton;
    this.navigation = navigation;
    this.navigationLL = navigationLL;
    this.notchSpacer = notchSpacer;
    // These three receive the nested binding objects created in bind, not the raw views found
    // under panel_detail, panel_full and panel_step.
    this.panelDetail = panelDetail;
    this.panelDetailAddButton = panelDetailAddButton;
    this.panelFull = panelFull;
    this.panelStep = panelStep;
    this.panelsContainer1 = panelsContainer1;
    this.panelsContainer2 = panelsContainer2;
    this.poiRecordingLayout = poiRecordingLayout;
    this.poiRecordingMarker = poiRecordingMarker;
    this.recImage = recImage;
    this.scaleView = scaleView;
    this.searchButton = searchButton;
    this.searchInArea = searchInArea;
    this.searchLL = searchLL;
    this.searchTextDisplay = searchTextDisplay;
    this.serversInfo = serversInfo;
    this.waitingGps = waitingGps;
    this.zoomIn = zoomIn;
    this.zoomLabel = zoomLabel;
    this.zoomOut = zoomOut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view handed to bind, which inflate made the root of activity_main. The covariant
    // return type narrows ViewBinding's View to ConstraintLayout, so callers need no cast.
    return rootView;
  }

  /**
   * Inflates detached, with no parent. With no parent the root's layout_ attributes have nothing
   * to build layout parameters from, so they are not applied.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, supplies layout parameters for the root. If attachToParent is true, parent
   * must be non-null, since it is dereferenced for addView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than
    // parent; bind needs that root to cast it to ConstraintLayout. Attaching is then done by hand
    // below, giving the same tree that attachToRoot true would.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Runs before bind, so if bind then throws for a missing view, root has already been added
      // to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-built tree, not only one made by inflate. Views are checked in the order
   * written, and the first lookup that returns null ends the search. Only that first missing ID is
   * reported, even if later ones are also absent.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so that when the labelled block is left early it still holds
    // the ID of the view that was not found.
    int id;
    // The labelled block works as a forward jump. break missingId skips the constructor call and
    // lands on the throw below; reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.actions_cancel_view;
      // ViewBindings.findChildViewById searches the descendants of rootView rather than rootView
      // itself. Here the result is kept as View, so no cast applies. The typed lookups that follow
      // cast at each assignment, and a view of the wrong class there fails with ClassCastException
      // instead of reaching the null check.
      View actionsCancelView = ViewBindings.findChildViewById(rootView, id);
      if (actionsCancelView == null) {
        break missingId;
      }

      id = R.id.add_button;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.backup_server_info;
      TextView backupServerInfo = ViewBindings.findChildViewById(rootView, id);
      if (backupServerInfo == null) {
        break missingId;
      }

      id = R.id.cancel_manual_track;
      ImageButton cancelManualTrack = ViewBindings.findChildViewById(rootView, id);
      if (cancelManualTrack == null) {
        break missingId;
      }

      id = R.id.cl_fragment_frame;
      ConstraintLayout clFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (clFragmentFrame == null) {
        break missingId;
      }

      id = R.id.compass;
      ImageView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      // Layout IDs mix styles. Camel-case IDs such as floatingButtons keep their name as the
      // field, while snake-case IDs such as fragment_container become camel-case fields like
      // fragmentContainer.
      id = R.id.floatingButtons;
      LinearLayout floatingButtons = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtons == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragments_bottom;
      RelativeLayout fragmentsBottom = ViewBindings.findChildViewById(rootView, id);
      if (fragmentsBottom == null) {
        break missingId;
      }

      id = R.id.frame_addbutton;
      FrameLayout frameAddbutton = ViewBindings.findChildViewById(rootView, id);
      if (frameAddbutton == null) {
        break missingId;
      }

      id = R.id.full_screen;
      ImageButton fullScreen = ViewBindings.findChildViewById(rootView, id);
      if (fullScreen == null) {
        break missingId;
      }

      id = R.id.hide_fragment;
      ImageButton hideFragment = ViewBindings.findChildViewById(rootView, id);
      if (hideFragment == null) {
        break missingId;
      }

      id = R.id.ign_server_info;
      TextView ignServerInfo = ViewBindings.findChildViewById(rootView, id);
      if (ignServerInfo == null) {
        break missingId;
      }

      id = R.id.layers_button;
      ImageButton layersButton = ViewBindings.findChildViewById(rootView, id);
      if (layersButton == null) {
        break missingId;
      }

      id = R.id.mainItem;
      RelativeLayout mainItem = ViewBindings.findChildViewById(rootView, id);
      if (mainItem == null) {
        break missingId;
      }

      id = R.id.manual_edit_add;
      Button manualEditAdd = ViewBindings.findChildViewById(rootView, id);
      if (manualEditAdd == null) {
        break missingId;
      }

      id = R.id.manual_edit_controls;
      LinearLayout manualEditControls = ViewBindings.findChildViewById(rootView, id);
      if (manualEditControls == null) {
        break missingId;
      }

      id = R.id.manual_edit_del;
      LongPressButton manualEditDel = ViewBindings.findChildViewById(rootView, id);
      if (manualEditDel == null) {
        break missingId;
      }

      id = R.id.manual_edit_menu;
      Button manualEditMenu = ViewBindings.findChildViewById(rootView, id);
      if (manualEditMenu == null) {
        break missingId;
      }

      id = R.id.manual_edit_next;
      LongPressButton manualEditNext = ViewBindings.findChildViewById(rootView, id);
      if (manualEditNext == null) {
        break missingId;
      }

      id = R.id.manual_edit_prev;
      LongPressButton manualEditPrev = ViewBindings.findChildViewById(rootView, id);
      if (manualEditPrev == null) {
        break missingId;
      }

      id = R.id.manualRecDist;
      TextView manualRecDist = ViewBindings.findChildViewById(rootView, id);
      if (manualRecDist == null) {
        break missingId;
      }

      id = R.id.manual_recording_layout;
      RelativeLayout manualRecordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualRecordingLayout == null) {
        break missingId;
      }

      id = R.id.manual_recording_marker;
      ImageView manualRecordingMarker = ViewBindings.findChildViewById(rootView, id);
      if (manualRecordingMarker == null) {
        break missingId;
      }

      id = R.id.manual_route_mode;
      ImageButton manualRouteMode = ViewBindings.findChildViewById(rootView, id);
      if (manualRouteMode == null) {
        break missingId;
      }

      id = R.id.mapContainerFrame;
      FrameLayout mapContainerFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerFrame == null) {
        break missingId;
      }

      id = R.id.map_cur_loc;
      TextView mapCurLoc = ViewBindings.findChildViewById(rootView, id);
      if (mapCurLoc == null) {
        break missingId;
      }

      id = R.id.map_legend;
      AppCompatImageView mapLegend = ViewBindings.findChildViewById(rootView, id);
      if (mapLegend == null) {
        break missingId;
      }

      id = R.id.map_provider;
      OutlinedTextView mapProvider = ViewBindings.findChildViewById(rootView, id);
      if (mapProvider == null) {
        break missingId;
      }

      id = R.id.map_provider_logo;
      ImageView mapProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (mapProviderLogo == null) {
        break missingId;
      }

      id = R.id.mapTouchIntercept;
      FrameLayout mapTouchIntercept = ViewBindings.findChildViewById(rootView, id);
      if (mapTouchIntercept == null) {
        break missingId;
      }

      id = R.id.mapboxView;
      MapView mapboxView = ViewBindings.findChildViewById(rootView, id);
      if (mapboxView == null) {
        break missingId;
      }

      id = R.id.maps_resizing_fragments;
      RelativeLayout mapsResizingFragments = ViewBindings.findChildViewById(rootView, id);
      if (mapsResizingFragments == null) {
        break missingId;
      }

      id = R.id.my_location_button;
      ImageButton myLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (myLocationButton == null) {
        break missingId;
      }

      id = R.id.navigation;
      BottomNavigationView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.navigationLL;
      LinearLayout navigationLL = ViewBindings.findChildViewById(rootView, id);
      if (navigationLL == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      // Looked up as a plain View and checked for null first, so the nested bind below is only
      // ever given a view that exists.
      id = R.id.panel_detail;
      View panelDetail = ViewBindings.findChildViewById(rootView, id);
      if (panelDetail == null) {
        break missingId;
      }
      // The panel_detail view becomes the root of its own binding. Only that nested binding is
      // stored; the raw view gets no field of its own.
      MapFragmentsMotionDetailBinding binding_panelDetail = MapFragmentsMotionDetailBinding.bind(panelDetail);

      id = R.id.panel_detail_add_button;
      ImageButton panelDetailAddButton = ViewBindings.findChildViewById(rootView, id);
      if (panelDetailAddButton == null) {
        break missingId;
      }

      id = R.id.panel_full;
      View panelFull = ViewBindings.findChildViewById(rootView, id);
      if (panelFull == null) {
        break missingId;
      }
      // Same pattern as panel_detail, applied to the panel_full subtree.
      MapFragmentsMotionBinding binding_panelFull = MapFragmentsMotionBinding.bind(panelFull);

      id = R.id.panel_step;
      View panelStep = ViewBindings.findChildViewById(rootView, id);
      if (panelStep == null) {
        break missingId;
      }
      // Same pattern again for panel_step; after this, lookups return to single views.
      MapFragmentsMotionStepBinding binding_panelStep = MapFragmentsMotionStepBinding.bind(panelStep);

      id = R.id.panels_container1;
      CoordinatorLayout panelsContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (panelsContainer1 == null) {
        break missingId;
      }

      id = R.id.panels_container2;
      CoordinatorLayout panelsContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (panelsContainer2 == null) {
        break missingId;
      }

      id = R.id.poi_recording_layout;
      RelativeLayout poiRecordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiRecordingLayout == null) {
        break missingId;
      }

      id = R.id.poi_recording_marker;
      ImageView poiRecordingMarker = ViewBindings.findChildViewById(rootView, id);
      if (poiRecordingMarker == null) {
        break missingId;
      }

      id = R.id.rec_image;
      ImageView recImage = ViewBindings.findChildViewById(rootView, id);
      if (recImage == null) {
        break missingId;
      }

      id = R.id.scaleView;
      MapScaleView scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchInArea;
      TextView searchInArea = ViewBindings.findChildViewById(rootView, id);
      if (searchInArea == null) {
        break missingId;
      }

      id = R.id.searchLL;
      LinearLayout searchLL = ViewBindings.findChildViewById(rootView, id);
      if (searchLL == null) {
        break missingId;
      }

      id = R.id.search_text_display;
      TextView searchTextDisplay = ViewBindings.findChildViewById(rootView, id);
      if (searchTextDisplay == null) {
        break missingId;
      }

      id = R.id.servers_info;
      LinearLayoutCompat serversInfo = ViewBindings.findChildViewById(rootView, id);
      if (serversInfo == null) {
        break missingId;
      }

      id = R.id.waiting_gps;
      TextView waitingGps = ViewBindings.findChildViewById(rootView, id);
      if (waitingGps == null) {
        break missingId;
      }

      id = R.id.zoom_in;
      ImageButton zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_label;
      TextView zoomLabel = ViewBindings.findChildViewById(rootView, id);
      if (zoomLabel == null) {
        break missingId;
      }

      // This is the last lookup. A view added to the layout needs its own lookup and null check
      // here, plus a field, a constructor parameter and an argument below, or it stays unreachable
      // through this class.
      id = R.id.zoom_out;
      ImageButton zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. The cast of rootView comes last, so a
      // root that is not a ConstraintLayout throws ClassCastException only after every child was
      // found. Many arguments share a type, such as the ImageButtons, so swapping two would still
      // compile but bind the wrong views.
      return new ActivityMainBinding((ConstraintLayout) rootView, actionsCancelView, addButton,
          backupServerInfo, cancelManualTrack, clFragmentFrame, compass, floatingButtons,
          fragmentContainer, fragmentsBottom, frameAddbutton, fullScreen, hideFragment,
          ignServerInfo, layersButton, mainItem, manualEditAdd, manualEditControls, manualEditDel,
          manualEditMenu, manualEditNext, manualEditPrev, manualRecDist, manualRecordingLayout,
          manualRecordingMarker, manualRouteMode, mapContainerFrame, mapCurLoc, mapLegend,
          mapProvider, mapProviderLogo, mapTouchIntercept, mapboxView, mapsResizingFragments,
          myLocationButton, navigation, navigationLL, notchSpacer, binding_panelDetail,
          panelDetailAddButton, binding_panelFull, binding_panelStep, panelsContainer1,
          panelsContainer2, poiRecordingLayout, poiRecordingMarker, recImage, scaleView,
          searchButton, searchInArea, searchLL, searchTextDisplay, serversInfo, waitingGps,
          zoomIn, zoomLabel, zoomOut);
    }
    // getResourceName turns the integer ID into its package:type/entry name. For example, if
    // add_button is missing, id still equals R.id.add_button, and the message ends in
    // id/add_button instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding with a null field ever exists, and a missing view shows up at
    // bind time rather than at its first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
