/*
 * Queries the apicarto map-sheet service for the sheets crossed by a track or a given geometry,
 * through one lazily built Retrofit client registered with ControllersMng. getMapSheetsAtTrack
 * converts a point list into a GeoJSON LineString string and thins long tracks. It then hands that
 * string to getMapSheetsAtGeom, which only enqueues the call.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.Interfaces.ApiCartoAPI;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;

public class ApiCarto implements IController {

    static final String BASE_URL = "https://apicarto.ign.fr/api/";

    static ApiCarto _instance = null;
    ApiCartoAPI api = null;

    public static ApiCarto getInstance() {
        if (_instance == null) {
            _instance = new ApiCarto();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    private ApiCarto() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        api = retrofit.create(ApiCartoAPI.class);
    }

    /**
     * Issues two requests, for zones 13 and 15, with the same Callback, so the callback runs once
     * per zone in whichever order the responses arrive; an empty track still sends both with an
     * empty coordinate array.
     */
    public void getMapSheetsAtTrack(List<LatLng> track, Callback<GeoGsonResponse> callback) {
        JsonObject lineGeom = new JsonObject();
        lineGeom.add("type",new JsonPrimitive("LineString"));
        JsonArray pts = new JsonArray();
        int nb_points = track.size(), step = 1;

        // Sample long tracks down to about 250 points
        if (nb_points > 250) {
            // Step from the point count: 1000 points gives step 4 and indices 0, 4, ..., 996 plus
            // the final point, 251 in all; 300 points gives 1.2, truncated to 1 and raised to 2 by
            // the max below.
            step = (int) (nb_points / 250.0);
            step = Math.max(2, step);
        }

        for (int i = 0; i < nb_points; i += step) {
            LatLng p = track.get(i);
            JsonArray ptData = new JsonArray();
            // GeoJSON order is longitude then latitude; rounding to four decimals turns 2.351267
            // into 23512.67, then 23513, then 2.3513.
            ptData.add(new JsonPrimitive(Math.round(p.getLongitude() * 10000.0) / 10000.0));
            ptData.add(new JsonPrimitive(Math.round(p.getLatitude() * 10000.0)  / 10000.0));
            pts.add(ptData);
        }

        // Always keep the last point of a sampled track
        if (step > 1) {
            LatLng p = track.get(nb_points - 1);
            JsonArray ptData = new JsonArray();
            ptData.add(new JsonPrimitive(Math.round(p.getLongitude() * 10000.0) / 10000.0));
            ptData.add(new JsonPrimitive(Math.round(p.getLatitude() * 10000.0)  / 10000.0));
            pts.add(ptData);
        }

        lineGeom.add("coordinates", pts);
        // Query map sheets for both zone values
        getMapSheetsAtGeom(13, lineGeom.toString(), callback);
        getMapSheetsAtGeom(15, lineGeom.toString(), callback);
    }

    /**
     * The int overload calls the single-zone endpoint; the String overload below calls the
     * multi-zone one.
     */
    public void getMapSheetsAtGeom(int zone, String geom, final Callback<GeoGsonResponse> callback) {
        api.getMapSheetsAtGeom(zone, geom).enqueue(callback);
    }
    public void getMapSheetsAtGeom(String zone, String geom, final Callback<GeoGsonResponse> callback) {
        api.getMapSheetsAtGeomMulti(zone, geom).enqueue(callback);
    }


}
