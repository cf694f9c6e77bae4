package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.jaygoo.widget.Utils;
import java.util.ArrayList;
import java.util.HashMap;

import org.maplibre.android.annotations.Polygon;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_ExternalMapFile;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.MapLegendDesc;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.views.LongPressButton;
import lanmelia.ignrando.views.MapScale.MapScaleView;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    public static final String TAG = "fragmentMap";

    class loadTracksReq {
        boolean reloadTrucksList;
        boolean forceDelete;
        boolean checkUnsaved;
    }

    public static long lastFolderToImport = -1;

    public static double MAP_CLUSTER_ITEM_MIN_SPAN_LAT = 0.0005;
    public static double MAP_CLUSTER_ITEM_MIN_SPAN_LNG = 0.0005;

    //zIndex Values
    public static final int defaultMapType = 8;
    public static final int ZINDEX_MAP_TILES = 1;
    public static final int ZINDEX_MAP_SLOPE_TILES = 2;
    public static final int ZINDEX_MAP_ROADS_PATHS = 3;
    //Global plulines
    public static final float POLYLINE_SIZE_RECORDING_LINE = 4f;
    /**
     * Each outline is wider than its line so a rim shows on both sides. Recording gives (5.6 − 4)
     * / 2 = 0.8 per side, and manual recording gives (4.5 − 2.5) / 2 = 1.0.
     */
    public static final float POLYLINE_SIZE_RECORDING_OUTLINE = 5.6f;
    public static final float POLYLINE_SIZE_MANUAL_RECORDING_LINE= 2.5f;
    public static final float POLYLINE_SIZE_MANUAL_RECORDING_OUTLINE = 4.5f;


    public static final int POLYLINE_COLOR_RECORDING_LINE = 0xFF309EEF;
    public static final int POLYLINE_COLOR_RECORDING_OUTLINE = 0xFFFFFFFF;
    public static int POLYLINE_COLOR_ACTIVE_LINE = 0xFFFF0000;
    /**
     * The top byte is alpha: 0xB0 is 176 of 255, about 69% opaque, while 0xFF is fully opaque.
     */
    public static int POLYLINE_COLOR_ACTIVE_OUTLINE = 0xB0FFFFFF;
    /**
     * The active route rim is (4 − 2.4) / 2 = 0.8 per side; the inactive one is (5 − 3) / 2 = 1.
     */
    public static float POLYLINE_SIZE_ACTIVE_LINE = 2.4f;
    public static float POLYLINE_SIZE_ACTIVE_OUTLINE = 4f;
    public static int POLYLINE_COLOR_INACTIVE_LINE = 0xB07F7F7F;
    public static int POLYLINE_COLOR_INACTIVE_OUTLINE = 0xB0FFFFFF;
    public static int POLYLINE_SIZE_INACTIVE_LINE = 3;
    public static int POLYLINE_SIZE_INACTIVE_OUTLINE = 5;

    public static final int ZINDEX_ROUTE_ACTIVE = 100;


    public static final int ZINDEX_ROUTES_INACTIVE_BORDER = 10;
    public static final int ZINDEX_ROUTES_INACTIVE = 11;
    public static final int ZINDEX_ROUTES_IGN = 11;
    public static final int ZINDEX_ROUTES_ACTIVE_BORDER = 12;
    public static final int ZINDEX_ROUTES_ACTIVE = 13;
    public static final int POLYLINE_ZINDEX_RECORDING_OUTLINE = 14;
    public static final int POLYLINE_ZINDEX_RECORDING_LINE = 15;
    public static final int ZINDEX_ROUTE_ETAPE = 24;
    public static final int ZINDEX_ROUTE_POI = 24;
    public static final int ZINDEX_ROUTE_END = 25;
    /**
     * The route start at 46 sits above the route end (25) and the POIs (20–24).
     * ZINDEX_ROUTE_ACTIVE (100) is a separate value from ZINDEX_ROUTES_ACTIVE (13).
     */
    public static final int ZINDEX_ROUTE_START = 46;
    public static final int ZINDEX_POIS=20;
    public static final int ZINDEX_POIS_IGN = 21;


    //Active Panel
    public static final int ACTIVE_PANEL_NONE = -1;
    /**
     * Panel codes must stay distinct. -1 means no panel, and 3 to 10 are unused.
     */
    public static final int ACTIVE_PANEL_MAP_TYPES = 0;
    public static final int ACTIVE_PANEL_RECORDING = 1;
    public static final int ACTIVE_PANEL_NAVIGATION = 2;
    public static final int ACTIVE_PANEL_ROUTE_FILTERS = 11;
    public static final int ACTIVE_PANEL_ROUTE_RESULTS = 12;
    public static final int ACTIVE_PANEL_ROUTE_DETAILS = 13;
    public static final int ACTIVE_PANEL_POI_DETAILS = 14;
    public static final int ACTIVE_PANEL_LEGEND = 15;
    public static final int ACTIVE_PANEL_COMMUNE = 16;
    public static final int ACTIVE_PANEL_PARTAGE_INFO = 17;
    public static final int ACTIVE_PANEL_PRS_INFO = 18;
    public static final int ACTIVE_PANEL_GEOCODING_RESULT = 19;
    private static final int LOAD_DELAY = 5;

    public static final int MAX_MARKERS_TO_SHOW = 500;

    boolean dockVisible = true;




    private FrameLayout mAddButton;
    boolean mMapTouched = false;
    boolean firstClickMap = false;
    boolean seccondClickMap = false;
    int startingRecording = 3;
    long mapFirstClickTime = System.currentTimeMillis();
    View originalView = null;
    MapScaleView scaleView = null;
    long offline_warned = 0;
    ColorStateList csEnabled = null;
    ColorStateList csEnabledBlue = null;
    ColorStateList csDisabled = null;
    View mainView = null;
    Activity activity = null;
    int lastState = 0;
    Double lastAltFromAPI = null;
    long lastForcedRefresh = System.currentTimeMillis();
    int KML_Tracks = 0;
    int KML_Pois = 0;
    ActivityMainBinding bind;
    int ignCount = 0;
    private ImageButton mcurLoc;
    private ArrayList<MapLegendDesc> selectedMapLegendTypes = new ArrayList<>();
    private PleaseWaitDialog waitDialogOnShowRoute = null;
    private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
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
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null;
    private ArrayList<Integer> mapTypesOrder = new ArrayList<>();
    private RouteInfoResult navigationRoute = null;
    private int showHideBarOnTransitionEnd = 0;
    private RouteOnMap acttivePolyline = null;
    private Location lastLocationFused = null;
    private Location lastLocationGPS = null;
    private Location lastLocationUsed = null;
    /**
     * The starting value -1 equals ACTIVE_PANEL_NONE.
     */
    private int last_panel = -1;
    /**
     * This class is passed in as the stack's display listener.
     */
    private FragmentStack fragmentStack = new FragmentStack(this);
    private ArrayList<View> viewsSetHeight = new ArrayList<>();

    public static final int ROTATION_NONE = 0;
    public static final int ROTATION_CENTERED = 1;
    public static final int ROTATION_COMPASS = 2;
    private ImageView mrec_image;
    private LinearLayout searchLL;



    public boolean isLastDisplayedRouteFromList() {
        return lastDisplayedRouteFromList;
    }

    public void setLastDisplayedRouteFromList(boolean lastDisplayedRouteFromList) {
        this.lastDisplayedRouteFromList = lastDisplayedRouteFromList;
    }

    private ImageView imgCompass = null;
    private ImageView manual_route_mode = null;
    private TextView zoom_label = null;
    private boolean allow_zoom_label = false;
    private TextView searchInArea = null;
    private View actions_cancel_view = null;
    private String highLightMarkerIcon = null;
    private Symbol highLightMarker = null;
    private LatLngBounds lastViewRange = null;
    private ImageButton btnSelectLayers;



    private ImageView map_lic_image = null;
    private TextView map_lic_name = null;
    private FrameLayout mapTouchIntercept = null;
    private int rotationMode = 0;
    private float lastAngle = 0f;
    private boolean showLastLocationSet = false;
    private Polygon markPolygon = null;
    private boolean applyActiveLayers = true;

    // Manual recording edit controls
    private ViewGroup manual_edit_controls = null;
    private LongPressButton manual_edit_prev = null;
    private LongPressButton manual_edit_next = null;
    private LongPressButton manual_edit_del = null;
    private Button manual_edit_add = null;
    private Button manual_edit_menu = null;
    private ImageButton cancel_manual_track = null;
    private ImageButton hide_fragment = null;
    private ManualRecording manual_Recording = null;
    private RelativeLayout manual_recording_layout = null;
    private ImageView manual_recording_marker = null;
    private RelativeLayout poi_recording_layout = null;
    private ImageView poi_recording_marker = null;
    private boolean hideTrackOnShowPoi = true;



    private int lastDisplayedRouteID = 0;

    private boolean lastDisplayedRouteFromList = false;

    private boolean lastDisplayedPoiFromList = false;

    private double centerLast_Angle = -1;
    private double centerLast_Zoom = -1;
    /**
     * -180 and -360 lie outside the valid latitude (±90) and longitude (±180) ranges, so no real
     * center can equal these starting values.
     */
    private double centerLast_Lat = -180;
    private double centerLast_Lng = -360;
    private boolean clusterClicked = false;
    private long lastFollowingFetchRequest = -1;
    private float lastDraggingOffsetFull = -1f;
    private boolean onDemandPanelChangeFull = false;
    private int lastPanelDetailState = 5;
    private float lastDraggingOffsetDetail = -1f;
    private boolean onDemandPanelChangeDetail = false;





    private boolean downloadActive = false;
    private boolean lastShowCurLocationMarker = false;
    long lastMoveUpdate = System.currentTimeMillis();






    private long lastAngleUpdate = System.currentTimeMillis();
    Dialog shownDialog = null;
    private boolean lastFloatingStatus = false;


    public void setForceRefreshTracks(boolean forceRefreshTracks) {
        this.forceRefreshTracks = forceRefreshTracks;
    }



    public void RefreshMap() {
        if (mapboxMap != null) {
            if(layersManager != null && layersManager.getMapStyle() != null){
                // Changer la Visibilité des Grilles
               Layer gridLayer = layersManager.getMapStyle().getLayer("mapGridLayer");
               Layer labelLayer = layersManager.getMapStyle().getLayer("mapGridLayerLabels");
               // Visibility changes only when both grid layers exist, so the grid and its labels
               // stay in step.
               if (labelLayer != null && gridLayer != null) {
                   gridLayer.setProperties(PropertyFactory.visibility(AppSettings.getInstance().getShowGrid() ? "visible" : "none"));
                   labelLayer.setProperties(PropertyFactory.visibility(AppSettings.getInstance().getShowGrid() ? "visible" : "none"));
               }
            }
            // The repaint runs even when no style is loaded yet.
            mapboxMap.triggerRepaint();
        }


    }



    public double getZoom() {
        // This starts at -1, so a negative value means no zoom has been recorded yet.
        return centerLast_Zoom;
    }



    public void checkManualRecordingControls(int manual_groupMax) {
        int visibility = View.GONE;
        // The controls show only when the group maximum is 0 and a manual recording exists.
        if (manual_groupMax == 0 && manual_Recording != null)
            visibility = View.VISIBLE;
        // setVisibility is called only when the state differs. manual_edit_controls must already
        // be bound, or this throws.
        if (manual_edit_controls.getVisibility() != visibility)
            manual_edit_controls.setVisibility(visibility);

    }

    //--------- POI Management
    public void AddPoi(DB_Poi poi) {
        // layersManager must be set before any POI change, since there is no null check.
        this.layersManager.AddPoi(getContext(), poi);
    }

    public void RemovePoi(DB_Poi poi) {
        this.layersManager.RemovePoi(getContext(), poi);
    }

    private LatLngBounds bndsLastZoom = null;
    private LatLng poiLastPos = null;
    private int paddingLastZoom = 0;

    public void ZoomToBounds(LatLngBounds bounds, int padding, boolean saveLast) {
        ZoomToBounds(bounds, padding, saveLast, false);
    }

    /**
     * With instant set, nothing moves here; the bounds are only remembered when saveLast is true.
     */
    public void ZoomToBounds(LatLngBounds bounds, int padding, boolean saveLast, boolean instant) {

        // A null bounds is stored too, and that makes the next RestoreZoomToBounds skip its bounds
        // branch.
        if (saveLast) {
            bndsLastZoom = bounds;
            paddingLastZoom = padding;
        } else {
            // An unsaved zoom always ignores the caller's padding.
            padding =  0;
        }

        // mapboxMap must already be set, because unlike RefreshMap this method has no null guard.
        if (!instant && bounds != null)
            mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    public void RestoreZoomToBounds(int paddingBottom) {

        if (bndsLastZoom != null) {
            int p = paddingLastZoom;
            // The top padding is doubled and the bottom comes from the caller. For example, a
            // saved padding of 20 gives left 20, top 40, right 20 and bottom paddingBottom. The
            // saved bounds are cleared afterwards, so a second restore does nothing.
            mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bndsLastZoom, p, p * 2, p, paddingBottom));
            bndsLastZoom = null;
        }
        // This branch changes only the padding, not the camera target: 48 dp on the sides and 96
        // dp on top. Both saved states are cleared, so a restore applies at most once.
        if (poiLastPos != null) {
            int p =Utils.dp2px(getContext(),48);
            mapboxMap.easeCamera(CameraUpdateFactory.paddingTo((double) p, (double) p * 2, (double) p, paddingBottom));
            bndsLastZoom = null;
            poiLastPos = null;
        }

    }





    private boolean forceRefreshTracks = false;
    private GeoGsonResponse lastGeoGsonResponse = null;
    private CurrentLocationMarker currentLocationMarker = null;
    public boolean PRSF_SOURCE_LOADED = false;
    public boolean SOURCE_112_LOADED = false;
    private int searchStatus = 0;
    private String pendingSearchText = "";


    Thread tracksLoad = null;
    ArrayList<loadTracksReq> loadTracksReqs = new ArrayList<>();






    public Activity getActivity() {
        return this.activity;
    }

    /**
     * The context is the stored activity. It is null until activity is assigned, and AddPoi and
     * RemovePoi hand it straight to the layers manager.
     */
    public Context getContext() {
        return this.activity;
    }



    private DB_ExternalMapFile[] geopackages = null;


}
