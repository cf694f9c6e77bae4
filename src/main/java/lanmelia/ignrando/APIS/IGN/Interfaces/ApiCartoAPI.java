/*
 * Queries the er/category endpoint with a category and a geometry string and parses the reply as
 * GeoGsonResponse.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;

public interface ApiCartoAPI {
    /**
     * Takes one category as an int.
     */
    @GET("er/category")
    Call<GeoGsonResponse> getMapSheetsAtGeom(
            @Query(value = "category_id", encoded = false) int category_id,
            @Query(value = "geom", encoded = false) String geom
    );

    /**
     * Takes the category value as a single string that the caller builds.
     */
    @GET("er/category")
    Call<GeoGsonResponse> getMapSheetsAtGeomMulti(
            @Query(value = "category_id", encoded = false) String category_idS,
            @Query(value = "geom", encoded = false) String geom
    );


}
