/*
 * Configures the SCAN-OACI WMTS layer as an IGN_Base tile provider with JPEG tiles, the PM tile
 * matrix set and zoom 6 to 11. A static layerInfo is shared by all instances and set through
 * setAlternateURLBase. When it is present, getAlternateURL turns a tile's zoom/x/y into a .jpg URL
 * on that server, within the layer's zoom limits. Availability depends on
 * IGN_Base.isOACIAllowed(), and caching also needs HAS_SUBSCRIPTION.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.net.URLConnection;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Oaci extends IGN_Base {

    /**
     * One value for every instance, read on each getAlternateURL call; it stays null until
     * setAlternateURLBase is called, and while it is null no alternate URL is produced.
     */
    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo info) {
        lanmeliaLayerInfo = info;
    }

    @Override
    public String getAlternateURL(int dx, int dy, int zoom) {
        ServerParams.layerInfo info = lanmeliaLayerInfo;
        if (info == null) return null;
        // Zoom must lie in info's inclusive min..max range, otherwise null is returned.
        if (info.getMax() < zoom) return null;
        if (lanmeliaLayerInfo.getMin() > zoom) return null;
        // Example: url U, zoom 9, dx 260, dy 180 gives "U/9/260/180.jpg"; Locale.US keeps the
        // digits ASCII.
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    @Override
    public int getMapID() {
        // High-resolution mode adds 1000 to the base id, giving 1005 instead of 5.
        if (super.isHighRes())
            return 1005;
        return 5; // 5 is OACI
    }

    @Override
    public int getMinZoom() {
        if (HAS_SUBSCRIPTION)
            return 6;
        else
            return 6;
    }

    @Override
    public int getMaxZoom() {
        // Math.min(18,11) is 11, so the usable range is 6 to 11 with or without subscription.
        if (HAS_SUBSCRIPTION)
            return Math.min(18,11);
        else
            return Math.min(18,11);
    }


    @Override
    protected String getMapKey() {
        return KEY_OACI;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        // Ignores zoom: tiles are cacheable only when both conditions hold.
        return HAS_SUBSCRIPTION && IGN_Base.isOACIAllowed();
    }

    @Override
    protected String getFormatUrl() {
        return "service=WMTS&version=1.0.0&request=GetTile&layer=GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI&style=normal&format=image/jpeg&TILEMATRIXSET=PM";
   }

    @Override
    public void PrepareConnection(URLConnection connection) {
        super.PrepareConnection(connection);
    }

    @Override
    public int getLegendId(double displayZoomLevel) {
        return R.drawable.legend_oaci_2025;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_oaci;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_oaci;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_oaci;
    }

    @Override
    public boolean isSupported() {
        return IGN_Base.isOACIAllowed();
    }
}
