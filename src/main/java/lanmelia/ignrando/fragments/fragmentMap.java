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
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Space;
import android.widget.Toast;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.Locale;
import org.maplibre.android.camera.CameraPosition;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.activities.MapSearchActivity;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.objects.NQToast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import lanmelia.ignrando.APIS.IGN.Controllers.Altitude;
import lanmelia.ignrando.APIS.IGN.Models.AltitudeResult;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.dialogs.SaveRoute;
import lanmelia.ignrando.services.ServicesHandler;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.mapbox.MapGrid;
import lanmelia.ignrando.objects.PlineOptions;
import androidx.annotation.NonNull;
import java.io.File;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.TileProviders.IGNServerMonitor;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.FileDownloader;
import lanmelia.ignrando.adapters.TracksAdapter;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.markers.DualIconMarker;
import android.graphics.Color;
import androidx.annotation.Nullable;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.objects.RouteDownloader;
import lanmelia.ignrando.services.GPSManager;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.activities.MapSelectArea;
import io.ticofab.androidgpxparser.parser.GPXParser;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipFile;
import java.util.Enumeration;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.TileSet;
import org.maplibre.android.style.sources.VectorSource;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.Utils.AsyncExecute;
import lanmelia.ignrando.Utils.RawResources;
import lanmelia.ignrando.Utils.importers.KML.KmlLayer;
import lanmelia.ignrando.mapbox.MBTilesFile;
import lanmelia.ignrando.mapbox.MBTilesWrapper;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Route;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.maplibre.geojson.BoundingBox;
import org.xmlpull.v1.XmlPullParserException;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.dialogs.DialogImport;
import java.io.BufferedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import lanmelia.ignrando.Utils.importers.Geometry;
import lanmelia.ignrando.Utils.importers.KML.KmlContainer;
import lanmelia.ignrando.Utils.importers.KML.KmlLineString;
import lanmelia.ignrando.Utils.importers.KML.KmlPlacemark;
import lanmelia.ignrando.Utils.importers.KML.KmlPoint;
import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.Utils.GpsUtils;
import lanmelia.ignrando.Utils.Power;
import lanmelia.ignrando.objects.AnglesNormalizer;
import lanmelia.ignrando.services.FusedLocationService;
import androidx.core.content.FileProvider;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.Utils.exporters.GPXExporter;
import lanmelia.ignrando.Utils.exporters.GPXWayPt;
import lanmelia.ignrando.Utils.exporters.GPXWriter;
import lanmelia.ignrando.Utils.exporters.KMLExporter;
import lanmelia.ignrando.Utils.exporters.WeTrekExporter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.dialogs.DialogExport;
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.Utils.FileUtils;
import lanmelia.ignrando.dialogs.SavePOI;
import lanmelia.ignrando.objects.NavigationPlayback;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import org.maplibre.android.annotations.PolygonOptions;
import org.maplibre.android.camera.CameraUpdate;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadImageResult;
import lanmelia.ignrando.APIS.IGN.Models.TrackUploadImageResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;
import lanmelia.ignrando.DB.DB_Commune;

import static org.maplibre.android.style.expressions.Expression.gt;
import static org.maplibre.android.style.expressions.Expression.gte;
import static org.maplibre.android.style.expressions.Expression.literal;
import static org.maplibre.android.style.expressions.Expression.step;
import static org.maplibre.android.style.expressions.Expression.stop;
import static org.maplibre.android.style.expressions.Expression.zoom;
import static org.maplibre.android.style.layers.Property.NONE;
import static org.maplibre.android.style.layers.PropertyFactory.fillColor;
import static org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.iconImage;
import static org.maplibre.android.style.layers.PropertyFactory.iconSize;
import static org.maplibre.android.style.layers.PropertyFactory.lineCap;
import static org.maplibre.android.style.layers.PropertyFactory.lineColor;
import static org.maplibre.android.style.layers.PropertyFactory.lineDasharray;
import static org.maplibre.android.style.layers.PropertyFactory.lineJoin;
import static org.maplibre.android.style.layers.PropertyFactory.lineWidth;
import static org.maplibre.android.style.layers.PropertyFactory.symbolPlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.textAnchor;
import static org.maplibre.android.style.layers.PropertyFactory.textColor;
import static org.maplibre.android.style.layers.PropertyFactory.textField;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloBlur;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloColor;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloWidth;
import static org.maplibre.android.style.layers.PropertyFactory.textIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textKeepUpright;
import static org.maplibre.android.style.layers.PropertyFactory.textOptional;
import static org.maplibre.android.style.layers.PropertyFactory.textSize;
import static org.maplibre.android.style.layers.PropertyFactory.visibility;

// core class for fragment map: creates tracks, pois and followings on the map style
// Also manage tracking
/**
 * Map screen controller. It wires the map view, the floating buttons, the three bottom-sheet
 * panels and the manual track and POI editing controls. It also receives tile-provider,
 * fragment-stack and swipe-dismiss events.
 *
 * Map screen: owns the MapLibre map, wires the click and camera listeners, and fills optional
 * GeoJSON sources from bundled resources or downloaded files.
 *
 * Map fragment that builds the custom MapLibre sources and layers, restores the last camera
 * position, resumes navigation and keeps the location marker and scale bar in step with the map.
 *
 * Drives the map display: picks which map types are visible, builds their legends and licence
 * label, and keeps layers for local map files in step with the database.
 */
