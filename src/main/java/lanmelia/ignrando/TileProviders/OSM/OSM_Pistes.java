/*
 * Builds ski-piste overlay tile URLs for the OpenSnowMap tile server, with 512-pixel tiles from
 * zoom 8 to 18. The map id is 103, or 1103 when high resolution is on. Caching is limited to zooms
 * below 13 while the static key equals the free key.
 */
package lanmelia.ignrando.TileProviders.OSM;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class OSM_Pistes extends BasicTileProvider {
    public static final String KEY_FREE = "YOUR_THUNDERFOREST_FREE_KEY";
    public static final String KEY_PAID = "YOUR_THUNDERFOREST_PAID_KEY";
    /**
     * Starts equal to KEY_FREE, so caching stays limited until another key is assigned.
     */
    public static String API_KEY = "YOUR_THUNDERFOREST_FREE_KEY";

    public OSM_Pistes() {
        super(512, 512, false);
    }

    @Override
    public boolean supportsCaching(int zoom) {
        // E.g. with the free key, zoom 12 caches and zoom 13 does not.
        if (API_KEY.equals(KEY_FREE))
            return zoom < 13;
        return true;
    }

    @Override
    public int getMapID() {
        if (isHighRes())
            return 1103;
        return 103;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getLegendId(double zoom) {
        return -1;
    }

    @Override
    public int getMinZoom() {
        return 8;
    }

    @Override
    public int getMaxZoom() {
        return 18;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_osm_outdoor;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // The path is zoom/x/y.png; e.g. zoom 10, x 530, y 370 gives .../pistes/10/530/370.png.
        String goUrl = String.format(Locale.US, "https://tiles.opensnowmap.org/pistes/%d/%d/%d.png", zoom, x, y, API_KEY);
        try {
            return new URL(goUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Reached only when the string fails to parse as a URL.
        return null;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_outdoors;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_osm;
    }

    @Override
    public int getLicenceImageID() {
        return 0;
    }
}
