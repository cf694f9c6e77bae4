package lanmelia.ignrando.fragments;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jaygoo.widget.Utils;
import java.util.ArrayList;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.geojson.Feature;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.RouteOnMap;

public class fragmentMap implements BasicTileProvider.TileProviderListener, OnMapReadyCallback,
        FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

    public interface ITrackLoaded{
        void onTrackLoaded(boolean last);
    }
    public interface OnAltCalculationCompleted {
        void onCompleted(boolean success) ;
    }

    /**
     * The outline is wider than the active line (4.0 vs 2.4), so it shows around the line. Both
     * are passed to RouteOnMap.Create for the route shown in panel 13.
     */
    public static float POLYLINE_SIZE_ACTIVE_OUTLINE = 4.0f;
    /**
     * The colour is ARGB: alpha 0xB0 (176 of 255, about 69 %) over white.
     */
    public static int POLYLINE_COLOR_ACTIVE_OUTLINE = 0XB0FFFFFF;
    public static float POLYLINE_SIZE_ACTIVE_LINE = 2.4f;

    class loadTracksReq{
        boolean checkUnsaved;
        boolean forceDelete;
        boolean reloadTrucksList;
    }

    /**
     * isCommune is not a constructor argument. It stays false until setCommune is called.
     */
    public class LastSearchResult {
        boolean isCommune = false;
        SearchResult.object_info[] searchResult;
        boolean isPoi;
        LatLngBounds resultBnds;
        boolean manualSet;

        public LastSearchResult(SearchResult.object_info[] searchResult, boolean isPoi, LatLngBounds resultBnds,
                boolean manualSet) {
            this.searchResult = searchResult;
            this.isPoi = isPoi;
            this.resultBnds = resultBnds;
            this.manualSet = manualSet;
        }

        public SearchResult.object_info[] getSearchResult() {
            return searchResult;
        }

        public boolean isPoi() {
            return isPoi;
        }

        public LatLngBounds getResultBnds() {
            return resultBnds;
        }

        public boolean isManualSet() {
            return manualSet;
        }

        public boolean isCommune() {
            return isCommune;
        }

        public void setCommune(boolean isCommune) {
            this.isCommune = isCommune;
        }
    }

    private fragmentMapTypes mapTypesFrag = null;
    private fragmentStartRec fragmentStartRec = null;
    private fragmentRouteFilters routeFiltersFrag = null;
    private fragmentRouteResults routeResultsFrag = null;
    private fragmentRouteInfo routeDetailsFrag = null;
    private fragmentPoiInfo poiDetailsFrag = null;
    private fragmentGeocodingResult geocodingResultFrag = null;
    private fragmentPartageInfo partageInfoFrag = null;
    private fragmentPrsInfo prsInfoFrag = null;
    private fragmentNavRec navigationRecFrag = null;
    private fragmentMapLegend legendsFrag = null;
    private fragmentCommuneInfo communeInfoFrag = null;

    private FragmentStack fragmentStack = new FragmentStack(this);

    private LayersManager layersManager = null;

    private RouteInfoResult navigationRoute = null;

    private MapLibreMap mapboxMap = null;

    private FrameLayout mAddButton;
    private ImageButton mcurLoc;

    private TextView zoom_label = null;
    private boolean allow_zoom_label = false;

    private ImageButton btnSelectLayers;
    private ImageButton hide_fragment = null;

    ActivityMainBinding bind;

    private ManualRecording manual_Recording = null;

    //permet de forcer le rafraichissement des traces utilisateur
    private boolean forceRefreshTracks = false;

    private boolean lastDisplayedRouteFromList = false;
    private boolean lastDisplayedPoiFromList = false;

    private void setfloating(boolean val) {
        // This reads the step sheet's current state, so callers need not pass one.
        setfloating(val, MainActivity.bottomSheetBehaviorPanelStep.getState());
    }

    private boolean lastFloatingStatus = false;
    private void  setfloating(boolean val, int nextState) {
        boolean gestures = DisplayUnitsConvert.isUserUsesGestures();
        lastFloatingStatus = val;
        float zoomFactor = DisplayUnitsConvert.zoomFactor();

        int dpToAdd;
        // For example, a zoomFactor of 0.9 gives 5 with gestures and 0 without. A zoomFactor of
        // 0.45 gives 2 with gestures (5 × 0.5 = 2.5, truncated) and 22 without (45 × 0.5 = 22.5,
        // truncated).
        if(gestures)
            dpToAdd = (int)(5.0 * (1.0 - (0.9 - zoomFactor) / 0.9));
        else
            dpToAdd = (int)((45.0 * (0.9 - zoomFactor) / 0.9));

        Log.i("setfloating", "isActionGesturesEnabled" + gestures +" zf->" + zoomFactor +" dpToAdd:" + dpToAdd );

        float fabBaseMarginBottom = DisplayUnitsConvert.Dp2Pixels(57);
        float fabTranslateOffset = DisplayUnitsConvert.Dp2Pixels(87);

        // The panel shown for fragment 2 passes true and gets the 57 dp offset. Hiding passes
        // false and gets 87 dp.
        float fabYTranslation = !val ? fabTranslateOffset : fabBaseMarginBottom;

        bind.floatingButtons.setTranslationY(fabYTranslation);
    }

    // l'affichage du panneau est reporté de 30 ms sur le thread UI
    @Override
    public void OnShowFragment(final FragmentStack.fragmentStackItem item) {
        // The runnable shows the item captured at call time, even if the stack changes within the
        // 30 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OnShowFragmentInt(item);
            }
        }, 30);
    }

    /**
     * Fragment 13 is the only panel that shows panelDetailAddButton; every other ID hides it
     * again, so the button never outlives its panel.
     */
    private void OnShowFragmentInt(FragmentStack.fragmentStackItem item) {
        if(item.fragmentID == 13) {
            bind.panelDetailAddButton.setVisibility(View.VISIBLE);
        } else {
            bind.panelDetailAddButton.setVisibility(View.GONE);
        }

        CheckShowCrossHair();
        ViewGroup toShow = null;
        ViewGroup container = null;
        Log.d("PANEL", "Showing panel " + item.fragmentID);

        setfloating(item.fragmentID == 2);
        ShowHideControls(false);
        showSearchInArea(false);
        int fragmentContainerID = fragmentStack.getVisibleFragmentContainer(item.fragmentID);  // container holding the panel to show
        // The full sheet is the default. Only cases 2, 13 and 16 pick another sheet.
        BottomSheetBehavior<LinearLayout> newSH = MainActivity.bottomSheetBehaviorPanelFull;
        boolean navigationHidden = false;
        int newSheetState = BottomSheetBehavior.STATE_HIDDEN;
        // reset drag ability
        MainActivity.bottomSheetBehaviorPanelFull.setDraggable(true);
        switch (item.fragmentID){
            case 0 : mapTypesFrag.initCellProviderSelector();mapTypesFrag.refreshFollowing();
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case 1 :
                fragmentStartRec.refreshButtons(manual_Recording != null, isPOIRecording());
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case 15:
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case 2 :
                // The mode depends on the route and the last recording. Route plus recording gives
                // 3, route only gives 1, and recording only gives 2. With neither, the item is
                // popped and the panel hidden before any container is touched.
                if(navigationRoute != null) {
                    if(DB_Track.getLastRecording() != null)
                        navigationRecFrag.setMode(3);
                    else
                        navigationRecFrag.setMode(1);
                } else {
                    if(DB_Track.getLastRecording() == null) {
                        fragmentStack.remove();
                        HideFragment();
                        return;
                    } else {
                        navigationRecFrag.setMode(2);
                    }
                }

                if(navigationRoute != null)
                    navigationRecFrag.DisplayRoute(navigationRoute);

                centerMap(null, -1, 15, 300);// zoome à 15

                newSH = MainActivity.bottomSheetBehaviorPanelStep;

                mAddButton.setVisibility(View.VISIBLE);
                mcurLoc.setVisibility(View.VISIBLE);
                btnSelectLayers.setVisibility(View.VISIBLE);
                if(allow_zoom_label) zoom_label.setVisibility(View.VISIBLE);

                if(item.data != null) {
                    if(navigationRoute != null) {
                        setRotationMode(2);
                        navigationRecFrag.DisplayRoute(navigationRoute);
                    }
                }

                // This is the only case that asks for STATE_EXPANDED, and it uses the step sheet.
                // Cases 13 and 16 switch to the detail sheet, and all others keep the full sheet.
                newSheetState = BottomSheetBehavior.STATE_EXPANDED;
                navigationRecFrag.DisplayRecording(DB_Track.getLastRecording());
                break;
            // item.data must match the case. Cases 12 and 16 cast it to LastSearchResult, 13 to
            // RouteInfoResult, 17 to PositionVisible, and 18 to Feature.
            case 12 :ShowRouteResultInt((LastSearchResult) item.data);
                setRotationMode(0);

                showSearchInArea(true);
                btnSelectLayers.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case 11 :
                setRotationMode(0);
                UpdateVisibleRange();
                routeFiltersFrag.ResetFragment();
                routeFiltersFrag.performSearchRoutes();
                navigationHidden = true;
                break;
            case 18: btnSelectLayers.setVisibility(View.VISIBLE);
                setRotationMode(0);
                bind.panelFull.fragmentPrsInfo.showFeature((Feature) item.data);
                btnSelectLayers.setVisibility(View.VISIBLE);
                break;
            case 17: btnSelectLayers.setVisibility(View.VISIBLE);
                setRotationMode(0);
                bind.panelFull.fragmentPartageInfo.setPartage((PositionPartageVisible.PositionVisible) item.data);
                btnSelectLayers.setVisibility(View.VISIBLE);
                break;
            case 13 :
                newSH = MainActivity.bottomSheetBehaviorPanelDetail;
                if(item.data != null) {
                    // The sentinels lie outside any valid latitude or longitude, so the first
                    // trace point replaces all four. With no points they survive, and the range
                    // check below skips the zoom.
                    double miny = 1800, minx = 1800, maxy = -1800, maxx = -1800;
                    RouteInfoResult route = (RouteInfoResult) item.data;
                    int color = route.getObjet().getDisplayColor();

                    ArrayList<LatLng> points = route.getObjet().getTracePoints();

                    for (int inc = 0; inc < points.size(); inc++) {
                        LatLng pos = points.get(inc);
                        maxy = Math.max(pos.getLatitude(), maxy);
                        maxx = Math.max(pos.getLongitude(), maxx);

                        miny = Math.min(pos.getLatitude(), miny);
                        minx = Math.min(pos.getLongitude(), minx);
                    }

                    Log.d("MARKER", "OnShowFragmentInt 1 -" + route.getObjet().getId());

                    RouteOnMap rom = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN), route, 1, color, POLYLINE_COLOR_ACTIVE_OUTLINE, POLYLINE_SIZE_ACTIVE_LINE, POLYLINE_SIZE_ACTIVE_OUTLINE, points, false);
                    rom.setDisplay_mode(getContext(), 4);
                    rom.setActiveColor(true);
                    // The route is visible only for status 1, 2 or -12345.
                    rom.setVisible(route.getStatus() == 1 || route.getStatus() == 2 || route.getStatus() == -12345);
                    rom.getObjectType();
                    if(rom != null) {
                        rom.setDisplay_mode(getContext(), 4);
                    }

                    routeDetailsFrag.setRoute(route, false, route.getFolderID());

                    //Zoom sur la route
                    if(miny > -90 && miny < 90 && maxy > -90 && maxy < 90 && minx > -180 && minx < 180 && maxx > -180 && maxx < 180 && miny < maxy && minx < maxx) {
                        // This runs only for a real, non-degenerate box. For example, points
                        // (45.1, 5.2) and (45.3, 5.6) give SW (45.1, 5.2) and NE (45.3, 5.6). A
                        // single point, or a trace with constant latitude or longitude, fails the
                        // strict < test and does not zoom.
                        LatLng SW = new LatLng(miny, minx);
                        LatLng NE = new LatLng(maxy, maxx);

                        // LatLngBounds.from takes north, east, south, west in that order, hence NE
                        // before SW.
                        LatLngBounds bnds = LatLngBounds.from(NE.getLatitude(), NE.getLongitude(), SW.getLatitude(), SW.getLongitude());
                        int padding = Utils.dp2px(getContext(), 48);
                        ZoomToBounds(bnds, padding, true, true);
                    }
                }
                setRotationMode(0);
                btnSelectLayers.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case 14 :
                setRotationMode(0);
                btnSelectLayers.setVisibility(View.VISIBLE);

                navigationHidden = true;
                break;
            case 16 :
                newSH = MainActivity.bottomSheetBehaviorPanelDetail;
                setRotationMode(0);
                btnSelectLayers.setVisibility(View.VISIBLE);
                ShowCommuneResultsInt((LastSearchResult) item.data, true);
                setRotationMode(0);
                btnSelectLayers.setVisibility(View.VISIBLE);

                navigationHidden = true;
                break;
        }

        // Each ID array is index-parallel with the ViewGroup array built after it: ids[i] is the
        // container for step_ltls[i], full_ids[i] for fullPanels[i], and detail_ids[i] for
        // detail_ltls[i]. Keep both arrays in the same order when adding a panel.
        int[] ids = new int[1];

        ids[0] = R.id.fragment_navigationFrag;
        ViewGroup[] step_ltls = new ViewGroup[] { navigationRecFrag };

        int[] full_ids = new int[9];
        full_ids[0] = R.id.fragment_mapTypesFrag;
        full_ids[1] = R.id.fragment_fragmentStartRec;
        full_ids[2] = R.id.fragment_routeFiltersFrag;
        full_ids[3] = R.id.fragment_routeResultsFrag;
        full_ids[4] = R.id.fragment_mapLegend;
        full_ids[5] = R.id.fragment_poiDetailsFrag;
        full_ids[6] = R.id.fragment_geocodingResult;
        full_ids[7] = R.id.fragment_partage_info;
        full_ids[8] = R.id.fragment_prs_info;

        ViewGroup[] fullPanels = new ViewGroup[] { mapTypesFrag, fragmentStartRec, routeFiltersFrag, routeResultsFrag, legendsFrag, poiDetailsFrag, geocodingResultFrag, partageInfoFrag, prsInfoFrag};

        int[] detail_ids = new int[2];
        detail_ids[0] = R.id.fragment_routeDetailsFrag;
        detail_ids[1] = R.id.fragment_commune;
        ViewGroup[] detail_ltls = new ViewGroup[] { routeDetailsFrag, communeInfoFrag};

        // Each panel is detached from its container before the chosen one is re-added below. A
        // view that still has a parent makes addView throw, so re-showing the panel that is
        // already up depends on this removal coming first.
        for(int inc = 0; inc < step_ltls.length; inc++) {
            bind.panelStep.getRoot().removeView(step_ltls[inc]);
            if(ids[inc] == fragmentContainerID) {
                toShow = step_ltls[inc];
                container  = bind.panelStep.getRoot();
            }
        }

        for(int inc = 0; inc < fullPanels.length; inc++) {
            bind.panelFull.getRoot().removeView(fullPanels[inc]);
            if(full_ids[inc] == fragmentContainerID) {
                toShow = fullPanels[inc];
                container  = bind.panelFull.getRoot();
            }
        }

        for(int inc = 0; inc < detail_ltls.length; inc++) {
            bind.panelDetail.getRoot().removeView(detail_ltls[inc]);
            if(detail_ids[inc] == fragmentContainerID) {
                toShow = detail_ltls[inc];
                container  = bind.panelDetail.getRoot();
            }
        }

        // toShow and container are set only when fragmentContainerID matches one of the IDs above,
        // so every fragment ID shown here must map to one of those containers.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(toShow, lp);

        toShow.setVisibility(View.VISIBLE);
        setState(newSH, newSheetState);

        // Only cases 2, 17 and 18 leave navigationHidden false, so only those keep the navigation
        // bar.
        ShowHideNavigationBar(!navigationHidden, 100);
    }

    @Override
    public void OnHideFragment(FragmentStack.fragmentStackItem item, int opening_fragmentID, boolean removeLast) {
        RefreshApiCart(null);

        CheckShowCrossHair();

        // item may be null when no panel is active. Only the log and the 16/12 check read it.
        if(item == null) {
            Log.d("PANEL", "On HIDE FRAGMENT (no active fragment)");
        } else {
            Log.d("PANEL", "On HIDE FRAGMENT " + item.fragmentID);
        }

        setfloating(false);
        ShowHideControls(true);
        // Camera padding is reset to zero whenever a panel closes.
        mapboxMap.easeCamera(CameraUpdateFactory.paddingTo(0, 0, 0, 0));

        hide_fragment.setVisibility(View.GONE);
        if(opening_fragmentID == 0 ) {
            ClearIGNRoutes();
            loadFollowing();
            // The flag is set when panel 16 or 12 is hidden while another panel opens. The reload
            // is deferred to this point, and the flag is cleared first so it runs once.
            if(forceRefreshTracks) {
                forceRefreshTracks = false;
                loadTracks(false, false);
            }
            ShowHideNavigationBar(manual_Recording == null && !isPOIRecording(), 50);
            // The route flag wins over the POI flag. Each flag is cleared when used, so ShowMyIGN
            // is called at most once per hide.
            if(lastDisplayedRouteFromList) {
                lastDisplayedRouteFromList = false;
                ((MainActivity)getActivity()).ShowMyIGN(0);
            } else if(lastDisplayedPoiFromList) {
                lastDisplayedPoiFromList = false;
                ((MainActivity)getActivity()).ShowMyIGN(1);
            }
        } else {
            if(item != null && (item.fragmentID == 16 || item.fragmentID == 12)) {
                forceRefreshTracks = true;
            }
        }

        checkScreenOn();

        // Layer visibility is reapplied from settings, with 1 meaning shown, only when
        // opening_fragmentID is 0 or panel 2 or 1 is the visible one.
        if(opening_fragmentID == 0 || fragmentStack.getVisibleFragment() == 2 || fragmentStack.getVisibleFragment() == 1) {
            layersManager.showItems(getContext(), AppSettings.getInstance().getRoutesVisible() == 1, AppSettings.getInstance().getPoisVisible() == 1, AppSettings.getInstance().getWeTrekRoutesVisible() == 1, AppSettings.getInstance().getWeTrekPoisVisible() == 1);
        }
        HideHighLightMarker();
    }

    /**
     * Like enableLocationComponent, this is a no-op while the map or its style is missing.
     */
    private void stopLocationComponent() {
        if(mapboxMap != null) {
            Style mapScreen = mapboxMap.getStyle();
            if (mapScreen != null)
                checkCurLocationMarker(mapScreen, false);
        }
    }

    /**
     * This does nothing until both the map and its style are available.
     */
    private void enableLocationComponent() {
        if(mapboxMap != null) {
            Style mapScreen = mapboxMap.getStyle();
            if(mapScreen != null) {
                checkCurLocationMarker(mapScreen, true);
                return;
            }
        }
    }

    /**
     * With invert true the sign flips, e.g. 3.5 becomes -3.5.
     */
    private float getValueBasedOnInversion(float value, boolean invert) {
        if (invert) {
            return -1.0f * value;
        } else {
            return value;
        }
    }

    @Override
    public void BenchmarkingResult(long total, long avg) {

    }

    private static boolean isShouldShow(DB_Track b, boolean forceDelete, boolean isCurrentlyShown) {
        return isCurrentlyShown;
    }

    private void moveOnTopMapUI() {
    }

    private void moveSlightTopMapUI() {
    }

    private void resetMovedMapUI() {
    }

    @Override
    public void OnTileLoaded(long tile) {

    }

    public void ShowPoiCuster(PoiInfoResult poi, boolean open) {

    }

    /**
     * fragmentStartRec may not exist yet, so the refresh is skipped then.
     */
    public void RefreshUIOnStopService() {
        if(fragmentStartRec != null)
            fragmentStartRec.refreshLocSharing();
    }
    /**
     * The position is drawn and the map centred before panel 17 opens with mem as its data. Case
     * 17 casts that data back to PositionVisible.
     */
    public void ShowFollowing(PositionPartageVisible.PositionVisible mem) {
        layersManager.ShowFollowing(getContext(), mem);
        CenterAt(mem.getLat(), mem.getLng());
        ShowFragment(17, false, mem);
    }

    @Override
    public void IGNServerChanged() {
    }

    @Override
    public void onDismiss(View view) {
        System.out.println("");
    }

    @Override
    public void onDragStateChanged(int state) {

    }

    public void ClearClusters() {
    }

    public void setClusterMarkersVisibility(boolean visible) {
    }

    public void showGuideLabel() {
    }
}
