/*
 * Tile provider for the multi-scale map layer, available only with HAS_SUBSCRIPTION, spanning
 * zooms 2 to 18 through the private endpoint. Each instance creates its own IGN_PlanV2 provider
 * and hands requests above zoom 16 to it through getAlternateProvider. As in the other layers, a
 * static layerInfo set from outside supplies alternate z/x/y JPEG URLs. The legend image is chosen
 * by native zoom bands.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class IGN_CartesIGN extends IGN_Base {

    /**
     * Built eagerly for each instance through Init(), and returned only for zooms above 16.
     */
    private BasicTileProvider lowZoomprovider = new IGN_PlanV2().Init();

    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo value) {
        lanmeliaLayerInfo = value;
    }

    @Override
    public BasicTileProvider getAlternateProvider(int tilex, int zoomAsked, int tiley, int metaTileSize) {

        // A zoomAsked of 17 or 18 goes to the plan provider. Zoom 16 and below return null, so
        // this provider serves the tile itself. tilex, tiley and metaTileSize do not affect the
        // choice.
        if (zoomAsked > 16) {
            return lowZoomprovider;
        }
        return null;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=GEOGRAPHICALGRIDSYSTEMS.MAPS&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fjpeg";
    }

    @Override
    public int getLegendId(double nativeZoom) {
        // The bands are below 11, 11 to 12, 13 to 14, 15, 16 to 18, and 19 and above. For example,
        // nativeZoom 14.5 gives the 100k legend.
        if (nativeZoom < 11)
            return R.drawable.legend_maps_1000k;
        if (nativeZoom < 13)
            return R.drawable.legend_maps_reg;
        if (nativeZoom < 15)
            return R.drawable.legend_maps_100k;
        if (nativeZoom < 16)
            return R.drawable.legend_maps_25k;
        if (nativeZoom < 19)
            return R.drawable.legend_planignv2_17_18;
        return R.drawable.legend_planignv2_19;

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
        return R.string.map_name_ign_cartes_ign;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_cartes_ign;
    }

    @Override
    public boolean isSupported() {

        return HAS_SUBSCRIPTION;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // Null when the layer info is unset or z lies outside its min..max range; otherwise the
        // URL has the form base/z/x/y.jpg.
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

        if (isHighRes())
            return 1001;
        return 1;
    }

    @Override
    protected String getMapKey() {

        // KEY_CARTES_MULTI is not among the public keys in getBaseURL, so tiles go to the private
        // endpoint with this key as apikey.
        return KEY_CARTES_MULTI;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        // Without a subscription, only zooms below 13 may be cached.
        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }
}
