/*
 * Retrofit declarations for elevation lookups, each returning an unexecuted Call<AltitudeResult>
 * that the caller runs synchronously or asynchronously. The GET variants put coordinates in the
 * query string as caller-formatted strings, which Retrofit URL-encodes because encoded is false.
 * The POST variants send a raw String body along with Content-Type and User-Agent headers chosen
 * by the caller.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.AltitudeResult;

public interface AltitudeAPI {
    /**
     * The caller formats lat, lon and zonly as strings, so number formatting such as the decimal
     * separator is its responsibility.
     */
    @GET("rest/elevation.json")
    Call<AltitudeResult> getElevationAtPt(
            @Query(value = "lat", encoded = false) String lat,
            @Query(value = "lon", encoded = false) String lon,
            @Query(value = "zonly", encoded = false) String zonly
    );

    /**
     * Uses the same path as getElevationAtPt but adds the resource, delimiter and indent query
     * keys.
     */
    @GET("rest/elevation.json")
    Call<AltitudeResult> getElevationAtPtGeoPF(
            @Query(value = "lat", encoded = false) String lat,
            @Query(value = "lon", encoded = false) String lon,
            @Query(value = "zonly", encoded = false) String zonly,
            @Query(value = "resource", encoded = false) String resource,
            @Query(value = "delimiter", encoded = false) String delimiter,
            @Query(value = "indent", encoded = false) String indent
    );

    /**
     * The parameter named format fills the service query key and alt fills version, so argument
     * order matters more than the names.
     */
    @POST("wps")
    Call<AltitudeResult> getElevations(
            @Header("Content-Type") String content,
            @Header("User-Agent") String agent,
            @Body String body,
            @Query(value = "service", encoded = false) String format,
            @Query(value = "version", encoded = false) String alt
    );

    /**
     * Same path, headers and query keys as getElevations; only the method name differs.
     */
    @POST("wps")
    Call<AltitudeResult> getElevationsNew(
            @Header("Content-Type") String content,
            @Header("User-Agent") String agent,
            @Body String body,
            @Query(value = "service", encoded = false) String format,
            @Query(value = "version", encoded = false) String alt
    );

    /**
     * Posts the body to the REST elevation path with no query parameters, so everything the server
     * needs must go in the body string.
     */
    @POST("rest/elevation.json")
    Call<AltitudeResult> getElevationsNewGeoPf(
            @Header("Content-Type") String content,
            @Header("User-Agent") String agent,
            @Body String body
    );

}
