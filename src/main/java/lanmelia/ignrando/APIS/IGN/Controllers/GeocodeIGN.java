/*
 * Reverse-geocodes a map point through a lazily built Retrofit client whose base URL comes from
 * Common.getGeocodeBase, using 60-second timeouts and an optional connection-spec restriction. The
 * singleton is registered with ControllersMng. reset clears it, so the next getInstance rebuilds
 * the client with the current settings.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.GeocodeAPI;
import lanmelia.ignrando.APIS.IGN.Models.GeocodeResult;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class GeocodeIGN implements IController {

    GeocodeAPI api = null;
    static GeocodeIGN _instance = null;

    /**
     * Read only in the constructor; a change applies after reset() and a new getInstance().
     */
    static boolean useSSL = false;

    public static GeocodeIGN getInstance() {
        if (_instance == null) {
            _instance = new GeocodeIGN();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
     }


    private GeocodeIGN() {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);

        // Restrict the connection specs when SSL is forced
        if (useSSL)
            httpClient.connectionSpecs(Arrays.asList(Common.getConnSpec(true)));

        OkHttpClient client = HttpsTrustManager.prepareOkHttp(httpClient).build();

        String base_url = Common.getGeocodeBase();

        // Scalars is added before Gson, so String results are taken as plain text and other types
        // are parsed as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        api = retrofit.create(GeocodeAPI.class);

    }


    /**
     * Formats both coordinates to five decimals with a dot separator, e.g. 48.858370 becomes
     * "48.85837". It then sends longitude before latitude, a type chosen by IGN_Base.USE_WXS, a
     * count of 1 and "commune".
     */
    public void RevGeocode(LatLng pt, final Callback<GeocodeResult> callback) {
        String lat = String.format(Locale.US, "%.5f", pt.getLatitude());
        String lon = String.format(Locale.US, "%.5f", pt.getLongitude());
        String type = IGN_Base.USE_WXS ? "poi" : "parcel";
        api.revGeocode(lon, lat, type, 1, "commune").enqueue(callback);
    }

}
