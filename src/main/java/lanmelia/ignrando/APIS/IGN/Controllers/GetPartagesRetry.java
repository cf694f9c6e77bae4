/*
 * Serves as the token callback for getPartages' re-login check. On login success or failure it
 * reissues getPartages with the same callback and isRetry true, so no second login starts.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class GetPartagesRetry implements Callback<Token> {
    final Client client;
    final Callback callback;

    GetPartagesRetry(final Client client, final Callback callback) {
        this.client = client;
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.getPartages(callback, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.getPartages(callback, true);
    }
}
