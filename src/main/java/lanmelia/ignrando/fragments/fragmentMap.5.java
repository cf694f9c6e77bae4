package lanmelia.ignrando.fragments;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.mapbox.MapGrid;
import lanmelia.ignrando.objects.PlineOptions;
import lanmelia.ignrando.objects.RouteOnMap;

// core class for fragment map: creates tracks, pois and followings on the map style
// Also manage tracking
public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {


    // Constants
    public static int POLYLINE_COLOR_ACTIVE_OUTLINE = 0xB0FFFFFF;
    /**
     * The outline is 1.6 wider than the line, leaving a 0.8 edge on each side.
     */
    public static float POLYLINE_SIZE_ACTIVE_LINE = 2.4f;
    public static float POLYLINE_SIZE_ACTIVE_OUTLINE = 4f;

    // other fields
    boolean mMapTouched = false;


    private MapLibreMap mapboxMap = null;

    private LayersManager layersManager = null;


    private fragmentRouteInfo routeDetailsFrag = null;
    private RouteOnMap acttivePolyline = null;



    // fragment hierarchy handling via fragmentStack
    private FragmentStack fragmentStack = new FragmentStack(this);

    private LatLngBounds lastViewRange = null;

    /**
     * Compared with a polyline id to decide whether the open route details belong to the updated
     * track.
     */
    private int lastDisplayedRouteID = 0;

    /**
     * Non-null while a load thread is running. It is set back to null on the UI thread.
     */
    Thread tracksLoad = null;
    class loadTracksReq {
        boolean reloadTrucksList;
        boolean checkUnsaved;
        boolean forceDelete;
    }

    ArrayList<loadTracksReq> loadTracksReqs = new ArrayList<>();

    public void ShowFragment(int fragmentID, boolean show_app_bar, Object options) {
       



        fragmentStack.add(fragmentID, options);


        checkScreenOn();
    }

    public interface ITrackLoaded {
        void onTrackLoaded(boolean isDisplayed);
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
        // If no polyline matches the route id, the WeTrek id is tried, narrowed to int.
        if (trackMap == null) trackMap = layersManager.getPolylineFromMap(false, (int)t.getWeTrekID());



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
                if (fragmentStack.getVisibleFragment() == 13 && routeDetailsFrag != null && lastDisplayedRouteID == trackMap.getId()) {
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
            opaqueContour = new PlineOptions(0xffffffff, 5.6f, 14, points);

            opaqueLine = new PlineOptions(-13590801, 4, 15, points);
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
    synchronized void addLoadTracksReq(boolean reloadTrucksList, boolean checkUnsaved, boolean forceDelete) {
        loadTracksReq req = new loadTracksReq();
        req.reloadTrucksList = reloadTrucksList;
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
                r2.reloadTrucksList |= r.reloadTrucksList;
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
                            loadTracks(r.reloadTrucksList, r.checkUnsaved, r.forceDelete);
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
            ((MainActivity)getActivity()).reloadTrucks();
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

        ShowFragment(2, false, null);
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
}
