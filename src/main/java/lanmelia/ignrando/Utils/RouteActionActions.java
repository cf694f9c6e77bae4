/*
 * Static helpers behind the route actions: showing or hiding a stored track, confirming and
 * deleting tracks, saving a fetched route with its images and points of interest into the local
 * database, toggling a favourite on either remote service, launching a map tile download, and
 * fetching KML traces. The save path runs AddRouteToDB to create the DB_Track row, then
 * SaveIGNRouteInfo, which queues every image on a shared five-thread pool, waits on a latch for
 * them and stores the route JSON, then SaveIGNRoutePois for linked points of interest. Work done
 * on the background threads of downloadTrack, SaveIGNRouteInfo and downloadAndParseKmlAsync is
 * posted to the main looper before it touches dialogs, fragments or callbacks. The image pool and
 * its counter are static, so all saves in the process share them.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.importers.Geometry;
import lanmelia.ignrando.Utils.importers.KML.KmlLayer;
import lanmelia.ignrando.Utils.importers.KML.KmlPlacemark;
import lanmelia.ignrando.activities.MapDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.fragments.fragmentIGNTracks;
import lanmelia.ignrando.objects.NQToast;

/**
 * Holds no instance state; every member is static, including the image executor and the counter
 * that concurrent route saves share.
 */
public class RouteActionActions {
    /**
     * Reports the end of an action: ok tells whether it succeeded and routeID carries a
     * method-specific value, such as the track id from downloadTrack, a signed id from deleteRoute
     * or a 1, 2, -1 or -2 code from toggleFavorite.
     */
    public interface OnResponseCallback {
        public void CompletedOK(boolean ok, int routeID);
    }

    /**
     * Receives the result of downloadAndParseKmlAsync on the main thread; onFailure covers a null
     * URL, a failed download or a trace with fewer than two points.
     */
    public interface KmlDownloadCallback {
        public void onSuccess(ArrayList<LatLng> points);
        public void onFailure();
    }

    /**
     * Flips the stored visibility, saves it, then syncs the map fragment; returns the new state,
     * or 2 when no track has this id, which is the same value AddRouteToDB uses for a hidden
     * track.
     */
    public static int toggleView(int ID, MainActivity activity){
        DB_Track track = DB_Track.getTrackByID(ID);
        if (track == null) return 2;
        track.ToggleVisiblity();
        track.Save();

        // State 1 is the visible state, matching show_on_map in AddRouteToDB; any other state
        // removes the track from the map.
        if (track.getState() == 1){
            activity.getFragmentMap().AddTrack(track, false);
        }else{
            activity.getFragmentMap().RemoveTrack(track);
        }

        return track.getState();
    }

    public static void shareRoute() {

    }

    /**
     * Asks for confirmation first, and only the positive button deletes; both buttons call the
     * callback, so callers get exactly one answer per dialog that is closed through a button.
     */
    public static void deleteRoute(Context context, int trkID, boolean refreshGrid, OnResponseCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.route_action_delete_track_warn);
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Stays -1 when the track no longer exists, yet the callback still reports
                        // success in that case.
                        int delID = -1;
                        DB_Track track = DB_Track.getTrackByID(trkID);
                        if (track != null) {
                            // The reported id is signed so callers can tell the source apart: a
                            // track with IGN id 512 reports 512, while local track 7 without an
                            // IGN id reports -7.
                            if (track.getIgnid() > 0){
                                delID = track.getIgnid();
                            }else{
                                delID = -trkID;
                            }
                            track.deleteTrack();
                        }

                        // The callback runs before the grid reload, so a listener sees the
                        // deletion before the track list is synced again.
                        if (callback != null)
                            callback.CompletedOK(true, delID);

