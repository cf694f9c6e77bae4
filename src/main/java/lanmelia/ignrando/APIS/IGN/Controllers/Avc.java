/*
 * Logs a user into the AVC service in two chained asynchronous calls: a token request, then a
 * connect call that sends the credentials with that token. A successful connect stores the first
 * returned subscription in IGNConfiguration and remembers the credentials on the instance. The
 * singleton is registered with ControllersMng, and getInstance stamps lastAccess so reset can keep
 * a controller that was just fetched.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Interfaces.AvcAPI;
import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.Avc.ConnectRequest;
import lanmelia.ignrando.APIS.IGN.Models.Avc.TokenRequest;

public class Avc implements IController {

    AvcAPI api = null;
    static Avc _instance = null;
    /**
     * Milliseconds of the latest getInstance call; -1 until the first one, so reset then discards
     * the instance without the one-second check.
     */
    static long lastAccess = -1;

    public static Avc getInstance() {
        if (_instance == null) {
            _instance = new Avc();
            ControllersMng.addController(_instance);
        }
        lastAccess = System.currentTimeMillis();
        return _instance;
    }

    public void reset() {
        // Keep an instance that was accessed less than a second ago
        if (lastAccess > 0 && (System.currentTimeMillis() - lastAccess) < 1000)
            return;
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    private Avc() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .disableHtmlEscaping()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(IGNConfiguration.AVC_base_url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        api = retrofit.create(AvcAPI.class);

    }

    /**
     * The callback's onResponse runs for any connect response, successful or not, so callers must
     * check isSuccessful themselves; token failures and transport errors reach onFailure instead.
     */
    public void login(final String user, final String pass, final Callback<ArrayList<AVCConnectResponse>> callback) {

        TokenRequest tokenRequest = new TokenRequest();

        api.token(tokenRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // The token response body is used as-is after the "Bearer " prefix, so the
                    // token endpoint's body must be the bare token string.
                    String token = "Bearer " + response.body();

                    api.connect(token, new ConnectRequest(user, pass) ).enqueue(new Callback<ArrayList<AVCConnectResponse>>() {
                        @Override
                        public void onResponse(Call<ArrayList<AVCConnectResponse>> call, Response<ArrayList<AVCConnectResponse>> response) {
                            // Only a successful, non-empty list updates shared state; an empty
                            // list is still forwarded to the caller without storing anything.
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                // We get subscriptions info -> store it
                                IGNConfiguration.Avc_customer_subscription = response.body().get(0);
                                Avc.this.lastUser = user;
                                Avc.this.lastPass = pass;
                            }
                            callback.onResponse(call, response);
                        }

                        @Override
                        public void onFailure(Call<ArrayList<AVCConnectResponse>> call, Throwable t) {
                            callback.onFailure(call, t);
                        }
                    });
                } else {
                    // The call is null here, so callers must handle a null call.
                    callback.onFailure(null, new Exception("Token request failed: HTTP "
                            + response.code() + " " + response.message()
                            + (response.isSuccessful() ? " (empty body)" : "")));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailure(null, t);
            }

        });

    }

    /**
     * Set only after a connect that returned at least one subscription; both start as empty
     * strings.
     */
    private String lastUser = "";
    private String lastPass = "";




}
