/*
 * Tile provider for the 1950 scanned map layer, offered only with HAS_SUBSCRIPTION, over zooms 2
 * to 15, with one fixed legend. Its key shares its value with KEY_PLAN_IGN, so getBaseURL sends it
 * to the key-less public endpoint. A static layerInfo, set through setAlternateURLBase and shared
 * by all instances, feeds getAlternateURL when the base class is in backup mode.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Cartes_1950 extends IGN_Base {

    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo value) {
        lanmeliaLayerInfo = value;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN50.1950&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fjpeg";
    }

    @Override
    public int getLegendId(double nativeZoom) {
        return R.drawable.legend_mapsscan50_1950;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_ign;
    }

    @Override
    public int getMaxZoom() {

        // Evaluates to 15, the highest zoom served.
        return Math.min(18, 15);
    }

    @Override
    public int getMinZoom() {
        return 2;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_cartes_1950;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_cartes_1950;
    }

    @Override
    public boolean isSupported() {

        return HAS_SUBSCRIPTION;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // No alternate URL is built without layer info or when z lies outside its range. For
        // example, max 14 with z 15 gives null.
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

        // The high-resolution ID is the base ID plus 1000, so 1009 instead of 9.
        if (isHighRes())
            return 1009;
        return 9;
    }

    @Override
    protected String getMapKey() {
        return KEY_CARTES_1950;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        // Caching is allowed below zoom 13 only, unless subscribed.
        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }
}
