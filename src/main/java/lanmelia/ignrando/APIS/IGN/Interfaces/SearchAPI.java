/*
 * Declares two GET endpoints, parcours and poi, resolved against the search base URL; both send
 * the map id as idign and the object id as idobjet.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;

public interface SearchAPI {
    @GET("parcours")
    public Call<RouteInfoResult> getRoute(@Query("idign") String cartoId, @Query("idobjet") int objId);

    @GET("poi")
    public Call<PoiInfoResult> getPoi(@Query("idign") String cartoId, @Query("idobjet") int objId);
}
