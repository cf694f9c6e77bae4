/*
 * Queries the ignrando.fr REST API for search results inside a bounding box, and for a single
 * route or point of interest by ID. Each result is delivered through the caller's Retrofit
 * callback. Route and POI lookups send IGNConfiguration.customer_token as read at call time. The
 * instance is created lazily and registered with ControllersMng, and reset unregisters it.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Interfaces.SearchRestAPI;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;

public class SearchRest implements IController {

    //singleton pattern
    static SearchRest _instance = null;
    static boolean useSSL;
    public static SearchRest getInstance(){
        if (_instance == null) {
            _instance = new SearchRest();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }
    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }


    public static void switchToSSL(){
        if (_instance != null) _instance = null;
    }


    SearchRestAPI api = null;
    private SearchRest(){

        Gson gson = new GsonBuilder().setLenient().create();
        // Uses the HTTP client from Common.getClient() rather than building one here, so timeouts
        // and other client settings come from there.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ignrando.fr/api/rest/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(Common.getClient())
                .build();
        api = retrofit.create(SearchRestAPI.class);
    }
    /**
     * Runs the default search with type "parcours" on the first page.
     */
    public void getResults(double left, double top, double right, double bottom, Callback<SearchResult> callback){
        getResults("parcours", 1, left, top, right, bottom, callback);
    }

    public void getResults(String type, int page, double left, double top, double right, double bottom, Callback<SearchResult> callback){

        // The box is sent as right,top;left,bottom with six decimals under Locale.US. For example,
        // left 2.2, top 48.9, right 2.5, bottom 48.8 gives
        // "2.500000,48.900000;2.200000,48.800000". The page size is FireBaseDB.MAX_SEARCH_RESULTS.
        String filter = String.format(Locale.US,"%f,%f;%f,%f",right, top, left, bottom);
        api.getSearchResults(type, page, FireBaseDB.MAX_SEARCH_RESULTS, filter).enqueue(callback);
    }

    public void getRoute(int routeID,  Callback<RouteInfoResult> callback){
        api.getRoute(routeID, IGNConfiguration.customer_token).enqueue(callback);
    }
    public void getPoi(String poiType, int poiID,  Callback<PoiInfoResult> callback){
        api.getPoi(poiID, IGNConfiguration.customer_token).enqueue(callback);
    }
}
