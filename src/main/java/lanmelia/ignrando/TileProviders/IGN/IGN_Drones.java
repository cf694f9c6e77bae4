/*
 * Transparent PNG overlay for the drone restrictions layer, offered only with HAS_SUBSCRIPTION,
 * for zooms 8 to 15. It relies on the base class's WMTS URL building with its own query fragment;
 * KEY_DRONES is one of the public keys, so requests go to the key-less endpoint. A static
 * layerInfo set from outside supplies alternate z/x/y URLs in backup mode. Without a subscription,
 * caching is limited to zooms below 13.
 */
package lanmelia.ignrando.TileProviders.IGN;

import android.graphics.Bitmap;

import java.net.URLConnection;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Drones extends IGN_Base {

    /**
     * Static and shared by all instances; while it is null, no alternate URL exists.
     */
    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo value) {
        lanmeliaLayerInfo = value;
    }

    @Override
    protected String getFormatUrl() {

        return "layer=TRANSPORTS.DRONES.RESTRICTIONS&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng";

    }

    @Override
    protected Bitmap.CompressFormat ImageFormat() {
        // PNG keeps the overlay's alpha channel.
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // Null when the layer info is unset or z is outside its range. For example, min 8 with z 7
        // gives null, so getTileUrl falls back to WMTS.
        if (lanmeliaLayerInfo == null)
            return null;

        if (lanmeliaLayerInfo.getMax() < z)
            return null;

        if (lanmeliaLayerInfo.getMin() > z)
            return null;
        String Url = String.format(Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), z, x, y);

        return Url;
    }

    @Override
    public int getLegendId(double nativeZoom) {
        return R.drawable.legend_drones;
    }

    @Override
    public int getMapID() {

        // The high-resolution ID adds 1000: 1013 instead of 13.
        if (isHighRes())
            return 1013;
        return 13;
    }

    @Override
    protected String getMapKey() {

        return KEY_DRONES;
    }

    @Override
    public int getMaxZoom() {
        return 15;
    }

    @Override
    public int getMinZoom() {
        return 8;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_drones;
    }

    @Override
    public int getPreviewImageID() {
        return 0;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        // Without a subscription, only zooms below 13 are cacheable, which here means 8 to 12.
        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }

    @Override
    public void PrepareConnection(URLConnection conn) {

        conn.setRequestProperty("User-Agent", UserAgent);
    }
}
