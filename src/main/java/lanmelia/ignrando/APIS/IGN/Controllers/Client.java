/*
 * Wraps the endpoints of the ClientAPI Retrofit interface behind a lazily created singleton, and
 * each request method enqueues one asynchronous call whose outcome goes to the caller's callback.
 * Session state lives in static fields of IGNConfiguration: login stores an access token and a
 * validity deadline, and the requests carry that stored token. Most requests first go through an
 * overload with an isRetry flag. When the token has expired and credentials were saved,
 * checkrelogin logs in again first, and a Token callback then reissues the request with isRetry
 * set, so the check runs once per request. Some results are also copied into IGNConfiguration
 * (info, options, shared and visible positions) or reported as analytics events after uploads.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Interfaces.ClientAPI;
import lanmelia.ignrando.APIS.IGN.Models.Client.ClientObject;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePoiResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePutDelResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteRouteResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesID;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesInfoCollection;
import lanmelia.ignrando.APIS.IGN.Models.Client.FavoriteObject;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionAddSet;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Token;
import lanmelia.ignrando.APIS.IGN.Models.Client.TokenRequest;
import lanmelia.ignrando.APIS.IGN.Models.NoteRequest;
import lanmelia.ignrando.APIS.IGN.Models.POIPost;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadImageResult;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadResult;
import lanmelia.ignrando.APIS.IGN.Models.ParcourPost;
import lanmelia.ignrando.APIS.IGN.Models.ParcourUploadResult;
import lanmelia.ignrando.APIS.IGN.Models.ReviewRequest;
import lanmelia.ignrando.APIS.IGN.Models.TrackUploadImageResult;
import lanmelia.ignrando.DB.FireBase.Analytics;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;

public class Client implements IController {

    /**
     * The shared instance. It is null until getInstance runs, and null again after a reset that
     * goes through.
     */
    static Client _instance = null;
    /**
     * Time of the last getInstance call in milliseconds, or -1 before the first one; reset uses it
     * to ignore resets that come within a second of an access.
     */
    static long lastAccess = -1;
    /**
     * Retrofit proxy built in the constructor; each request is created from it.
     */
    ClientAPI api = null;

    /**
     * Credentials from the last successful login, kept in memory so checkrelogin can log in again.
     * The empty defaults mean no login has succeeded yet, and they disable re-login.
     */
    private String lastUser = "";
    private String lastPass = "";

    /**
     * Creates and registers the instance on first use, and stamps lastAccess on every call,
     * including calls that return the existing instance.
     */
    public static Client getInstance() {
        if(_instance == null) {
            _instance = new Client();
            ControllersMng.addController(_instance);
        }
        lastAccess = System.currentTimeMillis();
        return _instance;
    }
    public void reset() {
        // A reset within 1000 ms of an access is ignored: an access at 5000 ms and a reset at 5600
        // ms give 600 < 1000, so the instance survives. Before any access lastAccess is -1, so the
        // first test fails and the reset goes ahead.
        if(lastAccess > 0 && System.currentTimeMillis()-lastAccess < 1000) return;
        // Unregisters from ControllersMng before dropping the reference, so the next getInstance
        // builds and registers a fresh instance with a new proxy.
        if(_instance != null) ControllersMng.removeController(_instance);
        _instance = null;
    }

    /**
     * Private, so instances come only from getInstance and are registered with ControllersMng
     * there.
     */
    private  Client() {
        // Lenient mode lets Gson accept responses that are not strictly well-formed JSON instead
        // of failing the call.
        final Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        ;
        // Retrofit resolves the relative paths declared in ClientAPI against this base URL, which
        // must end with a slash. HTTP traffic goes through the OkHttp client returned by
        // Common.getClient().
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ignrando.fr/api/rest/")
                .client(Common.getClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api = retrofit.create(ClientAPI.class);
    }

    // Logs in again with the saved credentials once the token has expired
    public boolean checkrelogin(Callback<Token> callback) {
        // With no saved credentials (the empty defaults stay until a login succeeds), false tells
        // the caller to send its request straight away.
        if(lastUser.length() == 0 || lastPass.length() == 0) return false;
        // The stored token counts as valid until token_valid_until, which login sets 20 minutes
        // after it succeeds; before that deadline, no re-login happens.
        if(System.currentTimeMillis() < IGNConfiguration.token_valid_until) return false;
        // A null callback sends no login but still yields true, so it only reports that a re-login
        // is due.
        if(callback != null) login(lastUser, lastPass, callback);
        // True means a login is in flight and the caller must return without sending; the Token
        // callback passed in is then responsible for reissuing the request.
        return true;
    }
    public void login(final String email, final String password, final Callback<Token> callback) {
        // A stored token is revoked first. Both logout outcomes clear the token and call login
        // again, and that second call takes the direct path below because the token is now empty.
        if(IGNConfiguration.customer_token != null && IGNConfiguration.customer_token.length() > 0) {
            // log out first
            final Callback<GenericResponse> logoutCallback = new Callback<GenericResponse>() {
                @Override
                public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                    IGNConfiguration.customer_token = "";
                    login(email, password, callback);
                }

                @Override
                public void onFailure(Call<GenericResponse> call, Throwable t) {
                    IGNConfiguration.customer_token = "";
                    login(email, password, callback);
                }
            };
            logout(logoutCallback);
            return;
        }

        // Sends the email and password in a TokenRequest body; unlike the other requests, this one
        // carries no token.
        Call<Token> call = api.login(new TokenRequest(email, password));
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Token and credentials are stored only for a successful response whose body has
                // an access token. The caller's callback still gets every response, so it must
                // check isSuccessful itself.
                if(response.isSuccessful() && response.body() != null && response.body().getAccess_token() != null) {
                    IGNConfiguration.customer_token = response.body().getAccess_token();
                    // 1200000 ms is 20 minutes; checkrelogin compares the clock against this
                    // deadline before each request.
                    IGNConfiguration.token_valid_until = System.currentTimeMillis() + 1200000;
                    // Saving the credentials here is what enables automatic re-login in
                    // checkrelogin later on.
                    lastUser = email;
                    lastPass = password;
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // A network failure leaves the stored token, deadline and credentials as they
                // were.
                callback.onFailure(call,t);
            }
        });
    }
    /**
     * Revokes the stored token on the server but does not clear IGNConfiguration.customer_token
     * itself; login clears it after calling this. With no token, the callback, if any, gets
     * onFailure synchronously with a null call and a null throwable, so handlers must accept
     * nulls.
     */
    public void logout(final Callback<GenericResponse> callback) {
        if(IGNConfiguration.customer_token == null || IGNConfiguration.customer_token.length() == 0) {
            if(callback != null) callback.onFailure(null, null);
        }
        else {
            Call<GenericResponse> call = api.logout(IGNConfiguration.customer_token);
            call.enqueue(new Callback<GenericResponse>() {
                @Override
                public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getMessage().equals("Token révoqué")) {
                        }
                    }
                    // Every response is forwarded, successful or not; the token stays stored
                    // either way.
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailure(Call<GenericResponse> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        }
    }
    /**
     * Fetches the account info for the stored token; the public form passes isRetry false so the
     * re-login check runs.
     */
    public void getInfo(Callback<Info> callback) { getInfo(callback, false); }
    private void getInfo(final Callback<Info> callback, boolean isRetry) {
        // Re-login pattern shared by the request methods below: when checkrelogin returns true,
        // this call ends and the anonymous Token callback reissues it with isRetry true. That
        // happens on login success and failure alike, so the check runs at most once per request,
        // and a failed login still sends the request with whatever token is stored.
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getInfo(callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getInfo(callback, true);
            }
        })) return;

        // The token is read only now, after any re-login, so a reissued request carries the
        // freshly stored token.
        Call<Info> call = api.info(IGNConfiguration.customer_token);
        call.enqueue(new Callback<Info>() {
            @Override
            public void onResponse(Call<Info> call, Response<Info> response) {
                // Only a successful response replaces the cached info via setCustomer_info;
                // failures reach the callback without touching the cache.
                if(response.isSuccessful()) {
                    IGNConfiguration.setCustomer_info(response.body());
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Info> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Fetches the account options through the same re-login flow as getInfo.
     */
    public void getOptions(final Callback<Options> callback) { getOptions(callback, false); }
    private void getOptions(final Callback<Options> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getOptions(callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getOptions(callback, true);
            }
        })) return;

        // Sends the stored token together with a fixed string argument.
        Call<Options> call = api.options(IGNConfiguration.customer_token, "ignrando");
        call.enqueue(new Callback<Options>() {
            @Override
            public void onResponse(Call<Options> call, Response<Options> response) {
                // As with getInfo, only a successful response updates the cached options.
                if(response.isSuccessful()) {
                    IGNConfiguration.setCustomer_options(response.body());
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Options> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists the user's objects of the given type and filter, passing the result through unchanged.
     */
    public void getobjects(final String type, final String filter, final Callback<ClientObject> callback) {
        getobjects(type, filter, callback, false);
    }
    private void getobjects(final String type, final String filter, final Callback<ClientObject> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getobjects(type, filter, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getobjects(type, filter, callback, true);
            }
        })) return;

        // The number of objects asked for is capped at FireBaseDB.MAX_USER_OBJECTS.
        Call<ClientObject> call = api.getObjects(IGNConfiguration.customer_token, type, filter, FireBaseDB.MAX_USER_OBJECTS);
        call.enqueue(new Callback<ClientObject>() {
            @Override
            public void onResponse(Call<ClientObject> call, Response<ClientObject> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ClientObject> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Adds a favorite: the id and object type are wrapped in a FavoriteObject body, and the
     * response is forwarded unchanged.
     */
    public void addFavorite(final int id, final String objType, final Callback<GenericResponse> callback) {
        addFavorite(id, objType, callback, false);
    }
    private void addFavorite(final int id, final String objType, final Callback<GenericResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                addFavorite(id, objType, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                addFavorite(id, objType, callback, true);
            }
        })) return;

        // The body is built after the re-login check, so a reissued call builds its own identical
        // FavoriteObject.
        FavoriteObject fav = new FavoriteObject(id, objType);
        Call<GenericResponse> call = api.addFavorite(IGNConfiguration.customer_token, fav);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Removes a favorite, using the same FavoriteObject body as addFavorite but sent to the delete
     * endpoint.
     */
    public void delFavorite(final int id, final String objType, final Callback<GenericResponse> callback) {
        delFavorite(id, objType, callback, false);
    }
    private void delFavorite(final int id, final String objType, final Callback<GenericResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                delFavorite(id, objType, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                delFavorite(id, objType, callback, true);
            }
        })) return;

        FavoriteObject fav = new FavoriteObject(id, objType);
        Call<GenericResponse> call = api.delFavorite(IGNConfiguration.customer_token, fav);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Uploads a track. After the caller's callback has run, an analytics event records success or
     * failure.
     */
    public void uploadTrack(final ParcourPost parcour, final Callback<ParcourUploadResult> callback) {
        uploadTrack(parcour, callback, false);
    }
    private void uploadTrack(final ParcourPost parcour, final Callback<ParcourUploadResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                uploadTrack(parcour, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                uploadTrack(parcour, callback, true);
            }
        })) return;

        Call<ParcourUploadResult> call = api.uploadTrack(IGNConfiguration.customer_token, parcour);
        call.enqueue(new Callback<ParcourUploadResult>() {
            @Override
            public void onResponse(Call<ParcourUploadResult> call, Response<ParcourUploadResult> response) {
                // The caller's callback runs before the analytics event, so an exception thrown
                // inside it skips the logging.
                callback.onResponse(call, response);
                // isSuccessful covers 2xx codes; any other status logs the failure event with the
                // HTTP status message.
                if(response.isSuccessful())
                    Analytics.LogEvent("ign_route_sent_ok", response.message());
                else
                    Analytics.LogEvent("ign_route_sent_fail", response.message());
            }

            @Override
            public void onFailure(Call<ParcourUploadResult> call, Throwable t) {
                callback.onFailure(call, t);
                // On a network failure, the event carries the throwable's message instead of a
                // status message.
                Analytics.LogEvent("ign_route_sent_fail", t.getMessage());
            }
        });
    }
    /**
     * Uploads a point of interest through the same re-login check and callback-then-analytics
     * order as uploadTrack.
     */
    public void uploadPOI(final POIPost poi, final Callback<POIUploadResult> callback) {
        uploadPOI(poi, callback, false);
    }
    /**
     * POI uploads log under their own ign_poi_sent_ok and ign_poi_sent_fail event names.
     */
    private void uploadPOI(final POIPost poi, final Callback<POIUploadResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                uploadPOI(poi, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                uploadPOI(poi, callback, true);
            }
        })) return;

        // The POIPost is sent as the request body with the stored token.
        Call<POIUploadResult> call = api.uploadPoi(IGNConfiguration.customer_token, poi);
        call.enqueue(new Callback<POIUploadResult>() {
            @Override
            public void onResponse(Call<POIUploadResult> call, Response<POIUploadResult> response) {
                callback.onResponse(call, response);
                if(response.isSuccessful())
                    Analytics.LogEvent("ign_poi_sent_ok", response.message());
                else
                    Analytics.LogEvent("ign_poi_sent_fail", response.message());

            }

            @Override
            public void onFailure(Call<POIUploadResult> call, Throwable t) {
                callback.onFailure(call, t);
                Analytics.LogEvent("ign_poi_sent_fail", t.getMessage());
            }
        });
    }
    /**
     * Public with the retry flag exposed, so outside callers pass false to get the re-login check.
     * Results are logged under the POI event names, the same ones uploadPOI uses.
     */
    public void uploadPOIImage(final String poiID, final File imageFile, final Callback<POIUploadImageResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                uploadPOIImage(poiID, imageFile, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                uploadPOIImage(poiID, imageFile, callback, true);
            }
        })) return;

        // Builds a multipart request: the file goes as an image/jpg part and the id as a
        // text/plain part. OkHttp reads the file when it writes the request, so the file must
        // still exist when the call runs.
        RequestBody imgReq = RequestBody.create(MediaType.parse("image/jpg"), imageFile);
        RequestBody idReq = RequestBody.create(MediaType.parse("text/plain"), poiID);
        Call<POIUploadImageResult> call = api.uploadPoiImage(IGNConfiguration.customer_token, idReq, imgReq );
        call.enqueue(new Callback<POIUploadImageResult>() {
            @Override
            public void onResponse(Call<POIUploadImageResult> call, Response<POIUploadImageResult> response) {
                callback.onResponse(call, response);
                if(response.isSuccessful())
                    Analytics.LogEvent("ign_poi_sent_ok", response.message());
                else
                    Analytics.LogEvent("ign_poi_sent_fail", response.message());
            }

            @Override
            public void onFailure(Call<POIUploadImageResult> call, Throwable t) {
                callback.onFailure(call, t);
                Analytics.LogEvent("ign_poi_sent_fail", t.getMessage());
            }
        });

    }
    /**
     * Same multipart form as uploadPOIImage but with a track id, logged under the route event
     * names used by uploadTrack; outside callers pass isRetry false.
     */
    public void uploadTrackImage(final String trackID, final File imageFile, final Callback<TrackUploadImageResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                uploadTrackImage(trackID, imageFile, callback, true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                uploadTrackImage(trackID, imageFile, callback, true);
            }
        })) return;

        RequestBody imgReq = RequestBody.create(MediaType.parse("image/jpg"), imageFile);
        RequestBody idReq = RequestBody.create(MediaType.parse("text/plain"), trackID);
        Call<TrackUploadImageResult> call = api.uploadTrackImage(IGNConfiguration.customer_token, idReq, imgReq );
        call.enqueue(new Callback<TrackUploadImageResult>() {
            @Override
            public void onResponse(Call<TrackUploadImageResult> call, Response<TrackUploadImageResult> response) {
                callback.onResponse(call, response);
                if(response.isSuccessful())
                    Analytics.LogEvent("ign_route_sent_ok", response.message());
                else
                    Analytics.LogEvent("ign_route_sent_fail", response.message());
            }

            @Override
            public void onFailure(Call<TrackUploadImageResult> call, Throwable t) {
                callback.onFailure(call, t);
                Analytics.LogEvent("ign_route_sent_fail", t.getMessage());
            }
        });
    }

    /**
     * Runs the re-login check and the enqueue on a new background thread rather than the caller's
     * thread; it is the only request here started that way.
     */
    public void getFollowedCommunautes(final Callback<CommunautesInfoCollection> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFollowedCommunautes(callback, false);
            }
        }).start();
    }
    /**
     * Reissued by the anonymous Token callback directly on whatever thread delivers the login
     * result, not on a new thread.
     */
    private void getFollowedCommunautes(final Callback<CommunautesInfoCollection> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getFollowedCommunautes(callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getFollowedCommunautes(callback, true);
            }
        })) return;

        Call<CommunautesInfoCollection> call = api.getFollowedCommunautes(IGNConfiguration.customer_token);
        call.enqueue(new Callback<CommunautesInfoCollection>() {
            @Override
            public void onResponse(Call<CommunautesInfoCollection> call, Response<CommunautesInfoCollection> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CommunautesInfoCollection> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Fetches the info for one id through the usual re-login flow.
     */
    public void getCommunautesInfo(final Long id, final Callback<CommunauteInfoResult> callback) {
        getCommunautesInfo(id, callback, false);
    }
    private void getCommunautesInfo(final Long id, final Callback<CommunauteInfoResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getCommunautesInfo(id, callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getCommunautesInfo(id, callback, true);
            }
        })) return;

        Call<CommunauteInfoResult> call = api.getCommunautesInfo(id, IGNConfiguration.customer_token);
        call.enqueue(new Callback<CommunauteInfoResult>() {
            @Override
            public void onResponse(Call<CommunauteInfoResult> call, Response<CommunauteInfoResult> response) {
                // Writes the requested id into the result body with setIgn_id, so the callback can
                // tell which id the result belongs to; a response without a body is passed on
                // untouched.
                if(response != null && response.body() != null) {
                    response.body().setIgn_id(id);
                }
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<CommunauteInfoResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Lists the routes for one id, capped at FireBaseDB.MAX_COMMUNITY_OBJECTS.
     */
    public void getCommunautesRoutes(final Long id, final Callback<CommunauteRouteResult> callback) {
        getCommunautesRoutes(id, callback, false);
    }
    private void getCommunautesRoutes(final Long id, final Callback<CommunauteRouteResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getCommunautesRoutes(id, callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getCommunautesRoutes(id, callback, true);
            }
        })) return;

        Call<CommunauteRouteResult> call = api.getCommunauteRoutes(id, IGNConfiguration.customer_token, FireBaseDB.MAX_COMMUNITY_OBJECTS);
        call.enqueue(new Callback<CommunauteRouteResult>() {
            @Override
            public void onResponse(Call<CommunauteRouteResult> call, Response<CommunauteRouteResult> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CommunauteRouteResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Fetches the routes of every followed entry in one request; no count cap is passed.
     */
    public void getAllFollowedCommunautesRoutes(final Callback<CommunauteRouteResult> callback) {
        getAllFollowedCommunautesRoutes(callback, false);
    }
    private void getAllFollowedCommunautesRoutes(final Callback<CommunauteRouteResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getAllFollowedCommunautesRoutes(callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getAllFollowedCommunautesRoutes(callback, true);
            }
        })) return;

        Call<CommunauteRouteResult> call = api.getAllFollowedCommunautesRoutes(IGNConfiguration.customer_token);
        call.enqueue(new Callback<CommunauteRouteResult>() {
            @Override
            public void onResponse(Call<CommunauteRouteResult> call, Response<CommunauteRouteResult> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<CommunauteRouteResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

    }
    /**
     * Same as getCommunautesRoutes but for points of interest, with the same
     * FireBaseDB.MAX_COMMUNITY_OBJECTS cap.
     */
    public void getCommunautesPois(final Long id, final Callback<CommunautePoiResult> callback) {
        getCommunautesPois(id, callback, false);
    }
    private void getCommunautesPois(final Long id, final Callback<CommunautePoiResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getCommunautesPois(id, callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getCommunautesPois(id, callback, true);
            }
        })) return;

        Call<CommunautePoiResult> call = api.getCommunautePois(id, IGNConfiguration.customer_token, FireBaseDB.MAX_COMMUNITY_OBJECTS);
        call.enqueue(new Callback<CommunautePoiResult>() {
            @Override
            public void onResponse(Call<CommunautePoiResult> call, Response<CommunautePoiResult> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CommunautePoiResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Point-of-interest counterpart of getAllFollowedCommunautesRoutes, also with no cap passed.
     */
    public void getAllFollowedCommunautesPois(final Callback<CommunautePoiResult> callback) {
        getAllFollowedCommunautesPois(callback, false);
    }
    private void getAllFollowedCommunautesPois(final Callback<CommunautePoiResult> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                getAllFollowedCommunautesPois(callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                getAllFollowedCommunautesPois(callback, true);
            }
        })) return;

        Call<CommunautePoiResult> call = api.getAllFollowedCommunautesPois(IGNConfiguration.customer_token);
        call.enqueue(new Callback<CommunautePoiResult>() {
            @Override
            public void onResponse(Call<CommunautePoiResult> call, Response<CommunautePoiResult> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<CommunautePoiResult> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

    }
    /**
     * Follows an id, sent wrapped in a CommunautesID body; the response is forwarded unchanged.
     */
    public void followCommunautes(final long id, final Callback<CommunautePutDelResponse> callback) {
        followCommunautes(id, callback, false);
    }
    private void followCommunautes(final long id, final Callback<CommunautePutDelResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                followCommunautes(id, callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                followCommunautes(id, callback, true);
            }
        })) return;

        CommunautesID cid = new CommunautesID(id);
        Call<CommunautePutDelResponse> call = api.followCommunautes(IGNConfiguration.customer_token, cid);
        call.enqueue(new Callback<CommunautePutDelResponse>() {
            @Override
            public void onResponse(Call<CommunautePutDelResponse> call, Response<CommunautePutDelResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CommunautePutDelResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }

        });
    }
    /**
     * Unfollows, using the same CommunautesID body as followCommunautes sent to the remove
     * endpoint.
     */
    public void removeCommunautes(final long id, final Callback<CommunautePutDelResponse> callback) {
        removeCommunautes(id, callback, false);
    }
    private void removeCommunautes(final long id, final Callback<CommunautePutDelResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                removeCommunautes(id, callback, true);
            }
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                removeCommunautes(id, callback, true);
            }
        })) return;

        CommunautesID cid = new CommunautesID(id);
        Call<CommunautePutDelResponse> call = api.removeCommunautes(IGNConfiguration.customer_token, cid);
        call.enqueue(new Callback<CommunautePutDelResponse>() {
            @Override
            public void onResponse(Call<CommunautePutDelResponse> call, Response<CommunautePutDelResponse> response) {
                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<CommunautePutDelResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

    }
    public void getPosition(Callback<PositionResponse> callback) {
        getPosition(callback, false);
    }
    /**
     * Package-private overload called by GetPositionRetry with isRetry true.
     */
    final void getPosition(final Callback<PositionResponse> callback, boolean isRetry) {
    }
    public void addAllowedEmail(Callback<GenericResponse> callback, final String email) {
        addAllowedEmail(callback, email, false);
    }
    /**
     * Package-private overload called by AddAllowedEmailRetry with isRetry true.
     */
    final void addAllowedEmail(Callback<GenericResponse> callback, String email, boolean isRetry) {
    }

    public void removeAllowedEmail(Callback<GenericResponse> callback, String email) {
        removeAllowedEmail(callback, email, false);
    }
    /**
     * Package-private overload called by RemoveAllowedEmailRetry with isRetry true.
     */
    final void removeAllowedEmail(Callback<GenericResponse> callback, String email, boolean isRetry) {
    }
    /**
     * Fetches the position shares; PartagesResponseCallback stores the clients in
     * IGNConfiguration.followedClients before forwarding.
     */
    public void getPartages(final Callback<PositionPartageResponse> callback) {
        getPartages(callback, false);
    }
    /**
     * Package-private so GetPartagesRetry can call it again with isRetry true; named helper
     * classes take the place of the anonymous callbacks used above.
     */
    final void getPartages(final Callback<PositionPartageResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new GetPartagesRetry(this, callback))) return;

        api.getPartage(IGNConfiguration.customer_token).enqueue(new PartagesResponseCallback(this, callback));
    }
    /**
     * Fetches the visible positions; FollowingSortCallback sorts them by client name and stores
     * them in IGNConfiguration.followingClients.
     */
    public void getFollowed(final Callback<PositionPartageVisible> callback) {
        getFollowed(callback, false);
    }
    /**
     * Reissued by GetFollowedRetry with isRetry true once the re-login finishes.
     */
    final void getFollowed(final Callback<PositionPartageVisible> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new GetFollowedRetry(this, callback))) return;

        api.getVisibles(IGNConfiguration.customer_token).enqueue(new FollowingSortCallback(this, callback));
    }
    /**
     * Publishes a position; the response passes through ErrorLogCallback, which logs any error
     * body before forwarding.
     */
    public void publishPosition(PositionAddSet pos, final Callback<GenericResponse> callback) {
        publishPosition(pos, callback, false);
    }
    /**
     * PublishPositionRetry holds pos, so the reissued call sends the same position object.
     */
    final void publishPosition(PositionAddSet pos, final Callback<GenericResponse> callback, boolean isRetry) {
        if(!isRetry && checkrelogin(new PublishPositionRetry(this, pos, callback))) return;

        api.setCurrentPos(IGNConfiguration.customer_token, pos).enqueue(new ErrorLogCallback(this, callback));
    }
    /**
     * Sends a rating without the re-login check, using whatever token is stored at that moment,
     * even one past its deadline.
     */
    public void rateIgnObject(int id, int rate, final Callback<GenericResponse> callback) {
        NoteRequest rating = new NoteRequest(id, rate);
        Call<GenericResponse> call = api.rate(IGNConfiguration.customer_token, rating);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                callback.onFailure(call, t);

            }
        });
    }
    /**
     * Sends a review in a ReviewRequest body; like rateIgnObject, it skips the re-login check.
     */
    public void reviewIgnObject(int id, String review, final Callback<GenericResponse> callback) {
        ReviewRequest noteR = new ReviewRequest(id, review);
        Call<GenericResponse> call = api.review(IGNConfiguration.customer_token, noteR);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                callback.onFailure(call, t);

            }
        });

    }
}
