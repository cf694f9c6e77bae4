/*
 * Builds the base URLs of the remote services, the shared HTTP clients and their TLS settings.
 * Most mapping endpoints switch on IGN_Base.USE_WXS between a key-based host, with
 * IGN_Base.KEY_GENERIC in the path, and a single host. Routing offers all three bases and leaves
 * the choice to the caller. CheckFailure lets a caller tell TLS failures from other failures.
 */
package lanmelia.ignrando.APIS.IGN;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class Common {

    private static final String TAG = "Common";

    private static final String BASE_GEOPF = "https://data.geopf.fr/";
    private static final String BASE_WXS = "https://wxs.ign.fr/%s/";

    /**
     * Puts the key into the %s slot, so every WXS base has the key as its first path segment.
     */
    private static String getWXSBase() {
        return String.format(BASE_WXS, IGN_Base.KEY_GENERIC);
    }

    public static String getAltitudeBase() {
        if (IGN_Base.USE_WXS)
            return getWXSBase() + "alti/";
        return BASE_GEOPF + "altimetrie/1.0/calcul/alti/";
    }

    public static String getGeocodeBase() {
        if (IGN_Base.USE_WXS)
            return getWXSBase() + "geoportail/geocodage/rest/0.1/";
        return BASE_GEOPF + "geocodage/";
    }

    /**
     * On the single host, geocoding, look4 and completion share one geocodage base, so only the
     * path each caller appends tells them apart.
     */
    public static String getLook4Base() {
        if (IGN_Base.USE_WXS)
            return getWXSBase() + "look4/user/";
        return BASE_GEOPF + "geocodage/";
    }

    public static String getCompletionBase() {
        if (IGN_Base.USE_WXS)
            return getWXSBase() + "ols/apis/";
        return BASE_GEOPF + "geocodage/";
    }

    public static String getSearchBase() {
        return "https://ignrando.fr/api/rest/";
    }

    public static String getRouteBaseWXSOld() {
        return getWXSBase() + "itineraire/rest/";
    }

    public static String getRouteBaseWXS() {
        return getWXSBase() + "geoportail/itineraire/rest/1.0.0/";
    }

    public static String getRouteBaseGeoPF() {
        return BASE_GEOPF + "navigation/";
    }

    public static String getLanmeliaBaseURL() {
        return "https://lanmelia.example/";
    }

    public static OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        // The builder goes through HttpsTrustManager.prepareOkHttp before build(), so whatever
        // that adds is part of every client returned here.
        return HttpsTrustManager.prepareOkHttp(builder).build();
    }

    public static OkHttpClient getWooCommerceClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        return HttpsTrustManager.prepareOkHttp(builder).build();
    }

    /**
     * True keeps only TLS 1.2 and 1.3 on top of the modern cipher list; false falls back to
     * OkHttp's broader compatible set.
     */
    public static ConnectionSpec getConnSpec(boolean useSSL) {
        if (useSSL)
            return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
                    .build();
        return ConnectionSpec.COMPATIBLE_TLS;
    }

    /**
     * True when the request failed on the TLS layer, so the caller can rebuild its client.
     */
    public static boolean CheckFailure(Throwable t) {
        // A null throwable is not logged.
        if (t == null)
            return false;
        Log.e(TAG, "Request failed: " + t.getMessage());
        // Only the throwable and its direct cause are checked. An IOException whose cause is an
        // SSLHandshakeException gives true; one nested a level deeper gives false.
        return (t instanceof SSLException) || (t.getCause() instanceof SSLException);
    }
}
