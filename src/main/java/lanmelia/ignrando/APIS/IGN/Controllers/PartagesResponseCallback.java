/*
 * Copies the client list from a position-share response into IGNConfiguration.followedClients,
 * then forwards the response or failure to the wrapped callback.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;

class PartagesResponseCallback implements Callback<PositionPartageResponse> {
    final Callback callback;

    PartagesResponseCallback(final Client client, final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<PositionPartageResponse> call, Response<PositionPartageResponse> response) {
        // Only a non-null body, which Retrofit gives for successful responses, replaces the stored
        // list; a null client list inside that body is stored as is.
        if(response.body() != null) {
            IGNConfiguration.followedClients = response.body().getClients();
        }
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<PositionPartageResponse> call, Throwable t) {
        callback.onFailure(call, t);
    }
}
