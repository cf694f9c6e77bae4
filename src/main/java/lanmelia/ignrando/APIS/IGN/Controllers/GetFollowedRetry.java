/*
 * Serves as the token callback for getFollowed's re-login check. On login success or failure it
 * reissues getFollowed with the same callback and isRetry true, so no second login starts.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class GetFollowedRetry implements Callback<Token> {
    final Client client;
    final Callback callback;

    GetFollowedRetry(final Client client, final Callback callback) {
        this.client = client;
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.getFollowed(callback, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.getFollowed(callback, true);
    }
}
