/*
 * Sends place-name searches to the Look4 geocoding service and hands the outcome to a
 * Look4ResponseCB, either as a ready Look4Result or as an error string. getResults picks one of
 * two endpoints based on IGN_Base.USE_WXS. In the WXS form, the Look4ResultWXS body is converted
 * with toLook4Result. The other form sends a lon,lat position along with the text. The instance is
 * created lazily and registered with ControllersMng, and reset unregisters and discards it.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.Look4API;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.Look4ResultWXS;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class Look4 implements IController {

    //singleton pattern
    static Look4 _instance = null;
    public static Look4 getInstance(){
        if (_instance == null) {
            _instance = new Look4();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }
    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }
    /**
     * This is the contract callers receive. onResponse may get null when a WXS body is empty.
     * onFailure gets either a fixed message or the localized message of the transport error.
     */
    public interface Look4ResponseCB{
        public void onResponse(Look4Result response);
        public void onFailure(String error);
    }

    Look4API api = null;
    private Look4(){
        Gson gson = new GsonBuilder().setLenient().create();
        OkHttpClient client = HttpsTrustManager.prepareOkHttp(new OkHttpClient.Builder().
                readTimeout(60, TimeUnit.SECONDS).
                connectTimeout(60, TimeUnit.SECONDS)).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getLook4Base())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        api = retrofit.create(Look4API.class);
    }

    /**
     * The position is formatted longitude first with five decimals under Locale.US, so
     * LatLng(45.1234567, 5.7) becomes "5.70000,45.12346". The WXS branch sends only fixed
     * parameters plus the text, and asks for at most 5 results.
     */
    public void getResults(String queryText, LatLng position, Look4ResponseCB cb){
        if (IGN_Base.USE_WXS){
            getResultsWXS("ignrando_lanmelia","locating","prefix,fuzzy",
                    "address,position,toponyme,w3w", 5, queryText, cb);
            return;
        }
        getResults("ignrando_lanmelia", String.format(Locale.US,"%.5f,%.5f",
                position.getLongitude(), position.getLatitude()),"PositionOfInterest,StreetAddress", 5, queryText, cb);
    }

    public void getResultsWXS(String srs, String returnFreeForm, String maximumFuzzyness, String resourceType,
                          int maximumResponses, String queryText,  Look4ResponseCB cb){
        api.getLook4ResultsWXS(srs, returnFreeForm, maximumFuzzyness, resourceType, maximumResponses, queryText)
                .enqueue(new Callback<Look4ResultWXS>() {
            public void onResponse(Call<Look4ResultWXS> call, Response<Look4ResultWXS> response) {
                if (response.isSuccessful()) {
                    Look4ResultWXS wxsres = response.body();
                    // A successful response with an empty body still goes to onResponse, passed as
                    // null, rather than to onFailure.
                    cb.onResponse(wxsres!=null?wxsres.toLook4Result():null);

                } else {
                    // Any non-2xx status ends up here, and the server's error body is not read.
                    cb.onFailure("invalid response");
                }
            }
            public void onFailure(Call<Look4ResultWXS> call, Throwable t) {
                cb.onFailure(t.getLocalizedMessage());
            }
        });
    }
    public void getResults(String service, String bbox, String important, int max, String text, Look4ResponseCB cb){
        // Queries shorter than three characters fail synchronously on the caller's thread without
        // any network call. For example, "ab" triggers onFailure before this method returns.
        if (text.length()<3){
            cb.onFailure("Too short text");
            return;
        }
        api.getLook4Results(service, text, bbox, important, max).enqueue(new Callback<Look4Result>() {
            public void onResponse(Call<Look4Result> call, Response<Look4Result> response) {
                if (response.isSuccessful()) {
                    cb.onResponse(response.body());
                } else {
                    cb.onFailure("invalid response");
                }
            }
            public void onFailure(Call<Look4Result> call, Throwable t) {
                cb.onFailure(t.getLocalizedMessage());
            }
        });
    }

}
