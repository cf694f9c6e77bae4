/*
 * Fetches one route from the WeTrek service and, optionally, the details of each of its points of
 * interest, then passes the route response to a caller-supplied callback. start sends the route
 * request, and its handler stores the call, response and body in fields. It then either reports at
 * once or begins a chain in RoutePoiCallBack, where each point reply triggers the request for the
 * next point. abort sets a flag that every handler checks first, so replies arriving afterwards
 * never reach the callback.
 */
package lanmelia.ignrando.objects;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;

public class RouteDownloaderWeTrek {
    final String ID;
    final int objectID;
    final Context ctx;
    /**
     * Read at the top of every handler; once true, late replies are dropped without calling the
     * callback.
     */
    private boolean abort = false;
    /**
     * Index of the point whose reply is expected next; it advances only in
     * RoutePoiCallBack.onResponse.
     */
    private int poiInd = 0;
    /**
     * Number of points captured from the route body; the chain ends when poiInd reaches it.
     */
    private int poisToDnld = 0;
    /**
     * Kept so the point chain can report the original route call and response once it ends.
     */
    Response<WT_ParcourGetResponse> lastResponse = null;
    private WT_ParcourGetResponse lastRouteObject=null;

    Callback<WT_ParcourGetResponse> callback;
    private retrofit2.Call<WT_ParcourGetResponse> routeCallParam=null;

    public RouteDownloaderWeTrek(final String ID_, final int objectID, final Context ctx_, final Callback<WT_ParcourGetResponse> callback_)
    {
        this.ID=ID_;
        this.objectID = objectID;
        this.ctx = ctx_;
        callback = callback_;
    }

    public void start(final boolean downloadPoints)
    {
        // Captured before the request so the route handler can log how long the fetch took.
        final long startTime = System.currentTimeMillis();
        Log.d("ROUTEDOWNLOAD", String.format("id:%d,Start",objectID));
        WeTrek.getInstance().getParcour(ID,
                ctx,
                new Callback<WT_ParcourGetResponse>() {
                    @Override
                    public void onResponse(Call<WT_ParcourGetResponse> call, Response<WT_ParcourGetResponse> response) {
                        if (abort) return;
                        if (response!=null && response.body()!=null) {

                            long endTime = System.currentTimeMillis();
                            long delta = endTime-startTime;
                            Log.d("ROUTEDOWNLOAD", String.format("id:%d,fetch_info:%d",objectID, delta));

                            routeCallParam=call;
                            lastResponse=response;
                            lastRouteObject = response.body();

                            // Points are fetched only when asked for and the list is non-empty;
                            // otherwise the route is reported straight away. With 3 points,
                            // poisToDnld becomes 3 and the point at index 0 is requested first.
                            if (downloadPoints && lastRouteObject.getData().getPois()!=null && !lastRouteObject.getData().getPois().isEmpty()) {
                                poisToDnld = lastRouteObject.getData().getPois().size();
                                WeTrek.getInstance().getPoi(lastRouteObject.getData().getPois().get(0).getId().toString(), ctx, RoutePoiCallBack);
                            } else {
                                callback.onResponse(routeCallParam, lastResponse);
                            }
                        } else
                        {
                            // A reply without a body is reported as a failure with a bare
                            // Throwable.
                            callback.onFailure(call, new Throwable());
                        }
                    }
                    @Override
                    public void onFailure(Call<WT_ParcourGetResponse> call, Throwable t) {
                        if (abort) return;
                        callback.onFailure(call, t);
                    }
                }
        );
    }

    public void abort()
    {
        this.abort = true;
    }

    /**
     * Fetches points one at a time. Each reply fills the details of the point at poiInd, then
     * advances the index and requests the next point. With 3 points, replies arrive for indexes 0,
     * 1 and 2. After the third reply poiInd is 3, which equals poisToDnld, so the route is
     * reported.
     */
    private Callback<WT_PoiGetResponse> RoutePoiCallBack = new Callback<WT_PoiGetResponse>() {
        @Override
        public void onResponse(Call<WT_PoiGetResponse> call, Response<WT_PoiGetResponse> response) {
            if (abort) return;
            // An empty point reply ends the chain early; the route is still reported as a success,
            // with only the details gathered so far.
            if (response == null || response.body() == null) {
                callback.onResponse(routeCallParam, lastResponse);
                return;
            }
            lastRouteObject.getData().getPois().get(poiInd).setPoiDetails(response.body().getData().getPoiDetails());
            poiInd++;
            if (poiInd== poisToDnld) {
                callback.onResponse(routeCallParam, lastResponse);
                return;
            }

            WeTrek.getInstance().getPoi(lastRouteObject.getData().getPois().get(poiInd).getId().toString(), ctx, RoutePoiCallBack);
        }

        @Override
        public void onFailure(Call<WT_PoiGetResponse> call, Throwable t) {
            if (abort) return;
            // A failed point request also reports the route as a success, keeping whatever details
            // were already filled.
            callback.onResponse(routeCallParam, lastResponse);
        }
    };
}
