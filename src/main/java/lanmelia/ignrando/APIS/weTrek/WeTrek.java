/*
 * Wraps the remote trail service's REST API behind a lazily created singleton that registers
 * itself with ControllersMng so it can be reset. Each request method builds a Retrofit call from
 * the weTrekAPI proxy, and every operation except getPhoto passes the Bearer token from
 * getAuthToken(). When a Context is given, the caller's callback is wrapped in a
 * ReauthenticatingCallback; when the Context is null, the raw callback is enqueued. Creating a
 * parcours or POI first looks up its IGN id and reports a match through
 * ExtCallback.onAlreadyExisted instead of posting. The *WithImages variants post the object,
 * resolve each photo path (local path, file URI or http URL downloaded to a temporary file on its
 * own thread), upload it as multipart, and delete temporary downloads once each upload ends.
 */
package lanmelia.ignrando.APIS.weTrek;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Controllers.ControllersMng;
import lanmelia.ignrando.APIS.IGN.Controllers.IController;
import lanmelia.ignrando.APIS.IGN.UserAgentInterceptor;
import lanmelia.ignrando.APIS.weTrek.Models.PhotoPost;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Communaute;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_DeleteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSet;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfoCreateRes;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;
import lanmelia.ignrando.auth.FirebaseAuthManager;

/**
 * Implements IController so ControllersMng can reach reset(). One instance owns one Retrofit
 * proxy, so all API calls made through it share a single OkHttp client; photo downloads are the
 * exception and build their own client.
 */
public class WeTrek implements IController
{
    /**
     * This constant is false, so postParcour and postPoi run the IGN-id lookup whenever the object
     * carries an id_ign. Setting it to true makes both methods post directly without checking.
     */
    public static final boolean ignoreExistanceOfIGNObject = false;
    public static final String MigrationFAQURL = "https://boutique.ign.fr/ignrando-fermeture";


    /**
     * Retrofit resolves each relative endpoint path of weTrekAPI against this base, and Retrofit
     * requires a base URL that ends with a slash.
     */
    public static final String baseURL = "https://api.wetrek.app/api/rest/v1/m/lanmelia/";

