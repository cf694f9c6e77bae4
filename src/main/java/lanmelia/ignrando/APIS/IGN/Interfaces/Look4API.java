/*
 * Declares two place-search calls that share a caller-supplied User-Agent header. getLook4Results
 * queries completion/ with text, an optional lonlat string, a type and a result limit, and returns
 * Look4Result. getLook4ResultsWXS queries search with indices, method, types, a count in nb and
 * the search text in match[fulltext], and returns the separate Look4ResultWXS model.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.Look4ResultWXS;

public interface Look4API {
    /**
     * The trailing slash belongs to the path. The int encodedAddress fills maximumResponses.
     */
    @GET("completion/")
    Call<Look4Result> getLook4Results(
            @Header("User-Agent") String agent,
            @Query(value = "text", encoded = false) String query,
            @Query(value = "lonlat", encoded = false) String lonLat,
            @Query(value = "type", encoded = false) String type,
            @Query(value = "maximumResponses", encoded = false) int encodedAddress
    );

    /* Via WXS*/
    @GET("search")
    Call<Look4ResultWXS> getLook4ResultsWXS(
            @Header("User-Agent") String agent,
            @Query(value = "indices", encoded = false) String indices,
            @Query(value = "method", encoded = false) String method,
            @Query(value = "types", encoded = false) String types,
            @Query(value = "nb", encoded = false) int encodedAddress,
            @Query(value = "match[fulltext]", encoded = false) String query
    );



}
