/*
 * Serves as the token callback for the re-login check. Whether the login succeeds or fails, it
 * calls addAllowedEmail again with the same callback and email and isRetry true, so the check is
 * skipped the second time.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Models.Client.Token;

class AddAllowedEmailRetry implements Callback<Token> {
    final Client client;
    final Callback callback;
    final String email;

    AddAllowedEmailRetry(final Client client, final Callback callback, final String email) {
        this.client = client;
        this.callback = callback;
        this.email=email;
    }
    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        client.addAllowedEmail(callback, email, true);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        client.addAllowedEmail(callback, email, true);
    }
}
