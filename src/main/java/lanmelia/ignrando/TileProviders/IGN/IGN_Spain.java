/*
 * Configures the Spanish MTN raster WMTS service as an IGN_Base tile provider for zoom 2 to 18. It
 * replaces the base URL with the Spanish server's WMTS address and requests JPEG tiles in the
 * GoogleMapsCompatible tile matrix set. Below zoom 8 it hands tiles to an IGN_PlanV2 instance
 * built in the constructor, and getLegendId switches to the Plan IGN legend on the same boundary.
 * A static layerInfo shared by all instances lets getAlternateURL build zoom/x/y .jpg URLs on
 * another server.
 */
package lanmelia.ignrando.TileProviders.IGN;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class IGN_Spain extends IGN_Base {

    private static ServerParams.layerInfo lanmeliaLayerInfo;
    /**
     * Created once per instance and returned for every low-zoom request, so all such tiles share
     * one Plan IGN provider.
     */
    private BasicTileProvider lowZoomprovider=null;

    public IGN_Spain()
    {
        super();
        // Holds whatever Init() returns on a fresh IGN_PlanV2; it is built here, so
        // getAlternateProvider creates no provider per tile.
        lowZoomprovider=new IGN_PlanV2().Init();
    }


    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo info) {
        lanmeliaLayerInfo = info;
    }

    // Below zoom 8 the Plan IGN layer is shown instead
    @Override
    public BasicTileProvider getAlternateProvider(int dx, int zoom, int dy, int tileSize)
    {
         // Parameter order is dx, zoom, dy; zoom 7 returns the Plan IGN provider, and zoom 8 and
         // above return null.
         if(zoom<8) return lowZoomprovider;

        return null;
    }

    @Override
    public String getAlternateURL(int dx, int dy, int zoom) {
        ServerParams.layerInfo info = lanmeliaLayerInfo;
        if (info == null) return null;
        if (info.getMax() < zoom) return null;
        if (lanmeliaLayerInfo.getMin() > zoom) return null;
        // Example: url U, zoom 9, dx 250, dy 190 gives "U/9/250/190.jpg".
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    @Override
    public int getMapID() {
        // 1012 in high-resolution mode.
        if(super.isHighRes())
            return 1012;
        return 12; // 12 is MTN Spain
    }

    @Override
    public int getMinZoom() {
        if (HAS_SUBSCRIPTION)
            return 2;
        else
            return 2;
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
        return KEY_AERIAL;
    }


    @Override
    public boolean supportsCaching(int zoom) {
        if (HAS_SUBSCRIPTION)
            return true;
        // Free users may cache only zooms below 13.
        return zoom < 13;
    }


    @Override
    public String getBaseURL() {
        return "https://www.ign.es/wmts/mapa-raster?";
    }

    @Override
    protected String getFormatUrl() {
        return "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=MTN&STYLE=normal&TILEMATRIXSET=GoogleMapsCompatible&FORMAT=image%2Fjpeg";
    }

    @Override
    public int getLegendId(double displayZoomLevel) {

        // Same boundary as getAlternateProvider: below 8 the Plan IGN legend matches the tiles
        // actually shown.
        if(displayZoomLevel<8)
                return R.drawable.legend_planignv2_1_7;
        return R.drawable.legend_maps_spain;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_spain;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_spain;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_ignspain;
    }


    @Override
    public boolean isSupported() {
        // Offered to every user regardless of subscription.
        return true;
    }
}
