/*
 * Builds one Retrofit client for the Lanmelia server and exposes two asynchronous calls: one
 * returns the server status as plain text, the other returns ServerParams parsed from JSON. The
 * single instance is created on the first getInstance call and registered with ControllersMng.
 * reset unregisters it and clears it, so the next getInstance builds a fresh client. Both calls
 * are enqueued on the shared api proxy and report back through the caller's Retrofit callback.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.LanmeliaAPI;
import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;

public class Lanmelia implements IController {

    //singleton pattern
    static Lanmelia _instance = null;
    /**
     * Only the constructor reads this flag, so changing it affects only instances built
     * afterwards. While it is false, OkHttp's default connection specs are kept.
     */
    static boolean useSSL = false;
    public static Lanmelia getInstance(){
        if (_instance == null) {
            _instance = new Lanmelia();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    LanmeliaAPI api = null;
    private Lanmelia(){
        Gson gson = new GsonBuilder().setLenient().create();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        if (useSSL)
            builder.connectionSpecs(Arrays.asList(Common.getConnSpec(useSSL)));
        OkHttpClient client = HttpsTrustManager.prepareOkHttp(builder).build();


        // Converter order matters here. Retrofit uses the first factory that accepts a type, so
        // the scalars factory must come before Gson for String bodies to stay raw text.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getLanmeliaBaseURL())
                .addConverterFactory(ScalarsConverterFactory.create())//plain String responses, e.g. server status
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        api = retrofit.create(LanmeliaAPI.class);
    }
    public void getStatus(Callback<String> callback){
        api.getServerStatus().enqueue(callback);
    }

    public void getServerParams(Callback<ServerParams> callback){
        api.getServerParams().enqueue(callback);
    }
}
