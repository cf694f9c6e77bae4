/*
 * Wraps a Retrofit client for route and POI lookups behind a lazily created singleton.
 * getInstance() builds the client once and registers it with ControllersMng, and reset()
 * unregisters and discards it so the next call rebuilds it. Requests run asynchronously, and
 * results go to the callbacks that callers pass in.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.SearchAPI;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;

public class Search implements IController {
    /**
     * Shared singleton; it is null until the first getInstance() call and again after reset() or
     * switchToSSL().
     */
    static Search _instance;
    static boolean useSSL = false;
    SearchAPI api = null;

    public static Search getInstance() {
        if (_instance == null)
            ControllersMng.addController(_instance = new Search());
        return _instance;
    }

    /**
     * Acts on the static instance, which need not be this object, then clears it so getInstance()
     * builds and registers a fresh controller.
     */
    public void reset() {
        if (_instance != null) {
             ControllersMng.removeController(_instance);
        }

        _instance = null;
    }
    // Drops the current instance so the next getInstance() builds a new client
    public static void switchToSSL() {
        if (_instance != null) {
            _instance = null;
        }
    }

    private Search() {
        // Lenient parsing lets Gson accept slightly malformed JSON bodies instead of failing the
        // call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        OkHttpClient.Builder oHttpClient = new OkHttpClient.Builder();
        oHttpClient.readTimeout(60, TimeUnit.SECONDS);
        oHttpClient.connectTimeout(60, TimeUnit.SECONDS);

        // The flag is read only here, at construction, so changing it affects only instances built
        // afterwards.
        if (useSSL)
            oHttpClient.connectionSpecs(Arrays.asList(Common.getConnSpec(true)));
        OkHttpClient ohttp = HttpsTrustManager.prepareOkHttp(oHttpClient).build();

        Retrofit r = new Retrofit.Builder()
                .baseUrl(Common.getSearchBase())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(ohttp)
                .build();
        api = r.create(SearchAPI.class);
    }


    public void getRoute(String cartoId, int objId, Callback<RouteInfoResult> callback)  {
        Call<RouteInfoResult> call = api.getRoute(cartoId, objId);
        // Returns at once; the response or failure reaches the callback later.
        call.enqueue(callback);
    }

    public void getPoi(String cartoId, int poiId, Callback<PoiInfoResult> callback) {
        Call<PoiInfoResult> call = api.getPoi(cartoId, poiId);
        call.enqueue(callback);
    }

}
