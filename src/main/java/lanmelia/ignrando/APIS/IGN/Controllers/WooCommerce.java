/*
 * Talks to a WooCommerce shop through two Retrofit proxies on the same base URL. The first, api,
 * runs on Retrofit's default client and handles login and the Bearer-token myInfo call. The
 * second, apiOauth, runs on Common.getWooCommerceClient() and fetches customer and subscription
 * lists using an auth value supplied by the caller. A successful login stores the returned token
 * in IGNConfiguration.WooCommerce_customer_token, which myInfo reads, so a login must complete
 * before myInfo is useful. Every call forwards the response or failure unchanged to the caller's
 * callback, and the single instance is created lazily and registered with ControllersMng.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Interfaces.WooCommerceAPI;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.CustomerInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.SubscriptionsInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginRequest;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginResult;

public class WooCommerce implements IController {

    //singleton pattern
    static WooCommerce _instance = null;
    public static WooCommerce getInstance(){
        if (_instance == null) {
            _instance = new WooCommerce();
            ControllersMng.addController(_instance);
        }
        // The timestamp is set on every access, not only on creation, so reset can tell whether
        // the instance was just handed out.
        lastAccess = System.currentTimeMillis();
        return _instance;
    }
    static long lastAccess = -1;

    /**
     * Example of the one-second window: with an access at t, a reset at t+400 keeps the instance,
     * while a reset at t+1500 clears it. lastAccess starts at -1, so a reset before any access
     * goes ahead.
     */
    public void reset() {
        // keep the instance when it was requested less than a second ago
        if (lastAccess > 0 && System.currentTimeMillis()-lastAccess<1000) return;
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    WooCommerceAPI api = null;
    WooCommerceAPI apiOauth = null;
    private WooCommerce(){
        Gson gson = new GsonBuilder()
                .setLenient()
                .disableHtmlEscaping()
                .create();

        api = new Retrofit.Builder()
                .baseUrl("https://shop.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(WooCommerceAPI.class);

        apiOauth = new Retrofit.Builder()
                .baseUrl("https://shop.example/")
                .client(Common.getWooCommerceClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(WooCommerceAPI.class);

    }


    /**
     * These hold the credentials of the last login that returned a token, and checkrelogin replays
     * them.
     */
    private String lastUser = "";
    private String lastPass = "";
    /**
     * With a non-null callback it starts a new login using the remembered credentials; with null
     * it does nothing. It always returns true, even before that login completes.
     */
    public boolean checkrelogin(Callback<WCLoginResult> callback) {
        if (callback != null)
            login(lastUser, lastPass, callback);
        return true;
    }
    public void login(String username, String password, Callback<WCLoginResult> callback) {
        WCLoginRequest cr = new WCLoginRequest();
        cr.setUsername(username);
        cr.setPassword(password);
        api.login("application/json", cr).enqueue(new Callback<WCLoginResult>() {
            @Override
            public void onResponse(Call<WCLoginResult> call, Response<WCLoginResult> response) {
                // The token and credentials are stored only when the body carries a token. The
                // callback below runs on every response, so callers must check the result
                // themselves.
                if (response.isSuccessful() && response.body() != null && response.body().getToken() != null) {
                    IGNConfiguration.WooCommerce_customer_token = response.body().getToken();
                    lastUser = username;
                    lastPass = password;
                 }
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<WCLoginResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public void myInfo(Callback<WCClientSubscriptionInfoResult> callback) {
        // The token is read when the call is made, so a login that finishes later does not update
        // a request already sent.
        api.myInfo("Bearer " + IGNConfiguration.WooCommerce_customer_token).enqueue(new Callback<WCClientSubscriptionInfoResult>() {
            @Override
            public void onResponse(Call<WCClientSubscriptionInfoResult> call, Response<WCClientSubscriptionInfoResult> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<WCClientSubscriptionInfoResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public void customerInfo(String auth, Callback<List<CustomerInfoResult>> callback){
        apiOauth.customerInfo(auth).enqueue((new Callback<List<CustomerInfoResult>>() {
            @Override
            public void onResponse(Call<List<CustomerInfoResult>> call, Response<List<CustomerInfoResult>> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<List<CustomerInfoResult>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        }));
    }

    public void subscriptionsInfo(String auth, Callback<List<SubscriptionsInfoResult>> callback){
        apiOauth.getSubscriptions(auth).enqueue((new Callback<List<SubscriptionsInfoResult>>() {
            @Override
            public void onResponse(Call<List<SubscriptionsInfoResult>> call, Response<List<SubscriptionsInfoResult>> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<List<SubscriptionsInfoResult>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        }));
    }

}
