/*
 * Declares one routing GET to route that returns RouteResult2.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.RouteResult2;

public interface RouteAPI_WXS {
    /**
     * Matches the GeoPF variant except for the path and the missing getSteps and getBbox keys;
     * start and end also skip encoding.
     */
    @GET("route")
    Call<RouteResult2> getRoute(
            @Query(value = "resource", encoded = false) String resource,
            @Query(value = "profile", encoded = false) String type,
            @Query(value = "optimization", encoded = false) String optim,
            @Query(value = "geometryFormat", encoded = false) String format,
            @Query(value = "start", encoded = true) String orig,
            @Query(value = "end", encoded = true) String dest
    );
}
