/*
 * Single shared client for the report web service. The first getInstance builds a Retrofit client
 * from the base URL in FireBaseDB's SuricateInfo, so that info must be loaded before the first
 * call. Each request adds a Basic auth header, the client id and an MD5 check value, then runs
 * asynchronously and delivers its result to the caller's Callback.
 */
package lanmelia.ignrando.suricate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.SuricateInfo;
import lanmelia.ignrando.Utils.Encrypt;

public class Service {

    static Service _instance;
    String auth = null;

    suricateAPI api;

    public static Service getInstance() {
        if (_instance == null) {
            _instance = new Service();
        }
        return _instance;
    }

    private Service() {

        // Lenient parsing accepts JSON that the strict Gson reader would reject.
        Gson gson = new GsonBuilder().setLenient().create();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // The URL is read once; the instance is kept, so a later change in SuricateInfo is not
        // picked up. Retrofit requires this base URL to end with "/".
        String  url = getSuricateInfo().getUrl();

        api  = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
                .create(suricateAPI.class);
    }

    SuricateInfo getSuricateInfo()
    {
        return FireBaseDB.getInstance().getSuricateInfo();
    }

    private String ClientServerKey() {
        return ClientServerKey("");
    }

    /**
     * The check value is md5 of the shared client-server key followed by an extra string: empty
     * for the activity list, the user id for a report.
     */
    private String ClientServerKey (String key)
    {
        String res = Encrypt.md5(getSuricateInfo().getKey_client_server() + key);
        return res;
    }

    private String getAuth() {

        // Built from the stored credentials on first use and cached for the life of the instance.
        if (auth == null) {
            auth = Credentials.basic(getSuricateInfo().getUsername(), getSuricateInfo().getPassword(), StandardCharsets.UTF_8);
        }
        return auth;
    }

    public void getActivities (Callback<ActivitiesResponse> callback) {


        String ident =  getAuth();
        String idOrigin=  getSuricateInfo().getClientID();
        String check = ClientServerKey();

        api.getActivities(
                getAuth(),
                getSuricateInfo().getClientID(),
                ClientServerKey(),
                "Android",
                "1.98.01").enqueue(callback);
    }

    public void sendReport(ReportObject r, Callback<AuthResponse> callback) {
        // The check depends on id_user, so the caller must set the user id before calling this.
        r.setCheck(ClientServerKey(r.id_user));
        r.setOs("Android");
        r.setVersion("1.98.01");

        r.setId_origin(getSuricateInfo().getClientID());
        api.sendReport(getAuth(), r.getMap()).enqueue(callback);
    }
}
