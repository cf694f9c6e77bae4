/*
 * Serves as the token callback for the re-login check. Whether the login succeeds or fails, it
 * calls removeAllowedEmail again with the same callback and email and isRetry true, so the check
 * is skipped the second time.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class RemoveAllowedEmailRetry implements Callback<Token> {
    final Client client;
    final Callback callback;
    final String email;

    RemoveAllowedEmailRetry(final Client client, final Callback callback, final String email) {
        this.client = client;
        this.callback = callback;
        this.email=email;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.removeAllowedEmail(callback, email, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.removeAllowedEmail(callback, email, true);
    }
}
