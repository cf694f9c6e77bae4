/*
 * Declares one routing GET to itineraire whose reply is parsed as RouteResult2, the same model
 * used by RouteAPI_WXS.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.RouteResult2;

public interface RouteAPI_GeoPF {
    /**
     * start and end are sent with encoded true, so Retrofit inserts them exactly as given. The
     * caller must percent-encode any reserved characters; for example, a comma in "2.35,48.85"
     * passes through unchanged.
     */
    @GET("itineraire")
    Call<RouteResult2> getRoute(
            @Query(value = "resource", encoded = false) String resource,
            @Query(value = "profile", encoded = false) String type,
            @Query(value = "optimization", encoded = false) String optim,
            @Query(value = "geometryFormat", encoded = false) String format,
            @Query(value = "start", encoded = true) String orig,
            @Query(value = "end", encoded = true) String dest,
            @Query(value = "getSteps", encoded = false) String steps,
            @Query(value = "getBbox", encoded = false) String bbox
    );
}
