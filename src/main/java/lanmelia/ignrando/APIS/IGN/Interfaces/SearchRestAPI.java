/*
 * Declares a bounding-box object search plus lookups of a single POI or route by numeric id.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public interface SearchRestAPI {
    /**
     * The approved flag is sent as an int and the page size as a long; the caller formats the
     * bounding box as one string.
     */
    @GET("recherche")
    Call<SearchResult> getSearchResults(
            @Query(value = "types", encoded = false) String types,
            @Query(value = "approved", encoded = false) int approved,
            @Query(value = "taille_page", encoded = false) long size,
            @Query(value = "boundingBox", encoded = false) String bbox
    );

    /**
     * The int id replaces {idobjet} in the path, and the customer token goes in the query.
     */
    @GET("poi/{idobjet}")
    Call<PoiInfoResult> getPoi(  @Path("idobjet") int id,
            @Query(value = "customer_token", encoded = false) String cltoken);

    /**
     * Same shape as getPoi, but under the parcours path and returning RouteInfoResult.
     */
    @GET("parcours/{idobjet}")
    Call<RouteInfoResult> getRoute(  @Path("idobjet") int id,
                                   @Query(value = "customer_token", encoded = false) String cltoken);

}
