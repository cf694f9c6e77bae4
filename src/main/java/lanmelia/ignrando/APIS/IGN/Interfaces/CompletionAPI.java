/*
 * Declares one autocompletion GET call that returns a CompletionResult.
 */
package lanmelia.ignrando.APIS.IGN.Interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import lanmelia.ignrando.APIS.IGN.Models.CompletionResult;

public interface CompletionAPI {
    /**
     * Parameter names differ from query keys: query fills text, toolkit fills type, the int
     * encodedAddress fills maximumResponses, and region fills method.
     */
    @GET("completion")
    Call<CompletionResult> getCompletionResults(
            @Query(value = "text", encoded = false) String query,
            @Query(value = "type", encoded = false) String toolkit,
            @Query(value = "maximumResponses", encoded = false) int encodedAddress,
            @Query(value = "method", encoded = false) String region
    );




}
