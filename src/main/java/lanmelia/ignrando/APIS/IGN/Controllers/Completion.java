/*
 * Fetches autocompletion suggestions for a search string through one lazily built Retrofit client
 * whose base URL comes from Common.getCompletionBase, registered with ControllersMng so it can be
 * reset.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.CompletionAPI;
import lanmelia.ignrando.APIS.IGN.Models.CompletionResult;

public class Completion implements IController {
    static Completion _instance = null;
    CompletionAPI api = null;

    public static Completion getInstance() {
        if (_instance == null) {
            _instance = new Completion();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    private Completion() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getCompletionBase())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        api = retrofit.create(CompletionAPI.class);
    }

    /**
     * Default query: points of interest and street addresses, at most 5 results, with the "prefix"
     * filter mode.
     */
    public void getResults(String query, final Callback<CompletionResult> callback) {
        getResults(query, "PositionOfInterest,StreetAddress", 5, "prefix", callback);
    }

    /**
     * Only enqueues the call; the result or error arrives later in the Callback.
     */
    public void getResults(String query, String type, int maxRes, String filterMode, final Callback<CompletionResult> callback) {
        api.getCompletionResults(query, type, maxRes, filterMode).enqueue(callback);
    }

}
