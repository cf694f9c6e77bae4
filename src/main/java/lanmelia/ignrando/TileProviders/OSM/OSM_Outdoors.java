/*
 * Follows the same Thunderforest pattern for the outdoors style: 512-pixel tiles, zooms 0 to 18,
 * and a static key that decides how far tiles are cached. The map id is 101, or 1101 when high
 * resolution is on.
 */
package lanmelia.ignrando.TileProviders.OSM;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class OSM_Outdoors extends BasicTileProvider {
    public static final String KEY_FREE = "YOUR_THUNDERFOREST_FREE_KEY";
    public static final String KEY_PAID = "YOUR_THUNDERFOREST_PAID_KEY";
	/**
	 * Set to the free key by the static block when the class loads; assigning any other value
	 * lifts the caching limit.
	 */
	public static String API_KEY;

    static {
        API_KEY =KEY_FREE;
    }


	public OSM_Outdoors() {
        super(512, 512, false);
	}

    @Override
    public int getMapID() {
        if (isHighRes())
            return 1101;
        return 101;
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
        return 0;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        // With the free key, zoom 12 is cached but zoom 13 is not.
        if (API_KEY.equals(KEY_FREE))
            return zoom < 13;
        return true;
    }

    @Override
    public int getMaxZoom() {
        if (API_KEY.equals(KEY_FREE))
            return 18;
        return 18;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_osm_outdoor;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Zoom, x and y fill the path in that order, followed by the key as a query parameter.
        String goUrl = String.format(Locale.US, "https://tile.thunderforest.com/outdoors/%d/%d/%d@2x.jpg70?apikey=%s", zoom, x, y, API_KEY);
        try {
            return new URL(goUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Reached only when the built string fails to parse as a URL.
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
