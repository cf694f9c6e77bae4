/*
 * Downloads map tiles for offline use, either for a lat/lng rectangle or for a corridor around a
 * route, for each requested map type across a range of zoom levels. onStartCommand dispatches on
 * the intent action: a start action resets the counters, records the group and map types, creates
 * a fresh DownloadThreadManager and calls startDownload. startDownload runs on its own thread,
 * adds a DB_MapDownload row per map type and queues one task per tile through downloadInThread.
 * Each finished task calls IncrementDownload, which refreshes the foreground notification and
 * sends a local progress broadcast. After waitEnd, complete either saves sizes and reports success
 * or deletes the aborted records, then stops the service; the volatile abortDownload flag is what
 * stops the loops early.
 */
package lanmelia.ignrando.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DBMapDownloadsLookup;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.DB.DB_Tile;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.Tile2LatLngConversions;
import lanmelia.ignrando.Utils.MinMaxY;

public class DownloadMapService extends Service {
    /**
     * When true, downloadInThread keeps retrying addTask until the manager accepts the tile or an
     * abort is requested.
     */
    public static final boolean LIMIT_RUNNING_THREADS = true;
    private static DownloadThreadManager threadManager;
    /**
     * Static hand-off for the track to download: it must be set through setLastRoute before a
     * track intent arrives, because onStartCommand reads the points from here. CHECK also uses
     * whether it is null to report a rect or a track download. complete and onDestroy clear it.
     */
    private static RouteInfoResult.object_info lastRoute;
    public static void setLastRoute(RouteInfoResult.object_info route) {
        lastRoute = route;
    }
    /**
     * The same id is used for startForeground and for notify, so each progress update replaces the
     * foreground notification instead of adding a new one.
     */
    private final int NOTIFICATION_ID = 123456;

    public static final String BROADCAST_DOWNLOAD_PROGRESS = "lanmelia.ignrando.IGNRandoDownloadUpdates";
    public static final String STOP_SERVICE_ACTION     = "STOP";
    public static final String UPDATE_NOTIFICATION     = "NOTIFY";
    public static final String HIDE_NOTIFICATION       = "HIDE_NOTIFY";
    public static final String CHECK_SERVICE_ACTION    = "CHECK";
    public static final String BUNDLE_ACTION_RECT = "rect";
    public static final String BUNDLE_ACTION_TRACK     = "track";

    public static final String BUNDLE_RADIUS = "radius";
    public static final String BUNDLE_TRACK = "track";
    public static final String BUNDLE_BOUNDS = "bounds";
    public static final String BUNDLE_GROUPID = "groupId";
    public static final String BUNDLE_MAXZOOM = "maxZoom";
    public static final String BUNDLE_NAME = "name";
    public static final String BUNDLE_MAPTYPEIDS = "maptypeIds";
    /**
     * Expected total tile count from the caller; IncrementDownload divides by it to get the
     * percentage.
     */
    public static final String BUNDLE_TILES2DNLD = "tiles2fnld";
    public static final String BUNDLE_CALLBACK = "callback";

    /**
     * PARAM_ACTION carries one of these three codes. PARAM_RESULT carries RESULT_CODE_COMPLETED on
     * success or RESULT_PARAM_ABORT on abort, so listeners tell the two endings apart by the
     * result value.
     */
    public static final int RESULT_CODE_PROGRESS    = 1000;
    public static final int RESULT_CODE_STARTED   = 1001;
    public static final int RESULT_CODE_COMPLETED   = 1100;
    public static final int    RESULT_PARAM_OK = 0;
    public static final int    RESULT_PARAM_ABORT = -1;
    public static final String PARAM_RESULT            = "result";
    public static final String PARAM_ACTION            = "action";
    public static final String PARAM_PERCENT           = "percent";
    public static final String PARAM_TOTAL           = "total";
    public static final String PARAM_PROGRESS           = "progress";
    public static final String PARAM_GROUPID           = "groupid";
    public static final String PARAM_EXCEPTION         = "exception";
    public static final String PARAM_DNLD_TYPE         = "dnld_type";
    public static final String TAG = "MAP_DOWNLOAD";

