/*
 * Runs the account login sequence: a connectivity check, then Client.login, then getInfo and
 * getOptions, each step started from the previous step's success callback. Credentials and
 * personal details are saved to AppSettings along the way. The outcome goes to the
 * LoginControllerListener as OK, failed or unauthorized. When the network is missing or the login
 * call itself fails, stored subscription or customer data lets the login count as OK without
 * contacting the server.
 */
package lanmelia.ignrando.APIS.IGN;

import android.content.Context;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.Client.Token;
import lanmelia.ignrando.APIS.IGN.Models.ErrorResponse;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.Utils.Network;

public class LoginController {

    LoginControllerListener _listener;

    public LoginController(LoginControllerListener listener) {
        this._listener = listener;
    }

    /**
     * Replays the email and password saved by an earlier successful login.
     */
    public void DoAutoLogin(final Context context) {
        DoLogin(context, AppSettings.getInstance().getPersonalDataEmail(),
                AppSettings.getInstance().getConnectionInfoPassword());
    }

    public void DoLogin(final Context context, final String userName, final String userPassword) {

        if (!Network.isNetworkAvailable(context, false, true)) {
            // We accept next login without IGN subscription confirmation
            OnFailed(true);
            return;
        }

        final String password = userPassword;
        final String username = userName;

        Client.getInstance().login(userName, userPassword, new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Credentials are saved only after the server accepts them, so a later DoAutoLogin
                // reuses a pair that was accepted before.
                if (response.isSuccessful()) {
                    AppSettings.getInstance().setConnectionInfoPassword(password);
                    AppSettings.getInstance().setPersonalDataEmail(username);
                    AppSettings.getInstance().setLoginOptions(2);
                    getInfo();
                } else {
                    // Stays empty if reading the error body throws, so OnUnauthorized can receive
                    // an empty message.
                    String msgError = "";
                    try {
                        msgError = ErrorResponse.ErrorFromErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    OnUnauthorized(msgError);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // no connection
                OnFailed(true);
            }
        });
    }

    private void getInfo() {

        Client.getInstance().getInfo(new Callback<Info>() {
            @Override
            public void onResponse(Call<Info> call, Response<Info> response) {
                // Copies first name, surname, title and company from the body into AppSettings
                // before the last step.
                if (response.isSuccessful()) {
                    AppSettings.getInstance().setPersonalDataFirstName(response.body().getInfo().getPrenom());
                    AppSettings.getInstance().setPersonalDataSurname(response.body().getInfo().getNom());
                    AppSettings.getInstance().setPersonalDataTitle(response.body().getInfo().getGenre());
                    AppSettings.getInstance().setPersonalDataSociety(response.body().getInfo().getSociete());
                    getOptions();
                } else {
                    OnFailed(false);
                }
            }

            @Override
            public void onFailure(Call<Info> call, Throwable t) {
                // no connection
                OnFailed(false);
            }
        });
    }

    private void getOptions() {

        Client.getInstance().getOptions(new Callback<Options>() {
            @Override
            public void onResponse(Call<Options> call, Response<Options> response) {
                // Any HTTP response, successful or not, completes the sequence as OK; only a
                // transport failure reports a failure.
                OnResultOK();
            }

            @Override
            public void onFailure(Call<Options> call, Throwable t) {
                // no connection
                OnFailed(false);
            }
        });
    }

    private void OnUnauthorized(String msgError) {
        if (_listener != null) {
            _listener.OnUnauthorized(msgError);
        }
    }

    private void OnFailed(boolean fromLogin) {

        // Only login-stage failures can fall back: if either stored subscriptions or customer info
        // is non-empty, the user is reported as logged in; failures from getInfo or getOptions
        // always report OnResultFailed(false).
        if ( (fromLogin) && (AppSettings.getInstance().getSubscriptions().length() > 0 | AppSettings.getInstance().getCustomerInfo().length() > 0) ) {
            if (_listener != null) {
                _listener.OnResultOK();
            }
            return;
        }

        if (_listener != null) {
            _listener.OnResultFailed(fromLogin);
        }
    }

    /**
     * Notifies the listener first, then checks the saved email with FireBaseDB; the offline
     * fallback in OnFailed skips this check.
     */
    private void OnResultOK() {
        if (_listener != null) {
            _listener.OnResultOK();
        }
        FireBaseDB.CheckUser(AppSettings.getInstance().getPersonalDataEmail());
    }
}