public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    public static final String TAG = "fragmentMap";

    class loadTracksReq {
        boolean reloadTracksList;
        boolean forceDelete;
        boolean checkUnsaved;
    }

    /**
     * Parent folder for the GPX track folders. POI folders ignore it.
     */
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
    // Constants
    /**
     * The top byte is alpha: 0xB0 is 176 of 255, about 69% opaque, while 0xFF is fully opaque.
     *
     * ARGB white with alpha 0xB0, which is 176 of 255, about 69% opaque. The outline width of 4.0
     * exceeds the line width of 2.4, so the outline shows as a border.
     *
     * The colour is ARGB: alpha 0xB0 (176 of 255, about 69 %) over white.
     */
    public static int POLYLINE_COLOR_ACTIVE_OUTLINE = 0xB0FFFFFF;
    /**
     * The active route rim is (4 − 2.4) / 2 = 0.8 per side; the inactive one is (5 − 3) / 2 = 1.
     *
     * The outline is 1.6 wider than the line, leaving a 0.8 edge on each side.
     */
    public static float POLYLINE_SIZE_ACTIVE_LINE = 2.4f;
    /**
     * The outline is wider than the active line (4.0 vs 2.4), so it shows around the line. Both
     * are passed to RouteOnMap.Create for the route shown in panel 13.
     */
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
    // other fields
    /**
     * When true, any camera move while rotationMode is non-zero resets rotation to mode 0.
     */
    boolean mMapTouched = false;
    boolean firstClickMap = false;
    boolean seccondClickMap = false;
    int startingRecording = 3;
    long mapFirstClickTime = System.currentTimeMillis();
    View originalView = null;
    MapScaleView scaleView = null;
    long offline_warned = 0;
    //======================= Manual Recording UI Elements, ColorStates, Buttons etc... ================================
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
    //Map
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
    // Custom fragments.
    private fragmentMapTypes mapTypesFrag = null;
    //fragments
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
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null; //Map of maptype
    /**
     * Order in which map types are processed. The last selected non-overlay type in this list sets
     * the licence shown.
     */
    private ArrayList<Integer> mapTypesOrder = new ArrayList<>();
    private RouteInfoResult navigationRoute = null;
    private int showHideBarOnTransitionEnd = 0;
    private RouteOnMap acttivePolyline = null;
    //Location
    private Location lastLocationFused = null;
    private Location lastLocationGPS = null;
    private Location lastLocationUsed = null;
    /**
     * The starting value -1 equals ACTIVE_PANEL_NONE.
     */
    private int last_panel = -1;
    // fragment hierarchy handling via fragmentStack
    /*
    Current opened fragments collection.
    Allows to track last opened fragments and return to it.
     */
    /**
     * This class is passed in as the stack's display listener.
     */
    private FragmentStack fragmentStack = new FragmentStack(this);
    private ArrayList<View> viewsSetHeight = new ArrayList<>();

    public static final int ROTATION_NONE = 0;
    public static final int ROTATION_CENTERED = 1;
    public static final int ROTATION_COMPASS = 2;
    private ImageView mrec_image;
    //User interface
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
    //Map current position
    private int rotationMode = 0; //0 -> no rotation, 1 follow user location, 2 rotate wiTh user location
    private float lastAngle = 0f;
    private boolean showLastLocationSet = false;
    private Polygon markPolygon = null;
    /**
     * One-shot flag, cleared before ApplyActiveLayers runs so that call happens at most once per
     * fragment instance.
     */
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



    /**
     * Compared with a polyline id to decide whether the open route details belong to the updated
     * track.
     *
     * 0 means no route is currently displayed.
     */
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





    /**
     * A single flag shared by the 112 layer and the provider layer, so only one of their downloads
     * can run at a time.
     */
    private boolean downloadActive = false;
    private boolean lastShowCurLocationMarker = false;
    long lastMoveUpdate = System.currentTimeMillis();






    /**
     * Set at construction, so angle updates in the first 500 ms are ignored.
     */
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





    //permet de forcer le rafraichissement des traces utilisateur
    private boolean forceRefreshTracks = false;
    private GeoGsonResponse lastGeoGsonResponse = null;
    private CurrentLocationMarker currentLocationMarker = null;
    /**
     * Set as soon as loading starts, before the data is read, so a failed or out-of-memory load
     * still counts as loaded and is not retried.
     *
     * Checked before type 14 is shown. While false, ApplyPRSFLayerRes is called first.
     */
    public boolean PRSF_SOURCE_LOADED = false;
    public boolean SOURCE_112_LOADED = false;
    private int searchStatus = 0;
    private String pendingSearchText = "";


    /**
     * Non-null while a load thread is running. It is set back to null on the UI thread.
     */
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



    /**
     * Must run once the layout is inflated. The order matters: bind comes first, and every view
     * the panel callbacks read is looked up before setState and initFragments at the end can
     * trigger a state change.
     */
    public void Create(View view, Activity activity_in) {
        bind = ActivityMainBinding.bind(view);

        // Tile-provider events are delivered to this instance from here on.
        BasicTileProvider.set_listener(this);

        originalView = view;
        activity = activity_in;

        // Kept false, so zoom_label below is set INVISIBLE, which still keeps its space in the
        // layout.
        allow_zoom_label = false;

        mapboxView = bind.mapboxView;

        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.black_light);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
        csEnabledBlue = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);

        mrec_image = view.findViewById(R.id.rec_image);
        mainView = view;

        mAddButton = view.findViewById(R.id.frame_addbutton);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFragment(ACTIVE_PANEL_RECORDING, false, null);
            }
        });

        btnSelectLayers = view.findViewById(R.id.layers_button);
        btnSelectLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapTypesFrag != null) mapTypesFrag.ApplySelectedMaps();
                ShowFragment(ACTIVE_PANEL_MAP_TYPES, false, null);
            }
        });

        // Only the zoom changes. A null centre and -1 are passed for the values left alone, the
        // same style the GPS button uses with -1 for "keep current zoom".
        bind.zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapboxMap != null) {
                    double zoom = mapboxMap.getCameraPosition().zoom;
                    centerMap(null, -1, zoom + 1, 100);
                }
            }
        });

        bind.zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapboxMap != null) {
                    double zoom = mapboxMap.getCameraPosition().zoom;
                    centerMap(null, -1, zoom - 1, 100);
                }
            }
        });
        searchLL = view.findViewById(R.id.searchLL);

        mcurLoc = view.findViewById(R.id.my_location_button);

        mcurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcurLoc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_back_normal));

                // Defaults to the current mode, a north-up angle of 0 and the long (500 ms)
                // animation. They are only used once GPS, location services and permission are all
                // in place.
                int goal_rotationMode = rotationMode;
                double goal_angle = 0;
                int duration = 1;

                // a tap first switches the gps on, then cycles through the tracking modes

                MainActivity main = (MainActivity) getActivity();
                boolean gpsOn = main.isGpsOn();

                if (!gpsOn) {
                    setGPS(true);
                } else if (!main.isLocationEnabled()) {
                    main.setGPSOn();
                } else if (main.CheckGPSPermission(true, true))     //success fine location
                {
                    //set mode but keep current zoom
                    switch (rotationMode) {
                        // Cycle: 0 -> 1 -> 2 -> 1. Mode 0 is only left here, and only the compass
                        // returns to it.
                        case 0: //SIMPLE_CENTERED
                            goal_rotationMode = 1; //TRACK_CENTERED_NO_ROT
                            duration = 1;
                            break;
                        case 1: //TRACK_CENTERED_NO_ROT
                            goal_rotationMode = 2;   //TRACK_CENTERED_FOLLOW_GPS
                            duration = 1;
                            // Entering follow mode starts from the last known heading instead of
                            // snapping to north.
                            goal_angle = getLastAngle();
                            break;
                        case 2: //TRACK_CENTERED_FOLLOW_GPS
                            goal_rotationMode = 1;    //TRACK_CENTERED_NO_ROT
                            // Leaving follow mode uses the short 150 ms animation. The other two
                            // transitions use 500 ms.
                            duration = 2;
                            break;
                    }

                    setRotationMode(goal_rotationMode);
                    centerMap(getGpsLatLng(), goal_angle, -1, duration == 1 ? 500 : 150);
                }
            }
        });

        mcurLoc.setLongClickable(true);

        mcurLoc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean longPressDisableGps = AppSettings.getInstance().getLongPressDisableGps();
                // Returning false leaves the event unconsumed, so with the setting off a long
                // press still ends in the normal tap above.
                if (!longPressDisableGps) return false;

                MainActivity main = (MainActivity) getActivity();
                boolean gpsOn = main.isGpsOn();
                if (gpsOn) {
                    // GPS may not be switched off while a recording runs unpaused. The event is
                    // still consumed, so the tap handler does not fire either.
                    if (DB_Track.getLastRecording() != null && !DB_Track.isRecordingPaused()) {
                        //impossible to turn off gps during recording!!!
                        return true;
                    }
                    setGPS(false);

                } else {
                    setGPS(true);
                }

                return true;
            }
        });

        setGPSIcon();

        scaleView = view.findViewById(R.id.scaleView);
        scaleView.metersOnly();

        map_lic_image = view.findViewById(R.id.map_provider_logo);
        map_lic_name = view.findViewById(R.id.map_provider);

        // On first creation the map arrives later through MainActivity's onMapReady. When the map
        // already exists, the URL check can run right away.
        if (mapboxMap == null) {
            mapboxView.getMapAsync((MainActivity) getActivity());
        } else {
            checkShowFromUrl();
        }

        imgCompass = view.findViewById(R.id.compass);
        imgCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to mode 0 with the last centring angle cleared, then the map turns to north
                // (angle 0) and keeps its centre and zoom.
                setRotationMode(0);
                centerLast_Angle = -1;
                centerMap(null, 0, -1, 150);
            }
        });

        zoom_label = view.findViewById(R.id.zoom_label);
        zoom_label.setVisibility(allow_zoom_label ? View.VISIBLE : View.INVISIBLE);

        actions_cancel_view = view.findViewById(R.id.actions_cancel_view);

        view.findViewById(R.id.searchLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is not opened at all without a network, and nothing is shown
                // to the user.
                if (!Network.isNetworkAvailable(getContext())) return;
                Intent intent = new Intent(fragmentMap.this.getActivity(), MapSearchActivity.class);
                intent.putExtra("center_lat",getMapCenter().getLatitude() );
                intent.putExtra("center_lng",getMapCenter().getLongitude() );
                // Started on the activity, so the 1012 result is delivered to the activity's
                // onActivityResult, not to this class.
                fragmentMap.this.getActivity().startActivityForResult(intent, 1012);

            }
        });

        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFragment(ACTIVE_PANEL_ROUTE_FILTERS, false, null);
            }
        });

        // close search routes poi region
        actions_cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideFragment();
            }
        });
        searchInArea = view.findViewById(R.id.searchInArea);
        searchInArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeFiltersFrag != null) {
                    HideFragment();
                    // Disabled before the search starts, so a second tap cannot launch a parallel
                    // search on the same range.
                    searchInArea.setEnabled(false);

                    routeFiltersFrag.performSearchRoutes(lastViewRange);
                }
            }
        });

        mapTouchIntercept = view.findViewById(R.id.mapTouchIntercept);
        mapTouchIntercept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events still reach the map below when the map or its projection is missing. Only
                // the cluster handling is skipped.
                if (mapboxMap != null && mapboxMap.getProjection() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            setMapTouched(false);
                            //refine routing after dragging
                            if (manual_Recording != null) {
                                manual_Recording.updateRouting();
                            }
                            // A cluster tap counts only if ACTION_DOWN hit a cluster with a single
                            // pointer and no ACTION_MOVE came in between, because MOVE clears
                            // clusterClicked.
                            if (event.getPointerCount() == 1) {
                                if (clusterClicked) {
                                    PointF p = new PointF(event.getX(), event.getY());
                                    LatLng latLngConv = mapboxMap.getProjection().fromScreenLocation(p);

                                    boolean noTouch = layersManager.handleClickOnCluster(latLngConv, true);
                                    if (noTouch) {
                                        clusterClicked = true;
                                        // The UP is consumed and not forwarded to the map, so the
                                        // map does not also treat it as a tap.
                                        return true;
                                    }
                                }
                            }
                            clusterClicked = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            clusterClicked = false;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            setMapTouched(true);
                            clusterClicked = false;
                            // Multi-finger gestures (pinch, rotate) skip the cluster hit test.
                            if (event.getPointerCount() != 1) break;
                            PointF p = new PointF(event.getX(), event.getY());
                            LatLng latLngConv = mapboxMap.getProjection().fromScreenLocation(p);

                            boolean noTouch = layersManager.handleClickOnCluster(latLngConv, false);
                            if (noTouch) clusterClicked = true;
                            break;
                    }
                }

                // Every other event is forwarded to the map view, so panning and zooming keep
                // working under this overlay.
                return mapboxView.dispatchTouchEvent(event);
            }
        });

        MainActivity.bottomSheetBehaviorPanelFull.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    // Tracks whether the user dragged the sheet. Only a hide that follows a drag
                    // removes the panel fragment, so hiding it from code keeps the fragment on the
                    // stack.
                    private boolean hasDragged = false;

                    @Override
                    public void onStateChanged(View view, int newState) {
                        Log.d("PANEL","Full:onStateChanged " + newState);
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posted with a 1 ms delay on the main looper, so this work runs after the
                        // current state dispatch has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newState != BottomSheetBehavior.STATE_DRAGGING) {
                                    if (onDemandPanelChangeFull) {
                                        // This flag is only cleared here. Unlike the detail panel,
                                        // an on-demand change still goes through the hide check
                                        // below.
                                        onDemandPanelChangeFull = false;
                                    }
                                    if (newState == BottomSheetBehavior.STATE_HIDDEN && hasDragged) {
                                        Log.d("PANEL","Remove panel fragment");
                                        lastDisplayedPoiFromList = false;
                                        fragmentStack.remove(ACTIVE_PANEL_NAVIGATION);

                                        hasDragged = false;
                                    }
                                } else hasDragged = true;
                                Log.d("PANEL","has Dragged "+hasDragged);

                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                                    int[] location = {0, 0};
                                    view.getLocationOnScreen(location);

                                    // Compute the height taken by bottom_sheet on the screen from the top of the screen
                                    int panelFullHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                                    RestoreZoomToBounds(panelFullHeight);
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onSlide(View view, float fsliderOffset) {
                        // The offset is only recorded while the user drags, not during settling
                        // animations.
                        if (MainActivity.bottomSheetBehaviorPanelFull.getState() == BottomSheetBehavior.STATE_DRAGGING )  lastDraggingOffsetFull = fsliderOffset;
                    }
                }
        );

        MainActivity.bottomSheetBehaviorPanelStep.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                Log.d("PANEL","Step:onStateChanged " + newState);
                // startingRecording is 4 while the step panel is collapsed and 3 in every other
                // state.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    startingRecording = 4;
                    moveSlightTopMapUI();
                } else {
                    startingRecording = 3;
                    moveOnTopMapUI();
                }

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        // While the sheet moves, the centre crosshair and the manual recording
                        // marker are hidden and shown again once it rests.
                        bind.mapCurLoc.setVisibility(View.INVISIBLE);
                        if (manual_recording_marker.getVisibility() != View.GONE) {
                            manual_recording_marker.setVisibility(View.GONE);
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // Fully expanded hides the marker. Half expanded lets CheckShowCrossHair
                        // decide.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                             if (manual_recording_marker.getVisibility() != View.GONE) {
                                manual_recording_marker.setVisibility(View.GONE);
                            }
                        } else {
                            CheckShowCrossHair();
                        }

                        bind.mapCurLoc.setVisibility(newState == BottomSheetBehavior.STATE_EXPANDED ? View.INVISIBLE : View.VISIBLE);

                        int[] location = {0, 0};
                            view.getLocationOnScreen(location);
                            // Compute the height taken by bottom_sheet on the screen from the top of the screen
                            int panelStepHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                            RestoreZoomToBounds(panelStepHeight);

                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        bind.mapCurLoc.setVisibility(View.VISIBLE);
                        CheckShowCrossHair();
                        break;
                }

                // Floating layout is reapplied for the new state only when it is currently on.
                if (lastFloatingStatus) setfloating(lastFloatingStatus, newState);
            }

            @Override
            public void onSlide(View view, float fsliderOffset) {
            }
        });

        MainActivity.bottomSheetBehaviorPanelDetail.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    private boolean hasDragged = false;

                    @Override
                    public void onStateChanged(View view, int newState) {
                        Log.d("PANEL","Detail:onStateChanged " + newState);
                        // The add button belongs to fragment 13 only. It hides once that panel is
                        // hidden or collapsed.
                        if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_ROUTE_DETAILS) {
                            bind.panelDetailAddButton.setVisibility(newState== BottomSheetBehavior.STATE_HIDDEN || newState== BottomSheetBehavior.STATE_COLLAPSED  ? View.GONE : View.VISIBLE);
                        } else {
                            bind.panelDetailAddButton.setVisibility(View.GONE);
                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newState != BottomSheetBehavior.STATE_DRAGGING) {

                                    // A change requested from code is skipped once: no fragment
                                    // removal, and hasDragged is left as it is.
                                    if (onDemandPanelChangeDetail) {
                                        onDemandPanelChangeDetail = false;
                                    } else {
                                        // After a drag the sheet passes through SETTLING. Keeping
                                        // hasDragged true only for SETTLING lets the following
                                        // HIDDEN count as hidden by the user. Any other resting
                                        // state clears it.
                                        boolean dragStop = newState == BottomSheetBehavior.STATE_SETTLING;

                                        if (newState == BottomSheetBehavior.STATE_HIDDEN && hasDragged) {
                                            lastDisplayedRouteFromList = false;
                                            fragmentStack.remove(ACTIVE_PANEL_NAVIGATION);
                                        }
                                        hasDragged = dragStop;
                                    }
                                } else hasDragged = true;
                                // Only visible resting states are remembered, never HIDDEN or the
                                // transient ones.
                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                    lastPanelDetailState = MainActivity.bottomSheetBehaviorPanelDetail.getState();
                                }
                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {

                                    int[] location = {0, 0};
                                    view.getLocationOnScreen(location);

                                    // Compute the height taken by bottom_sheet on the screen from the top of the screen
                                    int panelDetailHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                                    RestoreZoomToBounds(panelDetailHeight);
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onSlide(View view, float fsliderOffset) {
                        if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_ROUTE_DETAILS) {
                            // Example: with fragment 13 shown, a slide offset of 0.3 shows the
                            // button and 0.2 hides it.
                            bind.panelDetailAddButton.setVisibility(fsliderOffset > 0.25 ? View.VISIBLE : View.GONE);
                        } else {
                            bind.panelDetailAddButton.setVisibility(View.GONE);
                        }
                        if (MainActivity.bottomSheetBehaviorPanelDetail.getState() == BottomSheetBehavior.STATE_DRAGGING )  lastDraggingOffsetDetail = fsliderOffset;
                    }
                }
        );

        Space statusBarSpacer = view.findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), statusBarSpacer);

        manual_edit_controls = view.findViewById(R.id.manual_edit_controls);
        manual_edit_controls.setVisibility(View.GONE);

        manual_edit_prev = view.findViewById(R.id.manual_edit_prev);
        manual_edit_prev.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    // A single tap moves one point. A repeated press moves by the accelerator
                    // value the button passes in.
                    SetManualRecordingIcon(manual_Recording.MovePrev(1));
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MovePrev(accelerator));
                }

                return 0;
            }
        }, true);
        // The step and delete buttons are tuned separately through setPeriod. Only delete uses a
        // different set of values.
        manual_edit_prev.setPeriod(1000, 200, 10, 50);

        manual_edit_next = view.findViewById(R.id.manual_edit_next);
        manual_edit_next.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MoveNext(1));
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MoveNext(accelerator));
                }
                return 0;
            }
        }, true);
        manual_edit_next.setPeriod(1000, 200, 10, 50);

        manual_edit_del = view.findViewById(R.id.manual_edit_del);
        manual_edit_del.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    int index = manual_Recording.DelPoint();
                    // -1 from DelPoint leads to ToggleManualRecording(true) instead of selecting a
                    // point.
                    if (index == -1) {
                        ToggleManualRecording(true);
                    } else {
                        SetManualRecordingIcon(index);
                    }
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                // Holding delete does nothing extra. Only the single click deletes, and repeats
                // are not enabled for this button (false).
                return 0;
            }
        }, false);
        manual_edit_del.setPeriod(1000, 300, 10, 5);

        manual_edit_add = view.findViewById(R.id.manual_edit_add);
        manual_edit_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual track takes precedence over POI recording when both could apply.
                if (manual_Recording != null) {
                     SetManualRecordingIcon(manual_Recording.MarkPoint());
                } else if (isPOIRecording()) {
                    StorePoi();
                }
            }
        });

        manual_route_mode = view.findViewById(R.id.manual_route_mode);
        manual_route_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (manual_Recording != null) {
                    int index;
                    index = manual_Recording.toggleMode();
                    UpdateForManualRecMode(index);
                }
            }
        });

        manual_edit_menu = view.findViewById(R.id.manual_edit_menu);
        manual_edit_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveManualRecording();
            }
        });

        cancel_manual_track = view.findViewById(R.id.cancel_manual_track);
        cancel_manual_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Priority: close fragment 1 if it is shown, else ask about deleting the manual
                // track, else toggle POI recording.
                if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_RECORDING) HideFragment();
                else if (manual_Recording != null) checkDeleteManualTrack();
                else TogglePOIRecording();
            }
        });

        hide_fragment = view.findViewById(R.id.hide_fragment);
        hide_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideFragment();
            }
        });

        // These must be found before setState below, because the step panel callback reads
        // manual_recording_marker on every state change.
        manual_recording_layout = view.findViewById(R.id.manual_recording_layout);
        manual_recording_marker = view.findViewById(R.id.manual_recording_marker);

        poi_recording_layout = view.findViewById(R.id.poi_recording_layout);
        poi_recording_marker = view.findViewById(R.id.poi_recording_marker);

        showSearchInArea(false);

        bind.mapLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // The legend panel only opens when at least one legend type is selected.
                  if (selectedMapLegendTypes.size() > 0) {
                      ShowFragment(ACTIVE_PANEL_LEGEND, true, null);
                  }
            }
        });


        setState(null, R.integer.panel_start);

        bind.mapCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the camera target, meaning the map centre under the crosshair, not the
                // GPS position.
                CameraPosition pos = mapboxMap.getCameraPosition();
                double from_lat = pos.target.getLatitude();
                double from_lng = pos.target.getLongitude();

                String latFormat;
                String lngFormat;
                // Any failure in the configured format falls back to plain decimal degrees.
                try {

                    CoordsTransform c = new CoordsTransform();
                    String[] res = (c.Transform(from_lat, from_lng, AppSettings.getInstance().getCoordsFormat()));
                    latFormat = res[0];
                    lngFormat = res[1];
                } catch (Exception e) {
                    // Locale.US keeps a dot as the decimal separator. Example: 45.123456 becomes
                    // "45.12346". Five decimals is about a metre.
                    latFormat = String.format(Locale.US, "%.5f", from_lat);
                    lngFormat = String.format(Locale.US, "%.5f", from_lng);
                }
                // Latitude and longitude are separated by one space.
                String toCopy = latFormat + " " + lngFormat;
                Toast toast = NQToast.makeText(getContext(), getContext().getString(R.string.coord_copied), NQToast.LENGTH_LONG);

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), toCopy);
                clipboard.setPrimaryClip(clip);

                // The toast is shown only after the clipboard has been set.
                toast.show();

            }
        });

        bind.mapCurLoc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCoordsDialog();
                // Consumed, so a long press opens the dialog without also copying the coordinates.
                return true;
            }
        });

        // Runs last, after every view and callback above is in place.
        initFragments(true);

    }


    public interface ITrackLoaded {
        void onTrackLoaded(boolean success);
    }

    /**
     * The setting is stored inverted as a disabled flag; turning GPS off also stops the background
     * service before the location component.
     */
    public void setGPS(boolean gps) {
        DB_Track.setGpsDisabled(!gps);
        ((MainActivity)getActivity()).setGPSOn(gps);
        if (!gps) {
            ServicesHandler.StopService(getActivity().getApplication(),true);
            stopLocationComponent();
        }
        else {
            enableLocationComponent();
        }


        setGPSIcon();
    }

    /**
     * Touching clears the cached altitude; on release it is fetched again only when rotationMode
     * is 0 and the centre altitude setting is on.
     */
    private void setMapTouched(boolean val) {
        mMapTouched = val;
        if (val) {
            lastAltFromAPI = null;
            return;
        }
        if (rotationMode != 0)
            return;
        if (mapboxMap != null && mapboxMap.getCameraPosition()!=null) {

            if (AppSettings.getInstance().getShowCenterAlt()) {

                // On failure or an empty body lastAltFromAPI stays null; on success the position
                // display is refreshed on the UI thread.
                Altitude.getInstance().getAltitudesSingle(mapboxMap.getCameraPosition().target, new Callback<AltitudeResult>() {
                    @Override
                    public void onResponse(Call<AltitudeResult> call, Response<AltitudeResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            lastAltFromAPI = response.body().getElevationSingle();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCurrentPos(null);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<AltitudeResult> call, Throwable t) {

                    }
                });
            }
        }
    }

    private void ShowCoordsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.coord_dialog_title));


        builder.setSingleChoiceItems(CoordsTransform.CoordinatesType.getStrings(getActivity()), AppSettings.getInstance().getCoordsFormat(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setCoordsFormat(which);
                dialog.dismiss();
                UpdateScale();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }
        );

        builder.create().show();
    }


    private void setPanelHeight() {
        // The last item in the stack is the visible fragment; an empty stack leaves every height
        // unchanged.
        int currentVisibleFragmentPos = fragmentStack.getItems().size()-1;
        if (currentVisibleFragmentPos==-1)
            return;
        int currentVisibleFragmentID = fragmentStack.getItems().get(currentVisibleFragmentPos).getFragmentID();

         // Fragment 11 takes 85% and 13 takes 80% of the window height; the rest are capped at two
         // thirds. Fragment 2 is absent, so it gets no height from here.
         switch (currentVisibleFragmentID) {
             case ACTIVE_PANEL_MAP_TYPES:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentMapTypesFrag);
                 break;
             case ACTIVE_PANEL_RECORDING:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentFragmentStartRec);
                 break;
             case ACTIVE_PANEL_ROUTE_RESULTS:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentRouteResultsFrag);
                 break;
             case ACTIVE_PANEL_ROUTE_FILTERS:
                 this.setHeightInPercent(bind.panelFull.fragmentRouteFiltersFrag,85f);
                 break;
             case ACTIVE_PANEL_ROUTE_DETAILS:
                 this.setHeightInPercent(bind.panelDetail.fragmentRouteDetailsFrag);
                 break;
             case ACTIVE_PANEL_GEOCODING_RESULT:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentGeocodingResult);
                 break;
             case ACTIVE_PANEL_PRS_INFO:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPrsInfo);
                 break;
             case ACTIVE_PANEL_PARTAGE_INFO:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPartageInfo);
                 break;
             case ACTIVE_PANEL_POI_DETAILS:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPoiDetailsFrag);
                 break;
             case ACTIVE_PANEL_COMMUNE:
                 this.setHeightOnTwoOfThree(bind.panelDetail.fragmentCommune);
                 break;
             case ACTIVE_PANEL_LEGEND:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentMapLegend);
                 break;
         }
    }

    private void setHeightInPercent(View view) {
        setHeightInPercent(view,80f);
    }
    private void setHeightInPercent(View view,float percentage) {
        int views_height = view.getMeasuredWidth();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 30 the window bounds are read directly; older versions fill the metrics from
        // the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // Example: a 2400 px window at 85% gives 2040 px.
        float cur_height = (displayMetrics.heightPixels*percentage)/100f;
        float real_height = (cur_height);
        view.getLayoutParams().height = (int) real_height;
        view.requestLayout();
    }
    private void setHeightOnTwoOfThree(View view) {
        float views_height = view.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The view keeps its current height up to two thirds of the window: with a 2400 px window
        // the cap is 1600, so 1800 becomes 1600 and 1200 stays 1200.
        float cur_height = ((displayMetrics.heightPixels*2f)/3f);
        if (cur_height<views_height) {
            view.getLayoutParams().height = (int) cur_height;
        }
        else {
            view.getLayoutParams().height = (int) views_height;
        }
        view.requestLayout();
    }
    private void setHeightAccountingForStatusBar(View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int statusBarHeight = ViewUtils.getStatusBarHeightOnCreate(getContext());
        int bottomNavBarHeight = ViewUtils.getNavigationBarHeight(getContext());

        // Example: 2400 px window, 72 px status bar and 144 px navigation bar give 2184 px.
        float cur_height = (displayMetrics.heightPixels-statusBarHeight-bottomNavBarHeight);
        view.getLayoutParams().height = (int) cur_height;
        view.requestLayout();
    }

    void setState(BottomSheetBehavior<LinearLayout> behavior,int state) {

        // lastState keeps the state the caller asked for, before the fragment-based override
        // below, so isCurrentTransitionState compares against the request and not the applied
        // state.
        lastState = state;

        if (state == R.integer.panel_start) {
            Log.d("PANEL", "Set panelState " + state);

            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelFull.getRoot().setVisibility(View.GONE);
            bind.panelDetail.getRoot().setVisibility(View.GONE);
            setPanelState(MainActivity.bottomSheetBehaviorPanelStep, BottomSheetBehavior.STATE_HIDDEN);
            setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
            setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        else if (behavior ==MainActivity.bottomSheetBehaviorPanelStep) {

            Log.d("PANEL", "Step : Set panelState " + state);
            MainActivity.bottomSheetBehaviorPanelStep.setPeekHeight(getNavFragmentPeekHeight());
            bind.panelStep.getRoot().setVisibility(View.VISIBLE);
                    bind.panelFull.getRoot().setVisibility(View.GONE);
                bind.panelDetail.getRoot().setVisibility(View.GONE);
        }

        else if (behavior ==MainActivity.bottomSheetBehaviorPanelFull && state == BottomSheetBehavior.STATE_HIDDEN) {
            Log.d("PANEL", "Full :Set panelState " + state);
            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelDetail.getRoot().setVisibility(View.GONE);
            bind.panelFull.getRoot().setVisibility(View.VISIBLE);
        }
        else if (behavior ==MainActivity.bottomSheetBehaviorPanelDetail && state==BottomSheetBehavior.STATE_HIDDEN) {
            Log.d("PANEL", "Detail :Set panelState " + state);
            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelDetail.getRoot().setVisibility(View.VISIBLE);
            bind.panelFull.getRoot().setVisibility(View.GONE);
        }


        // The panel opens fully unless the visible fragment asks for another state
        int visibleFragment = fragmentStack.getVisibleFragment();
        // The state passed in only picks which panel is shown above; from here the applied state
        // is chosen by the visible fragment, and only fragments 13 and 2 change it from expanded.
        state = BottomSheetBehavior.STATE_EXPANDED;
        if (visibleFragment == ACTIVE_PANEL_ROUTE_DETAILS) {
            MainActivity.bottomSheetBehaviorPanelDetail.setFitToContents(false);
            MainActivity.bottomSheetBehaviorPanelDetail.setPeekHeight(275);
            state = BottomSheetBehavior.STATE_HALF_EXPANDED;

        }
        else if (visibleFragment == ACTIVE_PANEL_COMMUNE) {
            MainActivity.bottomSheetBehaviorPanelDetail.setFitToContents(true);
            MainActivity.bottomSheetBehaviorPanelDetail.setPeekHeight(220);

        }
        else if (visibleFragment == ACTIVE_PANEL_NAVIGATION) {

            // For fragment 2 the step panel is always the one driven, whatever behavior was passed
            // in.
            behavior = MainActivity.bottomSheetBehaviorPanelStep;
            MainActivity.bottomSheetBehaviorPanelStep.setPeekHeight(getNavFragmentPeekHeight());

            if (startingRecording == BottomSheetBehavior.STATE_COLLAPSED) {
                moveSlightTopMapUI();
            }
            else resetMovedMapUI();

            // navigationRecFrag must already exist when fragment 2 is visible; the stats tab is
            // forced unless its mode is 1 or 3.
            if (navigationRecFrag.getMode() != 1 && navigationRecFrag.getMode() != 3)
                navigationRecFrag.setSelectedTab(2);
            state = startingRecording;

        }

            setPanelState(behavior, state);


    }

    public int getNavFragmentPeekHeight() {
        boolean gestures = DisplayUnitsConvert.isUserUsesGestures();
        // pad_y grows as zoomFactor drops below 0.9: at 0.45 it is (0.45*35)/0.9 = 17.5, cast to
        // 17, giving 67 dp; at 0.9 it is 0, and above 0.9 it goes negative.
        int pad_y = (int) (((0.9 - DisplayUnitsConvert.zoomFactor()) * 35) / 0.9);
        DisplayUnitsConvert.Dp2PixelsY(gestures ? 60f : 66f);
        // With gesture navigation the peek is a flat 50 dp and pad_y is ignored.
        if (gestures) {
            return (int) DisplayUnitsConvert.Dp2Pixels(50f);
        } else {
            return (int) DisplayUnitsConvert.Dp2Pixels((float) (50 + pad_y));
        }
    }

    public void checkShowFromUrl() {
        int idToShow = ( (MainActivity) getActivity() ).getRouteToShowOnLoad();
        // An id of 0 means nothing to show. The id is cleared only when the route opens, so a
        // failed attempt is retried on the next call.
        if (idToShow != 0) {
            // The wait dialog is created once and reused across calls; on failure it is dismissed
            // and dropped so the next attempt shows a new one.
            if (waitDialogOnShowRoute == null) {
                waitDialogOnShowRoute = new  PleaseWaitDialog(getContext());
                waitDialogOnShowRoute.show();
            }
            if (ShowRouteFromUrl(idToShow)) {
                ((MainActivity) getActivity()).setRouteToShowOnLoad(0);
            } else {
                NQToast.makeText(getContext(),getContext().getString(R.string.login_to_view_description),NQToast.LENGTH_LONG).show();
                waitDialogOnShowRoute.dismiss();
                waitDialogOnShowRoute = null;
            }
        }
        idToShow = ( (MainActivity) getActivity() ).getPoiToShowOnLoad();
        if (idToShow != 0) {
            // A POI that fails to open keeps its id and shows no message.
            if (ShowPoiFromUrl(idToShow)) {
                ((MainActivity) getActivity()).setPoiToShowOnLoad(0);
            }

        }

    }

    private int dpToPixels(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.625 is 7.875, plus
        // 0.5 truncates to 8.
        return (int) (dp * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    private void setPanelState(BottomSheetBehavior<LinearLayout> MbehaviorPanel, int behaviorState) {
        Log.d("PANEL", "setPanelState " + behaviorState);
        // Posting to the main looper with a 1 ms delay runs the change after the current call
        // returns, so several setState calls in a row apply in order and never inside the caller's
        // own layout pass.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Heights are only recalculated when a full or detail panel is opening; the step
                // panel keeps its peek height.
                if ((behaviorState == BottomSheetBehavior.STATE_EXPANDED || behaviorState == BottomSheetBehavior.STATE_HALF_EXPANDED) && MbehaviorPanel!=MainActivity.bottomSheetBehaviorPanelStep)
                    setPanelHeight();
                // A panel that cannot hide is collapsed instead, and the isHideable check below
                // keeps HIDDEN from ever reaching it.
                if (!MbehaviorPanel.isHideable() && behaviorState == BottomSheetBehavior.STATE_HIDDEN) {
                    MbehaviorPanel.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }

                if (MbehaviorPanel == MainActivity.bottomSheetBehaviorPanelFull) {
                    // The flag is raised before setState below, so it is already set while the
                    // requested change is applied.
                    onDemandPanelChangeFull = true;

                } else if (MbehaviorPanel == MainActivity.bottomSheetBehaviorPanelDetail) {
                    onDemandPanelChangeDetail = true;
                }


                if (MbehaviorPanel.isHideable()) {
                    MbehaviorPanel.setState(behaviorState);
                }
            }}, 1);
    }

    /**
     * Compares with the last requested state, not the one finally applied.
     */
    boolean isCurrentTransitionState(int state) {
        return lastState==state;
    }


    /**
     * The hidden fragment goes first, then the route is remembered as the last navigation track;
     * StopNavigation resets that id to 0.
     */
    public void StartNavigation(RouteInfoResult routeInfoResult) {
        HideFragment();
        navigationRoute = routeInfoResult;
        AppSettings.getInstance().setLastNavigationTrack(navigationRoute.getObjet().getId());
        RouteOnMap rom = layersManager.getMapObject(LayersManager.Layer.RECORDING).getPolylineFromMap(navigationRoute.getObjet().getId());
        if (rom!=null)
            rom.setDisplay_mode(getContext(),6);
        ShowFragment(ACTIVE_PANEL_NAVIGATION,false, routeInfoResult);
        // Expanding after 100 ms lets ShowFragment set up the step panel first.
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable() {

        @Override
        public void run() {
            Log.d("PANEL","Step:forceShow ");

            MainActivity.bottomSheetBehaviorPanelStep.setState( BottomSheetBehavior.STATE_EXPANDED );

        }
    }, 100);

    }

    public void setNavPanelExpanded() {
        // startingRecording is read by setState when fragment 2 becomes visible; collapsed also
        // shifts the map UI up.
        startingRecording = BottomSheetBehavior.STATE_EXPANDED;
    }

    public void showStatsLabel() {
        navigationRecFrag.setSelectedTab(2);
    }

    public void StopNavigation() {
        if (navigationRoute!=null) {
            RouteOnMap rom = layersManager.getMapObject(LayersManager.Layer.RECORDING).getPolylineFromMap(navigationRoute.getObjet().getId());
            if (rom != null)
                rom.setDisplay_mode(getContext(), -6);
        }
        AppSettings.getInstance().setLastNavigationTrack(0);
        navigationRoute = null;
        HideNavigation(true);

    }


    boolean isPOIRecording() {
        // poi_recording_layout must be set before this is called.
        return (poi_recording_layout.getVisibility()==View.VISIBLE);
    }

    public void setCurlocationVisiblity(int visiblity) {
        mcurLoc.setVisibility(visiblity);
    }



    private void UpdateForManualRecMode(int mode) {
        int bkg;
        int msg;
        if (mode == R.drawable.ic_act_cat_a_pied) {
            msg = R.string.pedestrian_routing;
            bkg = R.drawable.button_background_manul_rec_pedest;
        } else if (mode == R.drawable.ic_act_cat_moteur) {
            msg = R.string.motor_veh_routing;
            bkg = R.drawable.button_background_manul_rec_driving;
        } else if (mode == R.drawable.icon_route_manual) {
            msg = R.string.manual_input;
            bkg = R.drawable.button_background_manul_rec_none;
        } else {
            msg = -1;
            bkg = -1;
        }
        manual_route_mode.setImageDrawable(getContext().getDrawable(mode));
        manual_route_mode.setBackground(getContext().getDrawable(bkg));

        NQToast.makeText(getContext(),getContext().getString(msg),NQToast.LENGTH_SHORT).show();

    }

    private void SaveManualRecording()
    {
        // An invalid recording ends manual mode without offering the save dialog.
        if (manual_Recording.isInvalid()) {
            ToggleManualRecording(true);
            return;
        }
        SaveRoute routeDialog = new SaveRoute(getContext(),manual_Recording.getStartingDBTrack(), R.string.title_manual_recording_ended, (saveRouteObj, result, attachments_received) -> {
            // Result 1 saves and result 2 saves then uploads; any other result leaves the
            // recording untouched.
            if (result==1 || result==2) {
                DB_Track route = manual_Recording.toDBTrack();
                route.setColor(saveRouteObj.getColorSelected());
                route.setName(saveRouteObj.getText());
                route.setDesc(saveRouteObj.getDesc());
                route.setDuration(saveRouteObj.getDuration());
                route.setActivityCode(saveRouteObj.getActivityCode());
                route.setDifficulty(saveRouteObj.getDifficulty());
                route.setState(1);
                // The track is added to the map only when the recording did not start from an
                // existing track.
                if (manual_Recording.getStartingDBTrack()==null)
                    AddTrack(route,false,true, new ITrackLoaded() {
                        @Override
                        public void onTrackLoaded(boolean success) {
                        }
                    });
                route.Save();
                ArrayList<DB_Images> images_pois = new ArrayList<DB_Images>();
                if (attachments_received!=null && attachments_received.length>0) {
                    int pos = 0;
                    for (Object object : attachments_received) {
                        if (object instanceof Bitmap) {//Images
                            Bitmap image = (Bitmap) object;
                            DB_Images imgs = DB_Images.FromBitmap(getContext(), image,
                                    -route.getId(), 10, pos);
                            if (imgs!=null)
                                images_pois.add(imgs);
                            // The bitmap is recycled right after conversion and must not be used
                            // afterwards.
                            image.recycle();
                        }
                        // pos counts every attachment, bitmap or not, so each image keeps its
                        // index in the original array.
                        pos++;
                    }

                }



                ToggleManualRecording(true);
                //Start Calculating Altitude Stuff.
                List<LatLng> points = route.getPointsAsLatLng(false);
                // Altitude lookup starts at pass 0 after the recording mode is closed.
                UpdateAltitude(route,points,0);
                if (result==2) {
                    UploadTrack(route);
                }
            }

        });
        routeDialog.setForceShowEdit(true);
        routeDialog.setCancelable(true);
        routeDialog.setMainActivity((MainActivity)getActivity());
        routeDialog.show();

    }


    public void UpdateAltitude(DB_Track route, List<LatLng> points, int nbre_pass) {
        // The short form passes null as the fourth argument.
        UpdateAltitude(route,points,nbre_pass,null);
    }


	/**
	 * isCommune is not a constructor argument. It stays false until setCommune is called.
	 */
	public class LastSearchResult {
		SearchResult.object_info[] searchResult = null;
		boolean isPoi = false;
		boolean isCommune = false;
		/**
		 * The *Int display methods overwrite this when results exist.
		 */
		LatLngBounds resultBnds = null;
		boolean manualSet = false;

		public boolean isPoi() {
			return isPoi;
		}

		public LatLngBounds getResultBnds() {
			return resultBnds;
		}

		public boolean isManualSet() {
			return manualSet;
		}

		public LastSearchResult(SearchResult.object_info[] searchResultItems, boolean itsAPoi, LatLngBounds bnds, boolean forcedManual)
		{
			searchResult = searchResultItems;
			isPoi = itsAPoi;
			resultBnds = bnds;
			manualSet = forcedManual;
		}

		public SearchResult.object_info[] getSearchResult() {
			return searchResult;
		}

		public boolean isCommune() {
			return isCommune;
		}

		public void setCommune(boolean isCommune) {
			this.isCommune = isCommune;
		}
	}

	public interface OnAltCalculationCompleted
	{
		void onCompleted(boolean result);
	}

	/**
	 * Fills in track altitudes in chunks: each reply's elevations are written from index onward,
	 * and the next request starts right after them. With replies of 4000 elevations for 12000
	 * points, calls start at 0, 4000 and 8000. cb fires once: true after the last chunk, false on
	 * the first empty body or failure. Chunks already written stay written.
	 */
	public void UpdateAltitude(final DB_Track trkSave, final List<LatLng> pts, final int index, final OnAltCalculationCompleted cb)
	{
		Altitude.getInstance().getAltitudes(pts, index, 5000, new retrofit2.Callback<AltitudeResult>() {
			@Override
			public void onResponse(retrofit2.Call<AltitudeResult> call, Response<AltitudeResult> response) {
				double[] elevations = null;
				if (response.body() != null) {
					elevations = response.body().getElevations();
				}
				if (elevations != null) {
					trkSave.updateAltitudes(elevations, index);
					// The recursion stops only once the elevations received cover the rest of pts.
					// The track is reloaded and reported only on that last reply.
					if (index + elevations.length < pts.size()) {
						//execute the call for remaining rests
						UpdateAltitude(trkSave, pts, index + elevations.length, cb);
					}
					else {
						reloadTrack(trkSave.getId(), false);
						showToast(R.string.altitudes_successfully_calculated);
						if (cb != null) {
							cb.onCompleted(true);
						}
					}
				}
				else
				{
					showToast(R.string.altitudes_calculation_failed);
					if (cb != null) {
						cb.onCompleted(false);
					}
				}
			}

			@Override
			public void onFailure(retrofit2.Call<AltitudeResult> call, Throwable t) {
				if (cb != null) {
					cb.onCompleted(false);
				}
				showToast(R.string.altitudes_calculation_failed);
			}

			// Toasts go through runOnUiThread so they appear on the UI thread whichever thread
			// runs the callback. getActivity() must still be attached when the reply arrives.
			public void showToast(int msgID)
			{
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							NQToast.makeText(getContext(), getContext().getString(msgID), NQToast.LENGTH_LONG).show();
						}
					});
			}
			public void showToast(String message)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), message, NQToast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	/**
	 * Only the first elevation is used, since a single position is sent. The POI is then redrawn
	 * with AddPoi.
	 */
	private void UpdateAltitude(final DB_Poi poiSave, final int index) {
		List<LatLng> pos = new ArrayList<>();
		pos.add(poiSave.getPosition());

		Altitude.getInstance().getAltitudes(pos, index, 5000, new retrofit2.Callback<AltitudeResult>() {
			@Override
			public void onResponse(retrofit2.Call<AltitudeResult> call, Response<AltitudeResult> response) {
				double[] elevations = null;
				if (response.body() != null) {
					elevations = response.body().getElevations();
				}
				if (elevations != null) {
					poiSave.updateAltitude(elevations[0]);
					layersManager.AddPoi(getActivity(), poiSave);
					showToast(R.string.altitudes_successfully_calculated);
				}
				else
				{
					showToast(R.string.altitudes_calculation_failed);
				}
			}

			@Override
			public void onFailure(retrofit2.Call<AltitudeResult> call, Throwable t) {
				showToast(R.string.altitudes_calculation_failed);
			}

			public void showToast(int msgID)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), getContext().getString(msgID), NQToast.LENGTH_LONG).show();
					}
				});
			}
			public void showToast(String message)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), message, NQToast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	void showSearchInArea(boolean isVisible) {
		// The search-in-area button never shows during a manual recording.
		searchInArea.setVisibility(isVisible && manual_Recording == null? View.VISIBLE : View.GONE);
	}

	public synchronized int getSearchStatus() {
		return searchStatus;
	}

	public synchronized String getPendingSearchText() {
		return pendingSearchText;
	}

	/**
	 * Both fields change together under the instance lock. Reading them through the two getters is
	 * two separate locked reads.
	 */
	public synchronized void setSearchStatus(int searchStatus, String pendingSearchText) {
		this.searchStatus = searchStatus;
		this.pendingSearchText = pendingSearchText;
	}

	public void handleSearchResult(double latitude, double longitude, String fulltext, String type) {

		Look4Result.Result aresult = new Look4Result.Result();

		aresult.setY(latitude);
		aresult.setX(longitude);
		aresult.setFulltext(fulltext);
		aresult.setKind(type);

		ShowGeocodingResult(aresult, new LatLng(latitude,longitude));
	}

	public void ShowGeocodingResult(Look4Result.Result result, LatLng position) {
		CenterAt(position.getLatitude(), position.getLongitude(), 14);
		// The icon is registered once under this name and cached for later markers.
		if (highLightMarkerIcon == null) {
			highLightMarkerIcon = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).checkSymbol(getContext().getDrawable(R.drawable.marker_icon_pos_on_route), "R.drawable.marker_icon_pos_on_route");
		}
		if (highLightMarker == null) {
			// The highlight marker is created once and then moved. HideGeocodingResult deletes it
			// and nulls it, so the next result creates a fresh one.
			highLightMarker = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).AddSymbol(position, highLightMarkerIcon,0,0,null, null, 0.2f,  1, "", false, 100);
		}
		else
		{
			highLightMarker.setLatLng(position);
		}

		geocodingResultFrag.ShowResult(result, position);
		ShowFragment(ACTIVE_PANEL_GEOCODING_RESULT, false, null);
	}

	public void HideGeocodingResult() {
		if (highLightMarker != null) {
			layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).DeleteSymbol(highLightMarker, false);
			highLightMarker = null;
		}
		HideFragment(ACTIVE_PANEL_GEOCODING_RESULT);
	}

	public void CreatePoiAtLocation(Look4Result.Result result) {
		HideGeocodingResult();
		LatLng position = new LatLng(result.getY(), result.getX());
		CenterAt(position.getLatitude(), position.getLongitude(), -1);

		//Wait before storing the poi
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DB_Poi poi = new DB_Poi();
				poi.setName(result.getAddress());
				poi.setDesc(result.getFulltext());
				poi.setLat(position.getLatitude());
				poi.setLng(position.getLongitude());
				StorePoi(position, poi);
			}
		}, 300);
	}

	private void performHideFragment()
	{
		fragmentStack.remove();
	}

	public void HideFragment() {
		HideFragment(-1);
	}

	public void HideFragment(int fragmentToHide) {
		HideFragment(fragmentToHide, true);
	}

	/**
	 * -1 means "whatever is on top". With a real id, nothing happens unless that id is the visible
	 * one. When the stack is empty and -1 is given, the panels are hidden and OnHideFragment is
	 * called directly, because there is nothing to pop.
	 */
	public void HideFragment(int fragmentToHide, boolean remove) {
		Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide);
		// Fragment 2 is the navigation panel (see isInNavigationMode). It owns the step panel, so
		// that panel is hidden here rather than by hideAllPanels.
		if (fragmentStack.getVisibleFragment()==ACTIVE_PANEL_NAVIGATION && fragmentToHide == -1) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 1");
			fragmentStack.remove();
			bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
			resetMovedMapUI();
		}
		else
		if (fragmentStack.getVisibleFragment()!=ACTIVE_PANEL_NONE && (fragmentToHide == -1 || fragmentStack.getVisibleFragment() == fragmentToHide)) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 2");
			hideAllPanels(fragmentStack.getVisibleFragment());
			// The results panel pops two stack entries instead of one. The search-in-area button
			// is hidden with it.
			if (fragmentStack.getVisibleFragment()==ACTIVE_PANEL_ROUTE_RESULTS) {
				showSearchInArea(false);
				fragmentStack.removeCounted(2);
			} else {
				fragmentStack.remove();
			}
		}
		else
		if (fragmentStack.getVisibleFragment()==ACTIVE_PANEL_NONE && fragmentToHide == -1) {
			hideAllPanels();
			OnHideFragment(null,0, false);
		}
		// This runs after the pop, so it checks the new top. The map UI is reset unless navigation
		// is now showing.
		if (fragmentToHide == -1 && fragmentStack.getVisibleFragment()!=ACTIVE_PANEL_NAVIGATION) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 3");
			resetMovedMapUI();
		}
	}

	/**
	 * Maps a fragment id to the bottom sheet that hosts it. Ids not listed, such as 2, hide no
	 * sheet, so a new panel id must be added here.
	 */
	private void hideAllPanels(int fragmentId) {
		switch(fragmentId){
			case ACTIVE_PANEL_MAP_TYPES:
			case ACTIVE_PANEL_RECORDING:
			case ACTIVE_PANEL_ROUTE_FILTERS:
			case ACTIVE_PANEL_ROUTE_RESULTS:
			case ACTIVE_PANEL_POI_DETAILS:
			case ACTIVE_PANEL_LEGEND:
			case ACTIVE_PANEL_PARTAGE_INFO:
			case ACTIVE_PANEL_PRS_INFO:
			case ACTIVE_PANEL_GEOCODING_RESULT:
				setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
				break;
			case ACTIVE_PANEL_ROUTE_DETAILS:
			case ACTIVE_PANEL_COMMUNE:
				setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
				break;
		}
	}

	private void hideAllPanels() {
		setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
		setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
	}

	private void checkScreenOn() {
		if (this.getActivity() != null)
		{
			// This is an exact class match, so a subclass of MainActivity is skipped.
			if (this.getActivity().getClass() == MainActivity.class) {
				((MainActivity)this.getActivity()).checkScreenOn(-1);
			}
		}
	}

	/**
	 * If the navigation fragment reports true when asked to hide, it has handled the request and
	 * the map is left as is.
	 */
	public void HideNavigation(boolean removeFragments) {

		if (navigationRecFrag.setNavigationFragmentVisible(false))
		{
			return;
		}

		showSearchInArea(false);
		SetRoutesActive(true, null);
		HideHighLightMarker();
		ClearIGNRoutes();
		ShowHideControls(true);
		// The navigation bar comes back only when no manual recording is running.
		ShowHideNavigationBar(manual_Recording == null);
		HideFragment(-1, removeFragments);

		setPanelState(MainActivity.bottomSheetBehaviorPanelStep, BottomSheetBehavior.STATE_HIDDEN); //hide bottom stage
	}

	public void ShowRouteResults(SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		ShowRouteResults(searchResult, bnds, false);
	}
	public void ShowRouteResults(SearchResult.object_info[] searchResult, LatLngBounds bnds, boolean forceManualSet) {
		LastSearchResult result = new LastSearchResult(searchResult, false, bnds, forceManualSet);
		// The previous zoom bounds are cleared so the new results are not framed with them.
		bndsLastZoom=null;
		ShowFragment(ACTIVE_PANEL_ROUTE_RESULTS, false, result);
	}

	private void ShowRouteResultInt(LastSearchResult result)
	{
		if (result.isPoi) {
			ShowPoiResultsInt(result);
			return;
		}

		searchInArea.setEnabled(true);

		ClearIGNRoutes();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (result.searchResult != null && result.searchResult.length > 0) {
			if (result.searchResult.length > 1) {
				for (SearchResult.object_info item : result.searchResult) {
					builder.include(new LatLng(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude()));
				}
			}
			else
			{
				SearchResult.object_info theItem = result.searchResult[0];
				LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

				// Add a bounding for around the selected location
				LatLng sw = new LatLng(aLatLng.getLatitude()-0.0025, aLatLng.getLongitude()-0.0025);
				LatLng ne = new LatLng(aLatLng.getLatitude()+0.0025, aLatLng.getLongitude()+0.0025);
				builder.include(sw);
				builder.include(ne);
			}
			// The bounds passed by the caller are kept only when there are no results. Otherwise
			// they are replaced by the computed box.
			result.resultBnds = builder.build();
		}

		if(this.getActivity()!=null) {
			((MainActivity) this.getActivity()).getFragmentMap().AddMarkersRoutes(result.searchResult, result.resultBnds);
			routeResultsFrag.SetResultRoutes(result.searchResult, result.resultBnds, result.manualSet);
		}
	}

	public void ShowCommuneResults(boolean isPoi, SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		LastSearchResult result = new LastSearchResult(searchResult, isPoi, bnds, false);
		result.setCommune(true);

		// If the commune panel is already on top, its stack data is replaced and it is redrawn in
		// place instead of pushing a second copy.
		if (fragmentStack.getVisibleFragment()!=ACTIVE_PANEL_COMMUNE) {
			ShowFragment(ACTIVE_PANEL_COMMUNE, false, result);
		} else {
			fragmentStack.setData(ACTIVE_PANEL_COMMUNE,result);
			ShowCommuneResultsInt(result, false);
		}
	}

	public void ShowPoiResults(SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		ShowPoiResults(searchResult, bnds, false);
	}

	public void ShowPoiResults(SearchResult.object_info[] searchResult, LatLngBounds bnds, boolean forceManualSet) {
		LastSearchResult result = new LastSearchResult(searchResult, true, bnds, forceManualSet);
		ShowFragment(ACTIVE_PANEL_ROUTE_RESULTS, false, result);
	}

	private void ShowPoiResultsInt(LastSearchResult result)
	{
		searchInArea.setEnabled(true);
		ClearIGNRoutes();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (result.searchResult != null && result.searchResult.length > 0) {
			if (result.searchResult.length > 1) {
				for (SearchResult.object_info item : result.searchResult) {
					builder.include(new LatLng(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude()));
				}
			}
			else
			{
				SearchResult.object_info theItem = result.searchResult[0];
				LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

				// Add a bounding for around the selected location
				LatLng sw = new LatLng(aLatLng.getLatitude()- 0.025, aLatLng.getLongitude()- 0.025);
				LatLng ne = new LatLng(aLatLng.getLatitude()+ 0.025, aLatLng.getLongitude()+ 0.025);
				builder.include(sw);
				builder.include(ne);
			}
			result.resultBnds = builder.build();
		}
		routeResultsFrag.SetResultPois(result.searchResult, result.resultBnds, result.manualSet);
		AddMarkersPois(result.searchResult, result.resultBnds);
	}

	private void ShowCommuneResultsInt(final LastSearchResult result, boolean resetFirstTime)
	{
		searchInArea.setEnabled(false);
		ClearIGNRoutes();
		// Nothing is redrawn while communeInfoFrag reports last fragment 1. Its sub-view is 3 for
		// POI results and 2 otherwise.
		if (result != null && communeInfoFrag.getLastFragment()!=1) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (result.searchResult != null && result.searchResult.length > 0) {
				if (result.searchResult.length > 1) {
					for (SearchResult.object_info anItem : result.searchResult) {
						builder.include(new LatLng(anItem.getLocalisation().getLatitude(), anItem.getLocalisation().getLongitude()));
					}
				} else {
					SearchResult.object_info theItem = result.searchResult[0];
					LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

					// Add a bounding for around the selected location
					LatLng sw = new LatLng(aLatLng.getLatitude() - 0.025, aLatLng.getLongitude() - 0.025);
					LatLng ne = new LatLng(aLatLng.getLatitude() + 0.025, aLatLng.getLongitude() + 0.025);
					builder.include(sw);
					builder.include(ne);
				}
				result.resultBnds = builder.build();
			}

			communeInfoFrag.showFragment(result.isPoi()?3:2, resetFirstTime);
			final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.please_wait));
			dlg.show();
			// The markers are drawn 100 ms later on the main looper, behind a wait dialog. Any
			// exception while drawing is swallowed so the dialog is always dismissed.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (result.isPoi()) {
								AddMarkersPois(result.searchResult, result.resultBnds);
							} else {
								AddMarkersRoutes(result.searchResult, result.resultBnds);
							}
						} catch (Exception ex) {
						}
						dlg.dismiss();
					}
				});
				}
			}, 100);
		}
	}

	//show or hide the map controls
	private void ShowHideControls(boolean showPositionIndicator) {
		if (allow_zoom_label) {
			zoom_label.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		}
		mAddButton.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		btnSelectLayers.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		mcurLoc.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		// The search bar stays hidden during a manual recording even when the controls are shown.
		searchLL.setVisibility(manual_Recording == null && showPositionIndicator ? View.VISIBLE : View.GONE);
		// The add and cancel buttons follow recording state only, not showPositionIndicator.
		boolean show_poi_button = manual_Recording != null || isPOIRecording();
		manual_edit_add.setVisibility(show_poi_button ? View.VISIBLE : View.GONE);
		cancel_manual_track.setVisibility(show_poi_button ? View.VISIBLE : View.GONE);

		if (mapboxMap!=null) {
			// Rotation is always enabled, while tilt follows the controls flag.
			mapboxMap.getUiSettings().setRotateGesturesEnabled(true);
			mapboxMap.getUiSettings().setTiltGesturesEnabled(showPositionIndicator);
		}
	}

	//Store the visible range of the map
	public void UpdateVisibleRange()
	{
		if (mapboxMap!=null) {
			lastViewRange = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
			// The camera is persisted only once showLastLocationSet is true. The visible range is
			// stored on every call.
			if (showLastLocationSet) {
				AppSettings.getInstance().setLastLocation(mapboxMap.getCameraPosition().target, mapboxMap.getCameraPosition().zoom);
			}
		}
	}

	public boolean isInNavigationMode() {
		return fragmentStack.getVisibleFragment()==ACTIVE_PANEL_NAVIGATION;
	}


    public void ShowFragment(int fragmentID, boolean show_app_bar, Object options) {
       



        fragmentStack.add(fragmentID, options);


        checkScreenOn();
    }

    // ADD / REMOVE TRACKS from maplibre source

    /**
     * Add a track on the map and return the associated RouteOnMap object
     *
     * @param t         The track to add
     * @param recording true to add the track in recording mode
     */
    public RouteOnMap AddTrack(DB_Track t, boolean recording) {
        return AddTrack(t, recording, false, null);
    }

    // Add a track to the map and returns the track on map object
    public RouteOnMap AddTrack(DB_Track t, boolean recording, boolean force, ITrackLoaded cb) {
        // Nothing can be drawn before the map is ready.
        if (mapboxMap == null) {
            return null;
        }

        // With a callback, the work is reposted to the UI thread with no callback, and null is
        // returned at once. The callback then gets true only when a route was drawn.
        if (cb != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RouteOnMap route = AddTrack(t, recording, force, null);
                    cb.onTrackLoaded(route != null);
                }
            });
            return null;
        }

        RouteInfoResult track = RouteInfoResult.fromDB_Track(t, getContext());
        // Status is 2 when a WeTrek id is set (0 or more), 1 otherwise.
        int status = (t.getWeTrekID() > -1 ? 2 : 1);
        track.setStatus(status);

        // check if the track is already on the map



        RouteOnMap trackMap = layersManager.getPolylineFromMap(false, track.getObjet().getId());
        // If no polyline matches the route id, the WeTrek id of a WeTrek track is tried, narrowed
        // to int.
        if (trackMap == null && t.getWeTrekID() > -1) trackMap = layersManager.getPolylineFromMap(false, (int)t.getWeTrekID());



        if (trackMap != null) {
            // if the track is already on the map and we dont want to force you can check it's status
            if (force == false) {
                // if the state of the track has changed then update it
                if (t.getIgnid() <= 0) { // track has not been downloaded from ign
                    // Tracks with no IGN id are tagged with status -12345, as on the local-track
                    // path below.
                    track.setStatus(-12345);
                }

                // refresh the route details if this track is the one displayed there
                if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_ROUTE_DETAILS && routeDetailsFrag != null && lastDisplayedRouteID == trackMap.getId()) {
                    routeDetailsFrag.setRoute(track, false, 0);
                }

                // display everything from here
                trackMap.UpdateTagToMarkers(track);
                // Tracks in state 2 get display mode 0; all others get 1.
                trackMap.setDisplay_mode(getContext(), ((t.getState() == 2) ? 0 : 1));
                return trackMap;
            } else {
                // remove the track to re add it as force parameter is set to true
                RemoveTrack(track.getObjet().getId());
            }
        }

        List<LatLng> points = t.getPointsAsLatLng(true);

        // A track with no points is taken off the map and nothing is drawn.
        if (points == null || points.size() == 0) {
            RemoveTrack(track.getObjet().getId());
            return null;
        }





        // first get the params associated
        PlineOptions opaqueLine = null;
        PlineOptions opaqueContour = null;

        // In both modes the line's third argument is one above its outline's, and the recording
        // pair uses higher values than the normal pair.
        if (recording == false) {
            opaqueContour = new PlineOptions(POLYLINE_COLOR_ACTIVE_OUTLINE, POLYLINE_SIZE_ACTIVE_OUTLINE, 10, points);

            opaqueLine = new PlineOptions(t.getColor(), POLYLINE_SIZE_ACTIVE_LINE, 11, points);
        } else {
            // recording mode
            opaqueContour = new PlineOptions(POLYLINE_COLOR_RECORDING_OUTLINE, POLYLINE_SIZE_RECORDING_OUTLINE, POLYLINE_ZINDEX_RECORDING_OUTLINE, points);

            opaqueLine = new PlineOptions(POLYLINE_COLOR_RECORDING_LINE, POLYLINE_SIZE_RECORDING_LINE, POLYLINE_ZINDEX_RECORDING_LINE, points);
        }



        RouteOnMap addedTrack = null;

        // With an IGN id, the track is drawn from the stored IGN route JSON. If that record or its
        // info is missing, nothing is drawn and null is returned.
        if (t.getIgnid() > 0) {
            DB_Track_IGN ignTrack = DB_Track_IGN.getTrackByID(t.getIgnid(), true);
            if (ignTrack != null) {
                String strTrack = ignTrack.getInfo();
                if (strTrack != null) {
                    RouteInfoResult routeDetails = (new Gson()).fromJson(strTrack, new TypeToken<RouteInfoResult>() {
                    }.getType());

                    routeDetails.getObjet().setDisplayColor(t.getColor());
                    routeDetails.setStatus(2);




                    // Any polyline already under the IGN route id is removed first so the route is
                    // not drawn twice.
                    RemoveTrack(routeDetails.getObjet().getId());
                    Log.d("MARKER", "AddTrack 1 -" + routeDetails.getObjet().getId());

                    // If the information of the track associated to this one is loaded
                    // we display the track
                        addedTrack = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS), routeDetails, opaqueLine.getOpacity(),
                                opaqueLine.getSolidColor(), opaqueContour.getSolidColor(), opaqueLine.getLineSize(),
                                opaqueContour.getLineSize(), points, recording);
                }
            }
        } else {
            // no IGN route associated to the track (local track)
            track.setStatus(-12345);
            RemoveTrack(track.getObjet().getId());

            Log.d("MARKER", "AddTrack 2 -" + track.getObjet().getId());
            addedTrack = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS), track, opaqueLine.getOpacity(),
                    opaqueLine.getSolidColor(), opaqueContour.getSolidColor(), opaqueLine.getLineSize(),
                    opaqueContour.getLineSize(), points, recording);
        }



        if (addedTrack != null) {
            // Only tracks with state below 2 are visible. New tracks always start in display mode
            // 1.
            addedTrack.setVisible(t.getState() < 2);
            addedTrack.setDisplay_mode(getContext(), 1);
        }


        return addedTrack;
    }

    /**
     * Remove a track from the screen
     *
     * @param t             The track to remove
     */
    public void RemoveTrack(DB_Track t) {
        RouteInfoResult r = RouteInfoResult.fromDB_Track(t, getContext());

        // A track may be on the map under its IGN id or its own route id, so both are removed.
        if (t.getIgnid() > 0) RemoveTrack(t.getIgnid());

        RemoveTrack(r.getObjet().getId());
    }

    public void RemoveTrack(int id) {
        layersManager.deletePolylineFromMap(id);
    }

    private void LoadPoisAsync() {
        DB_Poi poiList[] = DB_Poi.getVisiblePois();

        AppSettings.getInstance().getPoisVisible();
        // Pois are posted only when their state is 1, their source is not "ign_ROUTE", and the
        // WeTrek pois setting is 1.
        boolean disableIgn = AppSettings.getInstance().getWeTrekPoisVisible() != 1;

        // Then we add the pois loaded from the database to be displayed on the map
        if (poiList != null) {
            for (final DB_Poi poi : poiList) {
                // An interrupt stops adding pois between items.
                if (Thread.currentThread().isInterrupted()) break;

                if ((poi.getState() == 1) && !poi.getSource().equals("ign_ROUTE") && !disableIgn) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            layersManager.AddPoi(getContext(), poi);
                        }
                    });

                }

                // Sleeps at least 5 ms per poi and keeps waiting while the map is touched, so
                // loading pauses during gestures. An interrupt here becomes a RuntimeException,
                // which loadTracks swallows.
                do {
                    try {
                        // Sleep here to clear the UI thread and prevent touch lagging
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                } while (mMapTouched);
            }
        }
    }

    public void reloadPoi(int POI_ID) {
        DB_Poi poi = DB_Poi.getPOIByID(POI_ID);
        if (poi != null) {
            layersManager.AddPoi(getContext(), poi);
        }
    }

    public void reloadTrack(int track_id) {
        reloadTrack(track_id, true);
    }

    public void reloadTrack(int track_id, boolean saveFIrst) {
        if (mapboxMap == null) return;

        // Database reads run on this thread. Drawing is posted to the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;

                int id = track_id;
                // An id of -1 stands for the track currently being recorded; nothing happens if
                // there is none.
                if (id == -1) {
                    // we need to reload the active recording track
                    if (DB_Track.getLastRecording() == null) return;


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (acttivePolyline != null) {
                                acttivePolyline.RemoveFromMap();
                            }

                            // Force makes AddTrack drop the existing polyline and redraw it with
                            // the current points.
                            acttivePolyline = AddTrack(DB_Track.getLastRecording(), true, true /* force */, null);
                        }
                    });
                }
                else {
                    final DB_Track track = DB_Track.getTrackByID(id);
                    if (track == null) return;

                    track.getPoints(); // force the load

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AddTrack(track, false, true /* force */, null);
                        }
                    });
                }
            }
        });
        t.start();

    }

    private void LoadTracksAsync(boolean checkUnsaved) {
        // first load tracks
        int routesVisible = AppSettings.getInstance().getRoutesVisible();
        boolean allowMyRoutes = (routesVisible == 1);
        boolean allowRoutes = ((AppSettings.getInstance().getWeTrekRoutesVisible() == 1));

        DB_Track[] tracksList = null;
        if (allowMyRoutes || allowRoutes) {
            tracksList = DB_Track.getTracks(1);
        }

        DB_Track[] unsaved = null;
        // Unsaved tracks are fetched only when no recording is active.
        if (checkUnsaved && DB_Track.getLastRecording() == null) {
            unsaved = DB_Track.getTracks(0);
        }

        // Prefetch points for smaller tracks.
        // Large routes are skipped.
        if (tracksList != null && tracksList.length > 0) {
            // Tracks of up to 1000 points have their points loaded here, off the UI thread. Larger
            // ones are loaded when AddTrack runs on the UI thread.
            int PREFETCH_LIMIT = 1000;
            for (DB_Track t : tracksList) {
                int pointCount = DB_TrackPoint.getPointsCount(t.getId());
                if (pointCount <= PREFETCH_LIMIT) {
                    t.getPoints();
                } else {
                    Log.d("fragmentMap", "Skipping prefetch for large track " + t.getId() + " with " + pointCount + " points");
                }
            }
        }


        if ((allowMyRoutes == false) && (allowRoutes == false)) {
            // In this case, no tracks will be loaded but we need to add the active track if there is one
            if (DB_Track.getLastRecording() != null) {
                // add the track being recorded on the screen
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        acttivePolyline = AddTrack(DB_Track.getLastRecording(), true);
                    }
                });
            }
        }
        else {
            if (tracksList != null)  {
                // add the saved tracks to the map
                for (DB_Track t : tracksList) {
                    // An interrupt ends the load here, before the unsaved-track check is posted.
                    if (Thread.currentThread().isInterrupted()) return;

                    // ignore routes that we dont want to show
                    if (isShouldShow(t, allowMyRoutes, allowRoutes)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AddTrack(t, false);
                            }
                        });

                        // Same pacing as for pois: at least 5 ms per drawn track, held while the
                        // map is touched.
                        do {
                            try {
                                // Sleep here to clear the UI thread and prevent touch lagging
                                Thread.sleep(5L);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }

                        } while (mMapTouched);
                    }
                }
            }

            if (DB_Track.getLastRecording() != null) {
                // add the track being recorded on the screen
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddTrack(DB_Track.getLastRecording(), true);
                    }
                });
            }
        }

        // A final copy so the UI-thread block can capture it.
        DB_Track[] finalUnsaved = unsaved;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkUnsaved) {
                    if (DB_Track.getLastRecording() == null) {
                        if (finalUnsaved != null && finalUnsaved.length > 0) {
                            // Only the first unsaved track is offered to the user.
                            UnfinishedTrack(finalUnsaved[0]);
                        }
                    } else {
                        // With a recording still set, it is resumed without asking.
                        recoverUnfinishedTrack(DB_Track.getLastRecording());
                    }
                }
            }
        });
    }


    public void deleteTrack(final int id) {
        layersManager.deletePolylineFromMap(id);
    }

    public void loadTracks(boolean reloadTracksList, boolean checkUnsaved) {
        loadTracks(reloadTracksList, checkUnsaved, false);
    }

    /**
     * Requests that arrive while a load thread runs are kept here until that thread ends. They are
     * appended under the object lock.
     */
    synchronized void addLoadTracksReq(boolean reloadTracksList, boolean checkUnsaved, boolean forceDelete) {
        loadTracksReq req = new loadTracksReq();
        req.reloadTracksList = reloadTracksList;
        req.checkUnsaved = checkUnsaved;
        req.forceDelete = forceDelete;

        loadTracksReqs.add(req);
    }

    /**
     * Pending requests collapse into one by OR-ing each flag into the first. For example, {reload,
     * -, -} and {-, check, -} merge into {reload, check, -}. The list is emptied, so one follow-up
     * load serves them all.
     */
    synchronized loadTracksReq getLoadTracksReq() {
        if (!loadTracksReqs.isEmpty()) {
            loadTracksReq r2 = loadTracksReqs.get(0);
            for (loadTracksReq r : loadTracksReqs) {
                r2.reloadTracksList |= r.reloadTracksList;
                r2.checkUnsaved |= r.checkUnsaved;
                r2.forceDelete |= r.forceDelete;
            }

            loadTracksReqs.clear();
            return r2;
        }
        return null;
    }

    /**
     * We try to load the tracks, pois and followings to be displayed on the map
     */
    public void loadTracks(boolean reloadTracksList, boolean checkUnsaved, boolean forceDelete) {
        if (layersManager == null) return;

        // Only one load thread runs at a time. Later calls are queued and replayed from the UI
        // thread when it finishes.
        if (tracksLoad != null) {
            // add Loader req
            addLoadTracksReq(reloadTracksList, checkUnsaved, forceDelete);
            return;
        }

        // clear the views first
        Log.d("loadTracks", "Clearing data");
        // Clearing runs on the calling thread before the load thread starts.
        layersManager.clearTracks(getContext(), forceDelete);
        layersManager.clearPois();
        layersManager.clearFollowing();

        tracksLoad = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("loadTracks", "Started");
                if (getActivity() == null) return;

                // Disable UI updates during bulk operations

                layersManager.getMapObject(LayersManager.Layer.POIS).setUpdatesEnabled(false);
                layersManager.getMapObject(LayersManager.Layer.TRACKS).setUpdatesEnabled(false);

                try {
                    // Load tracks and pois in background thread
                    if (AppSettings.getInstance().getRoutesVisible() == 1 || AppSettings.getInstance().getWeTrekRoutesVisible() == 1) {
                        LoadTracksAsync(checkUnsaved);
                    }


                    if (AppSettings.getInstance().getPoisVisible() == 1 || AppSettings.getInstance().getWeTrekPoisVisible() == 1) {
                        LoadPoisAsync();
                    }
                } catch (Exception ignored) {}

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enable UI updates

                        layersManager.getMapObject(LayersManager.Layer.POIS).setUpdatesEnabled(true);
                        layersManager.getMapObject(LayersManager.Layer.TRACKS).setUpdatesEnabled(true);

                            // The merged request is taken before tracksLoad is cleared. The call
                            // below then starts a new thread instead of queueing again.
                            loadTracksReq r = getLoadTracksReq();


                        // This must be null before calling loadTracks again, otherwise that call
                        // would only enqueue another request.
                        tracksLoad = null;

                        if (r != null) {
                            loadTracks(r.reloadTracksList, r.checkUnsaved, r.forceDelete);
                            Log.d("loadTracks" , "Applied to UI and called again");
                        } else {
                            Log.d("loadTracks" , "Applied to UI");
                        }

                    }
                });
                Log.d("loadTracks", "ended");
            }
        });
        tracksLoad.start();

        ((MainActivity)getActivity()).reloadPois();

        if (reloadTracksList) {
            ((MainActivity)getActivity()).reloadTracks();
        }

        loadFollowing();
    }

    public void loadFollowing() {
        // Then load the lastloc for friends
        if (layersManager != null) {
            // Friends are cleared before re-adding, so repeated calls do not duplicate markers.
            layersManager.clearFollowing();
            if (AppSettings.getInstance().getFriendsVisible() == 1) {
                // friends are visible on the map.

                if (IGNConfiguration.followingClients != null) {
                    for (PositionPartageVisible.PositionVisible position : IGNConfiguration.followingClients) {

                        // check if the visible is visible ;)
                        if (AppSettings.getInstance().getFollowingVisible(position.getClient()) == 1) {
                            // skip positions that are not set
                            if (Math.abs(position.getLat()) + Math.abs(position.getLng()) > 0.0001) {
                                // position is set check if time is < 12 hours (for display purpose)
                                if (System.currentTimeMillis() - position.getTimeStamp(System.currentTimeMillis()) < 12 * 60 * 60 * 1000) {
                                    layersManager.AddFollowing(getContext(), position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void clearTracks() {
        layersManager.clearTracks(getContext(), false);
    }

    private void recoverUnfinishedTrack(final DB_Track track) {
        // The last recording is cleared before StartRecordingInt and set back after it, so that
        // call runs with no last recording set.
        DB_Track.setLastRecording(null, true);
        StartRecordingInt(false);
        DB_Track.setLastRecording(track, true);
        ((MainActivity)getActivity()).checkScreenOn(-1);

        acttivePolyline = AddTrack(track, true);

        ShowFragment(ACTIVE_PANEL_NAVIGATION, false, null);
    }



    private void UnfinishedTrack(final DB_Track track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.unsaved_track));
        builder.setTitle(getContext().getString(R.string.Warning));
        // Not cancelable: the user must pick continue, stop or delete.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.continue_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recoverUnfinishedTrack(track);
                            }
                        });

                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(R.string.stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stop re-attaches the track in the same way, draws it, then ends the
                        // recording at once.
                        DB_Track.setLastRecording(null, false);
                        StartRecordingInt(false);
                        DB_Track.setLastRecording(track, true);
                        acttivePolyline = AddTrack(track, true);
                        EndTrackRecording(null);

                        ((MainActivity)getActivity()).checkScreenOn(-1);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.delete2,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                track.deleteTrack();;
                            }
                        });
                        dialog.dismiss();
                    }
                });

        builder.show();
        return;
    }

    private void UpdateGrid(CameraPosition p) {
        if (AppSettings.getInstance().getShowGrid()) {
            // The grid is redrawn only when the grid setting is on, using the last stored view
            // bounds.
            MapGrid.UpdateGrid(layersManager.getMapStyle(), AppSettings.getInstance().getCoordsFormat(), p, lastViewRange);
        }
    }



    @Override
    public void onMapReady(@NonNull MapLibreMap map) {

        this.mapboxMap = map;

        updateMaxZoom();

        checkShowFromUrl();

        CustomTileInterceptor.setHttpInterceptor();

        String styleJson = MapBoxObj.readRawTextFile(getContext(), R.raw.ignrando_tiles);

        mapboxMap.setStyle(new Style.Builder().fromJson(styleJson),
            new Style.OnStyleLoaded() {

                @Override
                public void onStyleLoaded(@NonNull org.maplibre.android.maps.Style style) {
                    // Custom layers are added before the loop below, so they start hidden too.
                    AddCustomJsonLayers(style);
                    AddApiCartoLayer(style);

                    // hide every layer except the background until the active layers are applied
                    for (Layer layer : style.getLayers()) {
                        if(!layer.getId().equals("background"))
                            layer.setProperties(PropertyFactory.visibility(Property.NONE));
                    }

                    Layer layer = style.getLayer( "background");
                    if (layer != null)
                        layer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

                    // layersManager exists only from this point on. Code that dereferences it must
                    // run after the style has loaded.
                    layersManager = new LayersManager(mapboxMap, mapboxView, style, AppCompatResources.getDrawable(getContext(), R.drawable.icon_right_alt));
                    currentLocationMarker = new CurrentLocationMarker(layersManager.getMapObject(LayersManager.Layer.RECORDING), style, getContext());

                    map.getUiSettings().setAttributionEnabled(false);
                    map.getUiSettings().setLogoEnabled(false);

                    enableLocationComponent();

                    // Called again here because layersManager and the marker now exist, which they
                    // did not for the call before setStyle.
                    checkShowFromUrl();

                    checkContinueNavigation();
                }
            }
        );

        mapboxMap.getUiSettings().setAllGesturesEnabled(true);
        mapboxMap.getUiSettings().setCompassEnabled(false);


        updateMaxZoom();

        // Requires the host activity to be MainActivity.
        ShowCurrentLocation(((MainActivity)getActivity()).isLocationEnabled());

        LatLng lastLocation = AppSettings.getInstance().getLastLocation();

        // A saved location with its saved zoom takes priority. Otherwise the device's last fix is
        // used at zoom 12. With neither, only showLastLocationSet is raised.
        if(lastLocation!=null){
            centerMap(lastLocation, -1, AppSettings.getInstance().getLastZoom(), 500);
        }else{
            Location lcn= MainActivity.get_lastLocation(getActivity());
            if(lcn != null) {
                centerMap(new LatLng(lcn.getLatitude(), lcn.getLongitude()), 0, 12, 500);
            }else
                showLastLocationSet = true;
        }

        Handler h = new Handler(Looper.getMainLooper());

        // The 500 ms delay matches the 500 ms centering animation above.
        h.postDelayed(new Runnable() {
            public void run() {
                setRotationMode(AppSettings.getInstance().getLastRotationMode(), false);
            }
        }, 500);

        mapboxMap.addOnMapClickListener(new MapLibreMap.OnMapClickListener() {

            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                if (layersManager.handleClickOnCluster(point, true)) {
                    return true;
                } else {
                    if (lastGeoGsonResponse != null) {
                        if (lastGeoGsonResponse.getListener() != null)
                            if (lastGeoGsonResponse.getListener().onClick(point) == true)
                                return true;
                    }

                    DualIconMarker.clearClusterArrows();
                    if (!isInNavigationMode())
                        ToggleFullScreenMap();

                    // Only features currently rendered in "prs_fr_layer" are returned, so a hidden
                    // layer yields nothing.
                    final List<Feature> features = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(point), "prs_fr_layer");
                    if (features.isEmpty() == false) {
                        final Feature feature = features.get(0);
                        // Assumes PRS features are points. Any other geometry makes this cast
                        // throw.
                        Point point2 = (Point) feature.geometry();

                        LatLng lnt = new LatLng(point2.latitude(), point2.longitude());

                        // Zooms in to at least 13 and never zooms out. For example, zoom 10 goes
                        // to 13, while zoom 15 keeps its zoom (-1) and only recenters.
                        if (mapboxMap.getCameraPosition().zoom < 13) {
                            centerMap(lnt, -1, 13, 200);
                        } else {
                            centerMap(lnt, -1, -1, 200);
                        }

                        ShowFragment(ACTIVE_PANEL_PRS_INFO, false, feature);
                        return true;
                    }
                }
                return false;
            }
        });

        mapboxMap.addOnCameraIdleListener(new MapLibreMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                UpdateVisibleRange();

                Log.d("fragmentMap", "RotateMarker:icon  onCameraIdle");
                checkZoom();
                UpdateScale();

                if (manual_Recording!=null)
                    manual_Recording.onMapIdle();

            }
        });
        mapboxMap.addOnCameraMoveListener(new MapLibreMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                UpdateScale();

                // A move started by touch drops any active rotation mode back to 0.
                if (mMapTouched && rotationMode != 0)
                    setRotationMode(0);

                VisibleRegion visibleRegion = mapboxMap.getProjection().getVisibleRegion();
                // Updated on every move, not only when the camera goes idle.
                lastViewRange = visibleRegion.latLngBounds;

                if (manual_Recording!=null)
                    manual_Recording.CenterChanged(mapboxMap.getCameraPosition().target);

                Log.d("fragmentMap", "RotateMarker:icon  onCameraMove");
                checkRotation(false);
            }
        });

        RouteOnMap.Map = mapboxMap;

        initMapTypes();

        IGNServerMonitor.getInstance().set_listener(this);

        loadTracks(true, true);

        if (applyActiveLayers) {
            applyActiveLayers = false;
            ApplyActiveLayers();
        }

        Handler handler2 = new Handler(Looper.getMainLooper());
        // Installed 3 s after map ready. layersManager is only assigned in onStyleLoaded, so the
        // style must have loaded by then.
        handler2.postDelayed(new Runnable() {
            public void run() {
                layersManager.setClickListener(new MapBoxObj.OnItemClicked() {

                    @Override
                    public void OnLineClicked(Object item) {
                        // Exact class match, so subclasses of DB_Track are ignored.
                        if (item.getClass() == DB_Track.class) {
                            DB_Track data = (DB_Track) item;
                            try {
                                LatLngBounds bounds = data.getBounds();
                                // Bounds that cannot be built are logged and leave the camera
                                // unchanged.
                                ZoomToBounds(bounds, 64, false);
                            }catch(Exception ex) {
                                Log.d("ShowRoute", "invalid LatLngBoundary");
                            }
                        }
                    }

                    @Override
                    public void OnMarkerClicked(Object item) {

                        if (clusterClicked == false) {
                            clusterClicked = false;

                            if (item != null)
                                if (item.getClass() == DualIconMarker.class) {
                                    DualIconMarker mrk = (DualIconMarker) item;

                                    // A click only ever selects a marker. It never deselects one.
                                    if (mrk.isSelected() == false) {
                                        mrk.setSelected(!mrk.isSelected());
                                    }

                                    // The order of these checks matters. The fragment 12 and 16
                                    // branches come before DB_Track_IGN and RouteInfoResult. While
                                    // 12 is visible, a RouteInfoResult selects its list item
                                    // instead of opening the route. While 16 is visible, track and
                                    // route markers do nothing.
                                    if (mrk.getTag() != null) {
                                        Object data = mrk.getTag();

                                        if (data.getClass() == DB_Poi.class) {

                                            DB_Poi dd = (DB_Poi) data;
                                            if (mrk.getRouteOnMap() != null)
                                                mrk.getRouteOnMap().setDisplay_mode(getContext(), 0);

                                            {
                                                showPOI(dd, true, false);
                                            }

                                        } else if (data.getClass() == RouteInfoResult.etapes_info.class) {
                                            showRouteEtape((RouteInfoResult.etapes_info) data);

                                        } else if (data.getClass() == PoiInfoResult.class) {
                                            if (mrk.getRouteOnMap() != null)
                                                mrk.getRouteOnMap().setDisplay_mode(getContext(), 0);

                                            {
                                                showPOI((PoiInfoResult) data, true, false, false);
                                            }

                                        } else if (data.getClass() == PositionPartageVisible.PositionVisible.class) {

                                            ShowFragment(ACTIVE_PANEL_PARTAGE_INFO, false, data);

                                        } else if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_ROUTE_RESULTS) {
                                            if (data.getClass() == RouteInfoResult.class)
                                                routeResultsFrag.SelectItem(((RouteInfoResult) data).getObjet().getId());
                                            if (data.getClass() == SearchResult.object_info.class)
                                                routeResultsFrag.SelectItem(((SearchResult.object_info) data).getId());

                                        } else if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_COMMUNE) {
                                            if (data.getClass() == SearchResult.object_info.class)
                                                communeInfoFrag.SelectItem(((SearchResult.object_info) data).getId());

                                        } else if (data.getClass() == DB_Track_IGN.class) {
                                            DB_Track_IGN trck = (DB_Track_IGN) data;
                                            RouteInfoResult rt = TracksAdapter.getRouteFromTrackIGN(trck);
                                            ShowRoute(rt, true, false, false);

                                        } else if (data.getClass() == RouteInfoResult.class) {
                                            RouteInfoResult rt = (RouteInfoResult) data;
                                            // A route marker is not reopened while fragment 13 is
                                            // showing.
                                            if (fragmentStack.getVisibleFragment() != ACTIVE_PANEL_ROUTE_DETAILS) {
                                                ShowRoute(rt, true, false, false);
                                            }
                                        }

                                    }
                                }
                        }
                    }

                    ;
                });
            }
        }, 3000);

            updateFollowed();
    }

    private void ApplyPRSFLayerRes(){
        // Before the style loads this is a no-op and leaves PRSF_SOURCE_LOADED false, so a later
        // call can still load it.
        if (layersManager.isStyleLoaded()== false)
            return;
        PRSF_SOURCE_LOADED=true;
        String prs_fr = null;
        try {
            prs_fr = MapBoxObj.readRawTextFile(getContext(), R.raw.prs_fr);
            GeoJsonSource src = layersManager.getJsonSource("prs_fr_layer_source");
            src.setGeoJson(prs_fr);
        } catch (OutOfMemoryError e) {
            Log.e("fragmentMap", "OutOfMemoryError loading PRS data, using empty source", e);
            GeoJsonSource src = layersManager.getJsonSource("prs_fr_layer_source");
            if (src != null)
                src.setGeoJson("");
        }
    }

    private void Apply112LayerRes() {
        if (layersManager.isStyleLoaded() == false)
            return;

        SOURCE_112_LOADED = true;
        String json112_0 = null;
        try {
            json112_0 = MapBoxObj.readRawTextFile(getContext(), R.raw.layer_112_0);
            GeoJsonSource src = layersManager.getJsonSource("gsm_cover_layer_source");
            src.setGeoJson(json112_0);
        } catch (OutOfMemoryError e) {
            Log.e("fragmentMap", "OutOfMemoryError loading 112 layer data, using empty source", e);
            GeoJsonSource src = layersManager.getJsonSource("gsm_cover_layer_source");
            if (src != null)
                src.setGeoJson("");
        }
    }

    private void Apply112LayerFile(String urlfs) {
        if (layersManager.isStyleLoaded() == false)
            return;

        SOURCE_112_LOADED = true;
        layersManager.getJsonSource("gsm_cover_layer_source").setUri(MapBoxObj.readRawTextFile(getContext(), getContext().getFileStreamPath(urlfs).getAbsolutePath()));
    }

    public void Ensure112Layer() {

        // Does nothing once the 112 source is loaded or before the map exists.
        if (SOURCE_112_LOADED || mapboxMap == null)
            return;

        final String lastUsedProvider_pendingURL = AppSettings.getInstance().getLastUsedProvider_pendingURL("112");
        final String urlFinal = AppSettings.getInstance().getLastUsedProviderURL("112");

        // A pending URL takes precedence over the final one. With neither set, the bundled
        // resource is used.
        if (lastUsedProvider_pendingURL.length() != 0 || urlFinal.length() != 0) {
            boolean pendingActive = lastUsedProvider_pendingURL.length() > 0;
            String currentURL = pendingActive ? lastUsedProvider_pendingURL : urlFinal;
            String url_to_check = currentURL;
            String fname = AppSettings.GetFileNameFromUrl(url_to_check);
            File f = getContext().getFileStreamPath(fname);
            final boolean finalPending = pendingActive;
            final String finalUrl = currentURL;
            // A cached file is reused only when nothing is pending. A pending URL always triggers
            // a download.
            if (!finalPending && f.exists()) {
                Apply112LayerFile(fname);
            } else if (!downloadActive) {
                downloadActive = true;
                FileDownloader fileDownloader = new FileDownloader(
                        getContext(),
                        currentURL,
                        fname,
                        getContext().getString(R.string.downloading_file_please_wait),
                        new FileDownloader.DownloadCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                // Cleared on the downloader's callback before the result is posted
                                // to the UI thread.
                                downloadActive = false;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (ok) {
                                            // The pending URL becomes the final URL only after a
                                            // successful download.
                                            if (finalPending)
                                                AppSettings.getInstance().setLastUsedProviderURL("112", finalUrl);
                                            if (ok)
                                                Apply112LayerFile(fname);
                                            else
                                                Apply112LayerRes();
                                        } else if (finalPending) {
                                            // fall back to the previously downloaded file, if any
                                            String dwnUrl2 = AppSettings.GetFileNameFromUrl(urlFinal);
                                            if (getContext().getFileStreamPath(dwnUrl2).exists())
                                                Apply112LayerFile(dwnUrl2);
                                            else
                                                Apply112LayerRes();
                                        } else
                                            Apply112LayerRes();
                                    }
                                });
                            }
                        }
                );
                fileDownloader.startDownload();
            }
        } else
            Apply112LayerRes();
    }

    private void EnsureProviderLayer() {
        // Also returns while the 112 download runs. No retry is scheduled from here.
        if (downloadActive)
            return;
        final String layer = AppSettings.getInstance().getGSMProviderLayer();
        final String lastUsedProvider_pendingURL = AppSettings.getInstance().getLastUsedProvider_pendingURL(layer);
        final String urlFinal = AppSettings.getInstance().getLastUsedProviderURL(layer);
        boolean pendingActive = lastUsedProvider_pendingURL.length() > 0;
        String currentURL = pendingActive ? lastUsedProvider_pendingURL : urlFinal;
        String url_to_check = currentURL;
        String fname = AppSettings.GetFileNameFromUrl(url_to_check);
        File f = getContext().getFileStreamPath(fname);
        final boolean finalPending = pendingActive;
        final String finalUrl = currentURL;
        // There is no loaded flag, so every call with a cached file and nothing pending re-applies
        // it.
        if (!finalPending && f.exists()) {
            applyProviderLayer(fname);
        } else {
            downloadActive = true;
            FileDownloader fileDownloader = new FileDownloader(
                    getContext(),
                    currentURL,
                    fname,
                    getContext().getString(R.string.downloading_file_please_wait),
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            downloadActive = false;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (ok) {
                                        if (finalPending)
                                            AppSettings.getInstance().setLastUsedProviderURL(layer, finalUrl);
                                        applyProviderLayer(ok ? fname : "");
                                    } else if (finalPending) {
                                        String dwnUrl2 = AppSettings.GetFileNameFromUrl(urlFinal);
                                        if (getContext().getFileStreamPath(dwnUrl2).exists())
                                            applyProviderLayer(dwnUrl2);
                                        else
                                            applyProviderLayer("");
                                    } else
                                        applyProviderLayer("");
                                }
                            });
                        }
                    }
            );
            fileDownloader.startDownload();
        }
    }

    /**
     * A non-empty name is looked up in the app's private files directory. An empty name means no
     * file is available and the source is emptied.
     */
    void applyProviderLayer(String urlfs) {
        if (layersManager.isStyleLoaded() == false)
            return;
        GeoJsonSource src = layersManager.getJsonSource("gsm_cover_layer2_source");
        if (urlfs.length() > 0) {
            src.setUri(MapBoxObj.readRawTextFile(getContext(), getContext().getFileStreamPath(urlfs).getAbsolutePath()));
        } else {
            src.setGeoJson("");
        }
    }


    private void AddCustomJsonLayers(@NonNull Style style) {
        style.addSource(new GeoJsonSource("gsm_cover_layer_source"));

        FillLayer gsmCartoRouteLayer = new FillLayer("gsm_cover_layer", "gsm_cover_layer_source");
        gsmCartoRouteLayer.setProperties(fillColor(Color.parseColor("#7Fff6000")));

        // Both cover layers start hidden; their sources are created without data, so whatever
        // fills them also has to switch visibility on.
        gsmCartoRouteLayer.setFilter(gte(zoom(), literal(7)));
        gsmCartoRouteLayer.setProperties(visibility(NONE));
        style.addLayer(gsmCartoRouteLayer);

        style.addSource(new GeoJsonSource("gsm_cover_layer2_source"));
        FillLayer gsmCartoRouteLayer2 = new FillLayer("gsm_cover_layer2", "gsm_cover_layer2_source");
        gsmCartoRouteLayer2.setProperties(fillColor(Color.parseColor("#3f0000ff")));

        gsmCartoRouteLayer2.setFilter(gte(zoom(), literal(7)));
        gsmCartoRouteLayer2.setProperties(visibility(NONE));
        style.addLayer(gsmCartoRouteLayer2);

        String geoJsonData = "";
        // The source is added even when reading fails, because the three photo_prohibit layers
        // below need it to exist.
        try {
            geoJsonData = MapBoxObj.readRawTextFile(getContext(), R.raw.arrete_zicad_10_2023);
        } catch (OutOfMemoryError e) {
            Log.e("fragmentMap", "OutOfMemoryError loading ZICAD data, using empty string", e);
            geoJsonData = "";
        }
        GeoJsonSource source = new GeoJsonSource("photo_prohibit_layer_source", geoJsonData);
        style.addSource(source);

        FillLayer polygonFillLayer = new FillLayer("photo_prohibit_layer", "photo_prohibit_layer_source");
        polygonFillLayer.setProperties(
                fillColor(Color.parseColor("#7f9669AF"))
        );
        polygonFillLayer.setFilter(gte(zoom(), Expression.literal(6)));
        style.addLayer(polygonFillLayer);

        LineLayer polygonOutlineLayer = new LineLayer("photo_prohibit_layer_borders", "photo_prohibit_layer_source");
        polygonOutlineLayer.setProperties(
                lineColor(Color.parseColor("#FF8100BE")),
                lineWidth(1f)
        );
        polygonOutlineLayer.setFilter(gte(zoom(), Expression.literal(6)));
        style.addLayer(polygonOutlineLayer);

        SymbolLayer textLayer = new SymbolLayer("photo_prohibit_layer_labels", "photo_prohibit_layer_source");
        textLayer.setProperties(
                textField("{area}"),
                symbolPlacement("point"),
                textAnchor("center"),
                textAllowOverlap(Boolean.FALSE),
                textSize(15f),
                textColor(Color.BLACK),
                textOptional(false),
                textHaloColor(Color.WHITE),
                textHaloBlur(5f),
                textHaloWidth(2f),
                textKeepUpright(true));

        textLayer.setFilter(gt(zoom(), Expression.literal(10)));

        style.addLayer(textLayer);

        style.addSource(new GeoJsonSource("prs_fr_layer_source"));

        // Icons must be registered before a symbol layer names them in iconImage.
        style.addImage("PRS_ICON1", ContextCompat.getDrawable(getContext(), R.drawable.prsf_dot));

        style.addImage("PRS_ICON2", ContextCompat.getDrawable(getContext(), R.drawable.prsf_marker));

        SymbolLayer prsSymbolLayer = new SymbolLayer("prs_fr_layer", "prs_fr_layer_source")
                .withProperties(
                        iconImage(step(zoom(), literal("PRS_ICON1"),
                                stop(13, "PRS_ICON2")
                        )),

                        iconAllowOverlap(Boolean.TRUE),

                        iconIgnorePlacement(Boolean.TRUE),

                        iconSize(step(zoom(), literal(1),
                                stop(13, 0.7f)
                        )),

                        symbolPlacement("point")
                );

        prsSymbolLayer.setFilter(gt(zoom(), Expression.literal(7)));

        style.addLayer(prsSymbolLayer);

        style.addSource(createLargeGeoJsonSource("winter_routes_layer_source", R.raw.winter_france_segments_20241217));

		LineLayer layer;
        layer = new LineLayer("winter_routes_layer", "winter_routes_layer_source");

        layer.setProperties(lineColor(Color.parseColor("#FFFF451D")),
				                  lineCap("round"),
						          lineJoin("round"),
								  lineWidth(5f)
        );

        // Width grows linearly between stops, e.g. zoom 11.5 gives 2 and zoom 17 gives 6.5; this
        // replaces the fixed 5f set just above.
        Expression e = Expression.interpolate(Expression.Interpolator.linear(), Expression.zoom(),
                        Expression.stop(10, 1),
                        Expression.stop(13, 3),
                        Expression.stop(16, 5),
                        Expression.stop(18, 8));

        layer.setProperties(lineWidth(e));

        // Solid line for segments with passage_delicat false; the dotted layer2 takes the true
        // ones. A feature without the property matches neither filter and is not drawn.
        Expression e1 = Expression.eq(Expression.get("passage_delicat"), false);
        Expression e2 = Expression.gt(Expression.zoom(), 8);
        Expression f = Expression.all(e2, e1);

        layer.setFilter(f);
        style.addLayer(layer);

        LineLayer layer2 = new LineLayer("winter_routes_layer2", "winter_routes_layer_source");

        layer2.setProperties(lineColor(Color.parseColor("#FFFF451D")),
								  lineWidth(e),
						          lineCap("round"),
								  lineJoin("round"),
						          lineDasharray(new Float[] { 0.0f, 2.5f })
									        );

        Expression df1 = Expression.eq(Expression.get("passage_delicat"), true);
        Expression dfe2 = Expression.gt(Expression.zoom(), 8);
        Expression df = Expression.all(dfe2, df1);

        layer2.setFilter(df);
        style.addLayer(layer2);
 }


  /**
   * Returns a source with the requested id on every path, including OutOfMemoryError, so the
   * layers that name it can still be added to the style.
   */
  private GeoJsonSource createLargeGeoJsonSource(String sourceId, int resourceId) {
      try {
          Runtime runtime = Runtime.getRuntime();
          long maxMemory = runtime.maxMemory();
          long totalMemory = runtime.totalMemory();
          long freeMemory = runtime.freeMemory();
          // Heap still obtainable is the ceiling minus what is in use: with max 256 MB, total 120
          // MB and free 20 MB, 100 MB is used and 156 MB remain.
          long availableMemory = maxMemory - (totalMemory - freeMemory);

          // Only read the raw resource when more than 50 MB of heap is still available
          if (availableMemory > 50 * 1024 * 1024) {
              String geoJsonData = MapBoxObj.readRawTextFile(getContext(), resourceId);

              // An empty read counts as a failed load and falls through to the fallback source.
              if (!geoJsonData.isEmpty()) {
                  return new GeoJsonSource(sourceId, geoJsonData);
              }
          }

          Log.w("fragmentMap", "Creating empty GeoJSON source due to memory constraints or load failure for resource " + resourceId);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;

      } catch (OutOfMemoryError e) {
          Log.e("fragmentMap", "OutOfMemoryError creating GeoJSON source for resource " + resourceId + ", creating empty source", e);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;
      } catch (Exception e) {
          Log.e("fragmentMap", "Error creating GeoJSON source for resource " + resourceId, e);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;
      }
  }


    /**
     * Nothing happens, and nothing is remembered, until the style has loaded; after that the
     * response is kept in lastGeoGsonResponse.
     */
    public void RefreshApiCart(GeoGsonResponse result) {
        if (layersManager == null) return;
        if (!layersManager.isStyleLoaded()) return;

        lastGeoGsonResponse = result;

        GeoJsonSource jsonSource = layersManager.getJsonSource("apicarto_layer_source");
        GeoJsonSource jsonSourceLbl = layersManager.getJsonSource("apicarto_layerLABELS_source");

        if (result != null) {
            Gson gson = new Gson();
            // Polygons feed the fill and border layers; centroids feed the label layer so each
            // feature gets one label point.
            jsonSource.setGeoJson(gson.toJson(result.getFeaturesAsPolygons()));
            jsonSourceLbl.setGeoJson(gson.toJson(result.getFeaturesAsCentroids()));
        }
        else
        {
            // A null result clears both sources with an empty FeatureCollection instead of leaving
            // the previous shapes on screen.
            jsonSource.setGeoJson("{\"type\": \"FeatureCollection\",\"features\": [] }");
            jsonSourceLbl.setGeoJson("{\"type\": \"FeatureCollection\",\"features\": [] }");
        }
    }

    /**
     * Both sources start empty and are filled by RefreshApiCart; they must be added before the
     * layers that reference them.
     */
    private void AddApiCartoLayer(@NonNull Style style) {
        GeoJsonSource jsonSource = new GeoJsonSource("apicarto_layer_source");
        GeoJsonSource jsonSourceLbl = new GeoJsonSource("apicarto_layerLABELS_source");

        style.addSource(jsonSource);
        style.addSource(jsonSourceLbl);

        FillLayer apiCartoLayerFill = new FillLayer("apicarto_layer", "apicarto_layer_source");
        apiCartoLayerFill.setProperties(fillColor(Color.parseColor("#30FF7F00")));
        apiCartoLayerFill.setFilter(gte(zoom(), 6));
        style.addLayer(apiCartoLayerFill);
		
        LineLayer apiCartoLayerBorder = new LineLayer("apicarto_layer_borders", "apicarto_layer_source");
        apiCartoLayerBorder.setProperties(lineColor(Color.parseColor("#FFFF7F00")),
                lineWidth(5.0f));
        apiCartoLayerBorder.setFilter(gte(zoom(), 6));
        style.addLayer(apiCartoLayerBorder);
		

        SymbolLayer apicartLayerLbl = new SymbolLayer("apicarto_layer_labels", "apicarto_layerLABELS_source");
        apicartLayerLbl.setProperties(textField("{name}"),
                symbolPlacement("point"), textAnchor("center"), textAllowOverlap(Boolean.FALSE),
                textSize(18f),
                textColor(Color.BLACK),
                textHaloColor(Color.WHITE),
                textHaloBlur(5f),
                textHaloWidth(2f),
                textKeepUpright(Boolean.TRUE),
                textOptional(false),
                textIgnorePlacement(false));
        // Labels need zoom strictly above 6, while fill and border already show at exactly 6.
        apicartLayerLbl.setFilter(gt(zoom(), 6));

        style.addLayer(apicartLayerLbl);
    }

    public List<Feature> getFeaturesFromSourceForTrack(String sourceID, RouteInfoResult routeInfo)
    {
        return layersManager.getFeaturesFromSourceForTrack(sourceID, routeInfo);
    }


    private void checkContinueNavigation()
    {
        // 0 means no track to resume; otherwise the sign becomes the boolean passed to
        // getTrackByID and the magnitude the id, so -12 looks up id 12 with false.
        int ln = AppSettings.getInstance().getLastNavigationTrack();

        if (ln == 0)
            return;

        // An active navigation route is never replaced here.
        if (navigationRoute != null)
            return;

        DB_Track t = DB_Track.getTrackByID(Math.abs(ln), ln > 0);

        if (t != null) {
            RouteInfoResult navigationRoute = RouteInfoResult.fromDB_Track(t, getContext());
            StartNavigation(navigationRoute);
        }
    }

	
    private void checkCurLocationMarker()
    {
        if (mapboxMap == null)
            return;

        Style S = mapboxMap.getStyle();
		
		// Re-applies the last requested visibility with current permission and GPS state.
		checkCurLocationMarker(S, lastShowCurLocationMarker);
    }
	
	private void checkCurLocationMarker(Style style,boolean showMarker)
    {
        if (currentLocationMarker == null)
            return;

		// Remembered before the checks so the no-argument overload can re-apply it later.
		lastShowCurLocationMarker = showMarker;

		MainActivity ma = (MainActivity) getActivity();

        boolean visible = ma.isLocationEnabled() && ma.CheckGPSPermission(false, false) && showMarker;

        // No change in wanted visibility means no work, so the marker is not repositioned on every
        // call.
        if (visible == currentLocationMarker.isVisible())
            return;

        if ((! ((MainActivity) getActivity()).isGpsOn()) || (! visible))
        {
            currentLocationMarker.setVisible(false);
            return;
        }

        Location loc = GPSManager.getLocation();
        // Without a fix the marker stays hidden even when it should be visible; a failure while
        // placing it is swallowed.
        if (loc != null) {
			try {
				currentLocationMarker.setLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
				 currentLocationMarker.setAngle(lastAngle, (float) mapboxMap.getCameraPosition().bearing);
	            currentLocationMarker.setVisible(true);
			}
			catch (Exception ignored){}
        }
    }

    private boolean ShowRouteFromUrl(int routeId)
    {
        // Fails when customer info is absent in both places or when the ign_id is empty.
        if ((IGNConfiguration.getCustomer_info() == null) && (AppSettings.getInstance().getCustomerInfo().length() == 0))
            return false;

        String UserId = IGNConfiguration.ign_id;
        if (UserId.length() > 0)
        {
            RouteDownloader routeDownloader = new RouteDownloader(UserId, routeId, new retrofit2.Callback<RouteInfoResult>() {

                @Override
                public void onResponse(@Nullable Call<RouteInfoResult> call, @NonNull Response<RouteInfoResult> response)
                {
                    ShowRoute(response.body(),true, false,true);
                    // The wait dialog is dismissed on both success and failure.
                    hideWaitDialogOnShowRoute();
                }

                @Override
                public void onFailure(@Nullable Call<RouteInfoResult> call, @NonNull Throwable e)
                {
                    hideWaitDialogOnShowRoute();
                }
            });

            routeDownloader.start(true);
        }
        else
            return false;

        return true;
    }

    private boolean ShowPoiFromUrl(int poiID)
    {
        if ((IGNConfiguration.getCustomer_info() == null) && (AppSettings.getInstance().getCustomerInfo().length() == 0))
            return false;

        String UserId = IGNConfiguration.ign_id ;

        SearchRest.getInstance().getPoi(UserId, poiID, new Callback<PoiInfoResult>()
        {
            @Override
            public void onResponse(@NonNull Call<PoiInfoResult> call, @NonNull Response<PoiInfoResult> response) {

                // Retrofit callback; the POI is shown on the UI thread.
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        showPOI(response.body(), true, false, true);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<PoiInfoResult> call, @NonNull Throwable t) {

            }
        });

        return true;
    }

    private void hideWaitDialogOnShowRoute()
    {
        if (waitDialogOnShowRoute == null)
            return;

        // Dismiss runs on the UI thread, and clearing the field makes later calls return early.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                waitDialogOnShowRoute.dismiss();
                waitDialogOnShowRoute = null;
            }
        });
    }
    public void showLastLocation() {

        final Handler h = new Handler(Looper.getMainLooper());
        // Polls once a second until the map exists; each retry posts a fresh delayed call.
        h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (mapboxMap == null) {
					showLastLocation();
					return;
				}

				// Set once the map exists, whichever branch below runs.
				showLastLocationSet = true;

				LatLng lastLocation = AppSettings.getInstance().getLastLocation();

				if (lastLocation != null) {
					float lastZoom = AppSettings.getInstance().getLastZoom();

					centerMap(lastLocation, -1, lastZoom, 500);
				} else {
					Location location = GPSManager.getLocation();

					// With no saved location, centres on the GPS fix if one exists, otherwise on a
					// fixed fallback point, both at zoom 9.
					centerMap((location != null) ? getGpsLatLng() : new LatLng(46.f, 2.f), -1, 9, 500);
				}

				setGPSIcon();
			}
        }, 1000);
    }

    private void UpdateScale() {
        if (scaleView == null) return;
        // Assumes the map is ready whenever scaleView is set.
        CameraPosition P = mapboxMap.getCameraPosition();
        float dpi_ratio = mapboxView.getPixelRatio();

        int mapScale = AppSettings.getInstance().getMapScale();

        // Settings 1 to 5 replace the device pixel ratio; any other value keeps it.
        switch (mapScale) {
            case 1:
                dpi_ratio = 1.3f;
                break;

            case 2:
                dpi_ratio = 1.6f;
                break;

            case 3:
                dpi_ratio = 2.0f;
                break;

            case 4:
                dpi_ratio = 2.5f;
                break;

            case 5:
                dpi_ratio = 3.2f;
                break;

            default:
                break;
        }

        // Normalised so setting 1 gives 1.0: setting 3 gives 2.0 / 1.3, about 1.54, and a device
        // ratio of 2.6 gives 2.0.
        dpi_ratio /= 1.3f;
        scaleView.setMapScale(dpi_ratio);

        scaleView.update(P.zoom, P.target.getLatitude());
        updateCurrentPos(P);
    }






    public void updateCurrentPos(CameraPosition position) {

        // The else pairs with the inner if. A null position falls back to the live camera
        // position, and with no map as well nothing is updated.
        if (position == null)
            if (mapboxMap == null)
                return;
            else
                position = mapboxMap.getCameraPosition();

        double lat = position.target.getLatitude();
        double lon = position.target.getLongitude();

        String latDisplay = "", lngDisplay;

        // Any failure in the configured coordinate transform falls back to plain decimal degrees.
        try {
            CoordsTransform coordsTransform = new CoordsTransform();

            // Affichage de la position Lat Lng.
            String[] coords = coordsTransform.Transform(lat, lon,
                    AppSettings.getInstance().getCoordsFormat());
            latDisplay = coords[0];
            lngDisplay = coords[1];

        } catch (Exception ex) {
            // Fall back to decimal format.
            latDisplay = String.format(Locale.US, "%.5f", lat);
            lngDisplay = String.format(Locale.US, "%.5f", lon);
        }

        // The recording's distance text is refreshed on every position update, even when it is not
        // shown.
        if (manual_Recording != null)
            manual_Recording.UpdateDistanceText();

        //Distance from pos to current location
        LatLng pLoc = getGpsLatLng();
        String strDisp = "";
        // Mode 0 shows the distance from the GPS position to the map centre in dark grey. Any
        // other mode shows the GPS altitude in blue instead.
        if (rotationMode == 0) {
            double dist = SphericalUtil.computeDistanceBetween(pLoc, new LatLng(lat, lon));
            String strDist = UnitsFormatter.FormatDistance(getActivity(), dist, false, false);
            strDisp = String.format(Locale.getDefault(), "Dist: %s", strDist);
            // A value of -9999 or below counts as no altitude. The cast truncates, so 312.8 shows
            // as "Alt: 312 m".
            if (lastAltFromAPI != null && lastAltFromAPI > -9999) {
                strDisp += String.format(Locale.getDefault(), " Alt: %d m", (int) lastAltFromAPI.doubleValue());
            }
            bind.mapCurLoc.setTextColor(0xff303030);
        }
        else {
            UnitsFormatter.FormatDistance(getActivity(), getGpsAltitude(), false, false);
            strDisp = String.format(Locale.getDefault(), "Alt: %d m", (int) getGpsAltitude());
            bind.mapCurLoc.setTextColor(0xff3c64aa);
        }
        // The final label reads "<lat>, <lng> • <distance or altitude>".
        bind.mapCurLoc.setText(String.format(Locale.getDefault(), "%s, %s • %s",
                latDisplay, lngDisplay, strDisp));
        // The grid is redrawn for the same position on every update, after the label.
        UpdateGrid(position);

    }

    public void updateMaxZoom() {
        // The update runs only while attached to an activity, and is posted to the UI thread
        // because it moves the camera.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (mapboxMap != null) {
                        if (!IGNConfiguration.HasMapDownloadSubscription())
                            IGNConfiguration.hasTrialEnabled();
                        // Max zoom is always 19 here.
                        double customerMaxZoom = 19;

                        //If zoom is above max zoom, set it to max allowed.
                        if (mapboxMap.getCameraPosition().zoom > customerMaxZoom)
                            centerMap(null, -1, customerMaxZoom, 0);

                        mapboxMap.setMaxZoomPreference(customerMaxZoom);
                    }
                }
            });
        }
    }


    public void ShowCurrentLocation(boolean shouldShowLocation) {

        // Returns without a context, without a map, or with neither location permission granted.
        if (getContext() == null || mapboxMap == null || !(
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            return;

        // Only fine location toggles the component. With coarse permission alone the call does
        // nothing.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (shouldShowLocation) {
                enableLocationComponent();
            } else {
                stopLocationComponent();
            }
        }
    }


    /**
     * Needs mapboxMap and imgCompass set. Unless forced, it runs at most once per 500 ms.
     */
    private void checkRotation(boolean force) {
        if (force == false && System.currentTimeMillis() - lastMoveUpdate <= 500)
            return;

        lastMoveUpdate = System.currentTimeMillis();
        float mapboxAngle = (float) mapboxMap.getCameraPosition().bearing;
        // The compass turns opposite to the map bearing so it keeps pointing north: a bearing of
        // 30 turns the icon -30.
        imgCompass.setRotation(-mapboxAngle);
        updateAngleMarker();
    }


    private void updateAngleMarker() {
        // The marker gets both the last device heading and the map bearing, so it can draw the
        // heading relative to the rotated map.
        if (currentLocationMarker != null)
            currentLocationMarker.setAngle(lastAngle,
                    (float) mapboxMap.getCameraPosition().bearing);
    }


    private void checkZoom() {
        // Forced so a zoom change always refreshes the compass, bypassing the 500 ms throttle.
        checkRotation(true);

        // Read before posting, so the label shows the zoom at call time, with one decimal: 14.26
        // shows as "14.3".
        final double zoom = mapboxMap.getCameraPosition().zoom;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                zoom_label.setText(String.format(Locale.getDefault(), "%.1f", zoom));
                UpdateLegend();
            }
        });
    }


    private void ShowHideNavigationBar(boolean show) {
        ShowHideNavigationBar(show, 0);
    }

    private void ShowHideNavigationBar(boolean show, int delay) {
        MainActivity mainAct = (MainActivity) getActivity();
        if (mainAct != null) {
            // INVISIBLE keeps the bar's layout space while hidden.
            mainAct.SetNavigationBarVisible(show ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Switch to / from full screen map mode.
     */
    private void ToggleFullScreenMap() {

        // With fragments on the stack, types 12, 13 and 14 stay open and any other visible
        // fragment is hidden. Controls are left as they are.
        if (fragmentStack.getFragmentsCount() > 0) {
            int fragType = fragmentStack.getVisibleFragment();
            if (fragType != ACTIVE_PANEL_POI_DETAILS && fragType != ACTIVE_PANEL_ROUTE_DETAILS
                    && fragType != ACTIVE_PANEL_ROUTE_RESULTS)
                HideFragment();
            return;
        }


        int fragType = fragmentStack.getVisibleFragment();
        // With an empty stack, controls come back only for types 0 and 1.
        if (fragType == ACTIVE_PANEL_MAP_TYPES || fragType == ACTIVE_PANEL_RECORDING) {
            ShowHideControls(true);
        }

        HideFragment();
    }

    private void initMapTypes() {

        // The map types have hard coded IDs.

        mapTypes = new HashMap<Integer, MapTypeDescriptor>();

        // These IDs are the keys used in StartDownload and the selection listener, so changing one
        // means changing those checks as well.
        mapTypes.put(1, new MapTypeDescriptor(1, getContext().getString(R.string.map_name_ign_cartes_ign)));
        mapTypes.put(2, new MapTypeDescriptor(2, getContext().getString(R.string.map_name_ign_top25)));
        mapTypes.put(3, new MapTypeDescriptor(3, getContext().getString(R.string.map_name_ign_aerial)));
        mapTypes.put(4, new MapTypeDescriptor(4, getContext().getString(R.string.map_name_ign_scan_express)));
        mapTypes.put(102, new MapTypeDescriptor(102, getContext().getString(R.string.map_name_osm_cyclemap)));
        mapTypes.put(101, new MapTypeDescriptor(101, getContext().getString(R.string.map_name_osm_outdoor)));

        mapTypes.put(5, new MapTypeDescriptor(5, getContext().getString(R.string.map_name_ign_oaci)));
        mapTypes.put(8, new MapTypeDescriptor(8, getContext().getString(R.string.map_name_ign_plan_ign)));

        mapTypes.put(10, new MapTypeDescriptor(10, getContext().getString(R.string.map_name_ign_military_1866)));
        mapTypes.put(9, new MapTypeDescriptor(9, getContext().getString(R.string.map_name_ign_cartes_1950)));

        mapTypes.put(12, new MapTypeDescriptor(12, getContext().getString(R.string.map_name_ign_spain)));
        mapTypes.put(50, new MapTypeDescriptor(50, getContext().getString(R.string.map_name_swiss)));

        // Overlay types get partial opacity, from 55 to 100, so the base map shows through.
        mapTypes.put(6, new MapTypeDescriptor(6, getContext().getString(R.string.map_name_ign_slopes30)));
        mapTypes.get(6).setOppacity(60);

        mapTypes.put(11, new MapTypeDescriptor(11, getContext().getString(R.string.map_name_ign_parcelles)));
        mapTypes.get(11).setOppacity(60);

        mapTypes.put(7, new MapTypeDescriptor(7, getContext().getString(R.string.map_name_ign_roads_paths)));
        mapTypes.get(7).setOppacity(60);

        mapTypes.put(13, new MapTypeDescriptor(13, getContext().getString(R.string.map_name_drones)));
        mapTypes.get(13).setOppacity(55);

        mapTypes.put(14, new MapTypeDescriptor(14, getContext().getString(R.string.map_name_dfci)));
        mapTypes.get(14).setOppacity(55);

        mapTypes.put(103, new MapTypeDescriptor(103, getContext().getString(R.string.map_name_pistes)));
        mapTypes.get(103).setOppacity(100);


        mapTypes.put(51, new MapTypeDescriptor(51, getContext().getString(R.string.map_name_gsm_cover)));
        mapTypes.put(52, new MapTypeDescriptor(52, getContext().getString(R.string.map_name_gsm_cover)));
        mapTypes.put(53, new MapTypeDescriptor(53, getContext().getString(R.string.winter_trails)));

        // This list, not the HashMap, sets the display order of the map types.
        mapTypesOrder.add(8);
        mapTypesOrder.add(3);
        mapTypesOrder.add(101);
        mapTypesOrder.add(102);
        mapTypesOrder.add(1);
        mapTypesOrder.add(2);
        mapTypesOrder.add(4);
        mapTypesOrder.add(9);
        mapTypesOrder.add(10);
        mapTypesOrder.add(5);
        mapTypesOrder.add(12);
        mapTypesOrder.add(50);
        mapTypesOrder.add(6);
        mapTypesOrder.add(11);
        mapTypesOrder.add(13);
        mapTypesOrder.add(14);
        mapTypesOrder.add(7);
        mapTypesOrder.add(103);
        mapTypesOrder.add(51);
        mapTypesOrder.add(52);
        mapTypesOrder.add(53);


        // The listener is set after initView and before loadLastMapTypes, so the restored
        // selection reaches a ready view.
        mapTypesFrag = bind.panelFull.fragmentMapTypesFrag;
        mapTypesFrag.initView();
        mapTypesFrag.setListener(new fragmentMapTypes.MapTypesOptionsChangedListener() {

            @Override
            public void OnMapTypeSelected(int mapTypeId, boolean selected) {

                // Deselection is always applied. Selection only counts when the tile provider
                // supports the type. Layers are reapplied either way.
                if (!selected ||
                        BasicTileProvider.isProviderSupported(mapTypeId)) {

                    mapTypes.get(mapTypeId).setSelected(selected);

                    if (selected && (mapTypeId == 4 || mapTypeId == 1004))
                        NQToast.makeText(getContext(), R.string.scan_express_depreciate_allow,
                                NQToast.LENGTH_LONG).show();
                }

                ApplyActiveLayers(true);
            }

            @Override
            public void StartDownload() {
                // Without network the download does nothing and gives no message.
                if (!Network.isNetworkAvailable(getContext()))
                //only start areaSelect if network is available.
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), MapSelectArea.class);
                int mapId = -1;

                // Overlay IDs are skipped, so only a base map is downloaded. With several
                // selected, the last one in HashMap order wins. With none selected, type 1 is
                // used.
                for (Integer key : mapTypes.keySet())
                    if (mapTypes.get(key).isSelected() && key != 6 && key != 7 && key != 11
                            && key != 13 && key != 14 && key != 103 &&
                            key != 51 &&
                            key != 52 && key != 53)
                        mapId = key;

                if (mapId == -1)
                    mapId = 1;

                // The activity expects the order zoom, latitude, longitude.
                intent.putExtra("location", new double[]{mapboxMap.getCameraPosition().zoom,
                        mapboxMap.getCameraPosition().target.getLatitude(),
                        mapboxMap.getCameraPosition().target.getLongitude()});
                intent.putExtra("mapType", mapId);
                // Request code 1000 identifies this result in the activity.
                getActivity().startActivityForResult(intent, 1000);
            }

            @Override
            public void OnShowRoutes(boolean show) {
                AppSettings appCfg = AppSettings.getInstance();
                // Stored as 1 or 0, then tracks are reloaded to match.
                appCfg.setRoutesVisible(show ? 1 : 0);
                loadTracks(false, false);
            }

            @Override
            public void OnShowPois(boolean show) {
                AppSettings appCfg = AppSettings.getInstance();
                appCfg.setPoisVisible(show ? 1 : 0);
                loadTracks(false, false);
            }

            @Override
            public void OnShowFriends(boolean show) {
                AppSettings appCfg = AppSettings.getInstance();
                appCfg.setFriendsVisible(show ? 1 : 0);
                // Friends are loaded when shown and removed from the layers when hidden. The
                // activity UI is refreshed either way.
                if (show)
                    loadFollowing();
                else
                    layersManager.clearFollowing();
                ((MainActivity) getActivity()).RefreshUIOnStopService();
            }

            @Override
            public void OnShowWeTrekRoutes(boolean show) {
                AppSettings appCfg = AppSettings.getInstance();
                appCfg.setWeTrekRoutesVisible(show ? 1 : 0);
                loadTracks(false, false);
            }

            @Override
            public void OnShowWeTrekPois(boolean show) {
                AppSettings appCfg = AppSettings.getInstance();
                appCfg.setWeTrekPoisVisible(show ? 1 : 0);
                loadTracks(false, false);
            }

        });

        loadLastMapTypes();

        initFragments(false);
    }

    void initFragments(boolean force) {
        // Fragments are bound and initialised once unless forced.
        if (force || fragmentStartRec == null) {
            fragmentStartRec = bind.panelFull.fragmentFragmentStartRec;
            routeFiltersFrag = bind.panelFull.fragmentRouteFiltersFrag;
            routeResultsFrag = bind.panelFull.fragmentRouteResultsFrag;
            legendsFrag = bind.panelFull.fragmentMapLegend;
            communeInfoFrag = bind.panelDetail.fragmentCommune;
            fragmentStartRec.initView();
            routeFiltersFrag.initView();
            routeResultsFrag.initView();
            legendsFrag.initView();
            communeInfoFrag.initView();
            routeDetailsFrag = bind.panelDetail.fragmentRouteDetailsFrag;
            navigationRecFrag = bind.panelStep.fragmentNavigationFrag;
            poiDetailsFrag = bind.panelFull.fragmentPoiDetailsFrag;
            geocodingResultFrag = bind.panelFull.fragmentGeocodingResult;
            partageInfoFrag = bind.panelFull.fragmentPartageInfo;
            prsInfoFrag = bind.panelFull.fragmentPrsInfo;

            routeDetailsFrag.initView();
            navigationRecFrag.initView();
            poiDetailsFrag.initView();
            geocodingResultFrag.initView();
            partageInfoFrag.initView();
            prsInfoFrag.initView();
        }

        // This runs on every call because the root size can change. Before layout the width and
        // height are 0.
        routeFiltersFrag.setSize(bind.getRoot().getWidth(), bind.getRoot().getHeight());
    }



    void ApplyActiveLayers() {
        // The no-argument form passes false.
        ApplyActiveLayers(false);
    }



    /**
     * Runs inside the style-loaded callback, so the style is fully loaded when layers are changed.
     * Rebuilds selectedMapLegendTypes from scratch, then updates the legend view, licence, local
     * file layers and the saved selection.
     */
    public void ApplyActiveLayers(boolean UseStyle)
    {
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                int news_lic_image_id = 0;
                int news_lic_name_id = 0;

                double mapSCale = mapboxMap.getCameraPosition().zoom;

                selectedMapLegendTypes.clear();

                for (Integer mapTypeId : mapTypesOrder)
                {
                    MapTypeDescriptor mapDesc = mapTypes.get(mapTypeId);

                    // The unsupported check runs as a separate loop first, so a fallback to type 8
                    // made here is seen by the main loop below in the same pass. This assumes
                    // mapTypes has a key 8.
                    if (mapDesc.isSelected())
                        if (!BasicTileProvider.isProviderSupported(mapDesc.getMapTypeID())) {
                            mapDesc.setSelected(false);
                            mapTypes.get(8).setSelected(true);
                        }
                }

                for (Integer mapTypeId : mapTypesOrder)
                {
                    MapTypeDescriptor mapDesc = mapTypes.get(mapTypeId);
                    Layer layer = style.getLayer(MapTypeDescriptor.MapBoxLayerName(mapDesc.getMapTypeID()));

                    if (mapDesc.isSelected()) {
                        // Type 52 stays selected only with a paid subscription; otherwise it is
                        // deselected here and gets no legend, licence or visibility change in this
                        // pass.
                        if ((mapTypeId == 52) && (!IGNConfiguration.HasPaidSubscription(true)))
                            mapDesc.setSelected(false);
                        else {
                            // The id modulo 1000 gives the base type, e.g. 1008 gives 8 and 8
                            // stays 8.
                            int mapType = mapTypeId % 1000;

                            if ((mapTypeId == 6) || (mapTypeId == 7) ||
                                    (mapTypeId == 11) || (mapTypeId == 13) ||
                                    (mapTypeId == 14) || (mapTypeId == 103))
                            {
                                // Opacity is stored as a percentage and the raster layer takes
                                // 0..1, e.g. 75 becomes 0.75.
                                layer.setProperties(PropertyFactory.rasterOpacity(mapDesc.getOppacity() / 100F));

                                if (mapTypeId == 14)
                                {
                                    String mapTitle = getContext().getString(BasicTileProvider.getProviderNameID(mapTypeId));
                                    String mapSubTitle =  getContext().getString(R.string.dfci_legend);
                                    selectedMapLegendTypes.add(new MapLegendDesc(mapTypeId, mapTitle, mapSubTitle, true));
                                } else
                                {
                                    Integer legendID = BasicTileProvider.getProviderLegendID(mapSCale, mapTypeId);
                                    if (legendID != null)
                                    {
                                        MapLegendDesc desc = new MapLegendDesc(mapTypeId, BasicTileProvider.getProviderNameID(mapTypeId), legendID);
                                        selectedMapLegendTypes.add(desc);
                                    }
                                }
                            }
                            else
                            {
                                // Each selected non-overlay type overwrites the licence ids, so
                                // the last one in mapTypesOrder decides the licence shown. A value
                                // of 0 hides the image or text below.
                                news_lic_image_id = BasicTileProvider.getProviderLicenceImageID(mapTypeId);
                                news_lic_name_id = BasicTileProvider.getProviderLicenceNameID(mapTypeId);

                                Integer legendID = BasicTileProvider.getProviderLegendID(mapSCale, mapTypeId);
                                MapLegendDesc desc;
                                if (mapTypeId == 51)
                                {
                                    desc = new MapLegendDesc(mapTypeId, getContext().getString(R.string.disclaim_gsm_title112),
                                            FireBaseDB.getInstance().getGSMLegend(getContext(), "112"), true);
                                }
                                else if (mapTypeId == 52)
                                {
                                    String cellProviderName = getCellProviderName();
                                    String mapTitle = getContext().getString(R.string.map_name_gsm_cover2, cellProviderName);
                                    desc = new MapLegendDesc(mapTypeId, mapTitle,
                                            FireBaseDB.getInstance().getGSMLegend(getContext(), cellProviderName), true);
                                }
                                else if (mapTypeId == 53)
                                {
                                    desc = new MapLegendDesc(mapTypeId, getContext().getString(R.string.winter_trails),
                                            RawResources.readRawResource(getContext(), R.raw.legend_winter_routes), true);
                                }
                                else if (legendID != null)
                                {
                                    desc = new MapLegendDesc(mapTypeId, BasicTileProvider.getProviderNameID(mapTypeId), legendID);
                                }
                                else
                                    desc = null;

                                if (desc != null)
                                    selectedMapLegendTypes.add(desc);
                            }

                            // With UseStyle, only supported providers and types 51, 52 and 53 are
                            // made visible. Without it, every selected type is shown.
                            if (!UseStyle || BasicTileProvider.isProviderSupported(mapTypeId) || (mapTypeId == 51) ||
                                    (mapTypeId == 52) || (mapTypeId == 53)) {
                                if (mapTypeId == 51)
                                {
                                    Ensure112Layer();

                                    style.getLayer("gsm_cover_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                if (mapTypeId == 52)
                                    EnsureProviderLayer();

                                if (mapTypeId == 53) {
                                    style.getLayer("winter_routes_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("winter_routes_layer2").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                layer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

                                if (mapTypeId == 13) {
                                    style.getLayer("photo_prohibit_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("photo_prohibit_layer_borders").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                    style.getLayer("photo_prohibit_layer_labels").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }

                                if (mapTypeId == 14) {
                                    // The PRSF resource is applied only while PRSF_SOURCE_LOADED
                                    // is false, so repeat calls don't apply it again.
                                    if (!PRSF_SOURCE_LOADED)
                                        ApplyPRSFLayerRes();

                                    style.getLayer("prs_fr_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                                }
                            }
                        }
                    } else {
                        layer.setProperties(PropertyFactory.visibility(Property.NONE));

                        if (mapTypeId == 13) {
                            style.getLayer("photo_prohibit_layer").setProperties(PropertyFactory.visibility(Property.NONE));
                            style.getLayer("photo_prohibit_layer_borders").setProperties(PropertyFactory.visibility(Property.NONE));
                            style.getLayer("photo_prohibit_layer_labels").setProperties(PropertyFactory.visibility(Property.NONE));
                        }

                        if (mapTypeId == 14)
                            style.getLayer("prs_fr_layer").setProperties(PropertyFactory.visibility(Property.NONE));

                        if (mapTypeId == 53) {
                            style.getLayer("winter_routes_layer2").setProperties(PropertyFactory.visibility(Property.NONE));
                        }
                    }
                }

                // The apicarto layers are made visible on every call, whatever the selection.
                style.getLayer("apicarto_layer").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                style.getLayer("apicarto_layer_borders").setProperties(PropertyFactory.visibility(Property.VISIBLE));
                style.getLayer("apicarto_layer_labels").setProperties(PropertyFactory.visibility(Property.VISIBLE));

                if (selectedMapLegendTypes.size() == 0)
                    bind.mapLegend.setVisibility(View.GONE);
                else
                    bind.mapLegend.setVisibility(View.VISIBLE);

                if (news_lic_image_id != 0) {
                    map_lic_image.setImageDrawable(getActivity().getDrawable(news_lic_image_id));
                    map_lic_image.setVisibility(View.VISIBLE);
                }
                else
                    map_lic_image.setVisibility(View.GONE);

                if (news_lic_name_id != 0) {
                    map_lic_name.setText(getActivity().getString(news_lic_name_id));
                    map_lic_name.setVisibility(View.VISIBLE);
                }
                else
                    map_lic_name.setVisibility(View.GONE);

                checkLocalMapFiles();
                saveLastMapTypes();

                UpdateLegend();
        }
        });
    }

    /**
     * Syncs gp_/mb_ sources and layers with the visible packages. It collects the ids already on
     * the map and removes each one that is still wanted, and whatever is left is deleted. The
     * database read runs first and the style work runs afterwards in the second callback.
     */
    private void checkLocalMapFiles() {
        HashMap<String, String> existingLayers = new HashMap<>();
        ArrayList<String> existingLines = new ArrayList<>();

        // Cleared so that a failed read leaves no package list from an earlier call.
        geopackages = null;

        AsyncExecute.Execute(() -> geopackages = DB_ExternalMapFile.getVisiblePackage(),
                () -> {
                    Style style = mapboxMap.getStyle();
                    // If no style is loaded, nothing is added or removed.
                    if (style != null) {

                        for (Source source : style.getSources())
                        {
                            if (source.getId().startsWith("gp_") || source.getId().startsWith("mb_"))
                                existingLayers.put(source.getId(), source.getClass().getName());
                        }

                        for (Layer layer : style.getLayers())
                        {
                            if (layer.getId().startsWith("gp_") || layer.getId().startsWith("mb_"))
                                existingLines.add(layer.getId());
                        }

                        if (geopackages != null) {
                            for (DB_ExternalMapFile package_ : geopackages)
                            {
                                if (package_.getTableType().equals("mbtiles"))
                                {
                                    String layerID = "mb_" + package_.getId();

                                    MBTilesFile mbtiles = MBTilesWrapper.getInstance().openDatabase(getContext(), package_.getFname(), package_.getPath());
                                    if (mbtiles != null) {
                                        if (!existingLayers.containsKey(layerID)) {
                                            // 1 - Add Source to map
                                            if (mbtiles.isImageFormat()) {
                                                RasterSource.Companion c1 = RasterSource.Companion;
                                                // The four URLs differ only in port; db name and id
                                                // are the same in each.
                                                String[] tiles = new String[]{String.format("http://localhost:9000/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9001/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9002/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9003/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId())
                                                };
                                                // "2.1.0" is the TileJSON spec version of the tile
                                                // set.
                                                TileSet tileSet = new TileSet("2.1.0", tiles);
                                                RasterSource source = new RasterSource(layerID, tileSet);
                                                style.addSource(source);
                                            } else {
                                                String[] tiles = new String[]{String.format("http://localhost:9000/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9001/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9002/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId()),
                                                        String.format("http://localhost:9003/tileproxy?type=mbtiles&db=%s&z={z}&x={x}&y={y}&id=%d", package_.getFname(), package_.getId())
                                                };
                                                TileSet tileSet = new TileSet("2.1.0", tiles);
                                                VectorSource source = new VectorSource(layerID, tileSet);
                                                style.addSource(source);
                                            }
                                        } else
                                            existingLayers.remove(layerID);

                                        if (!existingLines.contains(layerID)) {
                                            if (mbtiles.isImageFormat()) {
                                                // The layer takes the same id as its source, so one
                                                // id tracks both.
                                                RasterLayer rasterLayer = new RasterLayer(layerID, layerID);
                                                style.addLayer(rasterLayer);
                                            } else {
                                                String sourceId = layerID;

                                                LineLayer customLayer = new LineLayer(layerID, sourceId);
                                                customLayer.setProperties(
                                                        PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                        PropertyFactory.lineWidth(5f)
                                                );
                                                style.addLayer(customLayer);

                                                // Vector tiles get a second, fill layer on the same
                                                // source, named with the "_fill" suffix.
                                                layerID += "_fill";

                                                FillLayer customFillLayer = new FillLayer(layerID, sourceId);
                                                customFillLayer.setProperties(
                                                        PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                        PropertyFactory.fillColor(Color.parseColor("#7FFF451D")),
                                                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                        PropertyFactory.lineWidth(5f)
                                                );
                                                style.addLayer(customFillLayer);
                                            }
                                        } else
                                            existingLines.remove(layerID);
                                    } else {
                                        // When the file can't be opened, its id is dropped from
                                        // the removal list, so a layer already on the map stays.
                                        if (existingLines.contains(layerID))
                                            existingLines.remove(layerID);
                                    }

                                } else if (package_.getTableType().equals("geojson")) {
                                    String layerID = "mb_" + package_.getId();
                                    URI data = MapBoxObj.readRawTextFile(activity, package_.getPath());
                                    String fname = package_.getPath();
                                    File test = new File(fname);
                                    // A missing GeoJSON file likewise leaves an existing layer in
                                    // place and adds nothing.
                                    if (test.exists()) {
                                        if (!existingLayers.containsKey(layerID)) {
                                            GeoJsonSource vectorSource = new GeoJsonSource(layerID, data);
                                            style.addSource(vectorSource);
                                        } else
                                            existingLayers.remove(layerID);

                                        if (!existingLines.contains(layerID)) {
                                            String sourceId = layerID;

                                        LineLayer customLayer = new LineLayer(layerID, sourceId);
                                        customLayer.setProperties(
                                                PropertyFactory.lineColor(Color.parseColor("#FFFF451D")),
                                                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                                PropertyFactory.lineWidth(5f)
                                        );
                                        style.addLayer(customLayer);
                                        }else
                                            existingLines.remove(layerID);
                                    }else {
                                        if (existingLines.contains(layerID))
                                            existingLines.remove(layerID);
                                    }
                                }
                            }
                        }

                        for (String id : existingLayers.values())
                            style.removeSource(id);

                        for (String id : existingLines)
                            style.removeLayer(id);
                    }
                },
                null);
    }


    /**
     * Picks the GSM layer for the current carrier name, lower-cased with the default locale.
     * Returns "" when no layers are configured.
     */
    private String getCellProviderName()
    {
        String[] GSMLayers = AppSettings.getInstance().getGSMProviderLayers(true);
        AppSettings.getInstance().getGSMProviderLayer();
        int layerNum = AppSettings.getInstance().getGSMProviderLayer(GSMLayers, Network.getCarrierName(getContext()).toLowerCase(Locale.getDefault()));

        if (GSMLayers.length == 0)
            return "";

        // The index is clamped into range, e.g. with 3 layers, -1 gives 0 and 7 gives 2.
        return GSMLayers[Math.max(0, Math.min(layerNum, GSMLayers.length - 1))];
    }

    /**
     * Does nothing without a legend fragment or with no selected legends.
     */
    private void UpdateLegend()
    {
        if ((legendsFrag != null) && (!selectedMapLegendTypes.isEmpty()))
        {
            ArrayList<MapLegendDesc> legends = new ArrayList<>();
            double mapSCale = mapboxMap.getCameraPosition().zoom;

            for (MapLegendDesc desc : selectedMapLegendTypes)
            {
                // Legends without HTML or a URL use a drawable that depends on zoom, so it is
                // looked up again for the current camera zoom.
                if ((desc.getHtml() == null) && (desc.getUrl() == null)) {
                    desc.setDrawable(BasicTileProvider.getProviderLegendID(mapSCale, desc.getMapType()));
                }

                legends.add(desc);
            }

            legendsFrag.UpdateLegend(legends);
        }
    }

    /**
     * Stores the selected types as a comma list of ids modulo 1000, e.g. "6,8,53". Order follows
     * HashMap key order, not mapTypesOrder.
     */
    void saveLastMapTypes()
    {
        StringBuilder active = new StringBuilder();

        for(Integer id : mapTypes.keySet())
        {
            MapTypeDescriptor desc = mapTypes.get(id);

            if (desc.isSelected()) {
                if (active.length() != 0)
                    active.append(",");
                active.append(desc.getMapTypeID() % 1000);
            }
        }

        AppSettings.getInstance().setActiveLayers(active.toString());
    }

    /**
     * Reads back the saved selection. Entries that are not numeric or not a key of mapTypes are
     * skipped.
     */
    void loadLastMapTypes()
    {
        String activeLayers = AppSettings.getInstance().getActiveLayers();
        boolean usePredefinedMap = (activeLayers.length() == 0);

        // An empty setting is treated as just type 8.
        if (usePredefinedMap)
            activeLayers = String.valueOf(8);

        String[] ids = activeLayers.split(",");
        boolean found = false;

        for(String id : ids)
        {
            try {
                Integer mapType = Integer.parseInt(id);
                if (mapTypes.containsKey(mapType)) {
                    MapTypeDescriptor desc = mapTypes.get(mapType);
                    desc.setSelected(true);
                    found = true;
                }
            }catch (Exception e) {}
        }

        // If no saved id matched, type 8 is selected, but only when it exists and its provider is
        // supported. Otherwise nothing is selected.
        if (!found)
        {
            if (mapTypes.containsKey(8))
            {
                if (BasicTileProvider.isProviderSupported(8)) {
                    MapTypeDescriptor desc = mapTypes.get(8);
                    desc.setSelected(true);
                }
            }
        }
    }

    /**
     * Files whose names end in "gpx" are imported right away. Other files are listed in the
     * message and parsed into KML layers, which are added on the main thread 1 second later.
     * Suffixes are case-sensitive and have no dot. Empty names are skipped.
     */
    public void ImportFiles(String[] s)
    {
        // Any exception stops the remaining files and the delayed KML step, and is only printed.
        try {
            List<KmlLayer> kmlLayers = new ArrayList<>();
            InputStream stream;

            StringBuilder imported = new StringBuilder();
            GPXParser gpxParser = null;
            int count = 0;

            for (String fname : s) {
                if (fname.length() != 0) {
                    if (fname.endsWith("gpx")) {
                        if (gpxParser == null)
                            gpxParser = new GPXParser();
                        ImportGPXFile(gpxParser, fname);
                    }
                    else {
                        // The message lists at most 5 names, then "...". For example, 7 non-gpx
                        // files give 5 lines and a sixth line "...". GPX files are not counted.
                        if (count == 0)
                            imported.append(fname);
                        else if (count < 5) {
                            imported.append("\n");
                            imported.append(fname);
                        } else if (count == 5) {
                            imported.append("\n...");
                        }

                        count++;

                        if (fname.endsWith("kmz")) {
                            ZipFile zip = new ZipFile(fname);

                            try {
                                Enumeration<? extends ZipEntry> entries = zip.entries();
                                while (entries.hasMoreElements()) {
                                    ZipEntry entry = entries.nextElement();
                                    if (!entry.getName().toLowerCase().endsWith("kml"))
                                        continue;
                                    stream = zip.getInputStream(entry);
                                    kmlLayers.add(new KmlLayer(stream, getContext()));
                                }
                            } finally {
                                zip.close();
                            }
                        } else if (fname.endsWith("kml")) {
                            File tmpfile = new File(fname);
                            stream = new FileInputStream(tmpfile);
                            kmlLayers.add(new KmlLayer(stream, getContext()));
                        }
                        else if (fname.endsWith("zip")) {
                            File tmpfile = new File(fname);
                            stream = new FileInputStream(tmpfile);
                            if (gpxParser == null)
                                gpxParser = new GPXParser();
                            ImportGPXZipFile(gpxParser, stream, fname);
                        }
                    }
                }
            }

            // Posted to the main looper so the KML layers are added on the UI thread, even if this
            // method is called from another thread.
            Handler handler = new Handler(Looper.getMainLooper());
            String finalKmlFname = imported.toString();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImportKmlLayers(kmlLayers, finalKmlFname);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Shows the KML import dialog only when at least one track or point was counted across all
     * layers. kmlFname is the dialog title and the name given to the created folders.
     */
    private void ImportKmlLayers(List<KmlLayer> kmlLayers,String kmlFname){
        KML_Tracks=0;
        KML_Pois = 0;

        // The counters are fields shared by all calls, so they are reset above before the layers
        // are counted.
        for(final KmlLayer kmlLayer: kmlLayers) CountKMLObjects(kmlLayer);
        if( KML_Tracks> 0 || KML_Pois > 0 ) {
            DialogImport dialogImport = new DialogImport(getContext(), kmlFname,KML_Tracks,KML_Pois,
                    new DialogImport.DialogImportCb() {
                        @Override
                        public void onImport(boolean bTracks,boolean bPois) {
                            final PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(fragmentMap.this.getContext());
                            pleaseWaitDialog.setCancelVisible(true);

                            // This thread only hops back to the UI thread. The folder inserts and
                            // every ImportKmlAsTracks call run on the UI thread while the wait
                            // dialog is shown.
                            final Thread dbThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if( fragmentMap.this.getActivity()!=null )
                                        fragmentMap.this.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both folders take lastFolderToImport as their
                                                // parent. Only the kinds chosen in the dialog are
                                                // inserted.
                                                DB_Folder folderTracks = new DB_Folder(kmlFname, 3, lastFolderToImport);
                                                DB_Folder folderPois = new DB_Folder(kmlFname, 12, lastFolderToImport);
                                                if( bPois )
                                                    DB_Folder.insertFolder(folderPois);
                                                if( bTracks )
                                                    DB_Folder.insertFolder(folderTracks);
                                                // One pair of lookup maps is shared by every layer
                                                // of this import rather than rebuilt per layer.
                                                HashMap<Integer, Integer> mapKmlToTrack = new HashMap<>();
                                                HashMap<Integer, ArrayList<DB_Poi>> mapKmlToPt = new HashMap<>();
                                                // -1 is passed as the folder id for a kind that was
                                                // not chosen.
                                                for(final KmlLayer kmlLayer: kmlLayers) ImportKmlAsTracks(kmlLayer, bTracks?folderTracks.getId():-1, bPois?folderPois.getId():-1,
                                                        pleaseWaitDialog,mapKmlToTrack,mapKmlToPt);
                                                // The list is the one built in ImportFilesThread.
                                                // Clearing it keeps the same layers from being
                                                // imported twice.
                                                kmlLayers.clear();

                                                if(bPois || bTracks) loadTracks(true, false);
                                                pleaseWaitDialog.dismiss();
                                            }
                                        });
                                }
                            });

                            pleaseWaitDialog.show();
                            dbThread.start();
                        }
                    }
            );
            // Showing a dialog on a finishing activity would fail, so it is skipped and nothing is
            // imported.
            if( !getActivity().isFinishing() ) dialogImport.show();
        }
    }
    /**
     * Returns false only when the file cannot be opened. Parse failures are reported by the
     * overload below.
     */
    private boolean ImportGPXFile(GPXParser parser, String filePath) {
        InputStream in;
        try {
            // Ouverture du fichier en lecture

            File gpxfile = new File(filePath);
            in = new FileInputStream(gpxfile);

            try {
                return ImportGPXFile(parser,in,filePath);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * ZipFile needs a real file, so the stream is spooled to the cache directory first. The name
     * is fixed, so each call overwrites the previous copy. Returns null on any write error.
     */
    private File getCacheFile(InputStream inputStream){
        File cacheFile = new File(getActivity().getCacheDir(), "cacheFileAppeal.srl");
        try {
            try (OutputStream output = new FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[4 * 1024]; // or other buffer size
                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                return cacheFile;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Prefers the provider's display name column. An empty name, a missing column or a query error
     * falls back to the URI path.
     */
    public String getFileNameFromUri(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null, null);
        String fName = "";
        if( cursor != null ) {
            try {
                if( cursor.moveToFirst() ) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    if( columnIndex > -1 ) fName = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // Fall back to the URI path when no display name is available
        if( fName.length() > 0 ) return fName;
        return uri.getPath();
    }

    /**
     * Returns true as soon as the dialog is scheduled, before anything is saved. The outcome of
     * the import itself is reported later by a toast.
     */
    private boolean ImportGPXFile(GPXParser parser, InputStream inputStream, String filePath) {
        Gpx parsedGpx = null;
        try {
            parsedGpx = parser.parse(inputStream);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        if (parsedGpx == null) {
            return false;
        } else {
            String fName=filePath;
            // Keeps only the last path segment, e.g. "/a/b/walk.gpx" gives "walk.gpx".
            if( fName.contains("/") )
                fName = fName.substring(fName.lastIndexOf("/")+1);

            final Gpx parsedGPX = parsedGpx;

            // Routes are saved as tracks too, so they count toward totalTracks.
            final int totalTracks = parsedGpx.getTracks().size() + parsedGpx.getRoutes().size();
            final int totalPois = parsedGpx.getWayPoints().size();
            // The GPX metadata name wins over the file name when present.
            String gpxName = "";
            if( parsedGPX.getMetadata()!=null && parsedGPX.getMetadata().getName()!=null )
                gpxName=parsedGPX.getMetadata().getName();
            else gpxName=fName;
            final String GPXFname=gpxName;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new DialogImport(fragmentMap.this.getContext(), GPXFname,totalTracks,totalPois,
                            new DialogImport.DialogImportCb() {
                                @Override
                                public void onImport(boolean bTracks,boolean bPois) {
                                    final PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(fragmentMap.this.getContext());
                                    pleaseWaitDialog.setCancelVisible(true);

                                    final Thread dbThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // i runs on across tracks, routes and waypoints.
                                            // Unnamed items therefore get distinct suffixes, and i
                                            // > 0 means something was saved. With two unnamed
                                            // tracks and one unnamed route, the names are X_0, X_1
                                            // and X_2, and an unnamed waypoint after them is
                                            // X_pt_3.
                                            int i = 0;

                                            HashMap<Integer, Integer> mapKmlToTrack = new HashMap<>();
                                            if( bTracks ) {
                                                for (Track track : parsedGPX.getTracks()) {
                                                    // Cancel is checked before each item, and items
                                                    // already saved stay saved.
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Track newTrack = new DB_Track();
                                                    newTrack.setTrkType(2);
                                                    newTrack.setFolderID(lastFolderToImport);
                                                    newTrack.setState(1);
                                                    String tName = track.getTrackName();
                                                    if( tName == null || tName.length()==0) {
                                                        // A suffix is added only when the file holds more
                                                        // than one track or route.
                                                        if( totalTracks >1) tName = GPXFname + "_" + i;
                                                        else tName = GPXFname;

                                                    }
                                                    if( parsedGPX.getMetadata()!=null ) newTrack.setDesc(parsedGPX.getMetadata().getDesc());
                                                    newTrack.setName(tName);
                                                    newTrack.setDifficulty(1);
                                                    newTrack.setActivityCode(20);
                                                    newTrack.setDesc(track.getTrackDesc());
                                                    newTrack.setRejectDistance(0.0);

                                                    // All segments of one GPX track are appended to a
                                                    // single DB_Track.
                                                    for (TrackSegment segment : track.getTrackSegments()) {
                                                        newTrack.addGPXPoints(segment.getPoints());
                                                    }
                                                    i++;
                                                    newTrack.Save();
                                                }
                                                for (Route route : parsedGPX.getRoutes()) {
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Track newTrack = new DB_Track();
                                                    newTrack.setTrkType(2);
                                                    newTrack.setFolderID(lastFolderToImport);
                                                    newTrack.setState(1);
                                                    String tName = route.getRouteName();
                                                    if( tName == null || tName.length()==0) {
                                                        if( totalTracks >1) tName = GPXFname + "_" + i;
                                                        else tName = GPXFname;

                                                    }
                                                    if( parsedGPX.getMetadata()!=null )newTrack.setDesc(parsedGPX.getMetadata().getDesc());
                                                    newTrack.setName(tName);
                                                    newTrack.setDifficulty(1);
                                                    newTrack.setActivityCode(20);
                                                    newTrack.setDesc(route.getRouteDesc());
                                                    newTrack.addGPXPoints(route.getPoints());

                                                    i++;
                                                    newTrack.Save();
                                                    // This runs after Save so getId returns the stored
                                                    // id. The route UID is mapped to that id so
                                                    // waypoints can be linked below. Only routes
                                                    // register here, not tracks.
                                                    if( route.getUID() != null && route.getUID() > -1) mapKmlToTrack.put(route.getUID(),newTrack.getId());
                                                }
                                            }

                                            if( bPois) {
                                                // Waypoints go into their own new folder with -1L as
                                                // parent, not into lastFolderToImport.
                                                DB_Folder folderPois = new DB_Folder(GPXFname, 12, -1L);
                                                DB_Folder.insertFolder(folderPois);
                                                for (WayPoint wpt : parsedGPX.getWayPoints()) {
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Poi poi = new DB_Poi();
                                                    poi.setLat(wpt.getLatitude());
                                                    poi.setLng(wpt.getLongitude());
                                                    poi.setFolderID(folderPois.getId());
                                                    if( wpt.getElevation() != null ) poi.setAlt(wpt.getElevation());
                                                    String tName = wpt.getName();
                                                    if( tName == null || tName.length()==0) {
                                                        tName = GPXFname + "_pt";
                                                        if( totalPois >1) tName += "_" + i;

                                                    }
                                                    poi.setName(tName);
                                                    if( wpt.getDesc()!=null ) poi.setDesc(wpt.getDesc());

                                                    poi.setSource("gps");
                                                    poi.setState(1);
                                                    // A waypoint is linked only when its track id
                                                    // matches a route saved in this same import.
                                                    // Otherwise it is saved unlinked.
                                                    if( wpt.getTrackID() != null && wpt.getTrackID()>-1){
                                                        if(mapKmlToTrack.containsKey(wpt.getTrackID()))
                                                            poi.setTrackID(mapKmlToTrack.get(wpt.getTrackID()));
                                                    }
                                                    i++;
                                                    poi.Save();

                                                }
                                            }
                                            // The failure toast also appears when the user
                                            // cancels, or when the chosen kinds held nothing.
                                            final boolean resOK=(i>0 && !pleaseWaitDialog.isCanceled());
                                            fragmentMap.this.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if( !resOK )  NQToast.makeText(fragmentMap.this.getContext(),fragmentMap.this.getContext().getString(R.string.failed_to_import),
                                                            NQToast.LENGTH_LONG).show();
                                                    if( bTracks || bPois) loadTracks(true, false);

                                                    pleaseWaitDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    pleaseWaitDialog.show();
                                    dbThread.start();
                                }
                            }
                    ).show();
                }
            });
            return true;
        }

    }
    /**
     * Dispatches on the dotted extension. Any other name, including one ending in "json" without a
     * dot, returns null and the import counts as failed.
     */
    private BoundingBox ImportLocalMapFile(final Context ctx, InputStream inputStream, String filePath) {
        if( filePath.endsWith(".mbtiles")){
            return MBTilesWrapper.ImportMBTiles(getActivity(),inputStream,filePath);
        }else if( filePath.endsWith(".json") || filePath.endsWith(".geojson") ){
            return MBTilesWrapper.ImportJsonFile(getActivity(),inputStream,filePath);
        }
        return null;
    }
    /**
     * coordinates holds south, west, north, east. It stays all null until a map file yields a
     * usable box, then grows to the union of all boxes. For example, boxes 1..2 and 3..4 in both
     * axes give 1,1,4,4.
     */
    private void handleImportUri(Context ctx,GPXParser parser,List<KmlLayer> kmlLayers,Uri uri,Double[] coordinates) {
        boolean bRetour=false;
        InputStream inputStream =null;
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            String fName = getFileNameFromUri(contentResolver,uri);
            // Lowercasing makes the extension checks case-insensitive. The lowercased name is the
            // one passed on to the importers.
            fName=fName.toLowerCase();
            // An empty name returns early without the failure toast.
            if( fName.length()==0 ) return;
            inputStream = contentResolver.openInputStream(uri);

            // The checks have no leading dot, so for example "xgpx" also matches.
            if( fName.endsWith("gpx") ){
                bRetour=ImportGPXFile(parser, inputStream,fName);
            }else if( fName.endsWith("kmz") ) {
                bRetour=false;
                File cacheFile = getCacheFile(inputStream);
                if (cacheFile != null) {
                    ZipFile zipFile = new ZipFile(cacheFile);
                    try {
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements()) {
                            // Each KML entry of the KMZ becomes its own KML layer in the shared list.
                            ZipEntry entry = entries.nextElement();
                            if (!entry.getName().toLowerCase().endsWith("kml"))
                                continue;
                            InputStream stream = zipFile.getInputStream(entry);
                            kmlLayers.add(new KmlLayer(stream, getContext()));
                            bRetour=true;
                        }
                    } finally {
                        zipFile.close();
                    }
                    // The cache copy is deleted once its entries have been read. The next KMZ
                    // reuses the same file name.
                    cacheFile.delete();
                }
            }else if( fName.endsWith("kml") ){
                kmlLayers.add(new KmlLayer(inputStream, getContext()));
                bRetour=true;
            }else if( fName.endsWith("zip") ) {
                bRetour=ImportGPXZipFile(parser, inputStream,fName);
            }else if( fName.endsWith("mbtiles") || fName.endsWith("geojson") || fName.endsWith("json") ){
                BoundingBox boundingBox = ImportLocalMapFile(ctx, inputStream, fName);
                if( boundingBox != null ){
                    bRetour=true;
                    try {
                        // Boxes with no positive width or height are skipped. This includes one
                        // whose east edge is less than its west edge.
                        if( (boundingBox.east()-boundingBox.west())>0.0
                            && (boundingBox.north()-boundingBox.south())>0.0) {
                            if( coordinates[0] != null && coordinates[1] != null
                                    && coordinates[2] != null && coordinates[3] != null ) {
                                coordinates[0]=Math.min(boundingBox.south(), coordinates[0]);
                                coordinates[1]=Math.min(boundingBox.west(),  coordinates[1]);
                                coordinates[2]=Math.max(boundingBox.north(), coordinates[2]);
                                coordinates[3]=Math.max(boundingBox.east(),  coordinates[3]);
                            }else{
                                coordinates[0]=boundingBox.south();
                                coordinates[1]=boundingBox.west();
                                coordinates[2]=boundingBox.north();
                                coordinates[3]=boundingBox.east();
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input stream is closed here for every branch, whether it succeeded or not.
        if( inputStream != null )try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs on the import thread, so the toast is posted to the UI thread.
        if( bRetour == false ){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(fragmentMap.this.getContext(),fragmentMap.this.getContext().getString(R.string.failed_to_import),
                            NQToast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * Returns at once. Parsing and copying happen on a new thread, and UI updates are posted back
     * from there.
     */
    public void ImportFiles(final Context ctx,final Uri[] uris){
        final Thread importThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ImportFilesThread(ctx,uris);
            }
        });
        importThread.start();
    }

    private void ImportFilesThread(Context ctx,Uri[] uris) {
        try {
            GPXParser parser = new GPXParser();
            final List<KmlLayer> kmlLayers = new ArrayList<>();
            final StringBuilder sb= new StringBuilder();
            // Shared by all URIs so the final zoom covers every map file imported in this batch.
            final Double[] coordinates = new Double[4];

            int i=0;
            for(Uri uri : uris) {
                // Null entries are skipped and do not count toward the summary.
                if( uri==null ) continue;
                ContentResolver contentResolver = getActivity().getContentResolver();
                final String fName = getFileNameFromUri(contentResolver,uri);
                Log.d("INTENT-FILTER", "URI=\t" + uri.toString() + " \r\nMimeType=\t" + contentResolver.getType(uri)); //check what kind of file you are dealing with
                handleImportUri(ctx, parser, kmlLayers, uri,coordinates);

                String fName2=fName.toLowerCase();
                // GPX files have their own dialog, so they are left out of the KML dialog title.
                // Other files, map files included, still count.
                if( fName2.endsWith(".gpx") ) continue;
                // At most five names are listed, then "...". Seven non-GPX files give five lines
                // plus "...".
                if (i == 0) sb.append(fName2);
                else if( i<5 ) {
                    sb.append("\n");
                    sb.append(fName2);
                }else if( i==5 ) sb.append("\n...");
                i++;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Postpone the KML import dialog by one second
                    final String kmlFname = sb.toString();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImportKmlLayers(kmlLayers,kmlFname);
                        }
                    }, 1000);
                    ((MainActivity)getActivity()).reloadTracks();
                    ((MainActivity)getActivity()).reloadPois();
                    loadTracks(true,false);
                    fragmentIGNMaps.reloadData(false); // Local maps
                    // Local map files are checked only once the map exists.
                    if( mapboxMap!=null) checkLocalMapFiles();
                    // Zooming happens only when at least one map file supplied a usable bounding
                    // box.
                    if( coordinates[0] != null && coordinates[1] != null && coordinates[2] != null && coordinates[3] != null ) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(coordinates[0], coordinates[1]))
                                .include(new LatLng(coordinates[2], coordinates[3]));
                        ZoomToBounds(builder.build(), 0, false, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("ImportERROR", e.getMessage());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),R.string.try_import_file_again,
                            NQToast.LENGTH_LONG).show();
                }

            });
        }
    }



    /**
     * Reads every .gpx entry in the archive, grouped by its directory inside the archive. It then
     * asks the user on the UI thread what to import, and saves the chosen objects on a background
     * thread.
     */
    private boolean ImportGPXZipFile(GPXParser parser,InputStream dfis, String filename){
        HashMap<String,ArrayList<Gpx>> gpxFiles = new HashMap<>();
        try {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(dfis));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                Log.d("ZIP",ze.getName() + "-" + ze.isDirectory());
                // The match is case-sensitive, so entries ending in ".GPX" are skipped.
                if (!ze.isDirectory() && ze.getName().endsWith(".gpx")){
                    int p = ze.getName().lastIndexOf('/');
                    // For example, "trips/alps/a.gpx" gives folder "trips/alps" and name "a.gpx".
                    // A root entry "a.gpx" gives folder "" and name "a.gpx".
                    String fld = (p > -1) ? ze.getName().substring(0,p):"";
                    String fname = (p > -1) ? ze.getName().substring(p+1) : ze.getName();
                    Log.d("ZIP","Folder:"+fld+"-Fname:"+fname);
                    try {
                        // Parsing reads from the zip stream positioned at this entry, and the
                        // stream reports end of data at the entry's end, so only this file is
                        // consumed.
                        Gpx parsedGpx = parser.parse(zis, true);
                        if (parsedGpx != null) {
                            ArrayList<Gpx> fgpx;
                            if (gpxFiles.containsKey(fld))
                                fgpx = gpxFiles.get(fld);
                            else
                                fgpx = new ArrayList<>();
                            fgpx.add(parsedGpx);
                            parsedGpx.setFname(fname);
                            gpxFiles.put(fld,fgpx);
                        }
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }

                }
            }
            zis.close();
        }catch (Exception e){
            Log.e("ZIP",e.getMessage());
        }
        // A true result only means at least one GPX parsed. The import itself runs later, after
        // the user confirms in the dialog.
        if (gpxFiles.size()==0)
            return false;
        int totalTracks = 0;
        int totalPois = 0;
        for (String key:gpxFiles.keySet()) {
            for (Gpx gpx:gpxFiles.get(key)) {
                totalTracks += gpx.getTracks().size();
                // Routes are counted as tracks because they are saved as tracks below.
                totalTracks += gpx.getRoutes().size();
                totalPois += gpx.getWayPoints().size();
            }
        }
        // Copies into unchanging locals so the anonymous classes can capture them.
        int ftotalTracks = totalTracks;
        int ftotalPois = totalPois;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogImport(getContext(), filename, ftotalTracks, ftotalPois, new DialogImport.DialogImportCb() {
                    @Override
                    public void onImport(boolean tracks, boolean pois) {
                        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext());
                        dlg.setCancelVisible(true);

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<Integer, Integer> TrackDict = new HashMap<>();

                                String name;
                                // Keeps only the last path segment, e.g. "dir/hikes.zip" becomes
                                // "hikes.zip".
                                if (filename.contains("/"))
                                    name = filename.substring(filename.lastIndexOf("/")+1);
                                else
                                    name = filename;

                                // objID counts every saved object across all files and folders. It
                                // supplies the name suffixes and decides success at the end. For
                                // example, if the first file has 3 tracks, unnamed tracks in the
                                // second file start at "_3".
                                int objID=0;
                                if (tracks){
                                    for (String folder:gpxFiles.keySet()) {
                                        // Recreates the archive's directory under a folder named
                                        // after the file, e.g. "hikes.zip/trips/alps". Root
                                        // entries go straight into "hikes.zip".
                                        DB_Folder f = DB_Folder.createSubFolders(name+(folder.length()>0?"/"+folder :""),3,lastFolderToImport);
                                        for (Gpx gpx : gpxFiles.get(folder)) {
                                            for (Track track : gpx.getTracks()) {
                                                // This break leaves only the current loop. The
                                                // remaining loops each stop at their own check, but
                                                // the folders are still created.
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Track dbtrack = new DB_Track();
                                                dbtrack.setTrkType(2);
                                                dbtrack.setState(1);
                                                String trackName = track.getTrackName();
                                                dbtrack.setFolderID(f.getId());
                                                // Unnamed tracks fall back to the GPX file name,
                                                // suffixed only when the file holds more than one
                                                // track or route. For example, "a.gpx" with two
                                                // unnamed tracks gives "a.gpx_0" and "a.gpx_1".
                                                if (trackName == null || trackName.length() == 0) {
                                                    trackName = gpx.getFname();
                                                    if (gpx.getTracks().size() + gpx.getRoutes().size() > 1)
                                                        trackName += "_" + objID;
                                                }
                                                if (gpx.getMetadata() != null)
                                                    dbtrack.setDesc(gpx.getMetadata().getDesc());
                                                dbtrack.setName(trackName);
                                                dbtrack.setDifficulty(1);
                                                dbtrack.setActivityCode(20);
                                                dbtrack.setDesc(track.getTrackDesc());
                                                dbtrack.setRejectDistance(0);
                                                for (TrackSegment seg : track.getTrackSegments())
                                                    dbtrack.addGPXPoints(seg.getPoints());
                                                objID++;
                                                dbtrack.Save();
                                                // Remembers GPX uid to database id so waypoints
                                                // saved afterwards can point at their track. It is
                                                // filled only when tracks are imported, so with
                                                // tracks unchecked no waypoint gets linked.
                                                if (track.getUID() != null && track.getUID() > -1)
                                                    TrackDict.put(track.getUID(), dbtrack.getId());
                                            }
                                            for (Route route : gpx.getRoutes()) {
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Track dbtrack = new DB_Track();
                                                dbtrack.setTrkType(2);
                                                dbtrack.setState(1);
                                                dbtrack.setFolderID(f.getId());
                                                String trackName = route.getRouteName();
                                                if (trackName == null || trackName.length() == 0) {
                                                    trackName = gpx.getFname();
                                                    if (gpx.getTracks().size() + gpx.getRoutes().size() > 1)
                                                        trackName += "_" + objID;
                                                }
                                                if (gpx.getMetadata() != null)
                                                    dbtrack.setDesc(gpx.getMetadata().getDesc());
                                                dbtrack.setName(trackName);
                                                dbtrack.setDifficulty(1);
                                                dbtrack.setActivityCode(20);
                                                dbtrack.setDesc(route.getRouteDesc());
                                                dbtrack.addGPXPoints(route.getPoints());
                                                objID++;
                                                dbtrack.Save();
                                                if (route.getUID() != null && route.getUID() > -1)
                                                    TrackDict.put(route.getUID(), dbtrack.getId());
                                            }
                                        }
                                    }
                                }
                                if (pois) {
                                    // objID keeps counting on from the tracks
                                    for (String folder:gpxFiles.keySet()) {
                                        // POI folders are always created with parent -1, while
                                        // track folders use lastFolderToImport.
                                        DB_Folder f = DB_Folder.createSubFolders(name+(folder.length()>0?"/"+folder :""), 12, -1);
                                        for (Gpx gpx : gpxFiles.get(folder)) {
                                            for (WayPoint gpt : gpx.getWayPoints()) {
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Poi p = new DB_Poi();
                                                p.setLat(gpt.getLatitude());
                                                p.setLng(gpt.getLongitude());
                                                p.setFolderID(f.getId());

                                                if (gpt.getElevation() != null)
                                                    p.setAlt(gpt.getElevation());
                                                String poiname = gpt.getName();
                                                if (poiname == null || poiname.length() == 0) {
                                                    // For example, "a.gpx_pt", or "a.gpx_pt_7" when the
                                                    // file has several waypoints.
                                                    poiname = gpx.getFname() + "_pt";
                                                    if (gpx.getWayPoints().size()>1)
                                                        poiname += "_" + objID;
                                                }
                                                p.setName(poiname);
                                                if (gpt.getDesc() != null)
                                                    p.setDesc(gpt.getDesc());
                                                p.setSource("gps");
                                                p.setState(1);
                                                // A waypoint is linked only to a track saved in this
                                                // same import. Other trackIDs are dropped.
                                                if (gpt.getTrackID() != null && gpt.getTrackID() > -1) {
                                                    if (TrackDict.containsKey(gpt.getTrackID()))
                                                        p.setTrackID(TrackDict.get(gpt.getTrackID()));
                                                }
                                                objID++;
                                                p.Save();
                                            }
                                        }
                                    }
                                }
                                // Cancelling counts as failure even though the objects saved
                                // before cancelling remain.
                                boolean resOK = (objID!=0) && !dlg.isCanceled();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resOK)
                                            NQToast.makeText(getContext(),getContext().getString(R.string.failed_to_import),NQToast.LENGTH_LONG).show();
                                        // The list is reloaded whenever anything was chosen, so
                                        // partial imports show up too.
                                        if (tracks || pois)
                                            loadTracks(true,false);
                                        dlg.dismiss();
                                    }
                                });
                            }
                        });
                        // The dialog is shown before the worker starts. Its dismissal is posted
                        // back to the UI thread, so it always runs after this show.
                        dlg.show();
                        thread.start();
                    }
                }).show();
            }
        });

        return true;
    }

    /**
     * Containers go before top-level placemarks. Linking does not depend on this order, because
     * POIs seen before their track are queued. Cancellation is checked only here and inside the
     * multi-part loops, so a container already started runs to its end.
     */
    private void ImportKmlAsTracks(KmlLayer kmlLayer, long DefaultTrackFolder, long DefaultPoiFolder, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        for (KmlContainer c : kmlLayer.getContainers()) {
            if (dlg.isCanceled())
                return;
            ImportKmlContainerAsTracks(c, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
        for (KmlPlacemark kmlPlacemark : kmlLayer.getPlacemarks()) {
            if (dlg.isCanceled())
                return;
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
    }

    private void ImportKmlPlaceMarkAsTrack(KmlPlacemark kmlPlacemark, long TrackFolderID, long PoisFolderId, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        if (kmlPlacemark.hasGeometry())
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, kmlPlacemark.getGeometry(), 0,TrackFolderID, PoisFolderId,dlg,TrackDict,PoisDict);
    }

    /**
     * Links in both directions by the placemark's "uid": it records uid to saved track id, then
     * patches and re-saves any POIs queued earlier under that uid. A missing uid becomes -1 and is
     * skipped, and a non-numeric uid throws and is ignored, so nothing is linked.
     */
    private void updatePoisTrackDict(KmlPlacemark kmlPlacemark, HashMap<Integer, Integer> TrackDict, DB_Track dbTrack,HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        if (dbTrack!=null && TrackDict != null) {
            String uid = kmlPlacemark.hasProperty("uid") ? kmlPlacemark.getProperty("uid") : "-1";
            try {
                Integer ID = Integer.parseInt(uid);
                if (ID != -1) {
                    TrackDict.put(ID, dbTrack.getId());
                    if (PoisDict.containsKey(ID)) {
                        for (DB_Poi poi : PoisDict.get(ID)) {
                            poi.setTrackID(dbTrack.getId());
                            poi.Save();
                        }
                        // The entry is removed once patched, so when several tracks share a uid,
                        // queued POIs go to the first one, while TrackDict keeps the last one's id
                        // for POIs that come later.
                        PoisDict.remove(ID);

                    }
                }
            }catch (Exception ignored){}
        }
    }

    /**
     * Links the POI to its track: it sets the POI's track id when the "trackID"
     * property is already known, otherwise it queues the POI. A queued POI is saved by the caller
     * now and saved again when its track turns up. POIs whose track never appears stay unlinked.
     */
    private void linkPoiToTrack(KmlPlacemark kmlPlacemark, HashMap<Integer, Integer> TrackDict,DB_Poi poi, HashMap<Integer, ArrayList<DB_Poi>> PoisDict) {
        if (poi!=null && TrackDict!=null) {
            String uid = kmlPlacemark.hasProperty("trackID") ? kmlPlacemark.getProperty("trackID") : "-1";
            try {
                Integer ID = Integer.parseInt(uid);
                // The else pairs with the inner containsKey test, so a trackID that is not yet in
                // TrackDict queues the POI in PoisDict to be linked when that track is saved
                // later.
                if (ID != -1)
                    if (TrackDict.containsKey(ID))
                        poi.setTrackID(TrackDict.get(ID));
                    else{
                        ArrayList<DB_Poi> pois;
                        if (!PoisDict.containsKey(ID)) {
                            pois = new ArrayList<>();
                            PoisDict.put(ID, pois);
                        }
                        else
                            pois = PoisDict.get(ID);

                        pois.add(poi);
                    }
            }catch (Exception ignored){}
        }
    }

    /**
     * A folder id of -1 skips that kind of object entirely. A subgeom above 0 adds "_n" to the
     * name. Both callers pass 0.
     */
    private void ImportKmlPlaceMarkAsTrack(KmlPlacemark kmlPlacemark, Geometry geom,int subgeom, long TrackFolderID, long PoisFolderId, PleaseWaitDialog dlg, HashMap<Integer, Integer> TrackDict, HashMap<Integer, ArrayList<DB_Poi>> PoisDict) {
        DB_Track t;
        String name = kmlPlacemark.hasProperty("name") ? kmlPlacemark.getProperty("name") : "(...)";
        if (subgeom>0)
            name += "_"+subgeom;
        List<LatLng> points;
        switch (geom.getGeometryType()) {
            case "Point":
                if (PoisFolderId>-1) {
                    LatLng point = (LatLng) geom.getGeometryObject();//LatLng
                    DB_Poi poi = new DB_Poi();
                    poi.setLat(point.getLatitude());
                    poi.setLng(point.getLongitude());
                    poi.setFolderID(PoisFolderId);
                    KmlPoint mpt = (KmlPoint) geom;
                    if (mpt.getAltitude() != null)
                        poi.setAlt(mpt.getAltitude());
                    poi.setName(name);
                    poi.setSource("kml");
                    poi.setState(1);
                    linkPoiToTrack(kmlPlacemark, TrackDict, poi, PoisDict);
                    poi.Save();
                }
                break;
            case "LineString":
                if (TrackFolderID>-1) {
                    points = (List<LatLng>) geom.getGeometryObject();
                    t = new DB_Track();
                    t.setFolderID(TrackFolderID);
                    t.setState(1);
                    t.setTrkType(2);
                    t.setName(name);
                    t.setDifficulty(1);
                    t.setActivityCode(20);
                    KmlLineString mlstring=(KmlLineString)geom;
                    t.addPoints(points,mlstring.getAltitudes());
                    t.Save();
                    updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                    AddTrack(t,false);
                }
                break;
            case "MultiLineString":
                if (TrackFolderID>-1) {
                    List<List<LatLng>> pts = (List<List<LatLng>>) geom.getGeometryObject();
                    int i=0;
                    for (List<LatLng> p : pts) {
                        t = new DB_Track();
                        t.setFolderID(TrackFolderID);
                        t.setState(1);
                        t.setTrkType(2);
                        // Each part becomes its own track named "name:1", "name:2" and so on. All
                        // parts share the placemark's uid.
                        t.setName(name + ":" + (i + 1));
                        t.setDifficulty(1);
                        t.setActivityCode(20);
                        // Unlike a single LineString, the parts are added without altitudes.
                        t.addPoints(p);
                        t.Save();
                        updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                        AddTrack(t,false);
                        i++;
                        // Cancellation is checked after the save, so at least one part is always
                        // stored.
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            case "Polygon":
                if (TrackFolderID>-1) {
                    List<List<LatLng>> pts = (List<List<LatLng>>) geom.getGeometryObject();
                    int i = 0;
                    // Each list of points in the polygon becomes a separate track.
                    for (List<LatLng> pt : pts) {
                        t = new DB_Track();
                        t.setFolderID(TrackFolderID);
                        t.setState(1);
                        t.setTrkType(2);
                        t.setName(name + ":" + (i + 1));
                        t.setDifficulty(1);
                        t.setActivityCode(20);
                        t.addPoints(pt);
                        t.Save();
                        updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                        AddTrack(t,false);
                        i++;
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            case "MultiPoint":
                if (PoisFolderId>-1) {
                    List<LatLng> pts = (List<LatLng>) geom.getGeometryObject();
                    for (int i = 0; i < pts.size(); i++) {
                        DB_Poi poi = new DB_Poi();
                        LatLng latlng = pts.get(i);
                        poi.setLat(latlng.getLatitude());
                        poi.setFolderID(PoisFolderId);
                        poi.setLng(latlng.getLongitude());
                        poi.setName(name + "_" + (i + 1));
                        poi.setSource("kml");
                        poi.setState(1);
                        // Every point of the set takes the placemark's trackID.
                        linkPoiToTrack(kmlPlacemark, TrackDict, poi, PoisDict);
                        poi.Save();
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            // Line strings in the group are merged into one track, which is saved once after the
            // loop. Every other member gets its own sub-folder named after the placemark, so
            // several such members create several folders with the same name.
            case "MultiGeometry":
                t=null;
                try {
                    List<Geometry> geoms = (List<Geometry>) geom.getGeometryObject();
                    for (Geometry g : geoms) {
                        if (g.getGeometryType().equals("LineString")) {
                            // all line strings of the group go into one track
                            if (TrackFolderID>-1) {
                                if (t == null) {
                                    t = new DB_Track();
                                    t.setState(1);
                                    t.setTrkType(2);
                                    t.setFolderID(TrackFolderID);
                                    t.setName(name);
                                    t.setDifficulty(1);
                                    t.setActivityCode(20);
                                }
                                t.addPoints((List<LatLng>) g.getGeometryObject(),((KmlLineString)g).getAltitudes());
                            }
                        } else {
                            DB_Folder tf = new DB_Folder(name,3,TrackFolderID);
                            DB_Folder pf = new DB_Folder(name,12,PoisFolderId);
                            if (PoisFolderId>-1) {
                                DB_Folder.insertFolder(pf);
                            }
                            if (TrackFolderID>-1) {
                                DB_Folder.insertFolder(tf);
                            }
                            // A folder's id is used only when that folder was inserted. Otherwise
                            // -1 is passed so that kind stays disabled.
                            ImportKmlPlaceMarkAsTrack(kmlPlacemark, g,0, TrackFolderID>-1 ? tf.getId() : -1L, PoisFolderId>-1 ? pf.getId() : -1L,dlg,TrackDict,PoisDict);
                        }
                    }
                }catch (Exception ignored){}
                if (t!=null) {
                    t.Save();
                    updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                    AddTrack(t,false);
                }
                break;
        }
    }

    /**
     * A named container gets its own sub-folder for each enabled kind, and its contents go there.
     * An unnamed one keeps the parent's folders. The reassigned ids are local copies, so sibling
     * containers are unaffected.
     */
    private void ImportKmlContainerAsTracks(KmlContainer kmlContainer, long DefaultTrackFolder, long DefaultPoiFolder, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        String name = kmlContainer.hasProperty("name") ? kmlContainer.getProperty("name") : "";
        if (name.length()>0) {
            DB_Folder pf = new DB_Folder(name,12,DefaultPoiFolder);
            DB_Folder tf = new DB_Folder(name,3,DefaultTrackFolder);
            if (DefaultPoiFolder>-1) {
                DB_Folder.insertFolder(pf);
                DefaultPoiFolder=pf.getId();
            }
            if (DefaultTrackFolder>-1) {
                DB_Folder.insertFolder(tf);
                DefaultTrackFolder=tf.getId();
            }
        }
        for (KmlPlacemark kmlPlacemark : kmlContainer.getPlacemarks()) {
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
        for (KmlContainer c : kmlContainer.getContainers()) {
            ImportKmlContainerAsTracks(c, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
    }


    /**
     * Adds to KML_Tracks and KML_Pois without resetting them, so they must be zeroed before
     * counting a new layer.
     */
    private void CountKMLObjects(KmlLayer kmlLayer) {
        for (KmlPlacemark kmlPlacemark : kmlLayer.getPlacemarks()) {
            CountKmlPlaceMark(kmlPlacemark);
        }
        for (KmlContainer c : kmlLayer.getContainers()) {
           CountKmlContainer(c);
        }
    }

    private void CountKmlPlaceMark(KmlPlacemark kmlPlacemark) {
        if (kmlPlacemark.hasGeometry())
            CountKmlPlaceMark(kmlPlacemark,kmlPlacemark.getGeometry());
    }

    private void CountKmlPlaceMark(KmlPlacemark kmlPlacemark,Geometry geom) {
        if (kmlPlacemark.hasGeometry()) {
            String name = kmlPlacemark.hasProperty("name") ? kmlPlacemark.getProperty("name") : "";
            switch (geom.getGeometryType()) {
                case "Point":
                    KML_Pois++;
                    break;
                case "LineString":
                    KML_Tracks++;
                    break;
                case "MultiLineString":
                    List<?> pts = (List<?>) geom.getGeometryObject();
                    KML_Tracks += pts.size();
                    break;
                case "Polygon":
                    List<?> poly = (List<?>) geom.getGeometryObject();
                    KML_Tracks += poly.size();
                    break;
                case "MultiPoint":
                    List<?> mpt = (List<?>) geom.getGeometryObject();
                    KML_Pois += mpt.size();
                    break;
                // A group counts as one track whatever it holds, so points inside it are not
                // counted as POIs and the totals can differ from what is imported.
                case "MultiGeometry":
                    KML_Tracks++;
                    break;
            }
        }
    }

    private void CountKmlContainer(KmlContainer kmlContainer) {
        for (KmlPlacemark kmlPlacemark : kmlContainer.getPlacemarks()) {
            CountKmlPlaceMark(kmlPlacemark);
        }
        for (KmlContainer c : kmlContainer.getContainers()) {
            CountKmlContainer(c);
        }
    }

    public LatLng getGpsLatLng(){
        if (GPSManager.getLocation() != null) {
            return new LatLng(GPSManager.getLocation().getLatitude(), GPSManager.getLocation().getLongitude());
        }
        // With no fix this returns 0,0, which callers cannot tell apart from a real position at
        // 0,0.
        return new LatLng(0, 0);
    }

    /**
     * Setting 0 uses the GPS fix, 1 the fused fix, and 2 whichever the fused service last used.
     * Any other value, or no fix, gives 0.
     */
    public double getGpsAltitude()
    {
        Location location = null;
        switch (AppSettings.getInstance().getUseGPSAltOnly()) {
            case 0:
                location = lastLocationGPS;
                break;
            case 1:
                location = lastLocationFused;
                break;
            case 2:
                if (FusedLocationService.isLastUsedFusedAlt()){
                    location = lastLocationFused;
                }else{
                    location = lastLocationGPS;
                }
                break;
        }
        if (location != null){
             // The geoid correction is subtracted and the result clamped at 0, e.g. 120 m with a
             // 50 m correction gives 70 m. Heights below sea level read 0.
             return Math.max(location.getAltitude()-GPSManager.getGeoIdCorrection(), 0);
        }
        return 0;
    }
    public LatLngBounds getVisibleRegion(){
        return lastViewRange;
    }

    /**
     * Fused fixes are copied into one reused Location; GPS fixes go through LocationGPSUpdated.
     */
    public void LocationUpdated(Location location, boolean gps)
    {
        if (!gps) {
            if (lastLocationFused == null) {
                lastLocationFused = new Location(location);
            } else {
                lastLocationFused.set(location);
            }
        } else {
            // The first GPS fix seeds lastLocationGPS from GPSManager, so LocationGPSUpdated
            // always has a previous fix for bearing and speed.
            if (lastLocationGPS == null) {
                lastLocationGPS = new Location(GPSManager.get_lastLocationGPS());
            }
            LocationGPSUpdated(location);
        }
        // Runs for both sources, so GPS fixes also move the marker, the track and the camera.
        LocationFusedUpdated();
    }

    public void LocationGPSUpdated(Location location)
    {
        int bearing = 0;
        if (location.hasBearing()){
            // Adding 360 before the modulo keeps the result in 0..359, e.g. -30 becomes 330.
            bearing = (((int)(location.getBearing()+360))%360);
        }else{
            // With no bearing on the fix, the bearing is taken from the previous GPS fix;
            // bearingTo gives -180..180, so -90 becomes 270.
            bearing = (Math.round(lastLocationGPS.bearingTo(location))+360)%360;
        }

        // Compute speed when the fix has none
        if (!location.hasSpeed()) {
            double deltaDist = lastLocationGPS.distanceTo(location);
            double deltaTime = (location.getTime() - lastLocationGPS.getTime()) / 1000.;
            if (deltaTime > 0) {
                location.setSpeed((float) (deltaDist / deltaTime));
            }
        }
        // This overwrite must stay after the bearing and speed steps, because both read the
        // previous fix held in lastLocationGPS.
        lastLocationGPS.set(location);

        UpdateAngle(bearing, false);
    }


    public void LocationFusedUpdated()
    {
        // A move under 1e-5 degrees (about 1.1 m of latitude) is ignored. The marker is still
        // re-shown if it was hidden.
        if ((lastLocationUsed != null) &&
                (Math.abs(lastLocationUsed.getLatitude() - GPSManager.getLocation().getLatitude()) < 1.0E-5) &&
                (Math.abs(lastLocationUsed.getLongitude() - GPSManager.getLocation().getLongitude()) < 1.0E-5)) {
            if (currentLocationMarker != null && !currentLocationMarker.isVisible()){
                if (layersManager != null && layersManager.getMapStyle()!=null){
                    checkCurLocationMarker(layersManager.getMapStyle(), true);
                }
            }
            return;
        }
        // Keeps the object returned by GPSManager.getLocation(), not a copy.
        lastLocationUsed =  GPSManager.getLocation();

        if (currentLocationMarker != null && currentLocationMarker.isVisible()){
            LatLng markerLocation =
                    new LatLng(GPSManager.getLocation().getLatitude(), GPSManager.getLocation()
                            .getLongitude());
            currentLocationMarker.setLocation(markerLocation);
        }else if (layersManager != null && layersManager.getMapStyle()!=null){
            checkCurLocationMarker(layersManager.getMapStyle(), true);
        }
        // Points are added only while a recording exists, is not paused and the map is ready. The
        // polyline is created on first use.
        if (DB_Track.getLastRecording() != null) {
            if (!DB_Track.isRecordingPaused()) {
                if (mapboxMap != null) {
                    LatLng mll = getGpsLatLng();
                    if (acttivePolyline != null && acttivePolyline.getOutLine()!= null) {
                        acttivePolyline.AddPt(mll, DB_Track.getLastRecording());
                    } else {
                        acttivePolyline = AddTrack(DB_Track.getLastRecording(), true, true, null);
                    }
                }
            }
        }
        // The camera follows only while the visible fragment index is below 11. In follow mode, -1
        // is passed instead of the angle.
        if (rotationMode != 0 && fragmentStack.getVisibleFragment() < 11 ) {
            double aAngle =  (rotationMode == 2) ? lastAngle : -1;
            centerMap(getGpsLatLng(), aAngle, -1, 500);
            if (rotationMode == 2){
                updateAngleMarker();
            }
        }
        if (navigationRecFrag!=null) {
            navigationRecFrag.OnNewLocation(GPSManager.getLocation());
        }

            if (IGNConfiguration.getCustomer_info() != null) {
                //a user is logged, check if followed positions should be fetched
                if (Network.isConnected()) {
                    if (Network.isNetworkAvailable(getContext(), false, false)) {
                        if (IGNConfiguration.followingClients != null && IGNConfiguration.followingClients.length > 0) {
                            if (AppSettings.getInstance().getReportingFollowingEnabled() == 1) {
                                // The period setting is in seconds. The timestamp starts at -1, so
                                // the first check always passes.
                                if ((System.currentTimeMillis()-lastFollowingFetchRequest) >= AppSettings.getInstance().getReportingFollowingPeriod() * 1000L){
                                    // The time is stored before the request, so a failed fetch
                                    // also waits a full period.
                                    lastFollowingFetchRequest = System.currentTimeMillis();

                                    if (AppSettings.getInstance().getReportingAutoDisOption() > 0 && AppSettings.getInstance().getReportingStarted() > 0) {
                                        // The auto-disable option is in minutes, e.g. 30 gives
                                        // 1,800,000 ms after reporting started.
                                        long autoDisInMs = (AppSettings.getInstance().getReportingAutoDisOption() * 60 * 1000L) ;
                                        if ((System.currentTimeMillis() - AppSettings.getInstance().getReportingStarted()) > autoDisInMs) {
                                            //interval is passed, switch off report next reports
                                            AppSettings.getInstance().setReportingFollowedEnabled(0);
                                            //update icon and show notification if enabled
                                            ((MainActivity)getActivity()).StartStopReportingService(false, false);
                                            //update "following" user location on map
                                            updateCurrentPos(null);
                                            // Returning here skips the fetch. The position shown
                                            // is refreshed just above.
                                            return;
                                        }
                                    }
                                    Client.getInstance().getFollowed(new Callback<PositionPartageVisible>() {
                                        @Override
                                        public void onResponse(Call<PositionPartageVisible> call, Response<PositionPartageVisible> response) {
                                            loadFollowing();
                                        }

                                        @Override
                                        public void onFailure(Call<PositionPartageVisible> call, Throwable t) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        updateCurrentPos(null);
    }


    private void rotateMap(float angle){
        if (GPSManager.getLocation() != null) {
            centerMap(getGpsLatLng(), angle, -1, 200);
        }else{
            centerMap(null, angle, -1, 200);
        }
    }

    public float getLastAngle()
    {
        return lastAngle;
    }
    public void UpdateAngle(float angle, boolean fromCompass)
    {
        double speed = 0 ;
        if (lastLocationGPS!=null){
            if (lastLocationGPS.hasSpeed()){
                speed = lastLocationGPS.getSpeed();
            }
        }

        float localAngle  = AnglesNormalizer.getInstance().NormalizeAngle(angle, fromCompass, speed);

        // Redraws only when the angle moves by more than 1 degree and over 500 ms have passed,
        // e.g. 10.0 to 10.8 is ignored.
        boolean shouldRedraw = ((localAngle != lastAngle) && (System.currentTimeMillis()-lastAngleUpdate>500) && (Math.abs(lastAngle-localAngle)> 1));
        if (shouldRedraw){
            lastAngle = localAngle;
            lastAngleUpdate = System.currentTimeMillis();
            updateAngleMarker();
        }
        if ((shouldRedraw ) && (rotationMode == 2) && fragmentStack.getVisibleFragment() < 11  ) {
            // The camera move runs on the UI thread. It rotates to lastAngle as read when the
            // runnable executes, while the log shows the raw angle.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("fragmentMap", "Angle Changed Rotate Map isCompass= " + fromCompass + " angle=" + angle);
                    rotateMap(lastAngle);
                }
            });
        }
    }

    public void UpdataAngleAccuracy(int acc)
    {
        if ((currentLocationMarker != null)&&(currentLocationMarker.isVisible()))
        {
            currentLocationMarker.setAngleAccuracy(acc);
        }
    }

    private void StartRecording()
    {
        StartRecording(true);
    }

    public void gpsEnabled(boolean enabled)
    {
        if (mapboxMap != null){
            ShowCurrentLocation(enabled);
        }

        setGPSIcon();
    }

    public void onTimerTick()
    {
        //update location since we will not receive new ones
        if (navigationRecFrag != null) {
            // With no new fixes, the last GPS fix is passed again, which may be null before the
            // first fix.
            navigationRecFrag.OnNewLocation(lastLocationGPS);
        }
    }

    private void StartRecording(boolean createTrack)
    {
        StartRecording(createTrack, false);
    }

    /**
     * Order: notification permission, then location on, then Doze, then battery saving. When
     * location is off, the user is asked once and the retry passes checkGPS=true. If it is still
     * off on that retry, nothing starts.
     */
    private void StartRecording(boolean createTrack, boolean checkGPS){
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.checkNotificationPermission()) return;

        if (!ctx.isLocationEnabled()) {
            if (!checkGPS) {
                GpsUtils gpsUtils = new GpsUtils(getActivity());
                gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        if (isGPSEnable) {
                            StartRecording(createTrack, true);
                        }
                    }
                });
                return;
            }
        }else{
            // A true result proceeds at once. Otherwise the listener proceeds only when
            // enabled_not_handled is true.
            if (Power.CheckDoseMode(getActivity(), new Power.IPowerOptionListener() {
                @Override
                public void OnResult(boolean enabled_not_handled) {
                    if (enabled_not_handled) {
                        CheckBatterySaving(createTrack, false);
                    }
                }
            })) {
                CheckBatterySaving(createTrack, false);
            }
        }
    }

    /**
     * Recording starts on both paths; the listener ignores its argument.
     */
    private void CheckBatterySaving(boolean createTrack, boolean forcePrompt){
        if( Power.CheckPowerSaving(getActivity(),forcePrompt, new Power.IPowerOptionListener() {
            @Override
            public void OnResult(boolean enabled_not_handled) {
                StartRecordingInt(createTrack);
            }
        })){
            StartRecordingInt(createTrack);
        }
    }

    /**
     * Priority: GPS off, then location disabled or no permission, then the icon for rotationMode.
     */
    public void setGPSIcon()
    {
        int resId = -1;
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.isGpsOn()){
            resId = R.drawable.icon_gps_off;
        }else{
            if (!(ctx.isLocationEnabled()) || !ctx.CheckGPSPermission(false, false)){
                resId = R.drawable.icon_gps_quest;
            }else{
                switch(rotationMode){
                    case 0:
                        resId = R.drawable.icon_gps_not_fixed;
                        break;
                    case 1:
                        resId = R.drawable.icon_gps_fixed;
                        break;
                    case 2:
                        resId = R.drawable.icon_compass_mode;
                        break;
                    default:
                        resId = R.drawable.icon_location;
                }
            }
        }
        mcurLoc.setImageDrawable(getContext().getDrawable(resId));

        checkCurLocationMarker();
    }

    /**
     * A failed guard returns without recording. When GPS is off, setGPS(true) is called and
     * recording is not started in this call.
     */
    private void StartRecordingInt(boolean createTrack){
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.isGpsOn()){
            setGPS(true);
            return;
        }
        if (!(ctx.isLocationEnabled()) || !ctx.CheckGPSPermission(false, true)) {
            setGPSIcon();
            return;
        }
        if (!ctx.checkNotificationPermission()) {
            setGPSIcon();
            return;
        }

        startingRecording = 3;
        mrec_image.setVisibility(View.VISIBLE);
        mrec_image.setImageResource(R.drawable.rec_dot);
        // An existing recording is kept; a new track is created only when none is active.
        if ((createTrack)&&(DB_Track.getLastRecording() == null)) {
            DB_Track.setLastRecording(new DB_Track(), false);
        }
        ((MainActivity)getActivity()).checkScreenOn(-1);
        HideFragment();
        ((MainActivity)getActivity()).UpdateGPSNotification(true);
        // After 300 ms this switches to fragment 2. fragmentStartRec and navigationRecFrag must be
        // set by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentStartRec.enableGPSRec(false);
                ShowFragment(ACTIVE_PANEL_NAVIGATION, false, null);
                navigationRecFrag.OnNewLocation(lastLocationGPS);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 200);
                }
        }, 300);
    }
    public void ToggleRecording()
    {

        if (DB_Track.getLastRecording() == null) {
            StartRecording();
        }else{
            EndTrackRecording(null);
        }
    }



    void setManualRecordingButtons(boolean enable){
        int visibility = enable?View.VISIBLE : View.GONE;
            int visibility2 = enable ? View.INVISIBLE : View.VISIBLE;
            bind.zoomIn.setVisibility(visibility);
            bind.zoomOut.setVisibility(visibility);
            // INVISIBLE rather than GONE keeps the add button frame's space in the layout.
            bind.frameAddbutton.setVisibility(visibility2);

    }

    public void EditTrack(DB_Track track)
    {
        manual_edit_controls.setVisibility(View.VISIBLE);
        map_lic_image.setVisibility(View.GONE);
        // Each edit gets a new ManualRecording bound to the tracks layer; orientation stays locked
        // until the edit ends.
        map_lic_name.setVisibility(View.GONE);
        manual_Recording = new ManualRecording(getActivity(), layersManager.getMapObject(LayersManager.Layer.TRACKS), track);
        ((MainActivity)getActivity()).setLockOrientation(true);
        manual_Recording.setDistanceText(bind.manualRecDist);
        manual_recording_layout.setVisibility(View.VISIBLE);
        manual_edit_add.setVisibility(View.VISIBLE);
        cancel_manual_track.setVisibility(View.VISIBLE);
        UpdateForManualRecMode(manual_Recording.getDrawingMode());
        SetManualRecordingIcon(R.drawable.manual_track_cross);
        imgCompass.setVisibility(View.GONE);
        searchLL.setVisibility(View.GONE);
        // The track's drawn polyline uses the negated id. It is removed while ManualRecording
        // draws the edit, and reloadTrack restores it on forced stop.
        layersManager.deletePolylineFromMap(-track.getId());
        // The camera padding is reset 300 ms later, after the layout changes above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mapboxMap.easeCamera( CameraUpdateFactory.paddingTo(0,0,0,0));
            }
        }, 300);

        SetManualRecordingIcon(manual_Recording.MoveNext(1));
        setManualRecordingButtons(true);
    }
    public void ToggleManualRecording(boolean forcestop){
        if (manual_Recording == null) {
            // Starting a manual track while in navigation mode needs a network connection.
            if (isInNavigationMode() && !Network.isNetworkAvailable(getContext())) {
                NQToast.makeText(getActivity(), R.string.network_required, NQToast.LENGTH_LONG).show();
                return ;
            }
            manual_edit_controls.setVisibility(View.VISIBLE);
            map_lic_image.setVisibility(View.GONE);
            map_lic_name.setVisibility(View.GONE);
            manual_Recording = new ManualRecording(getActivity(), layersManager.getMapObject(LayersManager.Layer.TRACKS));
            ((MainActivity)getActivity()).setLockOrientation(true);
            manual_Recording.setDistanceText(bind.manualRecDist);
            manual_recording_layout.setVisibility(View.VISIBLE);;
            manual_edit_add.setVisibility(View.VISIBLE);
            cancel_manual_track.setVisibility(View.VISIBLE);
            UpdateForManualRecMode(manual_Recording.getDrawingMode());
            SetManualRecordingIcon(R.drawable.manual_track_cross);
            HideFragment();
            imgCompass.setVisibility(View.GONE);
            searchLL.setVisibility(View.GONE);
            ShowHideNavigationBar(false);
            setManualRecordingButtons(true);
        } else {
            // Without forcestop the track is saved. With forcestop it is discarded, and an edited
            // track is reloaded from the database.
            if (!forcestop) {
                SaveManualRecording();
            }else {
                map_lic_image.setVisibility(View.VISIBLE);
                map_lic_name.setVisibility(View.VISIBLE);
                searchLL.setVisibility(View.VISIBLE);
                imgCompass.setVisibility(View.VISIBLE);
                manual_edit_controls.setVisibility(View.GONE);
                manual_edit_add.setVisibility(View.GONE);
                cancel_manual_track.setVisibility(View.GONE);
                manual_Recording.dispose();
                if (manual_Recording.getStartingDBTrack() != null) {
                    reloadTrack(manual_Recording.getStartingDBTrack().getId());
                }
                manual_Recording = null;
                setManualRecordingButtons(false);
                ((MainActivity) getActivity()).setLockOrientation(false);
                SetManualRecordingIcon(0);
                // With no fragments the map leaves floating mode. Otherwise the fragment is hidden
                // unless 1 or 2 is the one showing.
                if (fragmentStack.getFragmentsCount() == 0) {
                    setfloating(false);
                } else {
                    if (!((fragmentStack.getVisibleFragment() == ACTIVE_PANEL_NAVIGATION)||(fragmentStack.getVisibleFragment() == ACTIVE_PANEL_RECORDING))) {
                        HideFragment();
                    }
                }
                ShowHideNavigationBar(true);
            }
        }
    }

    public void TogglePOIRecording()
    {
        if (!isPOIRecording()){
            map_lic_image.setVisibility(View.GONE);
            map_lic_name.setVisibility(View.GONE);
            poi_recording_layout.setVisibility(View.VISIBLE);
            manual_recording_marker.setVisibility(View.GONE);
            manual_edit_add.setVisibility(View.VISIBLE);
            // The add button is raised 57 dp in POI mode and reset to 0 on exit.
            float translation = DisplayUnitsConvert.Dp2Pixels(57);
            manual_edit_add.setTranslationY(-translation);
            cancel_manual_track.setVisibility(View.VISIBLE);
            HideFragment();
            imgCompass.setVisibility(View.GONE);
            searchLL.setVisibility(View.GONE);
        }else {
            map_lic_image.setVisibility(View.VISIBLE);
            map_lic_name.setVisibility(View.VISIBLE);
            searchLL.setVisibility(View.VISIBLE);
            imgCompass.setVisibility(View.VISIBLE);
            manual_edit_add.setVisibility(View.GONE);
            manual_edit_add.setTranslationY(0);
            cancel_manual_track.setVisibility(View.GONE);
            poi_recording_layout.setVisibility(View.GONE);
            manual_recording_marker.setVisibility(View.VISIBLE);
            // Fragments 1 and 2 stay visible when leaving POI mode; any other is hidden.
            if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_NAVIGATION || (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_RECORDING)) {
            }else{
                HideFragment();
            }
            ShowHideNavigationBar(true);

        }

    }




    public boolean isRecording(){
        return DB_Track.getLastRecording() != null;
    }

        private void SetManualRecordingIcon(int iconLayout) {
            if (iconLayout != 0){
                if (manual_recording_marker.getVisibility()!=View.VISIBLE) {
                    manual_recording_marker.setVisibility(View.VISIBLE);
                }
                manual_recording_marker.setImageDrawable(getContext().getDrawable(iconLayout));
                // Without an active manual recording only the marker icon changes and the edit
                // buttons keep their current state.
                if (manual_Recording == null) return;
                // In crosshair mode the add button shows the start icon when there is a point
                // after the cursor, and the end icon otherwise.
                if (iconLayout == R.drawable.manual_track_cross) {
                        int edtDraw;
                        if (manual_Recording.hasNext())
                            edtDraw = R.drawable.manual_track_start;
                        else if (manual_Recording.hasPrev())
                            edtDraw = R.drawable.manual_track_end;
                        else
                            edtDraw = R.drawable.manual_track_end;

                        manual_edit_add.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(edtDraw), null,null,null);

                }
                else if (iconLayout == R.drawable.rec_dot) {
                    int edtDraw = R.drawable.manual_track_insert;
                    manual_edit_add.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(edtDraw), null,null,null);
                }

                // Delete needs at least one point and the menu at least two, so a one-point track
                // can be trimmed but not opened from the menu.
                int trkLength = manual_Recording.getPointsCount();
                manual_edit_del.setEnabled(trkLength > 0);
                ViewUtils.setButtonsImagesTint(manual_edit_del, trkLength > 0 ?csEnabled : csDisabled);

                manual_edit_menu.setEnabled(trkLength > 1);
                ViewUtils.setButtonsImagesTint(manual_edit_menu, trkLength > 1 ?csEnabled : csDisabled);

                ViewUtils.setButtonsImagesTint(manual_edit_add, csEnabledBlue);
                manual_edit_add.setEnabled(true);

                // While a point is being added, prev and next follow the cursor's neighbours;
                // otherwise both stay enabled whatever the position.
                if (manual_Recording.AddingPoint()){
                    ViewUtils.setButtonsImagesTint(manual_edit_prev,manual_Recording.hasPrev() ? csEnabled : csDisabled);
                    ViewUtils.setButtonsImagesTint(manual_edit_next,manual_Recording.hasNext() ? csEnabled : csDisabled);
                    manual_edit_prev.setEnabled(manual_Recording.hasPrev());
                    manual_edit_next.setEnabled(manual_Recording.hasNext());
                }
                else {
                    manual_edit_prev.setEnabled(true);
                    manual_edit_next.setEnabled(true);
                    ViewUtils.setButtonsImagesTint(manual_edit_prev, csEnabled);
                    ViewUtils.setButtonsImagesTint(manual_edit_next, csEnabled);
                }
            }
            else {
                // An icon of 0 means there is no manual-edit state, so the plain crosshair is
                // shown.
                CheckShowCrossHair();
                manual_recording_marker.setImageDrawable(getContext().getDrawable(R.drawable.icon_crosshair));
            }
        }

        private String getGeoPointAsStringForFile(DB_TrackPoint tp) {
            // Locale.US keeps a dot as the decimal separator so the GPX stays parseable, e.g. a
            // latitude of 45.1234567 is written as "45.123457" and an elevation of 312.46 as
            // "312.5".
            String s = String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>", tp.getLat(), tp.getLng(), tp.getHeight(), tp.getTimeStamp());
            return s;
        }

        private byte[] getBytes(String s){
            return s.getBytes();
        }

        /**
         * Wraps one track under the empty folder key, which the file-name logic treats as tracks
         * without a folder; no waypoints are passed.
         */
        public void ExportToFile(DB_Track tracks){
            HashMap<String, ArrayList<DB_Track>> trks = new HashMap<>();
            ArrayList<DB_Track> t = new ArrayList<>();
            t.add(tracks);
            trks.put("", t);
            ExportToFile(trks, null);
        }

        public void ExportToFile(HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wpts) {
            ExportToFile(getActivity(), tracks, wpts);
        }

    /**
     * Static so any Activity can start an export; all formats are written to the app's internal
     * files directory.
     */
    public static void ExportToFile(Activity activity, HashMap<String, ArrayList<DB_Track>> tracksDict, HashMap<String, ArrayList<DB_Poi>> poisDict){

        File dir =  activity.getFilesDir(); // internal storage
        DialogExport diag = new DialogExport(activity, new DialogExport.DialogExportCb() {
            @Override
            public void onAbort() {

            }

            @Override
            public void onExport(int what, String fname) {
                // Stays null when there are no tracks or none of them has attached POIs, and
                // exporters receive that null as is.
                HashMap<DB_Track, ArrayList<DB_Poi>> trackspois = null;
                if (tracksDict != null)
                    trackspois = getTrackPois(tracksDict);
                // 0 is flat GPX, 1 is GPX by folder, 2 is KML and 3 is WeTrek; any other value
                // writes nothing.
                switch (what){
                    case 0:
                        GPXExporter.ExportGPXFlat(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 1:
                        GPXExporter.ExportGPXFolder(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 2:
                        KMLExporter.ExportKML(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 3:
                        WeTrekExporter.Export(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                }

            }

            @Override
                public String onGetFname() {
                    String fname = null;
                    HashMap<String, ArrayList<DB_Track>> trackDict = tracksDict;
                    HashMap<String, ArrayList<DB_Poi>> wpts = poisDict;

                    // A single folder of tracks with no waypoints is named after its content; a
                    // single waypoint group with no tracks after its first POI; anything else gets
                    // a UTC timestamp.
                    if (trackDict != null && trackDict.size() == 1 && !(wpts != null && wpts.size() >0)){ //one folder of tracks and no waypoints
                        Iterator<String> it = trackDict.keySet().iterator();
                        while (it.hasNext()){
                            String folder_name = it.next();
                            if (folder_name.isEmpty()) { //tracks without a folder key
                                ArrayList<DB_Track> trks = trackDict.get(folder_name);
                                // One track takes the track's name; several tracks with a real
                                // folder ID (above -1) take that folder's name, returned directly.
                                if (trks.size() == 1)
                                    fname = trks.get(0).getName();
                                else if (trks.size()>0 && trks.get(0).getFolderID()>-1){
                                    DB_Folder f = DB_Folder.getFolderWithID(trks.get(0).getFolderID());
                                    return f.getName();
                                }
                                else
                                    fname = folder_name;
                            }
                            else { //it came with the folder already.
                                fname = folder_name;
                            }
                            // Slashes and colons would break the file path, so "Trail 1/2 10:30"
                            // becomes "Trail 1-2 10-30".
                            fname = fname.replace("/","-").replace(":","-");
                            return fname;
                        }
                    }
                    else if (poisDict!=null && poisDict.size()==1 && !(trackDict!=null && trackDict.size() >0)){ //one waypoint export
                        String pois_name = null;
                        Iterator<String> it = poisDict.keySet().iterator();
                        if (it.hasNext()){
                            pois_name = it.next();
                            // Only the first POI of the single group names the file.
                            fname = poisDict.get(pois_name).get(0).getName().replace("/","-").replace(":","-");
                            return fname;
                        }
                    }
                    else {
                        // The pattern uses dashes and an underscore instead of colons and spaces
                        // so the name works as a file name; UTC keeps it independent of the device
                        // zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Calendar cal = Calendar.getInstance();
                        fname = dateFormat.format(cal.getTime());
                        return fname;
                    }
                    return fname;
            }
        });
        diag.show();
    }

        /**
         * Returns null rather than an empty map when no track has POIs, matching the null case for
         * a missing tracks dictionary.
         */
        private static HashMap<DB_Track, ArrayList<DB_Poi>> getTrackPois(HashMap<String, ArrayList<DB_Track>> tracksDict) {
            if (tracksDict ==null)
                return null;
            HashMap<DB_Track, ArrayList<DB_Poi>> p = new HashMap<>();
            Iterator<String> it = tracksDict.keySet().iterator();
            while (it.hasNext()){
                ArrayList<DB_Track> trks = tracksDict.get(it.next());
                for (DB_Track t : trks) {
                    DB_Poi[] trackPois = DB_Poi.getTrackPOis(t.getId());
                    if (trackPois != null && trackPois.length>0 ){
                        ArrayList<DB_Poi> pois = new ArrayList<>();
                        pois.addAll(Arrays.asList(trackPois));
                        p.put(t, pois);
                    }
                }
            }
            return p.size() == 0 ? null : p;
        }

        public void SavePoiAsGPX(DB_Poi p) {
            File dir =  getContext().getFilesDir(); // internal storage
            // The name is fixed, so each export overwrites the previous file.
            String FILE_NAME = "ignrando_android_export.gpx";

            OutputStream os = null;
            try {
                File f = new File(dir, FILE_NAME);
                String auth_name = AppSettings.getInstance().getPersonalDataFirstName() + " " + AppSettings.getInstance().getPersonalDataSurname();
                // IGN-sourced POIs credit the author stored in their JSON; if that JSON parses to
                // null, the user's own first and last name is used.
                if (p.getIgn_id()>0){
                    PoiInfoResult poiInfoResult = new Gson().fromJson(p.getIgn_json(), PoiInfoResult.class);
                    auth_name = poiInfoResult != null ? poiInfoResult.getObjet().getAuteur().getNom() : auth_name;
                }

                GPXWriter gpx = new GPXWriter(p.getName(), p.getDesc(), auth_name, false);

                GPXWayPt w_pt_p = new GPXWayPt(p.getName(), p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID());
                os = gpx.Open(f);
                gpx.AddWayPoint(w_pt_p);
                gpx.Close();

                //shows dialog to share gpx file...
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The type is left generic and EXTRA_MIME_TYPES narrows it, so both text and GPX
                // handlers appear in the chooser.
                sendIntent.setType("*/*");

                Uri apkURI = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext()
                                .getPackageName() + ".fileprovider", f);

                String[] mimetypes = {"text/*", "application/gpx+xml"};
                sendIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                sendIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
                // Without this grant the receiving app cannot read the FileProvider URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share GPX using"));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                NQToast.makeText(getContext(), e.getMessage(), NQToast.LENGTH_LONG).show();
            } catch (IOException e) {
                NQToast.makeText(getContext(), e.getMessage(), NQToast.LENGTH_LONG).show();
            } finally {
                FileUtils.closeQuietly(os);
            }
        }

        public void UploadTrack(final DB_Track t) {
            // Returns without any message when the user is not signed in.
            if (!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()){
                return;
            }
            WT_ParcourCreate p = WT_ParcourCreate.fromDBTrack(t);
            p.setUser_id(FirebaseAuthManager.getUserID());
            Log.d("JSON", new Gson().toJson(p));
            WeTrek.getInstance().postParcourWithImages(p, getActivity(), new WeTrek.ExtCallback<WT_ParcourPostResponse>() {
                @Override
                public void onResponse(Call<WT_ParcourPostResponse> call, Response<WT_ParcourPostResponse> response) {
                    boolean res = false;
                    try {

                        if (response.isSuccessful() && response.body() != null){
                            t.setWeTrekID(response.body().getData().getId());
                            // Saving the WeTrek ID links the local track to the uploaded route.
                            t.Save();
                            res = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadRouteComplete(res);
                }

                @Override
                public void onFailure(Call<WT_ParcourPostResponse> call, Throwable t) {
                    uploadRouteComplete(false);
                }

                @Override
                public void onAlreadyExisted(Call<WT_ParcourPostResponse> call) {
                    // A route that already exists on the server counts as a successful upload.
                    uploadRouteComplete(true);
                }
            });
        }

        private void uploadRouteComplete(final boolean success){
            // Network callbacks can arrive off the main thread, so the toast is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),getContext().getString(success?R.string.track_uploaded_success: R.string.track_upload_failed), NQToast.LENGTH_LONG).show();
                }
            });
        }

        private void uploadPoiComplete(final boolean success){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),getContext().getString(success?R.string.poi_uploaded_success: R.string.poi_upload_failed), NQToast.LENGTH_LONG).show();
                }
            });
        }

    public void PauseRecording(){
            // The paused flag is still the old value here, so GPS is switched on only when
            // resuming.
            if (DB_Track.isRecordingPaused() && !((MainActivity) getActivity()).isGpsOn()) {
                setGPS(true);
            }
            HideFragment();
            // Toggles the pause state and saves the recording so the new state is persisted.
            DB_Track.setRecordingPaused(!DB_Track.isRecordingPaused());
            if (DB_Track.getLastRecording() != null) DB_Track.getLastRecording().Save();
            fragmentStartRec.setPaused(DB_Track.isRecordingPaused());
            mrec_image.setImageResource(DB_Track.isRecordingPaused()?R.drawable.pause_dot:R.drawable.rec_dot);
            // While paused, the GPS notification is removed; on resume it is shown again.
            if (DB_Track.isRecordingPaused()) ((MainActivity) getActivity()).HideNotification();
            else ((MainActivity)getActivity()).UpdateGPSNotification(false);

        }

    public void StopRecording(){
            DB_Track t = DB_Track.getLastRecording();
            List<DB_TrackPoint> pts;
            if (t!=null)
                pts = t.getPoints();
            else pts = null;
            // A recording with no points cannot be stopped; it is kept and a "too short" toast is
            // shown instead.
            if (pts != null && pts.size()>0) {
                HideFragment();
                PauseRecording();
                EndTrackRecording(null);
            }
            else {
                NQToast.makeText(getContext(), getContext().getString(R.string.track_too_short), NQToast.LENGTH_LONG).show();
            }
        }

    public void DeleteRecording(){ //deletes recording.
            mrec_image.setImageResource(R.drawable.rec_dot);
            mrec_image.setVisibility(View.INVISIBLE);
            fragmentStartRec.enableGPSRec(true);
            if (acttivePolyline!=null) acttivePolyline.RemoveFromMap();
            acttivePolyline = null;
            // The database track is deleted before the reference is cleared, so isRecording()
            // returns false afterwards.
            if (DB_Track.getLastRecording()!=null) DB_Track.getLastRecording().deleteTrack();
            DB_Track.setLastRecording(null, false);
            ((MainActivity) getActivity()).checkScreenOn(-1);

            fragmentStartRec.enableGPSRec(true);
            if (!navigationRecFrag.HideRecording())
                HideNavigation(false);
            else HideFragment(-1, true);
        }



    /**
     * Ends a recording and opens the save dialog. With a null argument the track comes from
     * DB_Track.getLastRecording(). Durations and a date-based name are filled in before the dialog
     * shows.
     */
    private void EndTrackRecording(final DB_Track unsavedTrack)
    {
        DB_Track lastTrack;
        if (unsavedTrack != null)
            lastTrack = unsavedTrack;
        else
            lastTrack = DB_Track.getLastRecording();
        if (lastTrack != null) {
            lastTrack.setDurations(NavigationPlayback.get_instance().getDurationTotal(), NavigationPlayback.get_instance().getDurationMoving(), NavigationPlayback.get_instance().getDurationWithoutPauseTotal());
            lastTrack.setName(AppSettings.getInstance().getRoutePrefixFormat(getContext().getString(R.string.track_name_date_format), getContext().getString(R.string.date_format_prefix), getContext().getString(R.string.date_format_postfix)));
        }

        SaveRoute saveroute = new SaveRoute(getContext(), lastTrack, R.string.title_recording_ended, (route, action, loadedImages) -> {
                // Dialog actions: 1 saves, 2 saves and uploads, 3 resumes recording, 4 saves and
                // opens the track for editing.
                switch (action)
                {
                    case 1:
                    case 2:
                    {
                        DB_Track track;
                        if (unsavedTrack != null)
                            track = unsavedTrack;
                        else {
                            track = DB_Track.getLastRecording();
                            // Only when closing the live recording: its polyline is removed and
                            // the last-recording slot is cleared, so recording cannot continue
                            // afterwards.
                            if (acttivePolyline != null)
                                acttivePolyline.RemoveFromMap();
                            acttivePolyline = null;
                            DB_Track.setLastRecording(null, false);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).checkScreenOn(-1);
                                    mrec_image.setVisibility(View.INVISIBLE);
                                    fragmentStartRec.enableGPSRec(true);
                                    mrec_image.setImageResource(R.drawable.rec_dot);
                                }
                            });
                        }
                        if (track != null) {
                            track.setColor(route.getColorSelected());
                            track.setName(route.getText());
                            track.setDesc(route.getDesc());
                            track.setActivityCode(route.getActivityCode());
                            track.setDifficulty(route.getDifficulty());
                            // State 1 is set on every save path, both here and in action 4.
                            track.setState(1);
                            track.Save();

                            final ArrayList<DB_Images> imagesList = new ArrayList<>();
                            if ((loadedImages != null) && (loadedImages.length > 0)) {
                                for (int imgpos = 0; imgpos < loadedImages.length; imgpos++) {
                                    if (loadedImages[imgpos] instanceof Bitmap) {
                                        Bitmap bmp = (Bitmap) loadedImages[imgpos];
                                        // Images are stored with the negated track id as owner and
                                        // kind 10; StorePoi uses kind 11 for POIs. Each bitmap is
                                        // recycled right after conversion, so the dialog's bitmaps
                                        // cannot be reused after this loop.
                                        DB_Images img = DB_Images.FromBitmap(getContext(), bmp, -track.getId(), 10, imgpos);
                                        if (img != null)
                                            imagesList.add(img);
                                        bmp.recycle();
                                    }
                                }
                            }
                            // An unsaved track passed in was never drawn as a normal track, so it
                            // is added to the map here.
                            if (unsavedTrack != null)
                                AddTrack(unsavedTrack, false);
                            if (action == 2)
                                UploadTrack(track);

                            // The OutdoorVision file is written only when the setting is 1 and the
                            // feature is enabled. Unsent files are then checked.
                            if ((AppSettings.getInstance().getOutdoorVision() == 1) && (AppSettings.getInstance().isOutDoorVisionEnabled())) {
                                OutdoorVision.saveFile(getContext(), track, FireBaseDB.getDeviceID());
                                if (fragmentAccountSettings.getInstance() != null)
                                    fragmentAccountSettings.getInstance().UpdateOutDoorVisionInfo();
                                OutdoorVision.checkUnsent(getActivity());
                            }
                        }
                        // Runs whether or not a track was found, so the record button is always
                        // re-enabled.
                        fragmentStartRec.enableGPSRec(true);
                        fragmentStartRec.setPaused(false);
                        ((MainActivity)getActivity()).reloadTracks();

                        AddTrack(track, false, true, new ITrackLoaded() {
                            @Override
                            public void onTrackLoaded(boolean success) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity) getActivity()).HideNotification();
                                        // The navigation panel and floating state are reset only
                                        // when HideRecording returns false.
                                        if (!navigationRecFrag.HideRecording()) {
                                            HideNavigation(false);
                                            HideFragment(-1, true);
                                            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
                                            setfloating(false);
                                        }
                                    }
                                });
                            }
                        }); // Parrafichage de la piste suite à l'enregistrement
                    }
                        break;
                    case 3: // resume recording
                        // PauseRecording is called only while recording is paused, before the
                        // recording is shown again.
                        if (DB_Track.isRecordingPaused())
                            PauseRecording();

                        if (unsavedTrack != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mrec_image.setVisibility(View.VISIBLE);
                                    fragmentStartRec.enableGPSRec(false);
                                    mrec_image.setImageResource(R.drawable.rec_dot);
                                    // The polyline is drawn only when the track has points, but
                                    // the track is registered as the current recording in every
                                    // case.
                                    if (unsavedTrack.getPoints() != null)
                                        acttivePolyline = AddTrack(unsavedTrack, true);
                                    DB_Track.setLastRecording(unsavedTrack, true);
                                    ((MainActivity) getActivity()).UpdateGPSNotification(false);
                                    ((MainActivity) getActivity()).checkScreenOn(-1);
                                    ShowFragment(ACTIVE_PANEL_NAVIGATION, false, null);
                                }
                            });
                        }
                        else
                            ShowFragment(ACTIVE_PANEL_NAVIGATION, false, null);
                        break;
                    // Unlike actions 1 and 2, this path saves no images, never uploads and writes
                    // no OutdoorVision file.
                    case 4: // save the track, then open it for editing
                    {
                        DB_Track track;
                        if (unsavedTrack != null)
                            track = unsavedTrack;
                        else {
                            track = DB_Track.getLastRecording();
                            if (acttivePolyline != null)
                                acttivePolyline.RemoveFromMap();
                            acttivePolyline = null;
                            DB_Track.setLastRecording(null, false);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).checkScreenOn(-1);
                                    mrec_image.setVisibility(View.INVISIBLE);
                                    fragmentStartRec.enableGPSRec(true);
                                    mrec_image.setImageResource(R.drawable.rec_dot);
                                }
                            });
                        }

                        if (track != null) {
                            track.setColor(route.getColorSelected());
                            track.setName(route.getText());
                            track.setDesc(route.getDesc());
                            track.setActivityCode(route.getActivityCode());
                            track.setDifficulty(route.getDifficulty());
                            track.setState(1);
                            track.Save();
                            if (unsavedTrack != null)
                                AddTrack(unsavedTrack, false);
                        }

                        fragmentStartRec.enableGPSRec(true);
                        fragmentStartRec.setPaused(false);

                        loadTracks(true, false);
                        final DB_Track ftrkEdit = track;
                        AddTrack(track, false, true, new ITrackLoaded() {
                            @Override
                            public void onTrackLoaded(boolean success) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity) getActivity()).HideNotification();
                                        if (!navigationRecFrag.HideRecording()) {
                                            HideNavigation(false);
                                            HideFragment(-1, true);
                                            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
                                            setfloating(false);
                                        }
                                        ((MainActivity)getActivity()).getFragmentMap().EditTrack(ftrkEdit);
                                    }
                                });
                            }
                        }); // Parrafichage de la piste suite à l'enregistrement
                    }
                            break;
                }
        });


        saveroute.setCancelable(true);
        saveroute.setMainActivity((MainActivity) getActivity());
        saveroute.show();
    }

    /**
     * Returns (0,0) until the map is ready.
     */
    public LatLng getMapCenter()
    {
        if (mapboxMap == null)
            return new LatLng(0,0);
        return mapboxMap.getCameraPosition().target;
    }

    /**
     * With no existingPoi a new POI is proposed at gpsPos; otherwise the dialog edits the given
     * POI.
     */
    private void StorePoi(LatLng gpsPos, DB_Poi existingPoi) {
        SavePOI.OnActionSelected callback = new SavePOI.OnActionSelected() {
            @Override
            public void OnAction(SavePOI poi, int action, double gpsloclat, double gpsloclon, final Object[] loadedImages) {
                switch (action) {
                    case 1:
                    case 2:
                        // Id -1 marks a new POI. Its images are stored under the negated id given
                        // by Save, so Save must come first.
                        final DB_Poi poi_add = new DB_Poi(-1, poi.getSelectedTrackID(), "", gpsloclat, gpsloclon, poi.getText(), "user", 1, poi.getDesc(), poi.getActivityCode(), 0.0);
                        poi_add.Save();
                        final ArrayList<DB_Images> imagesList = new ArrayList<>();
                        if ((loadedImages != null) && (loadedImages.length > 0)) {
                            for (int imgpos = 0; imgpos < loadedImages.length; imgpos++) {
                                if (loadedImages[imgpos] instanceof Bitmap) {
                                    Bitmap bmp = (Bitmap) loadedImages[imgpos];
                                    DB_Images img = DB_Images.FromBitmap(fragmentMap.this.getContext(), bmp, -poi_add.getId(), 11, imgpos);
                                    if (img != null)
                                        imagesList.add(img);
                                    bmp.recycle();
                                }
                            }
                        }
                        // Altitude is set after saving, then tracks reload so the new POI appears.
                        UpdateAltitude(poi_add, 0);
                        if (action == 2)
                            UploadPoi(poi_add);

                        loadTracks(true, false);
                        break;
                }
            }

            @Override
            public Activity getActivity() {
                return fragmentMap.this.getActivity();
            }
        };
        SavePOI saveroute = null;
        if (existingPoi == null)
            saveroute = new SavePOI(getContext(), R.string.title_manual_recording_ended, gpsPos.getLatitude(), gpsPos.getLongitude(), callback);
        else
            saveroute = new SavePOI(getContext(), existingPoi, R.string.title_manual_recording_ended, callback);
        saveroute.setCancelable(true);
        saveroute.setMainActivity((MainActivity) getActivity());
        saveroute.show();
    }

    private void StorePoi()
    {
        // Requires the map to be ready; the POI is placed at the camera centre.
        LatLng gpsPos = mapboxMap.getCameraPosition().target;
        StorePoi(gpsPos, null);
    }

    public void showStorePoiOptions()
    {
        TogglePOIRecording();
    }

    public void CenterAt(double gpsloclat, double gpsloclon)
    {
        CenterAt(gpsloclat, gpsloclon, -1);
    }
    /**
     * Rotation mode is reset to 0 before centring. A zoom of -1 leaves the current zoom.
     */
    public void CenterAt(double gpsloclat, double gpsloclon, int zoom)
    {
        setRotationMode(0);
        if (zoom != -1)
            centerMap(new LatLng(gpsloclat, gpsloclon), -1, zoom, 0);
        else
            centerMap(new LatLng(gpsloclat, gpsloclon), -1, -1, 0);
    }


    public void setColorOnRoute(int routeId, int color, float opacityPercent)
    {
        RouteOnMap polyline = layersManager.getPolylineFromMap(false, routeId);
        if (polyline != null) {
            polyline.setMainColor(color, opacityPercent);
        }
    }
    public void ReShowRoute(RouteInfoResult tracePoints)
    {
        // All routes are deactivated, then this route is always recreated on the IGN layer in mode
        // 4 with its active colour.
        layersManager.SetRoutesActive(getContext(),false, null);
        RouteOnMap polyline = layersManager.getPolylineFromMap(true, tracePoints.getObjet().getId());
        if (polyline != null)
        {
            layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).deletePolylineFromMap(polyline.getId());
        }
        int color = tracePoints.getObjet().getDisplayColor();
        ArrayList<LatLng> _tracePoints = tracePoints.getObjet().getTracePoints();
        polyline = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN), tracePoints, 1.0f, color, POLYLINE_COLOR_ACTIVE_OUTLINE, POLYLINE_SIZE_ACTIVE_LINE, POLYLINE_SIZE_ACTIVE_OUTLINE, _tracePoints, false);
        polyline.setDisplay_mode(getContext(), 4);
        polyline.setActiveColor(true);
    }
    public synchronized void ShowRoute(RouteInfoResult tracePoints, boolean showOnMap, boolean fromList, boolean keepMapOpened)
    {
        // The map is shown before any check, so a null result still switches to the map without
        // drawing.
        layersManager.SetRoutesActive(getContext(),false, null);
        ((MainActivity)getActivity()).ShowMap(false);

        // Recorded even when there is nothing to draw.
        lastDisplayedRouteFromList = fromList;
        if ((tracePoints != null) && (tracePoints.getObjet() != null)) {
            ArrayList<LatLng> _tracePoints = tracePoints.getObjet().getTracePoints();
            if (_tracePoints.size() > 0) {
                // The sentinels lie outside every valid latitude and longitude, so the first point
                // overwrites all four bounds. A single point gives a box with zero span.
                double south = 1800;
                double west = 1800;
                double north = -1800;
                double east = -1800;
                for (int i = 0; i < _tracePoints.size(); i++) {
                    LatLng pt = _tracePoints.get(i);
                    north = Math.max(pt.getLatitude(), north);
                    east = Math.max(pt.getLongitude(), east);
                    south = Math.min(pt.getLatitude(), south);
                    west = Math.min(pt.getLongitude(), west);
                }
                LatLng southWest = new LatLng(south, west);
                LatLng northEast = new LatLng(north, east);

                RouteOnMap polyline = layersManager.getPolylineFromMap(true, tracePoints.getObjet().getId());
                // A new polyline is built when the caller keeps the map open or none exists for
                // this id; any existing one is deleted first so the id is not drawn twice.
                // Otherwise the existing polyline is restyled in place, passing -1.0f as its
                // opacity argument.
                if ((keepMapOpened) || (polyline == null)) {
                    int color = tracePoints.getObjet().getDisplayColor();
                    if (polyline != null)
                    {
                        layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).deletePolylineFromMap(polyline.getId());
                    }
                    Log.d("MARKER", "ShowRoute 1 -" + tracePoints.getObjet().getId());
                    polyline = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN), tracePoints, 1.0f, color, POLYLINE_COLOR_ACTIVE_OUTLINE, POLYLINE_SIZE_ACTIVE_LINE, POLYLINE_SIZE_ACTIVE_OUTLINE, _tracePoints, false);
                    // Display mode 4 is used when the route is shown on the map, 3 when the map is
                    // only centred on its first point.
                    if (showOnMap)
                        polyline.setDisplay_mode(getContext(), 4);
                    else
                        polyline.setDisplay_mode(getContext(), 3);
                    polyline.setActiveColor(true);
                }
                else {
                    polyline.setPolylines(-1.0f, tracePoints.getObjet().getDisplayColor(), POLYLINE_COLOR_ACTIVE_OUTLINE, POLYLINE_SIZE_ACTIVE_LINE, POLYLINE_SIZE_ACTIVE_OUTLINE, _tracePoints, tracePoints);
                    polyline.setDisplay_mode(getContext(), showOnMap ? 4 : 3);
                }

                if (keepMapOpened)
                    polyline.setShownFromResults(true);

                if (!showOnMap)
                {
                    try
                    {
                        centerMap(_tracePoints.get(0), -1, -1, 0);
                    }
                    catch(Exception ex)
                    {
                        Log.d("ShowRoute","invalid LatLngBoundary");
                    }
                }
                // Remembers the drawn route so the others can be set apart from it; 0 means no
                // route had points.
                lastDisplayedRouteID = polyline.getId();
            }
            else
                lastDisplayedRouteID = 0;

            // Mode given to every other route: 0 when the route is shown with the map kept open, 5
            // when shown without keeping the map, 2 when only centring on it.
            int otherRoutesMode = 0;
            if (showOnMap)
            {
                ShowFragment(ACTIVE_PANEL_ROUTE_DETAILS, false, tracePoints);
                if (!keepMapOpened)
                    otherRoutesMode = 5;
            }
            else
                otherRoutesMode = 2;

            layersManager.setOthersModePolylines(getContext(), lastDisplayedRouteID, otherRoutesMode);
        }
    }
    public synchronized void SetRoutesActive(boolean activated, RouteOnMap forceIncluded)
    {
        layersManager.SetRoutesActive(getContext(), activated, forceIncluded);
    }

    public synchronized void ClearIGNRoutes()
    {
        layersManager.ClearIGNRoutes(getContext());
    }
    public void AddMarkersRoutes(SearchResult.object_info[] tracks, LatLngBounds routeBoundary)
    {
        // Everything already on the map is cleared before the null check, so a null array simply
        // empties the map.
        SetRoutesActive(false, null);
        ClearIGNRoutes();
        clearTracks();
        layersManager.clearPois();
        layersManager.clearFollowing();

        if (tracks == null)
            return;

        int objectCount = 0;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for(SearchResult.object_info track : tracks)
        {
            RouteOnMap poly = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN), track);
            poly.setDisplay_mode(getContext(), 2);
            bounds.include(new LatLng(track.getLocalisation().getLatitude(), track.getLocalisation().getLongitude()));
            objectCount++;
            // At most 500 results are drawn; any beyond that are ignored for both drawing and
            // bounds.
            if (objectCount >= 500)
                break;
        }
        // A boundary supplied by the caller takes precedence over the one built from result
        // locations.
        if (routeBoundary == null)
            routeBoundary = bounds.build();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Padding is a fifth of an inch on the narrower density axis. For example, xdpi 420 and
        // ydpi 400 give min(84, 80) = 80 px.
        final int padding = (int) Math.min(0.2 * dm.xdpi, 0.2 * dm.ydpi);
        final LatLngBounds boundsToZoom = routeBoundary;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs a second later on the main thread. It zooms only once the map view has a
                // size and the box spans both latitude and longitude, so a single result never
                // triggers a zoom.
                if ((mapboxView.getWidth() > 0) && (mapboxView.getHeight() > 0) && (Math.abs(boundsToZoom.getNorthEast().getLatitude() - boundsToZoom.getSouthWest().getLatitude()) > 0) && (Math.abs(boundsToZoom.getNorthEast().getLongitude() - boundsToZoom.getSouthWest().getLongitude()) > 0))
                    ZoomToBounds(boundsToZoom, padding, true);
            }
        }, 1000);

    }
    public void AddMarkersPois(SearchResult.object_info[] pois, LatLngBounds routeBoundary)
    {
        // Unlike AddMarkersRoutes, this does not deactivate routes first. The bounds builder
        // receives no points here, so the zoom relies on routeBoundary.
        ClearIGNRoutes();
        clearTracks();
        layersManager.clearPois();
        layersManager.clearFollowing();

        if (pois == null)
            return;
        int objectCount = 0;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for(SearchResult.object_info poi : pois)
        {
            RouteOnMap poiItem = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.POIS), poi);
            poiItem.setDisplay_mode(getContext(), 2);
            objectCount++;
            if (objectCount >= 500)
                break;
        }
        if (routeBoundary == null)
            routeBoundary = bounds.build();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        final int padding = (int) Math.min(0.2 * dm.xdpi, 0.2 * dm.ydpi);
        final LatLngBounds boundsToZoom = routeBoundary;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mapboxView.getWidth() > 0) && (mapboxView.getHeight() > 0) && (Math.abs(boundsToZoom.getNorthEast().getLatitude() - boundsToZoom.getSouthWest().getLatitude()) > 0) && (Math.abs(boundsToZoom.getNorthEast().getLongitude() - boundsToZoom.getSouthWest().getLongitude()) > 0))
                    ZoomToBounds(boundsToZoom, padding, true);
            }
        }, 1000);
    }


    public void ShowHighLightMarker(double latitude, double longitude) {
        if (highLightMarkerIcon == null) {
            // The icon is registered with the layer once and then reused by later calls.
            highLightMarkerIcon = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).checkSymbol(getContext().getDrawable(R.drawable.marker_icon_pos_on_route), "R.drawable.marker_icon_pos_on_route");

        }

        if (highLightMarker == null) {
            highLightMarker = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).AddSymbol(new LatLng(latitude, longitude), highLightMarkerIcon, 0.0f, 0.0f, null, null, 0.2f, 1, "", false, 100.0f);
        }
        else {
            LatLng current = highLightMarker.getLatLng();

            // Positions within 0.00001 degrees of the marker are ignored. The early return also
            // skips centerMap, so repeated identical updates neither move the marker nor recenter
            // the map.
            if (Math.abs(current.getLatitude() - latitude) < 0.00001 && Math.abs(current.getLongitude() - longitude) < 0.00001) {
                ignCount++;
                Log.d("HIGHLIGHT", String.valueOf(ignCount) + ":ignoring refresh dlat=" + String.valueOf(Math.abs(current.getLatitude() - latitude)) + " dlng=" + String.valueOf(Math.abs(current.getLongitude() - longitude)));
                return;
            }

            layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).MoveMarker(highLightMarker, new LatLng(latitude, longitude), false);
        }

        centerMap(new LatLng(latitude, longitude), -1,-1, 0);
    }

    public void HideHighLightMarker() {
        if (highLightMarker != null) {
            layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).DeleteSymbol(highLightMarker, false);
            highLightMarker = null;
        }
    }

    public boolean isFragmentVisible() {
        // Any stack entry other than fragment 2 counts as visible. An empty stack gives false.
        for(FragmentStack.fragmentStackItem item : fragmentStack.getItems()) {
            if(item.fragmentID != ACTIVE_PANEL_NAVIGATION) {
                return true;
            }
        }
        return false;

    }

    public void setRotationMode(int rotMode) {
        setRotationMode(rotMode, true);
    }

    public void setRotationMode(int rotMode, boolean savePreference) {
        mMapTouched = false;
        rotationMode = rotMode;
        setGPSIcon();

        // Resetting only the last latitude and longitude is enough, because centerMap then sees a
        // position change and moves even when zoom and bearing are unchanged.
        if(rotationMode != 0) {
            // Force recentering
            centerLast_Lat = -180;
            centerLast_Lng = -360;
        }

        if(rotationMode == 2) {
            rotateMap(lastAngle);
        }

        if(currentLocationMarker != null) {
            currentLocationMarker.setCompassRotation(rotationMode == 2);
        }
        CheckShowCrossHair();
        if(savePreference)
            AppSettings.getInstance().setLastRotationMode(rotationMode);
    }

    /**
     * The crosshair is shown in rotation mode 0 or during a manual recording, but never while
     * fragment 14, 12, 16 or 13 is on top.
     */
    private boolean isShowCrossHair() {
        return (manual_Recording != null || rotationMode == 0) &&
                fragmentStack.getVisibleFragment() != ACTIVE_PANEL_POI_DETAILS &&
                fragmentStack.getVisibleFragment() != ACTIVE_PANEL_ROUTE_RESULTS &&
                fragmentStack.getVisibleFragment() != ACTIVE_PANEL_COMMUNE &&
                fragmentStack.getVisibleFragment() != ACTIVE_PANEL_ROUTE_DETAILS;

    }

    private void CheckShowCrossHair() {
        int vis = isShowCrossHair() && !isPOIRecording() ? View.VISIBLE : View.GONE;
        if(manual_recording_marker.getVisibility() != vis)
            manual_recording_marker.setVisibility(vis);
    }

    public void LoginResult() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the map is not ready yet, the flag defers applying the layers until it
                    // is.
                    if (mapboxMap != null) {
                        ApplyActiveLayers(true);
                    } else {
                        applyActiveLayers = true;
                    }
                    updateFollowed();
                }
            });
        }
        // This runs even when there is no activity, unlike the layer refresh above.
        updateMaxZoom();
    }

    private void updateFollowed() {
        // Nothing is requested until the map exists. Failures are ignored, and followed users load
        // only when the response carries a position list.
        if(mapboxMap != null)
            Client.getInstance().getFollowed(new Callback<PositionPartageVisible>() {
                @Override
                public void onResponse(Call<PositionPartageVisible> call, Response<PositionPartageVisible> response) {
                    if(response != null) {
                        if(response.body() != null) {
                            if(response.body().getPositions() != null) {
                                loadFollowing();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PositionPartageVisible> call, Throwable t) {
                }
            });
    }

    public void showDownloadArea(double latmin, double lngmin, double latmax, double lngmax) {

        if(markPolygon != null) {
            markPolygon.remove();
        }
        // Rotation is reset to mode 0 so the bounds are fitted to a north-up map.
        setRotationMode(0);

        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        // Enlarge a too small area around its center
        if(Math.abs(latmin-latmax)<1*0.001){
            double mid = (latmin + latmax) / 2;
            latmin = mid + 0.5 * 0.001;
            latmax = mid - 0.5 * 0.001;
        }
        if(Math.abs(lngmin-lngmax)<1*0.001){
            double mid = (lngmin + lngmax) / 2;
            lngmin = mid + 0.5 * 0.001;
            lngmax = mid - 0.5 * 0.001;
        }
        LatLng TL = new LatLng(latmin, lngmin);
        LatLng TR = new LatLng(latmin, lngmax);
        LatLng BR = new LatLng(latmax, lngmax);
        LatLng BL = new LatLng(latmax, lngmin);

        bld.include(TL);
        bld.include(TR);
        bld.include(BR);
        bld.include(BL);

        // The ring repeats TL to close the outline.
        markPolygon = mapboxMap.addPolygon(new PolygonOptions().add(TL, TR, BR, BL, TL)
                .strokeColor(0xFF00007F)
                .fillColor(0x1000007F));


        LatLngBounds bounds = bld.build();
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), new MapLibreMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Fitting a very small area could zoom in too far, so once the ease ends the zoom
                // is capped at 17 without changing target or bearing.
                if (mapboxMap.getCameraPosition().zoom > 17)
                    centerMap(null, -1, 17, 0);
            }

            @Override
            public void onCancel() {

            }
        });

            // Remove the area mark after a delay, unless it was replaced meanwhile
            final Polygon polygon = markPolygon;
            // The polygon is removed after 5 seconds only if it is still the current mark. A newer
            // call that replaced it keeps its own mark.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (markPolygon == polygon) {
                        if (markPolygon != null)
                            markPolygon.remove();
                        markPolygon = null;
                    }
                }
            }, 5 * 1000);


    }

    /**
     * Returns true only when a confirmation dialog was shown, which tells HandleBack to consume
     * the key. An invalid recording is dropped without asking, and the back action continues.
     */
    boolean checkDeleteManualTrack() {
        if (manual_Recording == null) {
            return false;
        }
        if (manual_Recording.isInvalid()) {
            ToggleManualRecording(true);
            return false;
        }

        // The wording depends on whether the recording started from a saved track, which is
        // discarded, or is a new draft, which is deleted.
        int stringID = manual_Recording.getStartingDBTrack() == null ? R.string.delete_draft_route : R.string.discard_edit_route;
        int stringID_Positive = manual_Recording.getStartingDBTrack() == null ? android.R.string.yes : android.R.string.ok;
        int stringID_Negative = manual_Recording.getStartingDBTrack() == null ? android.R.string.no : R.string.cancel;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(stringID));
        builder.setCancelable(false);
        builder.setNegativeButton(stringID_Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(stringID_Positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToggleManualRecording(true);
                    }
                });
                dialog.dismiss();
            }
        });

        builder.show();
        return true;
    }

    /**
     * The manual track check runs first, so a POI recording is only stopped when no manual
     * recording is open.
     */
    public boolean HandleBack() {
        if (checkDeleteManualTrack()) {
            return true;
        }
        if(isPOIRecording()) {
            TogglePOIRecording();
             return true;
        }
        return false;
    }

    public void showRoutePoi(DB_Poi poi) {
        hideTrackOnShowPoi = false;
        showPOI(poi, true, false);
    }

    public void showRoutePoi(PoiInfoResult poi) {
        hideTrackOnShowPoi = false;
        showPOI(poi, true, false, false);
    }


    public void showRouteEtape(RouteInfoResult.etapes_info e) {
        hideTrackOnShowPoi = false;
        LatLng punct = new LatLng(e.getLatitude(), e.getLongitude());
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(punct ));
        ShowFragment(ACTIVE_PANEL_POI_DETAILS, false, null);
        // The etape is set after the fragment is shown, so poiDetailsFrag must already exist at
        // this point.
        poiDetailsFrag.setEtape(e);
    }

    public void showCommune(CommunauteInfoResult c, DB_Commune poi) {
        if (c == null) return;
        communeInfoFrag.setRoute(c, poi);
        ShowFragment(ACTIVE_PANEL_COMMUNE, false, null);

    }

    public void showPOI(PoiInfoResult poi, boolean show_details, boolean set_filter, boolean fromList) {

        if (poi != null) {
            lastDisplayedPoiFromList = fromList;
            LatLng pos = new LatLng(poi.getObjet().getLocalisation().getLatitude(), poi.getObjet().getLocalisation().getLongitude());

            // showParams is both input and output: slot 0 carries the display mode in, and slot 1
            // comes back as -1 when the layer manager did not add the POI. In that case the
            // display mode is left alone.
            int[] showParams = new int[]{show_details ? 3 : 4, 0};
            RouteOnMap r = layersManager.showPoi(getContext(), poi, showParams);

            boolean add = showParams[1] != -1;

            if (set_filter) {
                r.setShownFromResults(true);
            }

            if (add) {
                r.setDisplay_mode(getContext(), show_details ? 4 : 3);
            }
            poiLastPos = pos;
            centerMap(pos, -1, -1, 100);
            if (show_details == true) {
                ShowFragment(ACTIVE_PANEL_POI_DETAILS, false, null);
                poiDetailsFrag.setRoute(poi);
            }
        }
    }


    public void showPOI(DB_Poi t, boolean show_details,  boolean fromList) {
        PoiInfoResult res;
        // A non-empty stored JSON is used as the POI, with source and parent track taken from the
        // DB row. Otherwise the POI is built from the row's own fields.
        if(t.getIgn_json().length() > 0) {
            res = new Gson().fromJson(t.getIgn_json(), PoiInfoResult.class);
            res.setSource(t.getSource());
            res.setParentTrackID(t.getTrackID());
        } else {
            res = PoiInfoResult.fromDB_Poi(t);
            res.setStatus(-12346);
        }
        showPOI(res, show_details, false, fromList);
    }

    public void UploadPoi( DB_Poi db_poi) {
        // Without a credential sign-in the upload is skipped silently and no completion callback
        // runs.
        if(!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()) {
            return;
        }
        WT_PoiCreate trk = WT_PoiCreate.fromDBPoi(db_poi);
        WeTrek.getInstance().postPoiWithImages(trk, getActivity(), new WeTrek.ExtCallback<WT_PoiPostResponse>() {
            @Override
            public void onResponse(Call<WT_PoiPostResponse> call, Response<WT_PoiPostResponse> response) {
                // Success requires a body with data. The WeTrek id is then saved on the row, and
                // any exception while saving reports failure.
                boolean success = false;
                try {
                    if(response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        db_poi.setWeTrekID(response.body().getData().getId());
                        db_poi.Save();

                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadPoiComplete(success);
            }

            @Override
            public void onFailure(Call<WT_PoiPostResponse> call, Throwable t) {
                uploadPoiComplete(false);
            }

            @Override
            public void onAlreadyExisted(Call<WT_PoiPostResponse> call) {
                // A POI that already exists on the server is reported as a successful upload.
                uploadPoiComplete(true);
            }});
    }


    private void UploadObjectImages(int id, boolean isTrack, DB_Images[] images) {
        if(images != null)
            for (DB_Images image : images) {
                File f = new File(image.getImage());
                // Missing files are skipped. Each uploaded image reports its own completion, so
                // callers may get one call per image.
                if (f.exists()) {
                    if(!isTrack) {
                        Client.getInstance().uploadPOIImage(String.valueOf(id), f, new Callback<POIUploadImageResult>() {
                            @Override
                            public void onResponse(Call<POIUploadImageResult> call, Response<POIUploadImageResult> response) {
                                String json = "";
                                try {
                                    if (response.errorBody() != null)
                                        json = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Only a 302 counts. Retrofit delivers non-2xx bodies through
                                // errorBody, so the returned id is read from there and must equal
                                // the uploaded object's id.
                                if(response.code() == 302) {
                                    POIUploadImageResult poisImport = new Gson().fromJson(json, POIUploadImageResult.class);
                                    boolean res = String.valueOf(id).equals(poisImport.getPoi_id());
                                    uploadPoiComplete(res);
                                } else {
                                    uploadPoiComplete(false);
                                }

                            }
                            @Override
                            public void onFailure(Call<POIUploadImageResult> call, Throwable t) {
                                uploadPoiComplete(false);
                            }
                        }, true);
                   } else {
                        Client.getInstance().uploadTrackImage(String.valueOf(id), f, new Callback<TrackUploadImageResult>() {
                            @Override
                            public void onResponse(Call<TrackUploadImageResult> call, Response<TrackUploadImageResult> response) {
                                String json = "";
                                try {
                                    if (response.errorBody() != null)
                                        json = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(response.code() == 302) {
                                    TrackUploadImageResult poisImport = new Gson().fromJson(json, TrackUploadImageResult.class);
                                    boolean res = String.valueOf(id).equals(poisImport.getParcours_id());
                                    uploadRouteComplete(res);
                                } else {
                                    uploadRouteComplete(false);
                                }

                            }
                            @Override
                            public void onFailure(Call<TrackUploadImageResult> call, Throwable t) {
                                uploadRouteComplete(false);
                            }
                        }, true);
                    }
                }
            }
    }




    @Override
    public void ApproveRequiredForDownloadTile(final Class<?> dialogClass) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog class must declare a constructor taking a Context. Reflection
                    // failures are only logged, and no dialog appears.
                    Constructor<?> constructor = dialogClass.getDeclaredConstructor(Context.class);
                    constructor.setAccessible(true);
                    final Dialog dlg = (Dialog) constructor.newInstance(getContext());
                    dlg.setCancelable(false);
                    // shownDialog refers to the dialog only while it is showing; dismissing it
                    // clears the field.
                    shownDialog = dlg;
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            shownDialog = null;
                        }
                    });
                    dlg.show();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    synchronized void setOfflineMode(boolean offline) {
    }

    /**
     * Moves the camera only when target, zoom or bearing differ from the last centering. Pass -1
     * for bearing or zoom and null for target to keep the current camera value. A duration of 0
     * eases with the default timing; any other value animates for that many milliseconds.
     */
    public void centerMap(LatLng target, double bearing, double zoom, int duration) {

        if(mapboxMap == null) return;

        if(bearing == -1) {
            bearing = mapboxMap.getCameraPosition().bearing;
        }
        if(zoom == -1) {
            zoom = mapboxMap.getCameraPosition().zoom;
        }
        if(target == null) {
            target = mapboxMap.getCameraPosition().target;
        }
        // While fragment 14's panel is showing, its height becomes bottom padding, so the target
        // is centred in the map area left above the panel.
        int yOffset = 0;
        if (fragmentStack.getVisibleFragment() == ACTIVE_PANEL_POI_DETAILS) {
            if(bind.panelsContainer2.getVisibility() == View.VISIBLE) {
                yOffset = bind.panelsContainer2.getHeight();
            }
        }

        // Skip the camera update when nothing changed since the last centering
        boolean needMove = false;
        if(zoom != centerLast_Zoom) {
            needMove = true;
        }
        if(bearing != centerLast_Angle) {
            needMove = true;
        }
        if(needMove == false) {
            double dlat = Math.abs(target.getLatitude() - centerLast_Lat);
            double dlng = Math.abs(target.getLongitude() - centerLast_Lng);
            // A move of under 0.00001 degrees on both axes counts as no change; that is about 1.1
            // m of latitude. The sentinel start values -180 and -360 are always further than that
            // from a real position, so they force the next move.
            if(!(dlat < 0.00001) || !(dlng < 0.00001)) {
                needMove = true;
            }
        }

        if(needMove) {
            centerLast_Lat = target.getLatitude();
            centerLast_Lng = target.getLongitude();
            centerLast_Angle = bearing;
            centerLast_Zoom = zoom;
        } else {
            return;
        }
        // A negative bearing, including a -1 still read from a camera bearing of 0, is clamped to
        // 0.
        CameraPosition.Builder builder = new CameraPosition.Builder()
                .target(target)      // Sets the new camera position
                .zoom(zoom)         // Sets the zoom
                .bearing(bearing > 0 ? bearing : 0);  // Rotate the camera
        if(yOffset > 0)
            builder.padding(0,0,0, yOffset);

            CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());

            if (duration == 0) {
                mapboxMap.easeCamera(update);
            } else {
                mapboxMap.animateCamera(update, duration, null);
            }
 	}


    private void setfloating(boolean val) {
        // This reads the step sheet's current state, so callers need not pass one.
        setfloating(val, MainActivity.bottomSheetBehaviorPanelStep.getState());
    }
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
        if(item.fragmentID == ACTIVE_PANEL_ROUTE_DETAILS) {
            bind.panelDetailAddButton.setVisibility(View.VISIBLE);
        } else {
            bind.panelDetailAddButton.setVisibility(View.GONE);
        }

        CheckShowCrossHair();
        ViewGroup toShow = null;
        ViewGroup container = null;
        Log.d("PANEL", "Showing panel " + item.fragmentID);

        setfloating(item.fragmentID == ACTIVE_PANEL_NAVIGATION);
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
            case ACTIVE_PANEL_MAP_TYPES : mapTypesFrag.initCellProviderSelector();mapTypesFrag.refreshFollowing();
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case ACTIVE_PANEL_RECORDING :
                fragmentStartRec.refreshButtons(manual_Recording != null, isPOIRecording());
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case ACTIVE_PANEL_LEGEND:
                hide_fragment.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case ACTIVE_PANEL_NAVIGATION :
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
            case ACTIVE_PANEL_ROUTE_RESULTS :ShowRouteResultInt((LastSearchResult) item.data);
                setRotationMode(0);

                showSearchInArea(true);
                btnSelectLayers.setVisibility(View.VISIBLE);
                navigationHidden = true;
                break;
            case ACTIVE_PANEL_ROUTE_FILTERS :
                setRotationMode(0);
                UpdateVisibleRange();
                routeFiltersFrag.ResetFragment();
                routeFiltersFrag.performSearchRoutes();
                navigationHidden = true;
                break;
            case ACTIVE_PANEL_PRS_INFO: btnSelectLayers.setVisibility(View.VISIBLE);
                setRotationMode(0);
                bind.panelFull.fragmentPrsInfo.showFeature((Feature) item.data);
                btnSelectLayers.setVisibility(View.VISIBLE);
                break;
            case ACTIVE_PANEL_PARTAGE_INFO: btnSelectLayers.setVisibility(View.VISIBLE);
                setRotationMode(0);
                bind.panelFull.fragmentPartageInfo.setPartage((PositionPartageVisible.PositionVisible) item.data);
                btnSelectLayers.setVisibility(View.VISIBLE);
                break;
            case ACTIVE_PANEL_ROUTE_DETAILS :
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
            case ACTIVE_PANEL_POI_DETAILS :
                setRotationMode(0);
                btnSelectLayers.setVisibility(View.VISIBLE);

                navigationHidden = true;
                break;
            case ACTIVE_PANEL_COMMUNE :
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
            if(item != null && (item.fragmentID == ACTIVE_PANEL_COMMUNE || item.fragmentID == ACTIVE_PANEL_ROUTE_RESULTS)) {
                forceRefreshTracks = true;
            }
        }

        checkScreenOn();

        // Layer visibility is reapplied from settings, with 1 meaning shown, only when
        // opening_fragmentID is 0 or panel 2 or 1 is the visible one.
        if(opening_fragmentID == 0 || fragmentStack.getVisibleFragment() == ACTIVE_PANEL_NAVIGATION || fragmentStack.getVisibleFragment() == ACTIVE_PANEL_RECORDING) {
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

    private static boolean isShouldShow(DB_Track b, boolean allowMyRoutes, boolean allowRoutes) {
        return allowRoutes;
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
        ShowFragment(ACTIVE_PANEL_PARTAGE_INFO, false, mem);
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
