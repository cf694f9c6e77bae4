package lanmelia.ignrando.fragments;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.activities.MapSelectArea;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.objects.NQToast;

public class fragmentMap implements OnMapReadyCallback,
                                    BasicTileProvider.TileProviderListener,
        FragmentStack.OnDisplayFragmentListener,
        SwipeDismissBehavior.OnDismissListener {


    ActivityMainBinding bind;
    Double lastAltFromAPI = null;
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;

    // Custom fragments.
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

    private HashMap<Integer, MapTypeDescriptor> mapTypes = null; //Map of maptype
    private ArrayList<Integer> mapTypesOrder = new ArrayList<Integer>();

    /*
    Current opened fragments collection.
    Allows to track last opened fragments and return to it.
     */
    private FragmentStack fragmentStack = new FragmentStack(this);
    private ImageView imgCompass = null;
    private TextView zoom_label = null;
    private int rotationMode = 0;
    private float lastAngle = 0f;
    private ManualRecording manual_Recording = null;
    private CurrentLocationMarker currentLocationMarker = null;
    long lastMoveUpdate = System.currentTimeMillis();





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
            if (fragType != 14 && fragType != 13
                    && fragType != 12)
                HideFragment();
            return;
        }


        int fragType = fragmentStack.getVisibleFragment();
        // With an empty stack, controls come back only for types 0 and 1.
        if (fragType == 0 || fragType == 1) {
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


}
