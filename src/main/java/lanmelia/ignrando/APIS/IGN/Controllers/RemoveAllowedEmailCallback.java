/*
 * Passes a generic-response call's outcome, success or failure, unchanged to the wrapped callback.
 * It does not read the body or change any shared configuration.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;

class RemoveAllowedEmailCallback implements Callback<GenericResponse> {
    /**
     * Raw Callback type, so the typed response is handed on without generic checks.
     */
    final Callback callback;

    RemoveAllowedEmailCallback(final Client client, final Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<GenericResponse> call, Throwable t) {
        callback.onFailure(call, t);
    }
}
