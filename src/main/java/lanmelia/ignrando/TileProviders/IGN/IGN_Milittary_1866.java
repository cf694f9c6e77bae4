/*
 * Tile provider for the 1866 military map layer, offered only with HAS_SUBSCRIPTION, for zooms 2
 * to 15. getLegendId returns -1 for every zoom. Its key shares its value with KEY_PLAN_IGN, so
 * getBaseURL picks the key-less endpoint. A static layerInfo set through setAlternateURLBase feeds
 * getAlternateURL, which IGN_Base tries in backup mode before falling back to WMTS.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_Milittary_1866 extends IGN_Base {

    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo value) {
        lanmeliaLayerInfo = value;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fjpeg";
    }

    @Override
    public int getLegendId(double nativeZoom) {
        return -1;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_ign;
    }

    @Override
    public int getMaxZoom() {
        // Both branches evaluate to 15.
        return HAS_SUBSCRIPTION ? Math.min(18, 15) : Math.min(18, 15);
    }

    @Override
    public int getMinZoom() {
        return 2;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_military_1866;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_carte_etat_major;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // Null when the layer info is unset or z is outside min..max; otherwise the URL has the
        // form base/z/x/y.jpg.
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
        // The high-resolution ID is 1010, otherwise 10.
        if (isHighRes())
            return 1010;
        return 10;
    }

    @Override
    protected String getMapKey() {

        return KEY_MILITARY_1866;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        // Without a subscription, only zooms below 13 may be cached.
        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }
}