                        // The grid is synced only when the caller asks for it and the fragment
                        // instance exists.
                        if (fragmentIGNTracks.getInstance() != null && refreshGrid)
                            fragmentIGNTracks.getInstance().SyncRoutesAndReload();

                    }
                });
        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling reports ok=false with id -1 and leaves the track untouched.
                        dialog.cancel();
                        if (callback != null)
                            callback.CompletedOK(false, -1);
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Overload chain defaults: show_on_map true, then dismissOnEnd true, then disable_downloader
     * false.
     */
    public static void downloadTrack(RouteInfoResult lastRoute, int last_downloaded_ID, Context context, OnResponseCallback callback, PleaseWaitDialog dialog, long folderID) {
        downloadTrack(lastRoute, last_downloaded_ID, context, callback, dialog, folderID, true);
    }

    public static void downloadTrack(RouteInfoResult lastRoute, int last_downloaded_ID, Context context, OnResponseCallback callback, PleaseWaitDialog dialog, long folderID, boolean show_on_map) {
        downloadTrack(lastRoute, last_downloaded_ID, context, callback,dialog, true, folderID, show_on_map);
    }
    public static void downloadTrack(RouteInfoResult lastRoute, int last_downloaded_ID, Context context, OnResponseCallback callback, PleaseWaitDialog dialog, boolean dismissOnEnd, long folderID, boolean show_on_map) {
        downloadTrack(lastRoute, last_downloaded_ID, context, callback,dialog, dismissOnEnd, folderID, show_on_map, false);
    }
    /**
     * Full form: shows a wait dialog unless disable_downloader is set, then saves the route on a
     * new thread and reports through the callback on the main thread.
     */
    public static void downloadTrack(RouteInfoResult _lastRoute, int _last_downloaded_ID, Context context, OnResponseCallback callback, PleaseWaitDialog dialog, boolean dismissOnEnd, long folderID, boolean show_on_map, boolean disable_downloader) {
        PleaseWaitDialog dlg = null;
        // A dialog supplied by the caller is reused and not shown again here; only a dialog
        // created here is shown, and cancelling either kind dismisses it.
        if (!disable_downloader) {
            dlg = (dialog != null) ? dialog : new PleaseWaitDialog(context, context.getString(R.string.downloading));
            dlg.setCancelVisible(true);
            dlg.setDismissOnCancel(true);
            if (dialog == null) {
                dlg.show();
            }
        }
        // Copies into final locals so the anonymous Runnable can capture them.
        final PleaseWaitDialog finalDlg = dlg;
        final RouteInfoResult lastRoute = _lastRoute;
        final int last_downloaded_ID = _last_downloaded_ID;

        final Thread mapLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<LatLng> pts = new ArrayList<>();
                // An id above -1 means the route is already stored, so nothing is written and the
                // callback receives ok=false with that existing id.
                if (last_downloaded_ID > -1){
                    dismissDialog(false, last_downloaded_ID);
                } else {

                    // load_map is false, so no KML is fetched and the trace embedded in the route
                    // is used; the new row's id is then passed down.
                    int _id = RouteActionActions.AddRouteToDB(lastRoute, last_downloaded_ID, show_on_map, folderID,  false);
                    // Blocks this worker thread for up to 60 seconds while the images download,
                    // because the inner Runnable of SaveIGNRouteInfo is run directly;
                    // refresh_on_end follows dismissOnEnd.
                    RouteActionActions.SaveIGNRouteInfo(_id, lastRoute, false, last_downloaded_ID, context, dismissOnEnd);
                    // POIs are saved after the route JSON so each DB_Poi can point at the new
                    // track id.
                    RouteActionActions.SaveIGNRoutePois(_id, lastRoute);

                    dismissDialog(true, _id);
                }
            }

            // Posts to the main looper because the dialog and the callback touch UI; the dialog is
            // left alone when the user already cancelled it, but the callback is still called.
            private void dismissDialog(final boolean ok, final int id) {
                new Handler (Looper.getMainLooper ()).post (new Runnable () {
                    @Override
                    public void run() {
                        if (dismissOnEnd && finalDlg != null && !finalDlg.isCanceled())
                            finalDlg.dismiss();
                        if (callback != null)
                            callback.CompletedOK(ok, id);
                    }
                });
            }
        });
        mapLoadThread.start();
    }

    /**
     * Stores each point of interest linked to the route under track_id; for IGN routes the details
     * are fetched per POI and saved asynchronously, so the method returns before those rows exist
     * and failed requests store nothing.
     */
    private static void SaveIGNRoutePois(final int track_id, final RouteInfoResult lastRoute){
        // A null POI array counts as zero, so the loop is skipped.
        int poi_count = (lastRoute.getObjet().getPoi_lies() == null ? 0 : lastRoute.getObjet().getPoi_lies().length);
        for (int i = 0; i< poi_count; i++)
        {
            RouteInfoResult.poi_info poi_elem = lastRoute.getObjet().getPoi_lies()[i];
            // Any WeTrek id other than null or -1 means the POI details are already embedded in
            // the route, so they are stored at once with source "weTrek".
            if (lastRoute.getWeTrekID() != null && lastRoute.getWeTrekID() != -1) {
                //La on achange completement de tactique en stockant directement le POI
                DB_Poi poi = new DB_Poi();
                PoiInfoResult pinfo = poi_elem.getPoiDetails();
                // Entries with no embedded details or no objet are skipped without a row.
                if (pinfo != null && pinfo.getObjet() != null) {
                    poi.setIgn_id(pinfo.getObjet().getId());
                    poi.setTrackID(track_id);
                    poi.setWeTrekID(pinfo.getWeTrekID());
                    poi.setName(pinfo.getObjet().getTitre());
                    poi.setSource("weTrek");
                    poi.setActivity(pinfo.getObjet().getActivityCode());
                    poi.setAlt((pinfo.getObjet().getAltitude()));
                    // The whole PoiInfoResult is serialised so the full remote record is kept
                    // alongside the extracted columns.
                    poi.setIgn_json(new Gson().toJson(pinfo));
                    poi.setDesc(pinfo.getObjet().getDescription());
                    poi.setLat(pinfo.getObjet().getLocalisation().getLatitude());
                    poi.setLng(pinfo.getObjet().getLocalisation().getLongitude());

                    poi.Save();
                }
            }
            else {
                // One request per POI, keyed by IGNConfiguration.ign_id and the POI id; the row is
                // built only when the response body has an objet.
                SearchRest.getInstance().getPoi(IGNConfiguration.ign_id, poi_elem.getId(), new Callback<PoiInfoResult>() {
                    @Override
                    public void onResponse(Call<PoiInfoResult> call, Response<PoiInfoResult> response) {
                        DB_Poi poi = new DB_Poi();
                        PoiInfoResult pinfo = response.body();
                        if (pinfo != null && pinfo.getObjet() != null) {
                            poi.setIgn_id(pinfo.getObjet().getId());
                            poi.setTrackID(track_id);
                            poi.setName(pinfo.getObjet().getTitre());
                            poi.setSource("ign_ROUTE");
                            poi.setActivity(pinfo.getObjet().getActivityCode());
                            poi.setAlt((pinfo.getObjet().getAltitude()));
                            poi.setIgn_json(new Gson().toJson(pinfo));
                            poi.setDesc(pinfo.getObjet().getDescription());
                            poi.setLat(pinfo.getObjet().getLocalisation().getLatitude());
                            poi.setLng(pinfo.getObjet().getLocalisation().getLongitude());

                            poi.Save();
                        }
                    }

                    @Override
                    public void onFailure(Call<PoiInfoResult> call, Throwable t) {

                    }
                });
            }

        }
        return;
    }

    /**
     * Delegates the upload to the map fragment, passing whatever the id lookup returned.
     */
    public static void UploadTrack(int trkid, MainActivity activity){
        DB_Track trk = DB_Track.getTrackByID(trkid);

        activity.getFragmentMap().UploadTrack(trk);

    }

    /**
     * Removes the favourite when a local record marks it as one, otherwise adds it, using the
     * WeTrek API when the route has a positive WeTrek id and the IGN client otherwise. Right after
     * queuing the request the callback is called with ok=false and -1 (remove) or -2 (add); the
     * network reply may then call it again with 1 or 2.
     */
    public static void toggleFavorite(RouteInfoResult lastRoute, Context ctx, OnResponseCallback callback) {
        if (lastRoute != null) {
            int ign_id = lastRoute.getObjet().getId();
            Long weTrekID = lastRoute.getWeTrekID();
            // Only a positive WeTrek id selects the WeTrek service; null, 0 and negative values go
            // to IGN.
            boolean is_wetrek = (weTrekID != null && weTrekID > 0);
            // Looks the favourite up by IGN id, the "parcours" type and a 1/0 flag for the
            // service.
            final DB_Favorite fav = DB_Favorite.getTrackByTypeWeTrekID(ign_id, "parcours", is_wetrek ? 1 : 0);

            if (fav != null && fav.isFav()) {
                if (is_wetrek) {
                    WeTrek.getInstance().setFavoris(weTrekID.intValue(), "parcour", false, ctx, new retrofit2.Callback<WT_FavorisSetResponse>() {
                        @Override
                        public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {
                            // The local record is deleted when the server accepts the change or
                            // when the record was never synced (synced 0), so an unsynced
                            // favourite is dropped even after an error reply.
                            if (response.isSuccessful() || fav.getSynced() == 0) {
                                fav.deleteFavorite();

                                if (callback != null)
                                    callback.CompletedOK(true, 1);

                                // After deletion the favourites are synced again and the track
                                // grid reloaded, so the list matches the server.
                                DB_Favorite.syncFavorites(ctx, null);
                                fragmentIGNTracks.reloadData();
                            }

                        }

                        @Override
                        public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                            // A network failure keeps the local favourite and reports ok=false
                            // with code 1.
                            if (callback != null)
                                callback.CompletedOK(false, 1);
                        }
                    });
                } else {
                    Client.getInstance().delFavorite(ign_id, "parcours", new retrofit2.Callback<GenericResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<GenericResponse> call, retrofit2.Response<GenericResponse> response) {
                            // Here success means status 200 exactly, while the WeTrek branch
                            // accepts any 2xx.
                            if (response.code() == 200 || fav.getSynced() == 0) {

                                fav.deleteFavorite();

                                if (callback != null)
                                    callback.CompletedOK(true, 1);

                                DB_Favorite.syncFavorites(ctx, null);
                                fragmentIGNTracks.reloadData();
                            }

                        }

                        @Override
                        public void onFailure(retrofit2.Call<GenericResponse> call, Throwable t) {
                            if (callback != null)
                                callback.CompletedOK(false, 1);
                        }                    });

                }
                // Runs as soon as the request is queued, before any reply, so listeners see this
                // (false, -1) call first.
                if (callback != null)
                    callback.CompletedOK(false, -1);

            } else {
                if (is_wetrek) {
                    WeTrek.getInstance().setFavoris(weTrekID.intValue(), "parcour", true, ctx, new retrofit2.Callback<WT_FavorisSetResponse>() {
                        @Override
                        public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {
                            // No DB_Favorite row is written on success; the grid sync is triggered
                            // instead.
                            if (fragmentIGNTracks.getInstance() != null)
                                fragmentIGNTracks.getInstance().SyncRoutesAndReload();

                            if (callback != null)
                                callback.CompletedOK(true, 2);
                        }

                        @Override
                        public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                            // On network failure the favourite is stored locally with synced 0, so
                            // a later favourites sync can pick it up; reported with ok=false and
                            // code 2.
                            DB_Favorite fav = new DB_Favorite();
                            fav.setObjtype("parcours");
                            fav.setName(lastRoute.getObjet().getTitre());
                            fav.setIgn_id(lastRoute.getObjet().getId());
                            fav.setSynced(0);
                            DB_Favorite.insertFavorite(fav);
                            if (callback != null)
                                callback.CompletedOK(false, 2);

                        }
                    });
                } else {
                    Client.getInstance().addFavorite(ign_id, "parcours", new retrofit2.Callback<GenericResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<GenericResponse> call, retrofit2.Response<GenericResponse> response) {
                            // A non-2xx reply is handled like a network failure, calling onFailure
                            // with a null throwable so the unsynced local record is still written.
                            if (!response.isSuccessful()) {
                                onFailure(call, null);
                                return;
                            }
                            if (fragmentIGNTracks.getInstance() != null)
                                fragmentIGNTracks.getInstance().SyncRoutesAndReload();

                            if (callback != null)
                                callback.CompletedOK(true, 2);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<GenericResponse> call, Throwable t) {
                            DB_Favorite fav = new DB_Favorite();
                            fav.setObjtype("parcours");
                            fav.setName(lastRoute.getObjet().getTitre());
                            fav.setIgn_id(lastRoute.getObjet().getId());
                            fav.setSynced(0);
                            DB_Favorite.insertFavorite(fav);
                            if (callback != null)
                                callback.CompletedOK(false, 2);
                        }
                    });
                }
                // Same early call as in the removal branch, with -2.
                if (callback != null)
                    callback.CompletedOK(false, -2);

            }
        }
    }

    /**
     * Rewrites the stored JSON of an already cached route with fresh data; nothing is created when
     * no cached record exists.
     */
    public static void updateIGNRouteInfo(RouteInfoResult lastRoute){
        DB_Track_IGN trk = DB_Track_IGN.getTrackByID(lastRoute.getObjet().getId(), true);
        if (trk == null) return;

        trk.setInfo(new Gson().toJson(lastRoute));
        DB_Track_IGN.insertTrack(trk);

    }

    /**
     * Creates the DB_Track row for a route and returns its id, or returns last_downloaded_ID
     * unchanged when it is above -1; when load_map is set it first tries the KML trace, which
     * blocks on the network.
     */
    private static int AddRouteToDB(RouteInfoResult lastRoute, int last_downloaded_ID, boolean show_on_map, long folderID, boolean load_map){
        int route_id = -1;
        boolean mapDownloadIsEmpty = true;
        RouteInfoResult.object_info obj = lastRoute.getObjet();

        //Download trace KML :
        RouteInfoResult.trace_pt[] _pts = null;
        String trace_kml = obj.getTrace_kml();
        // The KML path runs only with load_map and a non-empty URL; mapDownloadIsEmpty stays true
        // on the main thread, on any download or parse error, and when fewer than two points came
        // back.
        if (load_map && trace_kml != null && !trace_kml.isEmpty()){
            final ArrayList<LatLng> pts = new ArrayList<>();
            mapDownloadIsEmpty = !downloadAndParseKml(trace_kml, pts);
            _pts = new RouteInfoResult.trace_pt[pts.size()];
            for (int i = 0; i < pts.size(); i++){
                LatLng np = pts.get(i);
                // trace_pt is an inner class, so it needs the enclosing route instance; its
                // arguments are longitude, latitude, altitude in that order.
                _pts[i] = lastRoute.new trace_pt(np.getLongitude(), np.getLatitude(), np.getAltitude());
            }
        }
        
        // An existing id skips row creation, so the downloaded KML points are not used in this
        // case.
        if (last_downloaded_ID > -1){
            route_id = last_downloaded_ID;
        }
        else {
            DB_Track trk = new DB_Track();
            // 1 shows the track on the map, 2 keeps it hidden.
            trk.setState(show_on_map ? 1 : 2);

            //SAVE Main Track properties
            trk.setName(obj.getTitre());
            trk.setDesc(obj.getDescription());
            // A WeTrek id of 0 or more selects the WeTrek identity and stores IGN id -1.
            if (lastRoute.getWeTrekID() != null && lastRoute.getWeTrekID() > -1){
                trk.setWeTrekID(lastRoute.getWeTrekID());
                trk.setIgnid(-1); //in this case IGNID is set to -1 because the WeTrekID identifies the track
            }else{
                trk.setIgnid(obj.getId());
            }

            // KML points replace the embedded trace only when the download produced at least two
            // points.
            if (!mapDownloadIsEmpty)
                trk.AddRoute(_pts);
            else
                trk.AddRoute(obj.getTrace());

            trk.setTrkType(lastRoute.getTrkType());

            trk.setFolderID(folderID);
            String diff = lastRoute.getDifficultyCode();
            // Difficulty is mapped through CategoryResMap only when a code is present; otherwise
            // the field is left as DB_Track sets it.
            if (diff != null && !diff.isEmpty())
                trk.setDifficulty(CategoryResMap.DifficultyID(diff));
            trk.Save();
            // Saving assigns the id; it is unboxed to long and then narrowed to int.
            route_id = (int) (long) trk.getId();
        }

        return route_id;
    }

    /**
     * Same as the full form with refresh_on_end true.
     */
    private static void SaveIGNRouteInfo(int route_id, RouteInfoResult lastRoute, boolean load_map, int last_downloaded_ID, Context context){
        SaveIGNRouteInfo(route_id, lastRoute, load_map, last_downloaded_ID, context, true);
    }

    /**
     * Five worker threads shared by every route save; images from concurrent saves queue on the
     * same pool.
     */
    static ExecutorService imageDownloadExecutor = Executors.newFixedThreadPool(5);
    /**
     * Guarded by the class lock through the synchronized accessors below; each fresh save resets
     * it to zero.
     */
    static int _imgsToDownloadCount = 0;
    static synchronized int getImgsToDownloadCount()
    {
        return _imgsToDownloadCount;
    }
    static synchronized void incDecImgsToDownloadCount(int val){
        _imgsToDownloadCount += val;
    }
    static synchronized void resetImgsToDownloadCount(){
        _imgsToDownloadCount = 0;
    }
    /**
     * For a new route (last_downloaded_ID -1) queues every image, waits for them, then stores the
     * route JSON in DB_Track_IGN; with load_map it then asks for a map download, and finally posts
     * UI refreshes to the main thread. Everything after the queuing runs on the calling thread.
     */
    private static void SaveIGNRouteInfo(int route_id, RouteInfoResult lastRoute, boolean load_map, int last_downloaded_ID, Context context, boolean refresh_on_end) {
        // Count 0, so the wait below could never block when this branch is skipped.
        CountDownLatch latch = new CountDownLatch(0); // Default no-op latch
        if (last_downloaded_ID == -1)
        {
            RouteInfoResult.object_info obj = lastRoute.getObjet();
            final int objectID = lastRoute.getObjet().getId();
            resetImgsToDownloadCount();

            // Count total images to download
            int totalImages = 1; // Main route image
            if (obj.getPhotos() != null) totalImages += obj.getPhotos().length;
            if (obj.getPoi_lies() != null) totalImages += obj.getPoi_lies().length;
            if (obj.getEtapes() != null) {
                for (RouteInfoResult.etapes_info etape : obj.getEtapes()) {
                    if (etape.getPhotos() != null) totalImages += etape.getPhotos().length;
                }
            }
            if (obj.getAuteur() != null) totalImages += 1;


            // Initialize latch with the total count of images
            latch = new CountDownLatch(totalImages);
            {
                final CountDownLatch finalLatch = latch;
                //Start Main DOwnload Image:
                String main_img = SearchResult.getSizedImageUrl(obj.getUrl_image(), 256, 256);
                final long startTime = System.currentTimeMillis();
                imageDownloadExecutor.submit(() -> {
                    // Each download gets the object id, a numeric code that differs per image
                    // kind, and a caller object that comes back in the callback so the matching
                    // field can be rewritten.
                    DB_Images.downloadAndsaveImageToDisc(context, objectID, 0, main_img, obj, new DB_Images.ImageSavedCallback() {
                        @Override
                        public void onImageRaady(Object caller, DB_Images image) {
                            long endTime = System.currentTimeMillis();
                            ((RouteInfoResult.object_info) caller).setUrl_image(image.getImage());
                            Log.d("ROUTEDOWNLOAD", String.format("id:%d,mainImage:%d", objectID, endTime - startTime));
                            finalLatch.countDown();
                        }

                        @Override
                        public void onImageFailed(Object caller) {
                            // Failures count down too, so one bad image cannot hold the latch
                            // until the timeout.
                            finalLatch.countDown();
                        }                    });
                });
                //start Other images
                if (obj.getPhotos() != null && obj.getPhotos().length > 0){
                    final RouteInfoResult.object_info srcobj = obj;
                    for (int i = 0; i < obj.getPhotos().length; i++) {
                        String url_img = SearchResult.getFullImageUrl(srcobj.getPhotos()[i]);
                        final long startTime1 = System.currentTimeMillis();
                        // Copied into a final local because the lambda and the callback need an
                        // effectively final index.
                        final int finalI = i;
                        imageDownloadExecutor.submit(() -> {
                            DB_Images.downloadAndsaveImageToDisc(context, objectID, 10, url_img, finalI, new DB_Images.ImageSavedCallback() {
                                @Override
                                public void onImageRaady(Object caller, DB_Images image) {
                                    long endTime1 = System.currentTimeMillis();
                                    // The caller is the boxed photo index passed above, used to
                                    // replace that slot of the photos array.
                                    srcobj.setPhoto((Integer) caller, image.getImage());
                                    Log.d("ROUTEDOWNLOAD", String.format("id:%d,image_%d,:%d", objectID, finalI, endTime1 - startTime1));
                                    finalLatch.countDown();
                                }

                                @Override
                                public void onImageFailed(Object caller) {
                                    finalLatch.countDown();
                                }                            });
                        });
                    }
                }
                if (obj.getPoi_lies() != null && obj.getPoi_lies().length > 0) {
                    for (int i = 0; i < obj.getPoi_lies().length; i++) {
                        String url_img = SearchResult.getFullImageUrl(obj.getPoi_lies()[i].getUrl_image());
                        final long startTime2 = System.currentTimeMillis();
                        // The POI entry itself is the caller, so the callback rewrites that
                        // entry's image URL.
                        final RouteInfoResult.poi_info photo = obj.getPoi_lies()[i];
                        final int finalI = i;
                        imageDownloadExecutor.submit(() -> {
                            DB_Images.downloadAndsaveImageToDisc(context, objectID, 20, url_img, photo, new DB_Images.ImageSavedCallback() {
                                @Override
                                public void onImageRaady(Object caller, DB_Images image) {
                                    long endTime2 = System.currentTimeMillis();
                                    ((RouteInfoResult.poi_info) caller).setUrl_image(image.getImage());
                                    Log.d("ROUTEDOWNLOAD", String.format("id:%d,poi_image_%d,:%d", objectID, finalI, endTime2 - startTime2));
                                    finalLatch.countDown();
                                }

                                @Override
                                public void onImageFailed(Object caller) {
                                    finalLatch.countDown();
                                }                            });
                        });
                    }
                }
                if (obj.getEtapes() != null && obj.getEtapes().length > 0) {
                    for (int i = 0; i < obj.getEtapes().length; i++) {
                        RouteInfoResult.etapes_info etape = obj.getEtapes()[i];
                        if (etape.getPhotos() != null && etape.getPhotos().length > 0) {
                            for (int j = 0; j < etape.getPhotos().length; j++) {
                                String url_img = SearchResult.getFullImageUrl(etape.getPhotos()[j]);
                                final long startTime3 = System.currentTimeMillis();
                                final int finalI1 = i;
                                final int finalJ = j;
                                imageDownloadExecutor.submit(() -> {
                                    // Only the photo index j is passed as caller; the stage is
                                    // captured directly, and the log uses the stage index i.
                                    DB_Images.downloadAndsaveImageToDisc(context, objectID, 30, url_img, finalJ, new DB_Images.ImageSavedCallback() {
                                        @Override
                                        public void onImageRaady(Object caller, DB_Images image) {
                                            long endTime3 = System.currentTimeMillis();
                                            etape.setPhoto((Integer) caller, image.getImage());
                                            Log.d("ROUTEDOWNLOAD", String.format("id:%d,etape_image_%d,:%d", objectID, finalI1, endTime3 - startTime3));
                                            finalLatch.countDown();
                                        }

                                        @Override
                                        public void onImageFailed(Object caller) {
                                            finalLatch.countDown();
                                        }                                    });
                                });
                            }
                        }
                    }
                }
                if (obj.getAuteur() != null) {
                    long startTime4 = System.currentTimeMillis();
                    final SearchResult.auteur_info auteur = obj.getAuteur();
                    imageDownloadExecutor.submit(() -> {
                        // The author avatar URL is used as is, without size rewriting.
                        DB_Images.downloadAndsaveImageToDisc(context, objectID, 2, auteur.getAvatar(), auteur, new DB_Images.ImageSavedCallback() {
                            @Override
                            public void onImageRaady(Object caller, DB_Images image) {
                                long endTime4 = System.currentTimeMillis();
                                ((SearchResult.auteur_info) caller).setAvatar(image.getImage());
                                Log.d("ROUTEDOWNLOAD", String.format("id:%d,auter_image,:%d", objectID, endTime4 - startTime4));
                                finalLatch.countDown();
                            }

                            @Override
                            public void onImageFailed(Object caller) {
                                finalLatch.countDown();
                            }                        });
                    });
                }

            }

        }

        // Wait for all images to complete
        final CountDownLatch finalLatch1 = latch;
        // The Thread is never started; run() is called directly below, so this body executes
        // synchronously on the calling thread.
        final Thread mapLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (last_downloaded_ID == -1)
                    {
                        // Waits at most 60 seconds and ignores whether the count reached zero, so
                        // slow images leave their original URLs in the JSON saved next.
                        finalLatch1.await(60, TimeUnit.SECONDS);
                    }
                }catch(InterruptedException ex){
                    // An interruption is only logged and the save goes on.
                    ex.printStackTrace();
                }

                DB_Track trk = null;

                // The JSON is written after the wait so it includes the image values rewritten by
                // the callbacks; it is only written for a new route.
                if (last_downloaded_ID == -1){
                    //SAVE json
                    DB_Track_IGN trk_ign = new DB_Track_IGN();
                    trk_ign.setName(lastRoute.getObjet().getTitre());
                    trk_ign.setTrackID(route_id);
                    trk_ign.setIgn_id(lastRoute.getObjet().getId());
                    trk_ign.setInfo(new Gson().toJson(lastRoute));
                    if (lastRoute.getWeTrekID() != null){
                        trk_ign.setWeTrekID(lastRoute.getWeTrekID());
                    }
                    DB_Track_IGN.insertTrack(trk_ign);
                }

                if (load_map) {
                    // Looks up any map download already linked to the track, with -1 when the
                    // track or link is missing.
                    trk = DB_Track.getTrackByID(route_id);
                    int mapid = -1;
                    if (trk != null)
                        mapid = trk.getMapDnldID();

                    RouteActionActions.DownloadMapOnRoute(lastRoute, mapid, context);
                }

                // UI changes are posted to the main looper and happen only when the context is
                // MainActivity: the map fragment is hidden after a map request and the track list
                // reloads when refresh_on_end is set.
                new Handler (Looper.getMainLooper()).post (new Runnable () {
                    @Override
                    public void run() {
                        if (context instanceof MainActivity) {
                            MainActivity mctx = (MainActivity) context;
                            if (load_map)
                                mctx.getFragmentMap().HideFragment();
                            if (refresh_on_end)
                                mctx.getFragmentMap().loadTracks(true, false);
                        }

                    }
                });
            }
        });
        // Runs the body on the current thread.
        mapLoadThread.run();
    }

    /**
     * Saves a route and asks for a map download over it; the track is always shown. It runs on the
     * caller's thread and waits for the images, and on the main thread the KML fetch is skipped.
     */
    public static void downloadTrackMap(RouteInfoResult lastRoute, int last_downloaded_ID, Context context, long folderID){
        final ArrayList<LatLng> pts = new ArrayList<>();
        int route_id = RouteActionActions.AddRouteToDB(lastRoute, last_downloaded_ID, true, folderID, true);
        RouteActionActions.SaveIGNRouteInfo(route_id, lastRoute, true, last_downloaded_ID, context);
    }

    /**
     * Example: title "Lac Blanc" with id 1234 gives "Lac Blanc:1234"; a negative id gives the
     * title alone. Locale.US keeps the digits ASCII.
     */
    private static String getDownloadName(RouteInfoResult route) {
        if (route.getObjet().getId() >= 0)
            return String.format(Locale.US, "%s:%d", route.getObjet().getTitre(), route.getObjet().getId());
        else
            return route.getObjet().getTitre();
    }

    /**
     * Starts the MapDownload activity for the route with its name, route id and any existing
     * download id; nothing starts while MainActivity reports a download in progress.
     */
    private static void DownloadMapOnRoute(RouteInfoResult route, int dnldid, Context context) {
        if (context instanceof MainActivity) {
            MainActivity mctx = (MainActivity) context;
            // A last download id above -1 counts as an active download, so a toast is shown and
            // the request is dropped.
            if (mctx.getLastDownloadID() > -1) {
                NQToast.makeText(context, context.getString(R.string.active_download), NQToast.LENGTH_LONG).show();
                return;
            }
        }

        String _name = getDownloadName(route);
        Intent intent = new Intent(context, MapDownload.class);
        intent.putExtra("name", _name);
        int totalTiles = 0;
        // The tile total is sent as 0.
        intent.putExtra("totalTiles", totalTiles);
        Gson g = new Gson();
        intent.putExtra("routeid", route.getObjet().getId());
        intent.putExtra("dnld_id", dnldid);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A missing track does nothing; otherwise the map fragment handles the export.
     */
    public static void SaveTrackAsGPX(int trkid, MainActivity activity) {
        DB_Track trk = DB_Track.getTrackByID(trkid);
        if (trk == null) return;
        activity.getFragmentMap().ExportToFile(trk);

    }

    /**
     * Blocking fetch and parse of a KML trace that appends all placemark coordinates to outPts;
     * returns true only when at least two points were found in total, and false on a null URL, the
     * main thread, an empty download or any exception.
     */
    public static boolean downloadAndParseKml(String kmlUrl, ArrayList<LatLng> outPts) {
        if (kmlUrl == null) return false;

        // Avoid NetworkOnMainThreadException:
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.util.Log.w("RouteActionActions", "Cannot download KML on main thread. Skipping KML download for: " + kmlUrl);
            return false;
        }

        try {
            byte[] bytes = downloadKmlSync(kmlUrl);
            if (bytes == null || bytes.length == 0) { return false; }

            InputStream kmlInputStream = new ByteArrayInputStream(bytes);
            KmlLayer layer = new KmlLayer(kmlInputStream, null);

            int totalPoints = 0;

            if (layer.hasPlacemarks()){
                // Points from every placemark are appended in document order, so multi-part traces
                // become one list.
                for (KmlPlacemark placemark : layer.getPlacemarks()) {
                    Geometry geo = placemark.getGeometry();
                    if (geo != null) {
                        // A geometry that is not a List throws ClassCastException, caught below as
                        // a false result; points already appended stay in outPts.
                        List<LatLng> geometryObject = (List<LatLng>) geo.getGeometryObject();
                        if (geometryObject != null && geometryObject.size() > 0) {
                            if (outPts != null) {
                                outPts.addAll(geometryObject);
                            }
                            totalPoints += geometryObject.size();
                        }
                    }
                }
            }

            // Valid only with more than one point
            return totalPoints > 1;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs downloadAndParseKml on a background thread and delivers the result to the callback on
     * the main thread.
     */
    public static void downloadAndParseKmlAsync(String kmlUrl, KmlDownloadCallback callback) {
        if (kmlUrl == null) {
            if (callback != null) callback.onFailure();
            return;
        }

        // A new single-thread executor per call; shutdown right after queuing lets the queued task
        // finish and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<LatLng> outPts = new ArrayList<>();
            // Use the sync version inside the background thread
            boolean success = downloadAndParseKml(kmlUrl, outPts);

            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    // Success needs both the true result and at least one point.
                    if (success && outPts.size() > 0) {
                        callback.onSuccess(outPts);
                    } else {
                        callback.onFailure();
                    }
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Downloads the URL body into memory with a GET; returns null for any status other than 200 or
     * on any exception.
     */
    private static byte[] downloadKmlSync(String kmlUrl) {
        try {
            URL url = new URL(kmlUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Both the connect and the read time out after 10 seconds, so a stalled server ends in
            // an exception and a null result.
            urlConnection.setConnectTimeout(10000); // 10 seconds timeout
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];
                    // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                    while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    return buffer.toByteArray();
                } finally {
                    // The finally block closes the stream and disconnects even when reading fails;
                    // the outer catch then returns null.
                    inputStream.close();
                    urlConnection.disconnect();
                }
            } else {
                urlConnection.disconnect();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