    /**
     * Set only by getInstance and cleared only by reset. While it is null, the next getInstance
     * call builds a new client and registers it again.
     */
    static WeTrek _instance;
    /**
     * Creates the instance on first use and registers it with ControllersMng exactly once. Later
     * calls return that same object until reset() clears the field.
     */
    public static WeTrek getInstance() {
        if (_instance == null) {
            _instance = new WeTrek();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }

    /**
     * Unregisters the current instance and drops the reference. An object still held by an earlier
     * caller keeps its api proxy and can still send requests, but getInstance will build and
     * register a new one.
     */
    @Override
    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);
        _instance = null;
    }

    /**
     * Retrofit proxy for the weTrekAPI endpoints. It is assigned once in the constructor and used
     * by every request method below.
     */
    weTrekAPI api = null;

    /**
     * Builds the HTTP stack in this order: lenient Gson for parsing responses, 60-second connect
     * and read timeouts, a network interceptor that sets the user agent, an application
     * interceptor that refreshes the Bearer header, and WeTrekAuthenticator. OkHttp consults the
     * authenticator when a response demands authentication (HTTP 401). The builder then passes
     * through HttpsTrustManager.prepareOkHttp before build().
     */
    private WeTrek()
    {
        // Create a Gson instance with lenient mode.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Create a custom OkHttpClient with increased timeouts
        OkHttpClient okHttpClient = HttpsTrustManager.prepareOkHttp(new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor("ignrando_lanmelia"))
                // A call retried by ReauthenticatingCallback is a clone that still holds the old
                // token, so the Bearer header is set to the current token when it is sent.
                .addInterceptor(chain -> {
                    // Only a request that already carries an Authorization header is rewritten, so
                    // a request built without one stays without one. When get_lastToken() returns
                    // null, the header created when the Call was built is sent unchanged.
                    Request request = chain.request();
                    String token = FirebaseAuthManager.get_lastToken();
                    if (token != null && request.header("Authorization") != null)
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    return chain.proceed(request);
                })
                .authenticator(new WeTrekAuthenticator()))
                .build();

        // Build Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        api = retrofit.create(weTrekAPI.class);
    }

    /**
     * Reads the token cached by FirebaseAuthManager at the moment a Call is created and prefixes
     * it with Bearer. The interceptor may replace this value at send time if a newer token has
     * been cached since.
     */
    public static String getAuthToken()
    {
        String lastToken = FirebaseAuthManager.get_lastToken();
        return String.format("Bearer %s", lastToken);
    }

    /**
     * Formats longitude first, then latitude, each with five decimals. Locale.US forces a dot as
     * the decimal separator, so a French locale cannot introduce commas into the comma-separated
     * bbox. Example: latitude 45.123456 and longitude 2.5 give 2.50000,45.12346.
     */
    private String getCoords(LatLng latLng)
    {
        return String.format(Locale.US,"%.5f,%.5f", latLng.getLongitude(), latLng.getLatitude());
    }

    /**
     * Pairs a resolved File with a flag saying whether this class created it. In this class only
     * downloadFileFromUrlAsync passes true, so cleanup() leaves files reached through a local path
     * or file URI in place.
     */
    public static class FileWrapper {
        public final File file;
        public final boolean isTemporary;
        
        public FileWrapper(File file, boolean isTemporary) {
            this.file = file;
            this.isTemporary = isTemporary;
        }
        
        /**
         * Deletes the file only when it is marked temporary and still exists, so a second call, or
         * a call on a local file, does nothing. The upload callbacks call it after the photo
         * request ends, because the multipart body reads the file while the request is being sent.
         */
        public void cleanup() {
            if (isTemporary && file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Result channel for getFileFromPath. onFileReady runs on the caller's thread for local inputs
     * and on a download thread for URLs. onError is raised only by the download path.
     */
    public interface FileCallback
    {
        void onFileReady(FileWrapper fileWrapper);
        void onError(String error);
    }

    /*
        Transforms a path, file URI or http(s) URL into a File object
     */
    private void getFileFromPath(String path, FileCallback callback)
    {
        // Non-http inputs are answered synchronously before this method returns. For http and
        // https URLs the method returns at once and answers later from the download thread.
        try
        {
            if (path.startsWith("http://") || path.startsWith("https://"))
            {
                downloadFileFromUrlAsync(path, callback);
                return;
            } else if (path.startsWith("file:"))
            {
                String filePath;
                // Handle different file URI formats:
                // - file://path (2 slashes)
                // - file:/path (1 slash)
                // - file:path (no slashes)
                if (path.startsWith("file://")) 
                {
                    // Remove "file://" and keep everything after
                    // Example: "file:///data/user/0/..." -> "/data/user/0/..."
                    filePath = path.substring(7);
                } else if (path.startsWith("file:/")) 
                {
                    // Remove "file:" and keep the absolute path after it
                    filePath = path.substring(5);
                } else 
                {
                    // Remove "file:" for "file:path" format
                    filePath = path.substring(5);
                }
                
                // The same app directory can be reached as /data/user/0/... or as /data/data/...,
                // so both spellings are tried and the first one that exists is used.
                File file = new File(filePath);
                // Check if file exists
                if (file.exists()) 
                {
                    callback.onFileReady(new FileWrapper(file, false));
                    return;
                }
                // Also try with /data/data/ instead of /data/user/0/
                if (filePath.startsWith("/data/user/0/")) 
                {
                    // replace() would swap every occurrence, but the startsWith test guarantees
                    // the first occurrence is the prefix. Example: /data/user/0/pkg/files/p.jpg
                    // becomes /data/data/pkg/files/p.jpg.
                    String altPath = filePath.replace("/data/user/0/", "/data/data/");
                    File altFile = new File(altPath);
                    if (altFile.exists()) 
                    {
                        callback.onFileReady(new FileWrapper(altFile, false));
                        return;
                    }
                }
                // File doesn't exist, but create FileWrapper anyway
                callback.onFileReady(new FileWrapper(file, false));
                // Every branch must return, because the bare block below runs unconditionally
                // after the if chain and would otherwise call onFileReady a second time. The
                // wrapper here may point to a missing file; callers test exists() and skip such a
                // file.
                return;
            } else if (path.startsWith("/"))
            {
                // Handle absolute file path without file:// prefix
                File file = new File(path);
                // Absolute paths are used exactly as given, without the existence check or the
                // /data/data fallback that file URIs get.
                callback.onFileReady(new FileWrapper(file, false));
                return;
            }
            // create a Non-existing value
            {
                // Anything else, including relative names and other schemes such as content:,
                // becomes a File resolved against the process working directory. Callers drop it
                // when exists() returns false.
                File file = new File(path);
                callback.onFileReady(new FileWrapper(file, false));
                return;
            }
        } catch (Exception e)
        {
            // An exception in the branches above is still answered through onFileReady with a
            // plain, non-temporary File, so local-path problems never reach onError.
            File f = new File(path);
            callback.onFileReady(new FileWrapper(f, false));
        }
    }

    /**
     * Downloads a URL to a temporary file on a new thread for each call and answers the
     * FileCallback from that thread, so the callback must not touch Android UI objects directly.
     * It uses its own OkHttpClient with 60-second timeouts and none of the API client's
     * interceptors, authenticator or HttpsTrustManager preparation, so no Bearer token or custom
     * user agent is sent.
     */
    private void downloadFileFromUrlAsync(String url, FileCallback callback)
    {
        // Do network operation on a background thread.
        new Thread(() -> {
            try
            {
                // Create a custom OkHttpClient with increased timeouts for file downloads
                OkHttpClient downloadClient = new OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .build();
                
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // Execute synchronously inside the background thread
                Response response = downloadClient.newCall(request).execute();
                // A non-2xx response is closed before the status code is reported, so a 404 yields
                // the message "Failed to download file: 404". No temporary file exists at this
                // point, so there is nothing to delete.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError("Failed to download file: " + response.code());
                    return;
                }

                // Try to get the file extension from the URL or Content-Type header
                String extension = ".jpg"; // Default extension
                // The extension only shapes the temp file name, which postPhoto later maps to a
                // MIME type. A Content-Type such as image/webp matches neither test and keeps
                // .jpg.
                String contentType = response.header("Content-Type");
                if (contentType != null)
                {
                    if (contentType.contains("png"))
                        extension = ".png";
                    else if (contentType.contains("jpeg") || contentType.contains("jpg"))
                        extension = ".jpg";
                }
                else
                {
                    // Try to extract extension from URL
                    int lastDot = url.lastIndexOf('.');
                    // The dot must come after the last slash and must not be the final character.
                    // A URL whose only dot is in the host name therefore keeps .jpg, while a last
                    // path segment photo.png yields .png.
                    if (lastDot > url.lastIndexOf('/') && lastDot < url.length() - 1) {
                        extension = url.substring(lastDot);
                        // The length includes the dot, so .jpeg (5 characters) is kept. A suffix
                        // carrying query text, such as .png?x=1 (8 characters), falls back to
                        // .jpg.
                        if (extension.length() > 5) {
                            extension = ".jpg"; // Use default if extension seems invalid
                        }
                    }
                }
                
                // Create a temporary file with proper extension
                File tempFile = File.createTempFile("wetrek_photo_", extension);
                // The body is streamed to disk in chunks rather than buffered whole in memory. The
                // finally block below closes the file stream, the body stream and the response in
                // that order, whether the copy succeeds or fails.
                InputStream inputStream = response.body().byteStream();
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                try {

                // Copy the file in chunks
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read() returns -1 only at end of stream. A short read of fewer than 4096 bytes
                // is written with its exact length, so no stale buffer bytes reach the file.
                while ((bytesRead = inputStream.read(buffer)) != -1) 
                {
                    outputStream.write(buffer, 0, bytesRead);
                }

                } catch (Exception e) {
                    // The partial file is deleted before the exception is rethrown to the outer
                    // catch, which reports it through onError. No FileWrapper exists yet, so
                    // nothing else could clean this file up.
                    tempFile.delete();
                    throw e;
                } finally {
                    outputStream.close();
                    inputStream.close();
                    response.close();
                }

                // Mark as temporary so it gets cleaned up after use
                callback.onFileReady(new FileWrapper(tempFile, true));

            } catch (Exception e)
            {
                // Every failure in this thread, whether network, temp-file creation or copying, is
                // logged together with the URL and reported as onError with the exception message.
                android.util.Log.e("WeTrek", "Error downloading file from URL: " + url, e);
                callback.onError("Error downloading file: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Convenience overload that pairs (lat1, lon1) and (lat2, lon2) as the two bbox corners.
     */
    public void searchParcours(double lat1, double lon1, double lat2, double lon2, @Nullable Context context, Callback<WT_ParcourListResponse> callback)
    {
        searchParcours(new LatLng(lat1, lon1), new LatLng(lat2, lon2), context, callback);
    }

    /**
     * Lists parcours inside a bounding box, or calls the unbounded search endpoint when either
     * corner is null. With a Context, the call goes through ReauthenticatingCallback, whose
     * AfterAuth hooks pass the final outcome to the caller. Without a Context, the caller's
     * callback receives the raw result.
     */
    public void searchParcours(LatLng p1, LatLng p2, @Nullable Context context, Callback<WT_ParcourListResponse> callback)
    {
        Call<WT_ParcourListResponse> call;
        if (p1 == null || p2 == null)
            call = api.searchParcours(getAuthToken());
        else {
            // The bbox parameter is four comma-separated numbers in lon,lat,lon,lat order. Corners
            // (45, 2) and (46, 3) give 2.00000,45.00000,3.00000,46.00000.
            String coords = String.format("%s,%s", getCoords(p1), getCoords(p2));
            call = api.searchParcourBbox(getAuthToken(), coords);
        }

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_ParcourListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull retrofit2.Response<WT_ParcourListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        }
        else
        {
            // Without a Context, the caller's callback is enqueued as is. Only the client-level
            // authenticator and interceptor can then react to an expired token, and any non-2xx
            // status arrives in onResponse, as usual for Retrofit.
            call.enqueue(callback);
        }
    }

    public void searchPois(double lat1, double lon1, double lat2, double lon2, @Nullable Context context, Callback<WT_PoiListResponse> callback)
    {
        // Unlike the parcours overload, the corners here are built as (lat2, lon1) and (lat1,
        // lon2). With lat1 45, lon1 2, lat2 46 and lon2 3, the bbox sent is
        // 2.00000,46.00000,3.00000,45.00000.
        searchPois(new LatLng(lat2, lon1), new LatLng(lat1, lon2), context, callback);
    }

    /**
     * Same flow as searchParcours, but against the POI endpoints: the unbounded search when a
     * corner is null, the bbox search otherwise, and the same Context-based choice of callback
     * wrapper.
     */
    public void searchPois(LatLng p1, LatLng p2, @Nullable Context context, Callback<WT_PoiListResponse> callback)
    {
        Call<WT_PoiListResponse> call;
        if (p1 == null || p2 == null)
            call = api.searchPois(getAuthToken());
        else {
            String coords = String.format("%s,%s", getCoords(p1), getCoords(p2));
            call = api.searchPoisBbox(getAuthToken(), coords);
        }
        
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_PoiListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull retrofit2.Response<WT_PoiListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        }
        else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches the parcours list from getUserParcours, whose only argument is the Bearer token. It
     * uses the same choice between the reauthenticating wrapper and the raw callback as the search
     * methods.
     */
    public void getUserParcours(@Nullable Context context, Callback<WT_ParcourListResponse> callback)
    {
        Call<WT_ParcourListResponse> call = api.getUserParcours(getAuthToken());
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_ParcourListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull retrofit2.Response<WT_ParcourListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches the POI list from getUserPois with only the Bearer token, following the same wrapper
     * rule as getUserParcours.
     */
    public void getUserPois(@Nullable Context context, Callback<WT_PoiListResponse> callback)
    {
        Call<WT_PoiListResponse> call = api.getUserPois(getAuthToken());
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_PoiListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull retrofit2.Response<WT_PoiListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches one parcours, passing its server id to getParcourDetails unchanged.
     */
    public void getParcour(String id, @Nullable Context context, Callback<WT_ParcourGetResponse> callback)
    {
        Call<WT_ParcourGetResponse> call = api.getParcourDetails(getAuthToken(), id);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_ParcourGetResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_ParcourGetResponse> call, @NonNull retrofit2.Response<WT_ParcourGetResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_ParcourGetResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Deletes a parcours by id and relays the WT_DeleteResponse. On the raw-callback path, a
     * refused delete arrives as an ordinary onResponse with an error status, not as onFailure.
     */
    public void deleteParcour(String id, @Nullable Context context, Callback<WT_DeleteResponse> callback)
    {
        Call<WT_DeleteResponse> call = api.deleteParcour(getAuthToken(), id);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_DeleteResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_DeleteResponse> call, @NonNull retrofit2.Response<WT_DeleteResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_DeleteResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches one POI by server id through getPoiDetails, with the usual Context-based wrapper
     * choice.
     */
    public void getPoi(String id, @Nullable Context context, Callback<WT_PoiGetResponse> callback)
    {
        Call<WT_PoiGetResponse> call = api.getPoiDetails(getAuthToken(), id);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_PoiGetResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_PoiGetResponse> call, @NonNull retrofit2.Response<WT_PoiGetResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_PoiGetResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Deletes a POI by id through deletePoi, with the same outcome rules as deleteParcour.
     */
    public void deletePoi(String id, @Nullable Context context, Callback<WT_DeleteResponse> callback)
    {
        Call<WT_DeleteResponse> call = api.deletePoi(getAuthToken(), id);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_DeleteResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_DeleteResponse> call, @NonNull retrofit2.Response<WT_DeleteResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_DeleteResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else
        {
            call.enqueue(callback);
        }
    }

    /**
     * Adds a third outcome to Retrofit's Callback for create requests. In postParcour and postPoi,
     * onAlreadyExisted receives a freshly built post Call that has not been enqueued, so the
     * caller decides whether to send it.
     */
    public interface ExtCallback<T> extends Callback<T>
    {
        void onAlreadyExisted(@NonNull Call<T> call);
    }

    /**
     * Creates a parcours, first deduplicating by IGN id when one is set. A successful search reply
     * with a non-empty data list counts as a match and ends in onAlreadyExisted without posting.
     * An error status, a null body, or a null or empty list all count as no match and lead to the
     * post. A failed search ends in onFailure, and nothing is posted.
     */
    public void postParcour(WT_ParcourCreate parcour, @Nullable Context context, ExtCallback<WT_ParcourPostResponse> callback)
    {
        // check if the parcour has an IGN ID and if so and if already exist ignore it
        if (!ignoreExistanceOfIGNObject)
        {
            // Without an IGN id there is nothing to match on, so control skips this block and goes
            // to the direct post below.
            if (parcour.getId_ign() != null) {
                // Check if parcour with this IGN ID already exists
                Call<WT_ParcourListResponse> searchCall = api.getParcourByIdIgn(getAuthToken(), String.valueOf(parcour.getId_ign()));

                // With a Context, both the lookup and the later post use the reauthenticating
                // wrappers; without one, neither does.
                if (context != null) {
                    searchCall.enqueue(new ReauthenticatingCallback<WT_ParcourListResponse>(searchCall, context) {
                        @Override
                        public void onResponseAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull retrofit2.Response<WT_ParcourListResponse> searchResponse) {
                            // If parcour with this IGN ID already exists, call onAlreadyExisted
                            if (searchResponse.isSuccessful() && searchResponse.body() != null &&
                                    searchResponse.body().getData() != null && !searchResponse.body().getData().isEmpty()) {
                                // Parcour already exists, call onAlreadyExisted callback
                                Call<WT_ParcourPostResponse> postCall = api.postParcour(getAuthToken(), parcour);
                                // The post Call is only built, never sent, so nothing is created
                                // on the server in this branch.
                                callback.onAlreadyExisted(postCall);
                            } else {
                                // Parcour doesn't exist, proceed with posting
                                Call<WT_ParcourPostResponse> postCall = api.postParcour(getAuthToken(), parcour);
                                // ReauthenticatingExtCallback also passes onAlreadyExisted
                                // through, so the caller keeps all three outcomes even after a
                                // reauthenticated retry.
                                postCall.enqueue(new ReauthenticatingExtCallback<WT_ParcourPostResponse>(postCall, context) {
                                    @Override
                                    public void onResponseAfterAuth(@NonNull Call<WT_ParcourPostResponse> call, @NonNull retrofit2.Response<WT_ParcourPostResponse> response) {
                                        callback.onResponse(call, response);
                                    }

                                    @Override
                                    public void onFailureAfterAuth(@NonNull Call<WT_ParcourPostResponse> call, @NonNull Throwable t) {
                                        callback.onFailure(call, t);
                                    }

                                    @Override
                                    public void onAlreadyExisted(@NonNull Call<WT_ParcourPostResponse> call) {
                                        callback.onAlreadyExisted(call);
                                    }
                                });
                            }
                        }

                        // The Call handed to onFailure is a new, unsent post Call rather than the
                        // failed search, so its type matches the caller's ExtCallback.
                        @Override
                        public void onFailureAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull Throwable t)
                        {
                            // Search failure is reported to the caller and nothing is posted
                            callback.onFailure(api.postParcour(getAuthToken(), parcour), t);
                        }
                    });
                } else {
                    // No context, use direct enqueue (no reauth support)
                    searchCall.enqueue(new Callback<WT_ParcourListResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<WT_ParcourListResponse> call, @NonNull retrofit2.Response<WT_ParcourListResponse> searchResponse) {
                            // If parcour with this IGN ID already exists, call onAlreadyExisted
                            if (searchResponse.isSuccessful() && searchResponse.body() != null &&
                                    searchResponse.body().getData() != null && !searchResponse.body().getData().isEmpty()) {
                                // Parcour already exists, call onAlreadyExisted callback
                                Call<WT_ParcourPostResponse> postCall = api.postParcour(getAuthToken(), parcour);
                                callback.onAlreadyExisted(postCall);
                            } else {
                                // Parcour doesn't exist, proceed with posting
                                api.postParcour(getAuthToken(), parcour).enqueue(callback);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<WT_ParcourListResponse> call, @NonNull Throwable t) {
                            // Search failure is reported to the caller and nothing is posted
                            callback.onFailure(api.postParcour(getAuthToken(), parcour), t);
                        }
                    });
                }
                // This return is required. The lookup answers asynchronously, so falling through
                // would post the parcours immediately and a second time whenever the lookup also
                // finds no match.
                return;
            }
        }

        // Reached when the lookup is disabled or no IGN id is set, so the post goes out without
        // any existence check.
        Call<WT_ParcourPostResponse> call = api.postParcour(getAuthToken(), parcour);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingExtCallback<WT_ParcourPostResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_ParcourPostResponse> call, @NonNull retrofit2.Response<WT_ParcourPostResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_ParcourPostResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }

                @Override
                public void onAlreadyExisted(@NonNull Call<WT_ParcourPostResponse> call) {
                    callback.onAlreadyExisted(call);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Mirror of postParcour for POIs. It uses getPoiWithIgnID for the lookup and postPoi for the
     * creation, follows the same outcome rules, and returns early in the same way after starting
     * the lookup.
     */
    public void postPoi(WT_PoiCreate poi, @Nullable Context context, ExtCallback<WT_PoiPostResponse> callback)
    {
        // check if the poi has an IGN ID and if so and if already exist ignore it
        if (!ignoreExistanceOfIGNObject)
        {
            if (poi.getId_ign() != null) {
                // Check if POI with this IGN ID already exists
                Call<WT_PoiListResponse> searchCall = api.getPoiWithIgnID(getAuthToken(), String.valueOf(poi.getId_ign()));

                if (context != null) {
                    searchCall.enqueue(new ReauthenticatingCallback<WT_PoiListResponse>(searchCall, context) {
                        @Override
                        public void onResponseAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull retrofit2.Response<WT_PoiListResponse> searchResponse) {
                            // If POI with this IGN ID already exists, call onAlreadyExisted
                            if (searchResponse.isSuccessful() && searchResponse.body() != null &&
                                    searchResponse.body().getData() != null && !searchResponse.body().getData().isEmpty()) {
                                // POI already exists, call onAlreadyExisted callback
                                Call<WT_PoiPostResponse> postCall = api.postPoi(getAuthToken(), poi);
                                callback.onAlreadyExisted(postCall);
                            } else {
                                // POI doesn't exist, proceed with posting
                                Call<WT_PoiPostResponse> postCall = api.postPoi(getAuthToken(), poi);
                                postCall.enqueue(new ReauthenticatingExtCallback<WT_PoiPostResponse>(postCall, context) {
                                    @Override
                                    public void onResponseAfterAuth(@NonNull Call<WT_PoiPostResponse> call, @NonNull retrofit2.Response<WT_PoiPostResponse> response) {
                                        callback.onResponse(call, response);
                                    }

                                    @Override
                                    public void onFailureAfterAuth(@NonNull Call<WT_PoiPostResponse> call, @NonNull Throwable t) {
                                        callback.onFailure(call, t);
                                    }

                                    @Override
                                    public void onAlreadyExisted(@NonNull Call<WT_PoiPostResponse> call) {
                                        callback.onAlreadyExisted(call);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailureAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull Throwable t)
                        {
                            // Search failure is reported to the caller and nothing is posted
                            callback.onFailure(api.postPoi(getAuthToken(), poi), t);
                        }
                    });
                } else {
                    // No context, use direct enqueue (no reauth support)
                    searchCall.enqueue(new Callback<WT_PoiListResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<WT_PoiListResponse> call, @NonNull retrofit2.Response<WT_PoiListResponse> searchResponse) {
                            // If POI with this IGN ID already exists, call onAlreadyExisted
                            if (searchResponse.isSuccessful() && searchResponse.body() != null &&
                                    searchResponse.body().getData() != null && !searchResponse.body().getData().isEmpty()) {
                                // POI already exists, call onAlreadyExisted callback
                                Call<WT_PoiPostResponse> postCall = api.postPoi(getAuthToken(), poi);
                                callback.onAlreadyExisted(postCall);
                            } else {
                                // POI doesn't exist, proceed with posting
                                api.postPoi(getAuthToken(), poi).enqueue(callback);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<WT_PoiListResponse> call, @NonNull Throwable t) {
                            // Search failure is reported to the caller and nothing is posted
                            callback.onFailure(api.postPoi(getAuthToken(), poi), t);
                        }
                    });
                }
                // As in postParcour, leaving here stops the direct post below from running
                // alongside the asynchronous lookup.
                return;
            }
        }

        Call<WT_PoiPostResponse> call = api.postPoi(getAuthToken(), poi);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingExtCallback<WT_PoiPostResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_PoiPostResponse> call, @NonNull retrofit2.Response<WT_PoiPostResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_PoiPostResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }

                @Override
                public void onAlreadyExisted(@NonNull Call<WT_PoiPostResponse> call) {
                    callback.onAlreadyExisted(call);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Uploads one image as a multipart form with five parts: the file, the name, the POI id, the
     * parcours id and the main-photo flag. The callers in this class set exactly one of idPoi and
     * idParcour; the other is sent as an empty part.
     */
    public void postPhoto(File file, String label, String idPoi, String idParcour, boolean mainPhoto, @Nullable Context context, Callback<PhotoPost> callback)
    {
        // The MIME type comes only from the lower-cased file name, never from the file's content.
        // For example, a.PNG becomes image/png, while any other extension such as .webp is
        // declared as image/jpeg.
        String mediaType = "image/jpeg";
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".png")) {
            mediaType = "image/png";
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            mediaType = "image/jpeg";
        }

        // The body refers to the file rather than copying its bytes, so the file must stay on disk
        // until the request has been written. This is why temporary downloads are deleted only in
        // the upload callbacks.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        // The form field is named file and keeps the file's own name, so a downloaded image goes
        // out under its wetrek_photo_ temp name. Name part examples: a main photo labelled Summit
        // sends _Summit; a non-main photo with a null label sends an empty name. The callers here
        // always pass an empty label, so their main photos are named just _.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // Create nameFile - prepend "_" if photo is the mainPhoto
        // Always prepend "_" if it's mainPhoto, regardless of label
        String nameFile = String.format("%s%s", mainPhoto ? "_" : "", label != null ? label : "");

        // Create RequestBody for string parameters using correct media types
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), nameFile);
        // idPoi is sent as JSON - send as empty string if null
        RequestBody idPoiBody = RequestBody.create(MediaType.parse("application/json"), idPoi != null ? idPoi : "");
        // idParcour is sent as plain text - send as empty string if null
        RequestBody idParcourBody = RequestBody.create(MediaType.parse("text/plain"), idParcour != null ? idParcour : "");
        // mainPhoto should be plain text "true" or "false"
        RequestBody mainPhotoBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mainPhoto).toLowerCase());

        Call<PhotoPost> call = api.postPhoto(getAuthToken(), filePart, nameBody, idPoiBody, idParcourBody, mainPhotoBody);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<PhotoPost>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<PhotoPost> call, @NonNull retrofit2.Response<PhotoPost> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<PhotoPost> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Downloads a photo's raw bytes as a ResponseBody; unlike every other operation here, no token
     * argument is passed. As with any OkHttp ResponseBody, the receiver must close the body after
     * reading it.
     */
    public void getPhoto(String id, @Nullable Context context, Callback<ResponseBody> callback)
    {
        Call<ResponseBody> call = api.getPhoto(id);
        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<ResponseBody>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Creates a parcours, then starts uploading its own photos and the photos of the POIs created
     * with it. The caller's onResponse runs as soon as the uploads have been started, not when
     * they finish, and it also runs for an unsuccessful post. Upload results are only logged.
     * onAlreadyExisted and onFailure are forwarded without uploading anything.
     */
    public void postParcourWithImages(WT_ParcourCreate parcour, @Nullable Context context, ExtCallback<WT_ParcourPostResponse> callback)
    {
        // First create the parcour
        postParcour(parcour, context, new ExtCallback<WT_ParcourPostResponse>() {
            @Override
            public void onResponse(@NonNull Call<WT_ParcourPostResponse> call, @NonNull retrofit2.Response<WT_ParcourPostResponse> response) {
                // The uploads attach photos to the new parcours by its id, so nothing is uploaded
                // unless the post succeeded and returned an id.
                if (response.isSuccessful() && response.body() != null && response.body().getData().getId() != null) {
                    String parcourID = response.body().getData().getId().toString();

                    // Now upload the main photo and all photos if they exist
                    if (parcour.getMainPhoto() != null || (parcour.getPhotos() != null && !parcour.getPhotos().isEmpty())) {
                        int photoCount = (parcour.getPhotos() == null) ? 0 : parcour.getPhotos().size();
                        // Index -1 stands for the main photo, so the loop visits it first and then
                        // each entry of getPhotos(). Example: main a.jpg with photos [b.jpg,
                        // c.jpg] gives i = -1, 0, 1, uploading a.jpg as the main photo and b.jpg
                        // and c.jpg as ordinary photos. An empty main photo with no list gives
                        // zero iterations, even though the outer test passed.
                        int startIndex = (parcour.getMainPhoto() == null || parcour.getMainPhoto().isEmpty()) ? 0 : -1;
                        for (int i = startIndex; i < photoCount; i++)
                        {
                            String path = (i == -1) ? parcour.getMainPhoto() : parcour.getPhotos().get(i);
                            boolean isMainPhoto = (i == -1);

                            // Null or empty entries are skipped rather than resolved.
                            if (path != null && !path.isEmpty()) {
                                // Each path resolves on its own, and URL downloads finish on
                                // separate threads, so the uploads can start and complete in any
                                // order.
                                getFileFromPath(path, new FileCallback() {
                                    @Override
                                    public void onFileReady(FileWrapper fileWrapper) {
                                        // A path that resolved to a missing file is dropped
                                        // without any log entry, because getFileFromPath reports
                                        // missing local files through onFileReady rather than
                                        // onError.
                                        if (fileWrapper != null && fileWrapper.file != null && fileWrapper.file.exists()) {
                                            postPhoto(fileWrapper.file, "", null, parcourID, isMainPhoto, context, new Callback<PhotoPost>() {
                                                @Override
                                                public void onResponse(@NonNull Call<PhotoPost> call, @NonNull retrofit2.Response<PhotoPost> photoResponse) {
                                                    // onResponse fires for every HTTP status, error
                                                    // codes included, so this branch logs under
                                                    // PHOTO-SUCCESS and deletes the temporary download
                                                    // whatever the status.
                                                    Log.e("PHOTO-SUCCESS", "pacrourID"+parcourID+"file"+fileWrapper.file.getAbsolutePath());
                                                    fileWrapper.cleanup();
                                                }

                                                @Override
                                                public void onFailure(@NonNull Call<PhotoPost> call, @NonNull Throwable t) {
                                                    Log.e("PHOTO-FAILED", "pacrourID"+parcourID+"-Error uploading track's photo:" + t.getMessage());
                                                    // Clean up temporary file on failure
                                                    fileWrapper.cleanup();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Log.e("PHOTO-FAILED", "pacrourID"+parcourID+"-Error getting file from path: " + error);
                                    }
                                });
                            }
                        }
                    }

                    // Now upload the photos of the pois created with the parcour
                    if (response.body().getData().getPois() != null && !response.body().getData().getPois().isEmpty()) {
                        // POI photos are matched to the created POIs by position: the i-th
                        // requested POI is paired with the i-th returned entry. The whole step is
                        // skipped when the two lists differ in length.
                        List<WT_PoiCreate> pois_to_add = parcour.getPois();
                        List<WT_PoiInfoCreateRes> pois_added = response.body().getData().getPois();
                        if (pois_to_add != null && pois_added != null && pois_to_add.size() == pois_added.size())
                        {
                            for (int i = 0; i < pois_to_add.size(); ++i)
                            {
                                WT_PoiCreate poi_to_add = pois_to_add.get(i);
                                WT_PoiInfoCreateRes poi_added = pois_added.get(i);

                                if (poi_to_add.getPhotos() != null && !poi_to_add.getPhotos().isEmpty())
                                {
                                    // Each POI photo is uploaded as a non-main photo attached to
                                    // this POI id, with no parcours id.
                                    String poiID = String.valueOf(poi_added.getId());
                                    for (int j = 0; j < poi_to_add.getPhotos().size(); ++j)
                                    {
                                        String photoPath = poi_to_add.getPhotos().get(j);
                                        if (photoPath != null && !photoPath.isEmpty()) {
                                            getFileFromPath(photoPath, new FileCallback() {
                                                @Override
                                                public void onFileReady(FileWrapper fileWrapper) {
                                                    // Only existing files are uploaded, and each wrapper
                                                    // is cleaned up in both upload outcomes, so
                                                    // downloaded POI photos do not linger after their
                                                    // request ends.
                                                    if (fileWrapper != null && fileWrapper.file != null && fileWrapper.file.exists()) {
                                                        postPhoto(fileWrapper.file, "", poiID, null, false, context, new Callback<PhotoPost>() {
                                                            @Override
                                                            public void onResponse(@NonNull Call<PhotoPost> call, @NonNull retrofit2.Response<PhotoPost> photoResponse) {
                                                                Log.e("PHOTO-SUCCESS", "pacrourID"+parcourID+"poiID"+poiID+"file"+fileWrapper.file.getAbsolutePath());
                                                                fileWrapper.cleanup();
                                                            }

                                                            @Override
                                                            public void onFailure(@NonNull Call<PhotoPost> call, @NonNull Throwable t) {
                                                                Log.e("PHOTO-FAILED", "pacrourID"+parcourID+"poiID"+poiID+"-Error uploading track's/poi's photo:" + t.getMessage());
                                                                fileWrapper.cleanup();
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onError(String error) {
                                                    Log.e("PHOTO-FAILED", "pacrourID"+parcourID+"poiID"+poiID+"-Error getting file from path: " + error);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached whether or not the post succeeded, and before any photo upload has
                // finished; the caller sees exactly the parcours post result.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<WT_ParcourPostResponse> call, @NonNull Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onAlreadyExisted(@NonNull Call<WT_ParcourPostResponse> call) {
                callback.onAlreadyExisted(call);
            }
        });
    }

    /**
     * Same flow as postParcourWithImages for a single POI: post it, upload the main photo and the
     * listed photos attached to the new POI id, and report the post result without waiting for the
     * uploads. onAlreadyExisted and onFailure skip the uploads.
     */
    public void postPoiWithImages(WT_PoiCreate poi, @Nullable Context context, ExtCallback<WT_PoiPostResponse> callback)
    {
        // First create the poi
        postPoi(poi, context, new ExtCallback<WT_PoiPostResponse>() {
            @Override
            public void onResponse(@NonNull Call<WT_PoiPostResponse> call, @NonNull retrofit2.Response<WT_PoiPostResponse> response) {
                // Uploads need the id of the newly created POI, so they are started only for a
                // successful post whose body carries one.
                if (response.isSuccessful() && response.body() != null && response.body().getData().getId() != null) {
                    String poiID = response.body().getData().getId().toString();

                    // Now upload the main photo and all photos if they exist
                    if (poi.getMainPhoto() != null || (poi.getPhotos() != null && !poi.getPhotos().isEmpty())) {
                        int photoCount = (poi.getPhotos() == null) ? 0 : poi.getPhotos().size();
                        // Same index scheme as for parcours: -1 for a non-empty main photo, then 0
                        // to size-1 for the list, with isMainPhoto true only for index -1.
                        int startIndex = (poi.getMainPhoto() == null || poi.getMainPhoto().isEmpty()) ? 0 : -1;
                        for (int i = startIndex; i < photoCount; i++)
                        {
                            String path = (i == -1) ? poi.getMainPhoto() : poi.getPhotos().get(i);
                            boolean isMainPhoto = (i == -1);

                            if (path != null && !path.isEmpty()) {
                                getFileFromPath(path, new FileCallback() {
                                    @Override
                                    public void onFileReady(FileWrapper fileWrapper) {
                                        // Missing files are skipped silently here too; only
                                        // existing files are uploaded, and temporary ones are
                                        // deleted once their request ends.
                                        if (fileWrapper != null && fileWrapper.file != null && fileWrapper.file.exists())
                                            postPhoto(fileWrapper.file, "", poiID, null, isMainPhoto, context, new Callback<PhotoPost>() {
                                                @Override
                                                public void onResponse(@NonNull Call<PhotoPost> call, @NonNull retrofit2.Response<PhotoPost> photoResponse) {
                                                    Log.e("PHOTO-SUCCESS", "poiID"+poiID+"file"+fileWrapper.file.getAbsolutePath());
                                                    fileWrapper.cleanup();
                                                }

                                                @Override
                                                public void onFailure(@NonNull Call<PhotoPost> call, @NonNull Throwable t) {
                                                    Log.e("PHOTO-FAILED", "poiID"+poiID+"-Error uploading pois's photo:" + t.getMessage());
                                                    // Clean up temporary file on failure
                                                    fileWrapper.cleanup();
                                                }
                                            });
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Log.e("PHOTO-FAILED", "poiID"+poiID+"-Error getting file from path: " + error);
                                    }
                                });
                            }
                        }
                    }
                }

                // Called for successful and unsuccessful posts alike, right after the uploads have
                // been scheduled.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<WT_PoiPostResponse> call, @NonNull Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onAlreadyExisted(@NonNull Call<WT_PoiPostResponse> call) {
                callback.onAlreadyExisted(call);
            }
        });
    }

    /**
     * Posts a WT_Communaute through postCommune and relays the WT_CommunauteResponse, using the
     * same Context-based wrapper choice as the other calls.
     */
    public void postCommune(WT_Communaute communaute, @Nullable Context context, Callback<WT_CommunauteResponse> callback)
    {
        Call<WT_CommunauteResponse> call = api.postCommune(getAuthToken(), communaute);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_CommunauteResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_CommunauteResponse> call, @NonNull retrofit2.Response<WT_CommunauteResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_CommunauteResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches the list from getCommuneAll with only the token as argument.
     */
    public void getCommunes(@Nullable Context context, Callback<WT_CommunauteListResponse> callback)
    {
        Call<WT_CommunauteListResponse> call = api.getCommuneAll(getAuthToken());

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_CommunauteListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull retrofit2.Response<WT_CommunauteListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches the list from getCommuneFavorite. The result type is the same
     * WT_CommunauteListResponse as getCommunes, so both results are read the same way.
     */
    public void getFavoriteCommunes(@Nullable Context context, Callback<WT_CommunauteListResponse> callback)
    {
        Call<WT_CommunauteListResponse> call = api.getCommuneFavorite(getAuthToken());

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_CommunauteListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull retrofit2.Response<WT_CommunauteListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches through getCommuneMine; the result is a WT_CommunauteListResponse, so it arrives as
     * a list like the other communauté queries.
     */
    public void getMyCommune(@Nullable Context context, Callback<WT_CommunauteListResponse> callback)
    {
        Call<WT_CommunauteListResponse> call = api.getCommuneMine(getAuthToken());

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_CommunauteListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull retrofit2.Response<WT_CommunauteListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_CommunauteListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Passes only the token and the given id to getCommune and returns a single
     * WT_CommunauteResponse.
     */
    public void getMyCommuneById(String id, @Nullable Context context, Callback<WT_CommunauteResponse> callback)
    {
        Call<WT_CommunauteResponse> call = api.getCommune(getAuthToken(), id);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_CommunauteResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_CommunauteResponse> call, @NonNull retrofit2.Response<WT_CommunauteResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_CommunauteResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Lists the parcours of one communauté id, returning the same WT_ParcourListResponse type as
     * searchParcours.
     */
    public void getCommuneParcours(String id, @Nullable Context context, Callback<WT_ParcourListResponse> callback)
    {
        Call<WT_ParcourListResponse> call = api.getCommuneParcours(getAuthToken(), id);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_ParcourListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull retrofit2.Response<WT_ParcourListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_ParcourListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Lists the POIs of one communauté id, returning the same WT_PoiListResponse type as
     * searchPois.
     */
    public void getCommunePois(String id, @Nullable Context context, Callback<WT_PoiListResponse> callback)
    {
        Call<WT_PoiListResponse> call = api.getCommunePois(getAuthToken(), id);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_PoiListResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull retrofit2.Response<WT_PoiListResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_PoiListResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Sends one WT_FavorisSet body built from type, id and the flag, and relays the server's
     * WT_FavorisSetResponse through the usual wrapper choice.
     */
    public void setFavoris(long id, String type, boolean isFavorite, @Nullable Context context, Callback<WT_FavorisSetResponse> callback)
    {
        // The constructor takes (type, id, isFavorite), not this method's (id, type, isFavorite)
        // order, so the arguments must stay in this order if either signature changes.
        WT_FavorisSet favorisSet = new WT_FavorisSet(type, id, isFavorite);
        Call<WT_FavorisSetResponse> call = api.setFavoris(getAuthToken(), favorisSet);

        if (context != null)
        {
            call.enqueue(new ReauthenticatingCallback<WT_FavorisSetResponse>(call, context) {
                @Override
                public void onResponseAfterAuth(@NonNull Call<WT_FavorisSetResponse> call, @NonNull retrofit2.Response<WT_FavorisSetResponse> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailureAfterAuth(@NonNull Call<WT_FavorisSetResponse> call, @NonNull Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        } else {
            call.enqueue(callback);
        }
    }
}
