/*
 * Configures the SLOPES.MOUNTAIN WMTS layer as a subscription-only IGN_Base tile provider over
 * zoom 1 to 17, with tiles requested and stored as PNG and a single legend. A static layerInfo
 * shared by all instances and set with setAlternateURLBase lets getAlternateURL turn a tile into a
 * zoom/x/y .jpg URL on another server, when the zoom lies in that info's range.
 */
package lanmelia.ignrando.TileProviders.IGN;

import android.graphics.Bitmap;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Slopes30 extends IGN_Base {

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
        if (info.getMax() < zoom) return null;
        if (lanmeliaLayerInfo.getMin() > zoom) return null;
        // Example: url U, zoom 13, dx 4200, dy 2950 gives "U/13/4200/2950.jpg".
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    @Override
    public int getMapID() {
        // High resolution adds 1000: 1006 instead of 6.
        if (super.isHighRes())
            return 1006;
        return 6; // 6 is Slopes

    }

    @Override
    public int getMinZoom() {
        if (HAS_SUBSCRIPTION)
            return 1;
        else
            return 1;
    }

    @Override
    public int getMaxZoom() {
        // Math.min(18,17) is 17, so the top zoom is 17 either way.
        if (HAS_SUBSCRIPTION)
            return Math.min(18,17);
        else
            return Math.min(18,17);
    }


    @Override
    protected String getMapKey() {
        return KEY_SLOPES;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_slopes30;
    }

    @Override
    public int getPreviewImageID() {
        // 0 is returned instead of a preview drawable.
        return 0;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        if (HAS_SUBSCRIPTION)
            return true;
        // Without subscription, caching stops at zoom 12.
        return zoom < 13;
    }

    @Override
    protected Bitmap.CompressFormat ImageFormat() {
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng";
    }

    @Override
    public int getLegendId(double displayZoomLevel) {
        return R.drawable.legend_slopes_mountain;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }
}
