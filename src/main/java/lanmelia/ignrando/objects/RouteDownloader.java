/*
 * Downloads one route and, optionally, the details of each of its POIs, passing the route response
 * to the caller once everything is done. start requests the route. If points are wanted and the
 * route lists any POIs, RoutePoiCallBack fetches them one at a time, storing each result on its
 * POI and requesting the next until poiInd reaches poisToDnld. After abort, every pending callback
 * returns silently, so the caller then gets neither success nor failure.
 */
package lanmelia.ignrando.objects;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;

public class RouteDownloader {

    final  String ignID;
    final  int objectID;
    Callback<RouteInfoResult> callback;
    private  boolean abort = false;
    private int poiInd =0;
    private int poisToDnld=0;
    Response<RouteInfoResult> lastResponse = null;
    private RouteInfoResult lastRouteObject = null;
    private Call<RouteInfoResult> routeCallParam = null;
    public  RouteDownloader(String  ignID, int objectID, Callback<RouteInfoResult> callback ){
        this.ignID = ignID;
        this.objectID = objectID;
        this.callback = callback;
    }


    // Fetches the route's POI details one after another, then reports the route response
    private Callback<PoiInfoResult> RoutePoiCallBack = new Callback<PoiInfoResult>() {
        @Override
        public void onResponse(Call<PoiInfoResult> call, Response<PoiInfoResult> response) {
            if(abort){
                return;
            }
            // The details are stored in the route object itself, so the caller sees them through
            // the body of the saved route response.
            lastRouteObject.getObjet().getPoi_lies()[poiInd].setPoiDetails(response.body());
            poiInd++;
            if(poiInd == poisToDnld){

                // Reports with the saved route call and response, not the POI call.
                callback.onResponse(routeCallParam,lastResponse);
            }
            else {
                SearchRest.getInstance().getPoi(ignID,lastRouteObject.getObjet().getPoi_lies()[poiInd].getId(),this);
            }

        }

        @Override
        public void onFailure(Call<PoiInfoResult> call, Throwable t) {
            if(abort){
                return;
            }
            // A failed POI request ends the chain. The route is still reported as a success, with
            // details only for the POIs fetched so far.
            callback.onResponse(routeCallParam,lastResponse);
        }
    };

    public void start(final boolean downloadPoints){

        long startTime = System.currentTimeMillis();

        Log.d("ROUTEDOWNLOAD", String.format("id:%d,Start",objectID));


        SearchRest.getInstance().getRoute(objectID, new Callback<RouteInfoResult>() {
            @Override
            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {

                if(abort){
                    return;
                }
                // A missing response or body is turned into a failure carrying an empty Throwable.
                if (response==null || response.body() == null){
                    callback.onFailure( call, new Throwable() );
                    return;
                }

                long               taken = System.currentTimeMillis();

                Log.d("ROUTEDOWNLOAD", String.format("id:%d,fetch_info:%d",objectID,taken-startTime));


                // Saved so the POI callbacks can report the route once they finish.
                routeCallParam = call;
                lastResponse = response;
                lastRouteObject = response.body();

                // POI download is skipped when it was not requested or the route lists no POIs,
                // and the route is then reported at once.
                if(downloadPoints && (lastRouteObject.getObjet().getPoi_lies() != null) && (lastRouteObject.getObjet().getPoi_lies().length != 0) ){
                    poisToDnld = lastRouteObject.getObjet().getPoi_lies().length;
                    SearchRest.getInstance().getPoi(ignID,lastRouteObject.getObjet().getPoi_lies()[0].getId(),RoutePoiCallBack);
                }
                else {
                    callback.onResponse(call,response);
                }
            }

            @Override
            public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                if(abort){
                    return;
                }
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Runs the POI chain for an already downloaded route with a new callback. The route must list
     * at least one POI, since the first one is requested directly. It reports through the call and
     * response saved by an earlier start, which are null if start never succeeded.
     */
    public void downloadPois(RouteInfoResult routeInfoResult, Callback<RouteInfoResult> callback){
        this.callback  = callback;
        this.lastRouteObject = routeInfoResult;
        this.poisToDnld = lastRouteObject.getObjet().getPoi_lies().length;

        SearchRest.getInstance().getPoi(ignID,lastRouteObject.getObjet().getPoi_lies()[0].getId(),RoutePoiCallBack);

    }

    public void abort(){
        abort = true;
    }
}
