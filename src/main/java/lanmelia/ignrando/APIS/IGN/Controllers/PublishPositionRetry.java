/*
 * Serves as the token callback for publishPosition's re-login check. It holds the position so
 * that, whether login succeeds or fails, publishPosition runs again with the same position and
 * callback and isRetry true, skipping a second check.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionAddSet;
import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class PublishPositionRetry implements Callback<Token> {
    final Client client;
    final PositionAddSet pos;
    final Callback callback;

    PublishPositionRetry(final Client client, final PositionAddSet pos, final Callback callback) {
        this.client = client;
        this.pos = pos;
        this.callback = callback;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.publishPosition(pos, callback, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.publishPosition(pos, callback, true);
    }
}
