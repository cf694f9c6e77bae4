/*
 * Serves as the token callback for getPosition's re-login check. On login success or failure it
 * calls getPosition again with the same callback and isRetry true, so no second login starts.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class GetPositionRetry implements Callback<Token> {
    final Client client;
    final Callback callback;

    GetPositionRetry(final Client client, final Callback callback) {
        this.client = client;
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.getPosition(callback, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.getPosition(callback, true);
    }
}
