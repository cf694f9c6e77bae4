package lanmelia.ignrando.fragments;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.behavior.SwipeDismissBehavior;
import java.io.File;
import java.util.List;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.IGNServerMonitor;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.FileDownloader;
import lanmelia.ignrando.adapters.TracksAdapter;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.markers.DualIconMarker;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.RouteOnMap;

/**
 * Map screen: owns the MapLibre map, wires the click and camera listeners, and fills optional
 * GeoJSON sources from bundled resources or downloaded files.
 */
public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener,
        SwipeDismissBehavior.OnDismissListener {

    /**
     * When true, any camera move while rotationMode is non-zero resets rotation to mode 0.
     */
    boolean mMapTouched=false;

    private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;

    private LayersManager layersManager = null;
    private fragmentRouteResults routeResultsFrag = null;
    private fragmentCommuneInfo communeInfoFrag = null;
    private FragmentStack fragmentStack = new FragmentStack(this);
    private LatLngBounds lastViewRange = null;

    private int rotationMode = 0;

    private boolean showLastLocationSet = false;
    /**
     * One-shot flag, cleared before ApplyActiveLayers runs so that call happens at most once per
     * fragment instance.
     */
    private boolean applyActiveLayers = true;
    private ManualRecording manual_Recording = null;
    private boolean clusterClicked = false;
    private GeoGsonResponse lastGeoGsonResponse = null;
    private CurrentLocationMarker currentLocationMarker = null;

    /**
     * Set as soon as loading starts, before the data is read, so a failed or out-of-memory load
     * still counts as loaded and is not retried.
     */
    public boolean PRSF_SOURCE_LOADED = false;
    public boolean SOURCE_112_LOADED = false;

    /**
     * A single flag shared by the 112 layer and the provider layer, so only one of their downloads
     * can run at a time.
     */
    private boolean downloadActive = false;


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

                        ShowFragment(18, false, feature);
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

                                            ShowFragment(17, false, data);

                                        } else if (fragmentStack.getVisibleFragment() == 12) {
                                            if (data.getClass() == RouteInfoResult.class)
                                                routeResultsFrag.SelectItem(((RouteInfoResult) data).getObjet().getId());
                                            if (data.getClass() == SearchResult.object_info.class)
                                                routeResultsFrag.SelectItem(((SearchResult.object_info) data).getId());

                                        } else if (fragmentStack.getVisibleFragment() == 16) {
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
                                            if (fragmentStack.getVisibleFragment() != 13) {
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
        layersManager.getJsonSource("gsm_cover_layer_source").setUri(MapBoxObj.readRawTextFile(getContext(), urlfs));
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


}