    /**
     * Written by the STOP thread, AbortDownload and onDestroy, and read by the download thread
     * between tiles; volatile makes the write visible across those threads.
     */
    public volatile boolean abortDownload = false;
    private int activeThreads = 0;
    public static final int MAX_DOWNLOAD_THREADS = 128;
    /**
     * tilesDownloaded is counted by the worker tasks inside the synchronized IncrementDownload.
     * tilesDownloadStart is counted on the download thread as tiles are submitted.
     * downloadProgress holds the last percent that was reported.
     */
    private long tilesDownloaded = 0;
    private long tilesDownloadStart = 0;
    private long TilesToDownload=0;
    private int downloadProgress = 0;

    /**
     * A value of -1 means no download is running, which is how CHECK decides what to report.
     */
    private long lastGroupID = -1;
    /**
     * Map types of the current run; on abort, complete uses them to decide which download rows to
     * delete.
     */
    private int[] lastMapTypeIDs = null;
    /**
     * Set only on successful completion, so onDestroy can tell a finished run from one that has to
     * be stopped.
     */
    private boolean completed = false;
    private Notification.Builder notificationBuilder = null;
    private Notification lastNotification = null;
    private NotificationManager mNotificationManager;
    private NotificationChannel channel = null;
    private static final String PRIMARY_CHANNEL = "default";

    private final LocationServiceBinder binder = new LocationServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives clients bound in the same process direct access to the service instance, for example
     * to call AbortDownload.
     */
    public class LocationServiceBinder extends Binder {
        public DownloadMapService getService() {
            return DownloadMapService.this;
        }
    }


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Builds the notification and promotes the service to the foreground as soon as it is
        // created, before any start command has been handled.
        Notification notification = showNotification();
        if (notification != null)
            startForeground(NOTIFICATION_ID, notification);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent must carry a non-null action. START_NOT_STICKY keeps the system from
        // restarting the service on its own after it is killed.
        super.onStartCommand(intent, flags, startId);

