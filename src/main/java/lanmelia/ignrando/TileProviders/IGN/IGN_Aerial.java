/*
 * Describes the orthophoto layer as a tile provider: its WMTS query fragment, a zoom range of 2 to
 * 18, its display resources and its map IDs. A static layerInfo, set from outside through
 * setAlternateURLBase, lets getAlternateURL build z/x/y JPEG URLs on another server, and
 * IGN_Base.getTileUrl uses these in backup mode. Without HAS_SUBSCRIPTION, caching is limited to
 * zooms below 13.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Aerial extends IGN_Base {

    /**
     * Shared by every instance and null until setAlternateURLBase is called. While it is null, no
     * alternate URL is produced.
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
        return "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=ORTHOIMAGERY.ORTHOPHOTOS&STYLE=normal&TILEMATRIXSET=PM&FORMAT=image%2Fjpeg";
    }

    @Override
    public int getLegendId(double nativeZoom) {
        return -1;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_aerial;
    }

    @Override
    public int getMaxZoom() {

        return HAS_SUBSCRIPTION ? Math.min(18, 18) : Math.min(18, 18);
    }

    @Override
    public int getMinZoom() {
        return 2;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_aerial;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_photos_aeriennes;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // Returns null when no layer info is set or when z falls outside its min..max range, so
        // getTileUrl(x, y, zoom) falls back to the primary WMTS URL. For example, with min 2 and
        // max 16, z 17 yields null.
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
    public int getMapID() {
        // In high-resolution mode the map ID is offset by 1000, giving 1003 instead of 3.
        if (isHighRes())
            return 1003;
        return 3;
    }

    @Override
    protected String getMapKey() {
        return KEY_AERIAL;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }

}
