/*
 * Declares two routing calls that both return the older RouteResult model.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.RouteResult;

public interface RouteAPI_WXS_old {
    /**
     * origin and destination are sent unencoded, so the caller must encode them.
     */
    @GET("route.json")
    Call<RouteResult> getRoute(
            @Query(value = "method", encoded = false) String method,
            @Query(value = "graphName", encoded = false) String graph,
            @Query(value = "origin", encoded = true) String orig,
            @Query(value = "destination", encoded = true) String dest
    );

    /**
     * Posts a caller-built String body to ols with explicit Content-Type and User-Agent headers.
     */
    @POST("ols")
    Call<RouteResult> getRoutePost(
            @Header("Content-Type") String content,
            @Header("User-Agent") String agent,
            @Body String body);
}
