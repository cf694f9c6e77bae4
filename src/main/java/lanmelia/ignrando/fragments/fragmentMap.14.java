package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import java.util.ArrayList;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.dialogs.SavePOI;
import lanmelia.ignrando.dialogs.SaveRoute;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.objects.RouteOnMap;

public class fragmentMap  implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

    ActivityMainBinding bind;
    private ImageView mrec_image;
    private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
    private fragmentStartRec fragmentStartRec = null;
    private fragmentNavRec  navigationRecFrag = null;

    public interface ITrackLoaded {
        public void onTrackLoaded(boolean success);
    }
    /**
     * ARGB white with alpha 0xB0, which is 176 of 255, about 69% opaque. The outline width of 4.0
     * exceeds the line width of 2.4, so the outline shows as a border.
     */
    public static int POLYLINE_COLOR_ACTIVE_OUTLINE = 0xB0FFFFFF;
    public static float POLYLINE_SIZE_ACTIVE_LINE = 2.4f;
    public static float POLYLINE_SIZE_ACTIVE_OUTLINE = 4.0f;


    private RouteOnMap acttivePolyline = null;
    /**
     * 0 means no route is currently displayed.
     */
    private int lastDisplayedRouteID = 0;
    private boolean lastDisplayedRouteFromList = false;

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
                        ((MainActivity)getActivity()).reloadTrucks();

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
                                    ShowFragment(2, false, null);
                                }
                            });
                        }
                        else
                            ShowFragment(2, false, null);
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
                ShowFragment(13, false, tracePoints);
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

}
