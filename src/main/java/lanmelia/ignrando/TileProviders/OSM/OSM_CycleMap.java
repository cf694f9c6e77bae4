/*
 * Builds 512-pixel cycle-map tile URLs for the Thunderforest service using a static API key. With
 * the free key it caches only below zoom 13; with any other key it caches every zoom. Zooms run
 * from 0 to 18, and the map id gains 1000 when high resolution is on.
 */
package lanmelia.ignrando.TileProviders.OSM;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class OSM_CycleMap extends BasicTileProvider {
	/**
	 * Mutable and shared by every instance; its value decides caching and is sent with every tile
	 * request.
	 */
	public static String API_KEY = "YOUR_THUNDERFOREST_FREE_KEY";
    public static final String KEY_FREE = "YOUR_THUNDERFOREST_FREE_KEY";
    public static final String KEY_PAID = "YOUR_THUNDERFOREST_PAID_KEY";
	public OSM_CycleMap() {
        super(512, 512, false);
	}

    @Override
    public int getMapID() {
        if(isHighRes())
            return 1102;
        return 102;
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
        // E.g. zoom 12 is cached and zoom 13 is not.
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
        return R.string.map_name_osm_cyclemap;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Requests the @2x image in jpg70 format; Locale.US keeps the digits ASCII.
        String goUrl = String.format(Locale.US, "https://tile.thunderforest.com/cycle/%d/%d/%d@2x.jpg70?apikey=%s", zoom, x, y, API_KEY);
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
        return R.drawable.map_preview_ocm;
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
