/*
 * Starts the map download service with requests built as intents: each static method addresses
 * DownloadMapService and sets an action. Download requests also add the name, map type IDs, area
 * or radius, group ID and expected tile count as extras, then call startService. Control requests
 * carry only a literal action string. checkService instead probes a tile server on its own thread
 * and reports through CheckServiceResult.
 */
package lanmelia.ignrando.services;

import android.app.Application;
import android.content.Intent;

import org.maplibre.android.geometry.LatLngBounds;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class DownloadMapServiceHandler
{

    /**
     * The bounds travel as an intent extra, and tilesToDownload is passed on as given rather than
     * computed here.
     */
    public static void StartServiceRectDownload(Application app, String name, LatLngBounds rect, int[] mapType, long GrpID, long tilesToDownload)
    {
        Intent intent = new Intent(app, DownloadMapService.class);
        intent.setAction(DownloadMapService.BUNDLE_ACTION_RECT);
        intent.putExtra(DownloadMapService.BUNDLE_NAME, name);
        intent.putExtra(DownloadMapService.BUNDLE_MAPTYPEIDS, mapType);
        intent.putExtra(DownloadMapService.BUNDLE_BOUNDS, rect);
        intent.putExtra(DownloadMapService.BUNDLE_GROUPID,GrpID);
        intent.putExtra(DownloadMapService.BUNDLE_TILES2DNLD,tilesToDownload);
        app.startService(intent);
    }

    public static void StartServiceTrackDownload(Application app, String name, RouteInfoResult.object_info ro, double radius, int[] mapType, long GrpID, long tilesToDownload) {
        Intent intent = new Intent(app, DownloadMapService.class);
        intent.setAction(DownloadMapService.BUNDLE_ACTION_TRACK);
        intent.putExtra(DownloadMapService.BUNDLE_NAME, name);
        intent.putExtra(DownloadMapService.BUNDLE_MAPTYPEIDS, mapType);
        intent.putExtra(DownloadMapService.BUNDLE_RADIUS, radius);
        // The route goes through a static setter on the service instead of an extra. It is set
        // before startService, so it is in place before the intent is delivered, and a later call
        // replaces it.
        DownloadMapService.setLastRoute(ro);
        intent.putExtra(DownloadMapService.BUNDLE_GROUPID,GrpID);
        intent.putExtra(DownloadMapService.BUNDLE_TILES2DNLD,tilesToDownload);
        app.startService(intent);
    }

    public static void StopService(Application app)
    {
        Intent intent = new Intent(app, DownloadMapService.class);
        // STOP, NOTIFY, HIDE_NOTIFY and CHECK are literal strings rather than service constants,
        // and each is sent through startService like the download requests.
        intent.setAction("STOP");
        app.startService(intent);
    }
    public static void UpdateNotification(Application app)
    {
        Intent intent = new Intent(app, DownloadMapService.class);
        intent.setAction("NOTIFY");
        app.startService(intent);
    }
    public static void HideNotification(Application app)
    {
        Intent intent = new Intent(app, DownloadMapService.class);
        intent.setAction("HIDE_NOTIFY");
        app.startService(intent);
    }
    public static void CheckStarted(Application app)
    {
        Intent intent = new Intent(app, DownloadMapService.class);
        intent.setAction("CHECK");
        app.startService(intent);
    }

    /**
     * The provider lookup and server check run on a new thread, so callbacks arrive on that thread
     * and not the caller's. A missing provider and a failed check both end in OnFailed.
     */
    public static void checkService(final int mapTypeID, final int z, final int x, final int y, final CheckServiceResult callback)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {

                BasicTileProvider provider = BasicTileProvider.getTileProvider(mapTypeID, false);
                if (provider == null) {
                    callback.OnFailed();
                } else {
                    if (provider.checkServer( x, y, z))
                    {
                        callback.OnResultOK();
                    }
                    else
                    {
                        callback.OnFailed();
                    }
                }
            }
        }).start();

    }

    /**
     * Each checkService call that completes invokes exactly one of these methods.
     */
    public interface CheckServiceResult
    {
        void OnResultOK();
        void OnFailed();
    }
}
