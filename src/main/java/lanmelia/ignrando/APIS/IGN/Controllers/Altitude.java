/*
 * Builds one Retrofit client for the elevation service and turns map points into elevation
 * requests, choosing between two request styles by the static flag IGN_Base.USE_WXS. getInstance
 * creates the object lazily and registers it with ControllersMng. reset unregisters it and clears
 * the static reference, so the next getInstance rebuilds the client; that is when new values of
 * Common.getAltitudeBase or useSSL take effect. Both query methods only enqueue the call, so
 * results arrive asynchronously in the caller's Callback. The batch method flattens a slice of the
 * point list into two parallel comma-separated strings of latitudes and longitudes.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;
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
import lanmelia.ignrando.APIS.IGN.Interfaces.AltitudeAPI;
import lanmelia.ignrando.APIS.IGN.Models.AltitudeRequestGeoPf;
import lanmelia.ignrando.APIS.IGN.Models.AltitudeResult;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class Altitude implements IController {

    /**
     * Retrofit proxy created once in the constructor; every request method goes through it, so it
     * is set for the life of the instance.
     */
    AltitudeAPI api = null;
    static Altitude _instance = null;

    /**
     * Read only in the constructor, so a new value affects requests only after reset() and the
     * next getInstance().
     */
    static boolean useSSL = false;

    /**
     * Lazy singleton: the first call builds the client and registers it with ControllersMng so
     * resetControllers can drop it later; later calls return the same object.
     */
    public static Altitude getInstance() {
        if (_instance == null) {
            _instance = new Altitude();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    /**
     * Although an instance method, it clears the shared static reference, so calling it on any
     * Altitude discards the singleton for every caller.
     */
    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }


    private Altitude() {

        // Lenient parsing lets the Gson converter accept responses that are not strict JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Read and connect each time out after 60 seconds, after which the error reaches the
        // Callback's onFailure.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);

        // Restrict the connection specs when SSL is forced
        if (useSSL)
            httpClient.connectionSpecs(Arrays.asList(Common.getConnSpec(true)));

        OkHttpClient client = HttpsTrustManager.prepareOkHttp(httpClient).build();

        String base_url = Common.getAltitudeBase();

        // Converters are tried in the order added, so String bodies and results go through the
        // scalars converter as plain text and all other types through Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        api = retrofit.create(AltitudeAPI.class);

    }

    /**
     * Coordinates get six decimals with Locale.US so the separator is always a dot, e.g. latitude
     * 45.1234567 becomes "45.123457"; the flag picks which of the two single-point endpoints is
     * called.
     */
    public void getAltitudesSingle(LatLng p, final Callback<AltitudeResult> callback) {
        if (IGN_Base.USE_WXS)
            api.getElevationAtPt(String.format(Locale.US, "%.6f", p.getLatitude()), String.format(Locale.US, "%.6f", p.getLongitude()), "true").enqueue(callback);
        else
            api.getElevationAtPtGeoPF(String.format(Locale.US, "%.6f", p.getLatitude()), String.format(Locale.US, "%.6f", p.getLongitude()), "true", "ign_rge_alti_wld", ",", "false").enqueue(callback);
    }

    /**
     * Sends points from start to start+count-1 as one request, clamped to the end of the list; the
     * Callback gets a single AltitudeResult for the whole slice.
     */
    public void getAltitudes(List<LatLng> points, int start, int count, final Callback<AltitudeResult> callback) {
        StringBuilder plonsList = new StringBuilder();
        StringBuilder platsList = new StringBuilder();
        // With 10 points, start 4 and count 100, nb_points is min(6, 100) = 6 and indices 4 to 9
        // are sent; a start at or past the end gives zero or a negative count, so the loop never
        // runs and both lists stay empty.
        int nb_points = Math.min(points.size() - start, count);

        for (int i = 0; i < nb_points; i++) {
            LatLng p = points.get(i + start);
            // A separator is added only once the list already holds a value, so two points give
            // "45.12346,45.20000" with no leading or trailing comma.
            if (platsList.length() > 0)
                platsList.append(',');
            // Five decimals here, against six in getAltitudesSingle; Locale.US keeps the dot, so
            // the comma stays the only separator in the list.
            platsList.append(String.format(Locale.US, "%.5f", p.getLatitude()));

            if (plonsList.length() > 0)
                plonsList.append(',');
            plonsList.append(String.format(Locale.US, "%.5f", p.getLongitude()));
        }

        if (IGN_Base.USE_WXS) {
            // Only %s placeholders are filled, with strings already formatted, so the default
            // locale cannot change the numbers; argument order puts the longitude list in the lon
            // input and the latitude list in the lat input.
            String xmldata = String.format(Locale.getDefault(),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<wps:Execute version=\"1.0.0\" service=\"WPS\"\n" +
                            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                            "xmlns=\"http://www.opengis.net/wps/1.0.0\" xmlns:wfs=\"http://www.opengis.net/wfs\"\n" +
                            "xmlns:wps=\"http://www.opengis.net/wps/1.0.0\"\n" +
                            "xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:gml=\"http://www.opengis.net/gml\"\n" +
                            "xmlns:ogc=\"http://www.opengis.net/ogc\"\n" +
                            "xmlns:wcs=\"http://www.opengis.net/wcs/1.1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n" +
                            "xsi:schemaLocation=\"http://www.opengis.net/wps/1.0.0\n" +
                            "http://schemas.opengis.net/wps/1.0.0/wpsAll.xsd\">\n" +
                            "  <ows:Identifier>gs:WPSElevation</ows:Identifier>\n" +
                            "  <wps:DataInputs>\n" +
                            "    <wps:Input>\n" +
                            "      <ows:Identifier>lon</ows:Identifier>\n" +
                            "      <wps:Data>\n" +
                            "        <wps:LiteralData>%s</wps:LiteralData>\n" +
                            "      </wps:Data>\n" +
                            "    </wps:Input>\n" +
                            "    <wps:Input>\n" +
                            "        <ows:Identifier>lat</ows:Identifier>\n" +
                            "      <wps:Data>\n" +
                            "        <wps:LiteralData>%s</wps:LiteralData>\n" +
                            "      </wps:Data>\n" +
                            "    </wps:Input>\n" +
                            "    <wps:Input>\n" +
                            "      <ows:Identifier>format</ows:Identifier>\n" +
                            "      <wps:Data>\n" +
                            "        <wps:LiteralData>json</wps:LiteralData>\n" +
                            "      </wps:Data>\n" +
                            "    </wps:Input>\n" +
                            "    <wps:Input>\n" +
                            "        <ows:Identifier>delimiter</ows:Identifier>\n" +
                            "      <wps:Data>\n" +
                            "        <wps:LiteralData>,</wps:LiteralData>\n" +
                            "      </wps:Data>\n" +
                            "    </wps:Input>\n" +
                            "    <wps:Input>\n" +
                            "      <ows:Identifier>zonly</ows:Identifier>\n" +
                            "      <wps:Data>\n" +
                            "        <wps:LiteralData>true</wps:LiteralData>\n" +
                            "      </wps:Data>\n" +
                            "    </wps:Input>\n" +
                            "  </wps:DataInputs>\n" +
                            "  <wps:ResponseForm>\n" +
                            "    <wps:RawDataOutput>\n" +
                            "      <ows:Identifier>result</ows:Identifier>\n" +
                            "    </wps:RawDataOutput>\n" +
                            "  </wps:ResponseForm>\n" +
                            "</wps:Execute>", plonsList.toString(), platsList.toString());

            // The XML goes as the request body, and the reply reaches the same Callback type as
            // the JSON branch.
            api.getElevationsNew("text/xml", "ignrando_lanmelia", xmldata, "WPS", "1.0.0").enqueue(callback);
        } else {
            // The JSON branch carries the same two comma-separated strings, serialized by a fresh
            // Gson rather than the lenient instance built in the constructor.
            AltitudeRequestGeoPf altitudeRequest = new AltitudeRequestGeoPf();
            altitudeRequest.setLat(platsList.toString());
            altitudeRequest.setLon(plonsList.toString());

            String alti_json = new Gson().toJson(altitudeRequest);

            api.getElevationsNewGeoPf("application/json", "ignrando_lanmelia", alti_json).enqueue(callback);
        }
    }
}
