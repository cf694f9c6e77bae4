/*
 * Declares one reverse-geocoding GET call that returns a GeocodeResult.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.GeocodeResult;

public interface GeocodeAPI {
    /**
     * Longitude comes before latitude in the parameter list, so swapping them silently queries the
     * wrong place.
     */
    @GET("reverse")
    Call<GeocodeResult> revGeocode(
            @Query(value = "lon", encoded = false) String lon,
            @Query(value = "lat", encoded = false) String lat,
            @Query(value = "index", encoded = false) String index,
            @Query(value = "limit", encoded = false) int limit,
            @Query(value = "category", encoded = false) String category
    );


}
