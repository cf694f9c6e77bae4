/*
 * Transparent PNG grid overlay, offered only with HAS_SUBSCRIPTION, for zooms 8 to 15. Unlike the
 * other layers it overrides getUrlForTile. In WXS mode it uses the base WMTS URL; otherwise it
 * requests the tile's bounding box in EPSG:3857 from a WMS GetMap endpoint, at the provider's
 * image size. Backup mode still goes through getAlternateURL and the static layerInfo.
 */
package lanmelia.ignrando.TileProviders.IGN;

import android.graphics.Bitmap;

import java.net.URLConnection;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_DFCI_Grid extends IGN_Base {

    private static ServerParams.layerInfo lanmeliaLayerInfo;

    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo value) {
        lanmeliaLayerInfo = value;
    }

    @Override
    protected String getFormatUrl() {

        return "layer=GEOGRAPHICALGRIDSYSTEM.DFCI&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng";

    }

    @Override
    protected Bitmap.CompressFormat ImageFormat() {
        // Unlike JPEG, PNG keeps the alpha channel, which the TRANSPARENT=TRUE overlay relies on.
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    public boolean isSupported() {
        return HAS_SUBSCRIPTION;
    }

    @Override
    public String getAlternateURL(int x, int y, int z) {

        // Same range gate as the other layers: null when the layer info is unset or z is outside
        // min..max.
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

        // High-resolution mode gives 1014, otherwise 14.
        if (isHighRes())
            return 1014;
        return 14;
    }

    @Override
    protected String getMapKey() {

        return KEY_DFCI;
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
        return R.string.map_name_dfci;
    }

    @Override
    public int getPreviewImageID() {
        return 0;
    }

    @Override
    public boolean supportsCaching(int zoom) {

        if (!HAS_SUBSCRIPTION)
            return zoom < 13;
        return true;
    }

    @Override
    public void PrepareConnection(URLConnection conn) {

        conn.setRequestProperty("User-Agent", UserAgent);
    }

    @Override
    public String getUrlForTile(int x, int y, int zoom) {

        if (USE_WXS)
            return super.getUrlForTile(x, y, zoom);

        // outside WXS mode the grid is requested from the WMS service with the tile's bounding box
        String params = String.format(Locale.US, "&BBOX=%s", getWMSBBoxFromTile(x, y, zoom));
        // Commas in the bounding box are percent-encoded as %2C for the query string.
        String FixedParams = params.replace(",", "%2C");

        // WIDTH and HEIGHT are IMAGE_W and IMAGE_H plus EXTRA_PIX, which is 0 here. They are
        // placed before the BBOX parameter.
        int EXTRA_PIX = 0;
        FixedParams = String.format(Locale.US, "&WIDTH=%d&HEIGHT=%d", IMAGE_W + EXTRA_PIX, IMAGE_H + EXTRA_PIX) + FixedParams;

        // FixedParams starts with '&', so putting it in the STYLES slot leaves STYLES empty and
        // adds WIDTH, HEIGHT and BBOX as separate parameters. The %% sequences produce literal
        // percent signs in the encoded values.
        String url2 = String.format("https://data.geopf.fr/wms-v/ows?service=wms&version=1.3.0&REQUEST=GetMap&FORMAT=image%%2Fpng&TRANSPARENT=TRUE&LAYERS=GEOGRAPHICALGRIDSYSTEM.DFCI&CRS=EPSG%%3A3857&STYLES=%s"
            , FixedParams);

        return url2;
    }
}
