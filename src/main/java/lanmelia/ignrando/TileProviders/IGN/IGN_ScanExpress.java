/*
 * Configures the SCAN-EXPRESS.CLASSIQUE WMTS layer as an IGN_Base tile provider, requested as JPEG
 * with the PM tile matrix set, over zoom 6 to 18. It is offered only when HAS_SUBSCRIPTION is set.
 * A static layerInfo shared by all instances lets getAlternateURL build zoom/x/y .jpg URLs on
 * another server inside its zoom range, and the provider uses KEY_CARTES_MULTI as its map key.
 */
package lanmelia.ignrando.TileProviders.IGN;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_ScanExpress extends IGN_Base {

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
        // Example: url U, zoom 11, dx 1040, dy 720 gives "U/11/1040/720.jpg"; null if zoom is
        // outside min..max.
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    @Override
    public int getMapID() {
        if (super.isHighRes())
            return 1004;
        // 1004 in high-resolution mode.
        return 4; // 4 is scan express
    }

    @Override
    public int getMinZoom() {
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
        return KEY_CARTES_MULTI;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        if (HAS_SUBSCRIPTION)
            return true;
        // Without subscription only zooms 12 and below are cacheable.
        return zoom < 13;
    }

    @Override
    protected String getFormatUrl() {
       return "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.CLASSIQUE&STYLE=normal&FORMAT=image%2Fjpeg&TILEMATRIXSET=PM";
    }

    @Override
    public int getLegendId(double displayZoomLevel) {
        // -1 is returned at every zoom instead of a drawable id.
        return -1;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_scan_express;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_cartes_ign;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }
}
