/*
 * Logs the error body of a generic response, then forwards the response or failure unchanged to
 * the wrapped callback.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;

class ErrorLogCallback implements Callback<GenericResponse> {
    final Callback callback;

    ErrorLogCallback(final Client client, final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
        // A successful response has a null errorBody(), and that exception, like any read error,
        // is ignored so the callback always runs. Note that string() consumes the error body.
        try {
            Log.e("ERROR:", response.errorBody().string());
        }
        catch(Exception e) {}
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<GenericResponse> call, Throwable t) {
        callback.onFailure(call, t);
    }
}
