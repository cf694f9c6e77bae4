/*
 * Supplies the IGN topographic layer through WMTS query parameters and gates high-zoom tiles. Past
 * a cutoff it defers to an aerial provider it owns, but only once a stored setting allows it, and
 * it asks the listener for approval a single time. A static layer description, shared by every
 * instance and set from outside, yields alternate tile URLs within that layer's zoom range.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.dialogs.DialogTop25Option;

public class IGN_Top25 extends IGN_Base {
    /**
     * Shared by all instances; while null, getAlternateURL returns null.
     */
    private static ServerParams.layerInfo lanmeliaLayerInfo = null;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo urlBase) {
        lanmeliaLayerInfo = urlBase;
    }

    /**
     * Created with each instance and returned by getAlternateProvider when its zoom check passes.
     */
    private BasicTileProvider lowZoomprovider = new IGN_Aerial().Init();

    /**
     * Returns 1 when no alternate provider applies or the setting is positive, 0 while approval is
     * pending, and -1 when the setting is 0.
     */
    @Override
    public int canProceedloadingTile(int zoom, int x, int y, int z, TileProviderListener listener) {
        if (getAlternateProvider(zoom, x, y, z) == null)
            return 1;
        int top25AskMode = AppSettings.getInstance().getTop25HighZoom();
        if (top25AskMode < 0) {
            // -1: not asked yet, -2: approval already requested
            if (top25AskMode == -1) {
                // Stored as -2 before notifying, so later calls return 0 without raising a second
                // request.
                AppSettings.getInstance().setTop25HighZoom(-2);
                listener.ApproveRequiredForDownloadTile(DialogTop25Option.class);
            }
            return 0;
        }
        if (top25AskMode == 0)
            return -1;
        return 1;
    }

    @Override
    public BasicTileProvider getAlternateProvider(int x, int zoom, int y, int tileZoom) {
        if (zoom > 17)
            return lowZoomprovider;
        return null;
    }

    @Override
    public String getAlternateURL(int x, int y, int zoom) {
        if(lanmeliaLayerInfo == null)
            return null;

        // Zoom must lie within min..max inclusive; e.g. base B, zoom 15, x 100, y 200 gives
        // B/15/100/200.jpg.
        if(lanmeliaLayerInfo.getMax() < zoom)
            return null;
        if (lanmeliaLayerInfo.getMin() > zoom)
            return null;

        return String.format(Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, x, y);
    }

    @Override
    public int getLegendId(double zoom) {
        return R.drawable.legend_mapsscan25tour;
    }

    @Override
    public int getMapID() {
        if (isHighRes())
            return 1002;
        return 2;
    }

    @Override
    public int getMinZoom() {
        return 6;
    }

    @Override
    public int getMaxZoom() {
        // Both branches yield 16, since Math.min(18, 16) is 16.
        if (HAS_SUBSCRIPTION || AppSettings.getInstance().overrideTop25MapForApiCarto)
            return Math.min(18, 16);
        else
            return Math.min(18, 16);
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_top25;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_top_25;
    }

    @Override
    protected String getMapKey() {
        return KEY_TOP25;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        // Without a subscription, only zooms below 13 are cached.
        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }

    @Override
    protected String getFormatUrl() {
        // WMTS GetTile query for the SCAN25TOUR layer as JPEG; %2F is an encoded slash.
        return "layer=GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN25TOUR&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fjpeg";
    }

    @Override
    public boolean isSupported() {
        return AppSettings.getInstance().overrideTop25MapForApiCarto || HAS_SUBSCRIPTION;
    }

}
