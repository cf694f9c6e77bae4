/*
 * Passes a position response or failure straight on to the wrapped callback, leaving the body and
 * all shared configuration untouched.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionResponse;

class PositionForwardCallback implements Callback<PositionResponse> {
    /**
     * Raw Callback type, so the typed response is handed on without generic checks.
     */
    final Callback callback;

    PositionForwardCallback(final Client client, final Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<PositionResponse> call, Response<PositionResponse> response) {
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<PositionResponse> call, Throwable t) {
        callback.onFailure(call, t);
    }
}
