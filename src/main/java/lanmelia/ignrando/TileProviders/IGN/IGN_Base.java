/*
 * Shared base for the WMTS tile providers. It builds each tile URL from a base URL chosen by the
 * subclass's map key, then the subclass's query fragment, then the tile coordinates, and it adds a
 * fixed User-Agent to both URLConnection and OkHttp requests. Process-wide static flags choose the
 * server: SetServerMode sets USE_BACKUP_SERVER, which makes getTileUrl try the subclass's
 * alternate URL first, and USE_WXS switches the base URL template. Subclasses read
 * HAS_SUBSCRIPTION to decide support, caching and zoom limits.
 */
package lanmelia.ignrando.TileProviders.IGN;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import okhttp3.Request;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

public abstract class IGN_Base extends BasicTileProvider {

    public static boolean HAS_SUBSCRIPTION;

    public static void setOACIAllowed(boolean value) {
        _OACI_ALLOWED = value;
    }

    public static boolean isOACIAllowed() {
        // OACI is allowed when it was enabled through setOACIAllowed or when the settings report a
        // subscription-required value of 0.
        return _OACI_ALLOWED || AppSettings.getInstance().getIsSubscriptionRequired() == 0;
    }

    private static boolean _OACI_ALLOWED = false;


    /**
     * SetServerMode sets this to true only for mode 2 and records the raw mode in SERVER_MODE.
     */
    public static boolean USE_BACKUP_SERVER;
    public static long SERVER_MODE;
    public static boolean USE_WXS = false;
    public static long AVG_TIME_IGN = 0;
    public static long AVG_TIME_BACKUP = 0;
    public static long AVG_TIME_BACKUP_FAKE = 0;

    public static void SetServerMode(int mode) {
        USE_BACKUP_SERVER = (mode == 2);
        SERVER_MODE = mode;
    }

    public static final String BaseURL_GEOPF = "https://data.geopf.fr/wmts?";

    /**
     * The map key is the single %s argument and goes into the apikey parameter. The trailing &
     * lets the format fragment be appended directly.
     */
    public static final String BaseURL_GEOPF_priv = "https://data.geopf.fr/private/wmts?apikey=%s&";

    /**
     * Here the map key goes into a path segment instead of a query parameter.
     */
    public static final String BaseURL_WXS = "https://wxs.ign.fr/%s/geoportail/wmts?";

    public static final String UserAgent = "ignrando_lanmelia";


    public static String KEY_GENERIC = "YOUR_IGN_GENERIC_API_KEY";
    public static String KEY_CARTES_MULTI = "YOUR_IGN_API_KEY";
    public static String KEY_TOP25 = "YOUR_IGN_API_KEY";
    public static String KEY_OACI = "YOUR_IGN_API_KEY";

    /**
     * These keys are mutable statics compared by content in getBaseURL. Layers whose keys share a
     * value, such as the three equal to KEY_PLAN_IGN, therefore get the same base URL.
     */
    public static String KEY_CARTES_1950 = "cartes";
    public static String KEY_MILITARY_1866 = "cartes";
    public static String KEY_PLAN_IGN = "cartes";
    public static String KEY_AERIAL = "essentiels";
    public static String KEY_SLOPES = "altimetrie";
    public static String KEY_PARCELLES = "parcellaire";
    public static String KEY_DRONES = "transports";
    public static String KEY_ROADS = "topographie";
    public static String KEY_DFCI = "environnement";
    public static String KEY_LOCKED_MAPS = "YOUR_IGN_LOCKED_MAPS_API_KEY";


    @Override
    public int getLicenceImageID() {
        return 0;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_ign;
    }

    int tileLoadCounter = 0;

    public IGN_Base() {
        // Passes 256, 256 and true to the BasicTileProvider constructor.
        super(256, 256, true);
    }

    @Override
    public void PrepareConnection(URLConnection conn) {

        conn.setRequestProperty("User-Agent", UserAgent);
    }

    @Override
    public Request getRequest(URL url) {

        return new Request.Builder()
                .url(url)
                .addHeader("User-Agent", UserAgent)
                .build();
    }

    @Override
    public abstract boolean isSupported();

    public URL getTileUrl(boolean bUsebackup, int tile_x, int tile_y, int zoom) {
        String url;
        if (bUsebackup)
            url = getAlternateURL(tile_x, tile_y, zoom);
        else
            url = getUrlForTile(tile_x, tile_y, zoom);
        if (url == null)
            return null;
        url = url.replace("http://", "https://");
        try {
            return new URL(url);
        } catch (final MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    // default implementation for WMTS servers
    public String getUrlForTile(int x, int y, int zoom) {

        // Fills TILEMATRIX with the zoom, TILEROW with y and TILECOL with x. For example, x 5, y
        // 7, zoom 4 appends &TILEMATRIX=4&TILEROW=7&TILECOL=5 after the base URL and format
        // fragment. Locale.US keeps the digits ASCII.
        String url = String.format(Locale.US, "%s%s&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d", getBaseURL(), getFormatUrl(), zoom, y, x);
        return url;
    }

    // default implementation for WMTS servers
    @Override
    public URL getTileUrl(int tile_x, int tile_y, int zoom) {
        String url = null;

        // The alternate URL is tried only in backup mode. A null result (no layer info, or zoom
        // out of range) falls through to the primary WMTS URL, and only the alternate URL gets the
        // https upgrade.
        if (USE_BACKUP_SERVER)
            url = getAlternateURL(tile_x, tile_y, zoom);

        if (url == null)
            url = getUrlForTile(tile_x, tile_y, zoom);
        else
            url = url.replace("http://", "https://");

        try {

            // This counter alternates between 0 and 1 on each successful URL build.
            tileLoadCounter++;
            tileLoadCounter %= 2;
            return new URL(url);

        } catch (final MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    protected abstract String getFormatUrl();
    protected abstract String getMapKey();
    public abstract String getAlternateURL(int x, int y, int zoom);


    public String getBaseURL() {

        // USE_WXS takes precedence over key checks and embeds the key in the path.
        if (USE_WXS)
            return String.format(BaseURL_WXS, getMapKey());

        String Key = getMapKey();
        // A key equal by content to one of these public values uses the key-less endpoint. Any
        // other key, such as KEY_CARTES_MULTI, is sent as apikey to the private endpoint.
        if (Key.compareTo(KEY_PLAN_IGN) == 0 ||
                Key.compareTo(KEY_AERIAL) == 0 ||
                Key.compareTo(KEY_CARTES_1950) == 0 ||
                Key.compareTo(KEY_MILITARY_1866) == 0 ||
                Key.compareTo(KEY_SLOPES) == 0 ||
                Key.compareTo(KEY_PARCELLES) == 0 ||
                Key.compareTo(KEY_DRONES) == 0 ||
                Key.compareTo(KEY_ROADS) == 0 ||
                Key.compareTo(KEY_DFCI) == 0)
            return String.format(BaseURL_GEOPF);

        return String.format(BaseURL_GEOPF_priv, Key);
    }
}
