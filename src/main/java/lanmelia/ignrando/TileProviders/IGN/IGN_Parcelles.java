/*
 * Configures the CADASTRALPARCELS.PARCELS WMTS layer (bdparcellaire style) as an IGN_Base tile
 * provider for zoom 6 to 18, requesting PNG and re-encoding as PNG. A static layerInfo shared by
 * all instances lets getAlternateURL build zoom/x/y .jpg URLs on another server within that info's
 * zoom range. The layer is offered only when HAS_SUBSCRIPTION is set.
 */
package lanmelia.ignrando.TileProviders.IGN;

import android.graphics.Bitmap;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Parcelles extends IGN_Base {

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
        // Example: url U, zoom 14, dx 8300, dy 5900 gives "U/14/8300/5900.jpg"; null when info is
        // unset or zoom is outside min..max.
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    @Override
    public int getMapID() {
        // High-resolution ids are offset by 1000: 1011 versus 11.
        if (super.isHighRes())
            return 1011;
        return 11;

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
        if (HAS_SUBSCRIPTION)
            return 18;
        else
            return 18;
    }


    @Override
    protected String getMapKey() {
        return KEY_PARCELLES;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_parcelles;
    }

    @Override
    public int getPreviewImageID() {
        // 0 is returned as the preview id instead of a drawable resource.
        return 0;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        if (HAS_SUBSCRIPTION)
            return true;
        // Without subscription only zooms up to 12 are cacheable; 13 and above are not.
        return zoom < 13;
    }

    @Override
    protected Bitmap.CompressFormat ImageFormat() {
        // Matches the image/png format requested in getFormatUrl.
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=CADASTRALPARCELS.PARCELS&style=bdparcellaire&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng";
    }

    @Override
    public int getLegendId(double displayZoomLevel) {
        return R.drawable.legend_parcels;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }
}
