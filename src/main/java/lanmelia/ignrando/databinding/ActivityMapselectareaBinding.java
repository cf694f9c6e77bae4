/*
 * Binds the map area selection screen's layout to typed fields for its twenty-two child views,
 * among them a MapLibre MapView, the app's SelectMapAreaView, search controls, zoom and location
 * buttons, and download controls. inflate loads the layout resource and hands its root to bind,
 * which checks the children one by one in a fixed order and stops at the first one missing,
 * throwing with that view's resource name. When all are found, the private constructor stores them
 * with the LinearLayout root, and callers reach them through the public final fields and getRoot.
 * Nothing here configures the views or calls any MapView lifecycle method.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SelectMapAreaView;

/**
 * Instances never change after construction: every field is final and set once by the constructor.
 */
public final class ActivityMapselectareaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnStartDownload;

  @NonNull
  public final ImageButton cancelSearch;

  /**
   * Declared as a plain View, so unlike the neighbouring typed buttons only View methods are
   * available on it without a cast.
   */
  @NonNull
  public final View cancelSearchView;

  @NonNull
  public final ImageButton currentLocation;

  @NonNull
  public final Button dnldMap;

  @NonNull
  public final EditText downloadName;

  @NonNull
  public final ImageButton editButton;

  /**
   * The MapLibre map widget; the binding only finds it by id and calls none of its methods.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ImageButton mapDownloadAbort;

  @NonNull
  public final LinearLayout mapFooter;

  @NonNull
  public final LinearLayout mapHead;

  /**
   * The app's own view class; the generic lookup is assigned to this type, so a view of another
   * class under this id would throw ClassCastException during bind.
   */
  @NonNull
  public final SelectMapAreaView mapSelect;

  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final LinearLayout searchLL;

  @NonNull
  public final LinearLayout searchLLContainer;

  @NonNull
  public final ListView searchResults;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final TextView searchTextHide;

  @NonNull
  public final SwitchCompat superZoomSpinner;

  @NonNull
  public final ImageButton zoomIn;

  @NonNull
  public final ImageButton zoomOut;

  private ActivityMapselectareaBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button btnStartDownload,
      @NonNull ImageButton cancelSearch, @NonNull View cancelSearchView,
      @NonNull ImageButton currentLocation, @NonNull Button dnldMap,
      @NonNull EditText downloadName, @NonNull ImageButton editButton, @NonNull MapView map,
      @NonNull ImageButton mapDownloadAbort, @NonNull LinearLayout mapFooter,
      @NonNull LinearLayout mapHead, @NonNull SelectMapAreaView mapSelect,
      @NonNull Space notchSpacer, @NonNull LinearLayout searchLL,
      @NonNull LinearLayout searchLLContainer, @NonNull ListView searchResults,
      @NonNull EditText searchText, @NonNull TextView searchTextHide,
      @NonNull SwitchCompat superZoomSpinner, @NonNull ImageButton zoomIn,
      @NonNull ImageButton zoomOut) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnStartDownload = btnStartDownload;
    this.cancelSearch = cancelSearch;
    this.cancelSearchView = cancelSearchView;
    this.currentLocation = currentLocation;
    this.dnldMap = dnldMap;
    this.downloadName = downloadName;
    this.editButton = editButton;
    this.map = map;
    this.mapDownloadAbort = mapDownloadAbort;
    this.mapFooter = mapFooter;
    this.mapHead = mapHead;
    this.mapSelect = mapSelect;
    this.notchSpacer = notchSpacer;
    this.searchLL = searchLL;
    this.searchLLContainer = searchLLContainer;
    this.searchResults = searchResults;
    this.searchText = searchText;
    this.searchTextHide = searchTextHide;
    this.superZoomSpinner = superZoomSpinner;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapselectareaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapselectareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachment false lets the inflater build layout parameters
    // suited to that parent; attachment, when requested, happens separately here before binding.
    View root = inflater.inflate(R.layout.activity_mapselectarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the ids in a fixed order; the first null result ends the search, so only one missing
   * view is reported even if several are absent.
   */
  @NonNull
  public static ActivityMapselectareaBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // A break from this labeled block skips the constructor and drops to the exception below, with
    // id still holding the lookup that failed.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_start_download;
      Button btnStartDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnStartDownload == null) {
        break missingId;
      }

      id = R.id.cancel_search;
      ImageButton cancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearch == null) {
        break missingId;
      }

      id = R.id.cancel_search_view;
      View cancelSearchView = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchView == null) {
        break missingId;
      }

      id = R.id.current_location;
      ImageButton currentLocation = ViewBindings.findChildViewById(rootView, id);
      if (currentLocation == null) {
        break missingId;
      }

      id = R.id.dnldMap;
      Button dnldMap = ViewBindings.findChildViewById(rootView, id);
      if (dnldMap == null) {
        break missingId;
      }

      id = R.id.download_name;
      EditText downloadName = ViewBindings.findChildViewById(rootView, id);
      if (downloadName == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.map_download_abort;
      ImageButton mapDownloadAbort = ViewBindings.findChildViewById(rootView, id);
      if (mapDownloadAbort == null) {
        break missingId;
      }

      id = R.id.map_footer;
      LinearLayout mapFooter = ViewBindings.findChildViewById(rootView, id);
      if (mapFooter == null) {
        break missingId;
      }

      id = R.id.map_head;
      LinearLayout mapHead = ViewBindings.findChildViewById(rootView, id);
      if (mapHead == null) {
        break missingId;
      }

      id = R.id.mapSelect;
      SelectMapAreaView mapSelect = ViewBindings.findChildViewById(rootView, id);
      if (mapSelect == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      id = R.id.searchLL;
      LinearLayout searchLL = ViewBindings.findChildViewById(rootView, id);
      if (searchLL == null) {
        break missingId;
      }

      id = R.id.searchLLContainer;
      LinearLayout searchLLContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchLLContainer == null) {
        break missingId;
      }

      id = R.id.searchResults;
      ListView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.search_text_hide;
      TextView searchTextHide = ViewBindings.findChildViewById(rootView, id);
      if (searchTextHide == null) {
        break missingId;
      }

      id = R.id.super_zoom_spinner;
      // The lookup is typed SwitchCompat, so the layout element with this id must be that class or
      // a subclass.
      SwitchCompat superZoomSpinner = ViewBindings.findChildViewById(rootView, id);
      if (superZoomSpinner == null) {
        break missingId;
      }

      id = R.id.zoom_in;
      ImageButton zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_out;
      ImageButton zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded; the cast requires the layout's root
      // element to be a LinearLayout and otherwise throws ClassCastException.
      return new ActivityMapselectareaBinding((LinearLayout) rootView, backButton,
          btnStartDownload, cancelSearch, cancelSearchView, currentLocation, dnldMap, downloadName,
          editButton, map, mapDownloadAbort, mapFooter, mapHead, mapSelect, notchSpacer, searchLL,
          searchLLContainer, searchResults, searchText, searchTextHide, superZoomSpinner, zoomIn,
          zoomOut);
    }
    // getResourceName gives the full package:type/entry form; for example, if zoom_out alone is
    // absent, all twenty-one earlier lookups succeed, id still holds R.id.zoom_out, and the
    // message ends with id/zoom_out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