        if (intent.getAction().equals(BUNDLE_ACTION_RECT)) {
            // The counters are reset and a new thread manager is created before startDownload,
            // because the worker thread reads both while it queues tiles and in waitEnd.
            abortDownload = false;
            tilesDownloaded = 0; tilesDownloadStart = 0; downloadProgress = 0;
            Log.i(TAG, "Received Start Download Rect ");
            showNotification();
            String action = intent.getAction();
            String name = intent.getStringExtra(BUNDLE_NAME);
            int[] maptypeIds = intent.getIntArrayExtra(BUNDLE_MAPTYPEIDS);
            long groupId = intent.getLongExtra(BUNDLE_GROUPID, -1);
            lastGroupID = groupId;
            lastMapTypeIDs = maptypeIds;
            TilesToDownload = intent.getLongExtra(BUNDLE_TILES2DNLD, -1);
            LatLngBounds bounds = (LatLngBounds) intent.getParcelableExtra(BUNDLE_BOUNDS);
            threadManager = new DownloadThreadManager();
            startDownload(name, bounds, maptypeIds, groupId);
            sendStarted(BUNDLE_ACTION_RECT);
        } else if (intent.getAction().equals(BUNDLE_ACTION_TRACK)) {
            abortDownload = false;
            tilesDownloaded = 0; tilesDownloadStart = 0; downloadProgress = 0;
            Log.i(TAG, "Received Start Download Rect ");
            showNotification();
            String action = intent.getAction();
            String name = intent.getStringExtra(BUNDLE_NAME);
            int[] maptypeIds = intent.getIntArrayExtra(BUNDLE_MAPTYPEIDS);
            long groupId = intent.getLongExtra(BUNDLE_GROUPID, -1);
            lastGroupID = groupId;
            lastMapTypeIDs = maptypeIds;
            TilesToDownload = intent.getLongExtra(BUNDLE_TILES2DNLD, -1);
            // The track comes from the static lastRoute, not from the intent. Its trace points
            // become LatLng centres, and each one gets its own tile rectangle of the given radius.
            RouteInfoResult.object_info track = lastRoute;
            ArrayList<LatLng> locations = new ArrayList<LatLng>();
            for(RouteInfoResult.trace_pt pt : track.getTrace()) {
                locations.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
            }
            double radius = intent.getDoubleExtra(BUNDLE_RADIUS, 100);
            threadManager = new DownloadThreadManager();
            startDownload(name, locations, radius, maptypeIds, groupId);
            sendStarted(BUNDLE_ACTION_TRACK);

        } else if (intent.getAction().equals(STOP_SERVICE_ACTION)) {
            Log.i(TAG, "Received Stop Foreground Intent");
            // Runs on a separate thread so the caller is not blocked. Once the flag is set, the
            // download loops stop queuing tiles, and the download thread then goes on through
            // waitEnd to complete(true).
            new Thread(new Runnable() {
                @Override
                public void run() {
            AbortDownload();
            if (threadManager != null) threadManager.Abort();
                }
            }).start();
        } else if (intent.getAction().equals(UPDATE_NOTIFICATION)) {
            Log.i(TAG, "Notification Update");
            showNotification();
        } else if (intent.getAction().equals(HIDE_NOTIFICATION)) {
            Log.i(TAG, "Notification Hide");
            RemoveAllNotification();
        } else if (intent.getAction().equals(CHECK_SERVICE_ACTION)) {
            // Lets a UI that reattaches learn the current state. If a group is active, started is
            // sent again, with the type inferred from lastRoute; otherwise completed is sent with
            // group -1.
            if (lastGroupID > -1) {
                sendStarted( ((lastRoute == null) ? BUNDLE_ACTION_RECT : BUNDLE_ACTION_TRACK));
            } else {
                sendCompleted(-1);
            }
        }
        return Service.START_NOT_STICKY;
    }

    private void complete(final boolean abort) {
        // On success, sizes are recalculated first per download and then for the group, before
        // listeners are told.
        if (!abort) {
            completed = true;
            UpdateDownloadSizes();
            DB_MapDownload_Group.updateSizeCount(lastGroupID);
            sendCompleted(lastGroupID);
        } else {
            // The abort broadcast goes out before the cleanup. A group with no downloads is
            // deleted. If there are at least as many aborted map types as downloads in the group,
            // the whole group goes; otherwise only downloads whose map id is among the aborted
            // types are removed.
            sendAborted();
            DB_MapDownload_Group thisGroup = DB_MapDownload_Group.getByID(lastGroupID);
            if (thisGroup != null) {
                DB_MapDownload[] dnlds = DB_MapDownload.getDnldsOfGroup(thisGroup.getId());
                if (dnlds == null || dnlds.length == 0) {
                    thisGroup.deleteDnld();
                } else if (lastMapTypeIDs != null) {
                    // Example: a group already holds map types 1 and 2, and a run for type 3 is
                    // aborted. The group then has 3 downloads, and lastMapTypeIDs = {3} has length
                    // 1 < 3, so only the download with map id 3 is deleted.
                    if (lastMapTypeIDs.length >= dnlds.length) {
                        //complete download had been aborted, delete group
                        thisGroup.deleteDnld();
                    } else {
                        // delete the downloads of the aborted map types
                        for(DB_MapDownload dnld : dnlds) {
                            for(int mapId: lastMapTypeIDs) {
                                if (mapId == dnld.getMapId()) {
                                    dnld.deleteDnld();
                                }
                            }
                        }
                    }
                }

            }
        }
        // Resets the shared state so a later CHECK reports no running download, then removes the
        // foreground notification and stops the service.
        lastGroupID = -1;
        lastRoute   = null;
        threadManager = null;
        stopForeground(true);
        stopSelf();
    }
    private void UpdateDownloadSizes() {
        // Recalculates the stored size and tile count of each download in the group, then rebuilds
        // DBMapDownloadsLookup through Init.
        DB_MapDownload[] dnlds = DB_MapDownload.getDnldsOfGroup(lastGroupID);
        if (dnlds != null) {
            for (DB_MapDownload dnld : dnlds) {
                DB_MapDownload.updateSizeCount(dnld.getId());
            }
        }
        DBMapDownloadsLookup.Init();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // If the service is destroyed before a normal finish, the flag is raised so the running
        // loops stop queuing tiles.
        if (!completed) AbortDownload();
        lastGroupID = -1;
        lastRoute   = null;
    }
    /**
     * Starts the download that matches the intent's action from the same extras as onStartCommand.
     * It then sets completed and sends completion for groupId as soon as startDownload returns,
     * which happens once the worker thread has been launched.
     */
    private void HandleIntent(Intent intent) {

        if (intent != null) {
            showNotification();
            String action = intent.getAction();
            String name = intent.getStringExtra(BUNDLE_NAME);
            int[] maptypeIds = intent.getIntArrayExtra(BUNDLE_MAPTYPEIDS);
            long groupId = intent.getLongExtra(BUNDLE_GROUPID, -1);
            lastGroupID = groupId;
            TilesToDownload = intent.getLongExtra(BUNDLE_TILES2DNLD, -1);

            if (BUNDLE_ACTION_RECT.equals(action)) {
                LatLngBounds bounds = (LatLngBounds) intent.getParcelableExtra(BUNDLE_BOUNDS);
                startDownload(name, bounds, maptypeIds, groupId);
            } else if (BUNDLE_ACTION_TRACK.equals(action)) {
                RouteInfoResult.object_info track = lastRoute;
                ArrayList<LatLng> locations = new ArrayList<LatLng>();
                for (RouteInfoResult.trace_pt pt : track.getTrace()) {
                    locations.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
                }
                double radius = intent.getDoubleExtra(BUNDLE_RADIUS, 100);
                startDownload(name, locations, radius, maptypeIds, groupId);
            }
            completed = true;
            sendCompleted(groupId);
        }
    }

    /**
     * GroupID is -1 when CHECK finds nothing running.
     */
    private void sendCompleted(final long GroupID) {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_PROGRESS);
        intent.putExtra(PARAM_GROUPID, GroupID);
        intent.putExtra(PARAM_RESULT, RESULT_CODE_COMPLETED);
        intent.putExtra(PARAM_ACTION, RESULT_CODE_COMPLETED);

        sendMessageToActivity(getContext(), intent);
    }
    /**
     * Reads lastGroupID, so it must be called after the start branch has stored it.
     */
    private void sendStarted(final String DnldType) {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_PROGRESS);
        intent.putExtra(PARAM_GROUPID, lastGroupID);
        intent.putExtra(PARAM_DNLD_TYPE, DnldType);
        intent.putExtra(PARAM_ACTION, RESULT_CODE_STARTED);
        sendMessageToActivity(getContext(), intent);
    }
    private void sendAborted() {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_PROGRESS);
        intent.putExtra(PARAM_RESULT, RESULT_PARAM_ABORT);
        intent.putExtra(PARAM_GROUPID, lastGroupID);
        intent.putExtra(PARAM_ACTION, RESULT_CODE_COMPLETED);

        sendMessageToActivity(getContext(), intent);
    }

    /**
     * Progress and total are sent as ints; counts above Integer.MAX_VALUE would be truncated by
     * the cast.
     */
    private void sendProgrees(final long downloaded, final long total, final int percent) {
        Intent intent = new Intent(BROADCAST_DOWNLOAD_PROGRESS);
        intent.putExtra(PARAM_PROGRESS, (int) downloaded);
        intent.putExtra(PARAM_TOTAL, (int) TilesToDownload);
        intent.putExtra(PARAM_PERCENT, percent);
        intent.putExtra(PARAM_ACTION, RESULT_CODE_PROGRESS);

        sendMessageToActivity(getContext(), intent);
    }

    /**
     * The broadcast is local, so it reaches only receivers in this app's process. Exceptions are
     * logged and not rethrown, so a failed broadcast does not end the download thread.
     */
    private static void sendMessageToActivity(Context C, Intent intent) {
        try {
            LocalBroadcastManager.getInstance(C).sendBroadcast(intent);
        } catch (Exception ex) {
            Log.e("DownloadMapService", ex.getMessage() == null ? ex.toString() :  ex.getMessage());
        }

    }
    /**
     * The Rect holds tile indices, not pixels, and both right and bottom are inclusive. Example:
     * Rect(5,7,6,8) queues (5,7), (5,8), (6,7) and (6,8). Abort is checked before each tile, and
     * the remaining tiles are not queued.
     */
    private void DownloadRect(final long downloadID, final int iZoom, final Rect r, final int mapTypeID) {
        Log.i(TAG, "DownloadRect " + downloadID + "Rect " + r);
        for (int tx = r.left; tx <= r.right; tx++) {
            for (int ty = r.top; ty <= r.bottom; ty++) {
                //Download a tile asynchronously
                if (abortDownload) {
                    return;
                }
                downloadInThread(downloadID, mapTypeID, tx, ty, iZoom);
            }
        }
    }
    public void startDownload(final String name, List<LatLng> locations, double radius, final int[] maptypeIds, final long groupID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each point's rectangle is computed once, at zoom 21, and scaled down to every
                // other zoom by bit shifting.
                int iZoom = 21;
                // Paired with DB_Tile.endDownload after waitEnd, so the DB_Tile download phase
                // covers every queued task.
                DB_Tile.startDownload(getContext());
                Point br[] = new Point[locations.size()];
                Point tl[] = new Point[locations.size()];

                for (int i = 0; i < locations.size(); i++) {
                    Rect r = Tile2LatLngConversions.TilesRectFromLatLngRadius(iZoom, locations.get(i).getLatitude(), locations.get(i).getLongitude(), radius);
                    tl[i] = new Point(r.left, r.top);
                    br[i] = new Point(r.right, r.bottom);
                }

                // grp may be null; the provider's own max zoom is then used.
                DB_MapDownload_Group grp = DB_MapDownload_Group.getByID(groupID);

                for (int m = 0; m < maptypeIds.length; m++) {
                    if (abortDownload)
                        break;
                    // One download row per map type, named from the base name and the provider
                    // name and linked to the group. Its id tags every tile task, so tiles can be
                    // attributed to this download.
                    DB_MapDownload dnld = new DB_MapDownload();
                    int mapTypeID = maptypeIds[m];
                    dnld.setName(name + ":" + getString(BasicTileProvider.getProviderNameID(mapTypeID)));

                    dnld.setDnldGroup(groupID);
                    dnld.setMapId(mapTypeID);
                    long downloadID = DB_MapDownload.insertDnld(dnld);

                    activeThreads = 0;

                    BasicTileProvider provider = BasicTileProvider.getTileProvider(maptypeIds[m], false);
                    int maxZoomTemp = provider.getMaxZoom();
                    if ((grp != null) && (!grp.getSuperZoom())) {
                        // Without super zoom, stop at zoom 16
                        maxZoomTemp = 16;
                    }
                    // Goes from the finest zoom down to the coarsest.
                    for (int zoom = maxZoomTemp;
                         zoom >= provider.getMinZoom();
                         zoom--)
                    {
                        if (abortDownload)
                            break;

                        // For each tile column x, keeps the y range covered by all track points at
                        // this zoom, so overlapping rectangles are merged and each tile is queued
                        // once per zoom.
                        SparseArray<MinMaxY> xytiles = new SparseArray<MinMaxY>();
                        for (int i = 0; i < locations.size(); i++) {
                            if (abortDownload)
                                break;

                            // Each zoom level halves the tile count per axis, so shifting right by
                            // (21 - zoom) converts a zoom-21 index. Example: x = 1048576 at zoom
                            // 21 becomes 1048576 >> 5 = 32768 at zoom 16.
                            Rect flatlngScaledRect = new Rect(tl[i].x >> (iZoom - zoom), tl[i].y >> (iZoom - zoom), br[i].x >> (iZoom - zoom), br[i].y >> (iZoom - zoom));
                            for (int x = flatlngScaledRect.left; x <= flatlngScaledRect.right; x++) {
                                MinMaxY mm = xytiles.get(x);
                                // The first rectangle to reach a column sets its range. Later ones
                                // widen it through Check, so a column spans from its lowest to its
                                // highest y, including any gap between points.
                                if (mm == null) {
                                    mm = new MinMaxY(flatlngScaledRect.top, flatlngScaledRect.bottom);
                                    xytiles.put(x, mm);
                                } else {
                                    for (int y = flatlngScaledRect.top; y <= flatlngScaledRect.bottom; y++) {
                                        mm.Check(y);
                                    }
                                }
                            }
                        }
                        int keyCount = xytiles.size();
                        for (int k = 0; k < keyCount; k++) {
                            int x = xytiles.keyAt(k);
                            MinMaxY pt = xytiles.get(x);
                            // Each merged column becomes a one-column rectangle for DownloadRect.
                            Rect r = new Rect(x, pt.minY, x, pt.maxY);
                            DownloadMapService.this.DownloadRect(downloadID, zoom, r, mapTypeID);

                            if (abortDownload)
                                break;
                        }
                    }
                }
                // Blocks until the queued tasks finish, even after an abort. complete then reads
                // the flag once, so an abort requested at any point takes the abort cleanup path.
                threadManager.waitEnd();
                DB_Tile.endDownload();

                DownloadMapService.this.complete(abortDownload);
            }
        }).start();
    }
    
    /**
     * Works like the track variant, with a single rectangle recomputed at each zoom, going from
     * min zoom up to max zoom.
     */
    public void startDownload(final String name, final LatLngBounds bounds, final int[] maptypeIds, final long groupID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DB_Tile.startDownload(getContext());

                DB_MapDownload_Group grp = DB_MapDownload_Group.getByID(groupID);

                for (int mapTypeID : maptypeIds) {
                    if (abortDownload)
                        break;
                    DB_MapDownload dnld = new DB_MapDownload();
                    dnld.setName(name + ":" + getString(BasicTileProvider.getProviderNameID(mapTypeID)));
                    dnld.setMapId(mapTypeID);
                    dnld.setDnldGroup(groupID);
                    long downloadID = DB_MapDownload.insertDnld(dnld);
                    activeThreads = 0;

                    BasicTileProvider provider = BasicTileProvider.getTileProvider(mapTypeID, false);
                    int maxZoomTemp = provider.getMaxZoom();
                    if ((grp!=null) && (!grp.getSuperZoom())) {
                        // Without super zoom, stop at zoom 16
                        maxZoomTemp = 16;
                    }

                    for (int zoom = provider.getMinZoom();
                         zoom <= maxZoomTemp;
                         zoom++)
                    {
                        if (abortDownload)
                            break;

                        // Top-left comes from the north-east latitude and south-west longitude,
                        // and bottom-right from the south-west latitude and north-east longitude,
                        // so y grows southwards and x eastwards.
                        Point tl = Tile2LatLngConversions.TileFromLatLng(zoom, bounds.getNorthEast().getLatitude(), bounds.getSouthWest().getLongitude(), true);
                        Point br = Tile2LatLngConversions.TileFromLatLng(zoom, bounds.getSouthWest().getLatitude(), bounds.getNorthEast().getLongitude(), false);
                        // The rectangle is skipped if no provider is returned for this map type.
                        if (BasicTileProvider.getTileProvider(mapTypeID, false) != null) {
                            Rect r = new Rect(tl.x, tl.y, br.x, br.y);
                            DownloadRect(downloadID, zoom, r, mapTypeID);
                        }
                    }
                }
                threadManager.waitEnd();
                DB_Tile.endDownload();

                DownloadMapService.this.complete(abortDownload);
            }
         }).start();
    }

    private void downloadInThread(final long downloadID, final int mapTypeID, final int x, final int y, final int z) {
        // Numbers the tile by submission order; it is used only in the log line.
        final long downloadIdx = tilesDownloadStart + 1;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    long thrdStart = System.currentTimeMillis();
                    // Each task looks up the provider and tags it with the download id before
                    // fetching, so the tile is stored under the right download.
                    BasicTileProvider mapView = BasicTileProvider.getTileProvider(mapTypeID, false);
                    if (mapView == null) {
                        Log.e(TAG, "Failed to retrieve tile downloader");
                    } else {
                        mapView.setDownloadID(downloadID);
                        mapView.DownloadTile(x, y, z);
                    }

                    Log.i(TAG, downloadIdx + ":Total Time = " + (System.currentTimeMillis() - thrdStart) + " tile "
                            + downloadID + "z : x,y " + z + " : " + x + "," + y);
                } catch (Exception exc) {
                    Log.e(TAG, exc.getMessage() == null ? exc.toString() : exc.getMessage());
                } finally {
                    // Runs even when the fetch throws or the provider is missing, so failed tiles
                    // still count toward the progress total.
                    IncrementDownload();
                }
            }
        };
        // Spins until the manager accepts the task; Thread.sleep(0) gives other threads a chance
        // to run between attempts. On abort the tile is dropped without being queued or counted.
        while (LIMIT_RUNNING_THREADS) {
            if (threadManager.addTask(task)) {
                break;
            }
            else if (abortDownload) {
                break;
            } else {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        tilesDownloadStart = tilesDownloadStart + 1;
    }

    /**
     * Synchronized because many tasks finish at the same time. The percentage uses integer
     * division, and the notification and broadcast are refreshed only when it changes. Example:
     * 250 of 1000 gives 25; tile 251 gives 25100 / 1000 = 25 again, so nothing is sent.
     */
    synchronized void IncrementDownload() {
        tilesDownloaded++;
        int progress = (int) (tilesDownloaded * 100 / TilesToDownload);
        if (downloadProgress != progress) {
            downloadProgress = progress;
            showNotification();
            sendProgrees(tilesDownloaded, TilesToDownload, downloadProgress);
        }
    }


    /**
     * Only raises the flag; tasks already queued still run. The download thread stops queuing and
     * ends through waitEnd and complete(true).
     */
    public void AbortDownload() {
        abortDownload = true;
    }


    /**
     * On Android O and later, the channel is created once with minimum importance. The builder is
     * also created once, with an open-app action and a cancel action, and each later call only
     * updates the title and progress bar. The notification is posted only if POST_NOTIFICATIONS is
     * granted, but it is always returned, so onCreate can pass it to startForeground.
     */
    public  Notification showNotification() {

        Log.i(TAG, "Showing Notification");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(
                        PRIMARY_CHANNEL,
                        "IGN", //Will be shown in the settings
                        NotificationManager.IMPORTANCE_MIN);
                getNotificationManager().createNotificationChannel(channel);
            }
        }
        Intent notificationIntent = new Intent(getContext(), MainActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent = new Intent(getContext(), MainActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 (S) on, a PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getActivity(getContext(), 1,
                    notificationIntent, flag);
        } else {
            pendingIntent = PendingIntent.getActivity(getContext(), 1,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String message = getString(R.string.downloading_progress, downloadProgress);

        if (notificationBuilder == null) {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(getContext(), PRIMARY_CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setGroupSummary(false)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new Notification.Builder(getContext())
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);
            }

            // Create an intent for the cancel action

            int iconResId = R.drawable.icon_download;

            // Cancel does not stop the service directly: it opens MainActivity with the extra
            // DOWNLOAD_MAP_BUTTON_ACTION set to CANCEL.
            Intent broadcastIntent = new Intent(getContext(), MainActivity.class);
            broadcastIntent.setAction(Intent.ACTION_MAIN);
            broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            broadcastIntent.putExtra("DOWNLOAD_MAP_BUTTON_ACTION", "CANCEL");
            PendingIntent cancelIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                cancelIntent = PendingIntent.getActivity(getContext(), 1,
                        broadcastIntent, flag);
            } else {
                cancelIntent = PendingIntent.getActivity(getContext(), 1,
                        broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification.Action action = new Notification.Action(iconResId, getString(R.string.app_name), pendingIntent);
            notificationBuilder.addAction(action);

            // Create the cancel action
            iconResId = R.drawable.cancel_red;
            action = new Notification.Action(iconResId, getString(R.string.cancel), cancelIntent);
            notificationBuilder.addAction(action);
        }
        notificationBuilder.setContentTitle(message);
        notificationBuilder.setProgress(100, downloadProgress, false);
        Notification n = notificationBuilder.build();
        // Marks the built notification as belonging to a foreground service.
        n.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            getNotificationManager().notify(NOTIFICATION_ID, n);
        }

        return n;

    }

    /**
     * Looked up lazily and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }
    private void RemoveNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }
    /**
     * Cancels this service's notification first, then every notification the app has posted.
     */
    private void RemoveAllNotification() {
        RemoveNotification();

        getNotificationManager().cancelAll();

        Log.i(TAG, "Hiding Notification");
    }

    /**
     * The service itself serves as the Context for intents, broadcasts and database calls.
     */
    public Context getContext() {
        return this;
    }

}
