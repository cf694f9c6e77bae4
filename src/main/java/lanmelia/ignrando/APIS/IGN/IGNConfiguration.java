/*
 * Process-wide static state. Each subscription source is read from AppSettings lazily on its first
 * get, guarded by a loaded flag. Its setter writes it back through storeGson and sets the same
 * flag, so the stored copy never overrides a newer value. The update methods fetch fresh answers
 * and report through IRequestCompleted; only updateWCCommerce also stores what it gets. The Has…
 * checks query options, Play purchases, the shop, AVC and the trial in a fixed order and stop at
 * the first that grants access.
 */
package lanmelia.ignrando.APIS.IGN;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Controllers.WooCommerce;
import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginRequest;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginResult;
import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.TileProviders.IGN.IGN_Aerial;
import lanmelia.ignrando.TileProviders.IGN.IGN_CartesIGN;
import lanmelia.ignrando.TileProviders.IGN.IGN_Cartes_1950;
import lanmelia.ignrando.TileProviders.IGN.IGN_DFCI_Grid;
import lanmelia.ignrando.TileProviders.IGN.IGN_Drones;
import lanmelia.ignrando.TileProviders.IGN.IGN_Milittary_1866;
import lanmelia.ignrando.TileProviders.IGN.IGN_Oaci;
import lanmelia.ignrando.TileProviders.IGN.IGN_Parcelles;
import lanmelia.ignrando.TileProviders.IGN.IGN_PlanV2;
import lanmelia.ignrando.TileProviders.IGN.IGN_RoadsPaths;
import lanmelia.ignrando.TileProviders.IGN.IGN_ScanExpress;
import lanmelia.ignrando.TileProviders.IGN.IGN_Slopes30;
import lanmelia.ignrando.TileProviders.IGN.IGN_Spain;
import lanmelia.ignrando.TileProviders.IGN.IGN_Top25;

/**
 * State of the logged-in customer and of the shops, and the licence checks built on it. Every
 * subscription answer kept here comes from its server (ignrando.fr options, Play purchases,
 * WooCommerce, AVC) or from the free trial in Firestore; the answers are stored in AppSettings as
 * received and read back on the next start.
 */
public class IGNConfiguration {

    private static final String TAG = "IGNConfiguration";

    /**
     * Result channel of the update methods; each request in this class ends in exactly one of the
     * two calls.
     */
    public interface IRequestCompleted<T> {
        void onResult(T result);
        void onError(Exception ex);
    }

    public static final String AVC_base_url = "https://avc.example/";

    /**
     * Stands for a customer without an IGN id; setCustomer_info falls back to it and
     * isDefaultIGNID compares against it.
     */
    private static final String DEFAULT_IGN_ID = "0";

    /**
     * An empty or null token means logged out for isUserLoggedIn.
     */
    public static String customer_token = "";
    public static long token_valid_until = 0;
    public static String ign_id = DEFAULT_IGN_ID;

    public static String WooCommerce_customer_token = "";
    public static AVCConnectResponse Avc_customer_subscription = null;

    public static PositionPartageResponse.ClientPartage[] followedClients = null;
    public static PositionPartageVisible.PositionVisible[] followingClients = null;

    private static final String FOLLOWING_STATUS_NORMAL = "NORMAL";

    private static Info customer_info = null;
    private static Options customer_options = null;
    /**
     * Set before the store is first read, so an empty or unreadable entry is tried once. After
     * that the getter keeps returning null instead of parsing again.
     */
    private static boolean customer_options_loaded = false;

    private static WCClientSubscriptionInfoResult wc_customer_info = null;
    private static WCLoginRequest wc_login_info = null;
    private static boolean wc_loaded = false;

    private static boolean avc_loaded = false;

    // Options keep a cache of their valid entries; it must not be stored, or a stored copy would
    // skip the date checks once read back.
    private static final Gson storeGson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Matching on the declaring class as well as the name keeps a same-named field
                    // in any other stored type.
                    return f.getDeclaringClass() == Options.class && f.getName().equals("validOptions");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    // Customer

    public static Info getCustomer_info() {
        return customer_info;
    }

    public static void setCustomer_info(Info info) {
        customer_info = info;
        // A null info, a null inner record, or a null or empty id all reset ign_id to "0"; for
        // example, an id_ign of "" gives the default, not an empty id.
        if (info != null && info.getInfo() != null && info.getInfo().getId_ign() != null
                && info.getInfo().getId_ign().length() > 0)
            ign_id = info.getInfo().getId_ign();
        else
            ign_id = DEFAULT_IGN_ID;
        // An empty string is written for null, which the loaders of this class treat as nothing
        // stored.
        AppSettings.getInstance().setCustomerInfo(info != null ? storeGson.toJson(info) : "");
    }

    public static boolean isDefaultIGNID() {
        return DEFAULT_IGN_ID.equals(ign_id);
    }

    public static boolean isUserLoggedIn() {
        return customer_token != null && customer_token.length() > 0;
    }

    public static String getMyCommune() {
        // Returns "" instead of null whenever the customer or its community id is missing.
        if (customer_info == null || customer_info.getInfo() == null || customer_info.getInfo().getId_communaute() == null)
            return "";
        return customer_info.getInfo().getId_communaute();
    }

    public static String getFollowingStatus() {
        // Always answers the normal status.
        return FOLLOWING_STATUS_NORMAL;
    }

    // Options (ignrando.fr)

    public static Options getCustomer_options() {
        // Only the first call with no value in memory reads the store. Reading uses plain Gson, so
        // the restored object carries no validOptions from the store.
        if (customer_options == null && !customer_options_loaded) {
            customer_options_loaded = true;
            String stored = AppSettings.getInstance().getSubscriptions();
            if (stored.length() > 0) {
                try {
                    customer_options = new Gson().fromJson(stored, Options.class);
                } catch (Exception e) {
                    Log.e(TAG, "Stored options unreadable: " + e.getMessage());
                }
            }
        }
        return customer_options;
    }

    public static void setCustomer_options(Options options) {
        // Setting the flag stops a later getCustomer_options from replacing this value, null
        // included, with the stored copy.
        customer_options = options;
        customer_options_loaded = true;
        AppSettings.getInstance().setSubscriptions(options != null ? storeGson.toJson(options) : "");
    }

    /**
     * Only reports the answer; the caller stores it, for example through setCustomer_options. A
     * non-2xx status or an empty body becomes an error with the code, such as "Options request
     * failed: 401"; a transport failure is wrapped as it is.
     */
    public static void updateOptions(final IRequestCompleted<Options> callback) {
        Client.getInstance().getOptions(new Callback<Options>() {
            @Override
            public void onResponse(Call<Options> call, Response<Options> response) {
                if (response.isSuccessful() && response.body() != null)
                    callback.onResult(response.body());
                else
                    callback.onError(new Exception("Options request failed: " + response.code()));
            }

            @Override
            public void onFailure(Call<Options> call, Throwable t) {
                callback.onError(new Exception(t));
            }
        });
    }

    // WooCommerce

    private static void loadWC() {
        if (wc_loaded)
            return;
        wc_loaded = true;
        Gson gson = new Gson();
        try {
            // Both entries are parsed in one try, so an unreadable info entry also leaves the
            // login unread and null.
            String info = AppSettings.getInstance().getWCCustomerOptions();
            if (info.length() > 0)
                wc_customer_info = gson.fromJson(info, WCClientSubscriptionInfoResult.class);
            String login = AppSettings.getInstance().getWCLoginOptions();
            if (login.length() > 0)
                wc_login_info = gson.fromJson(login, WCLoginRequest.class);
        } catch (Exception e) {
            Log.e(TAG, "Stored WooCommerce data unreadable: " + e.getMessage());
        }
    }

    public static WCClientSubscriptionInfoResult getWCCustomer_info() {
        loadWC();
        return wc_customer_info;
    }

    public static WCLoginRequest getWCLogin_info() {
        loadWC();
        return wc_login_info;
    }

    public static void setWCCustomer_info(WCClientSubscriptionInfoResult info, WCLoginRequest login) {
        wc_loaded = true;
        wc_customer_info = info;
        wc_login_info = login;
        // Null values are stored as empty strings, so loadWC later restores them as null.
        AppSettings.getInstance().setWCCustomerOptions(info != null ? storeGson.toJson(info) : "");
        AppSettings.getInstance().setWCLoginOptions(login != null ? storeGson.toJson(login) : "");
    }

    /**
     * Logs in again with the stored shop credentials and replaces the stored subscriptions with
     * the shop's current answer.
     */
    public static void updateWCCommerce(final IRequestCompleted<WCClientSubscriptionInfoResult> callback) {
        // Needs stored credentials; without them the callback gets an error and no request is
        // sent.
        final WCLoginRequest login = getWCLogin_info();
        if (login == null) {
            callback.onError(new Exception("No WooCommerce login stored"));
            return;
        }
        WooCommerce.getInstance().login(login.getUsername(), login.getPassword(), new Callback<WCLoginResult>() {
            @Override
            public void onResponse(Call<WCLoginResult> call, Response<WCLoginResult> response) {
                // Only the status of the login counts; its body is not read, and myInfo is
                // requested only after a successful login.
                if (!response.isSuccessful()) {
                    callback.onError(new Exception("WooCommerce login failed: " + response.code()));
                    return;
                }
                WooCommerce.getInstance().myInfo(new Callback<WCClientSubscriptionInfoResult>() {
                    @Override
                    public void onResponse(Call<WCClientSubscriptionInfoResult> call, Response<WCClientSubscriptionInfoResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The cached login object itself is stamped with the current time in
                            // milliseconds, then stored again with the new subscription answer.
                            // Nothing is stored on any failure.
                            login.setLastRequest(System.currentTimeMillis());
                            setWCCustomer_info(response.body(), login);
                            callback.onResult(response.body());
                        } else {
                            callback.onError(new Exception("WooCommerce info failed: " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<WCClientSubscriptionInfoResult> call, Throwable t) {
                        callback.onError(new Exception(t));
                    }
                });
            }

            @Override
            public void onFailure(Call<WCLoginResult> call, Throwable t) {
                callback.onError(new Exception(t));
            }
        });
    }

    // AVC

    private static void loadAVC() {
        if (avc_loaded)
            return;
        avc_loaded = true;
        try {
            String info = AppSettings.getInstance().getAVCCustomerOptions();
            // A subscription already put into the public field is kept; the store only fills an
            // empty field.
            if (Avc_customer_subscription == null && info.length() > 0)
                Avc_customer_subscription = new Gson().fromJson(info, AVCConnectResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "Stored AVC data unreadable: " + e.getMessage());
        }
    }

    public static AVCConnectResponse getAvCCustomer_info() {
        loadAVC();
        return Avc_customer_subscription;
    }

    public static void setAvCCustomer_info(AVCConnectResponse info, WCLoginRequest login) {
        avc_loaded = true;
        Avc_customer_subscription = info;
        AppSettings.getInstance().setAVCCustomerOptions(info != null ? storeGson.toJson(info) : "");
        // The login goes only to the store, not into memory.
        AppSettings.getInstance().setAVCLoginOptions(login != null ? storeGson.toJson(login) : "");
    }

    // Server parameters (backup tile servers)

    public static void setLanmeliaParams(ServerParams params) {
        // Null parameters change nothing, not even the store.
        if (params == null)
            return;
        // Stored before the layer check, so parameters without layers are still saved but leave
        // every tile provider's alternate base as it was.
        AppSettings.getInstance().setLanmeliaParams(storeGson.toJson(params));
        if (params.getLayers() == null)
            return;
        // Each tile provider receives the entry for its own layer identifier from the same
        // parameters.
        IGN_Aerial.setAlternateURLBase(params.getLayerInfo("ORTHOIMAGERY.ORTHOPHOTOS"));
        IGN_CartesIGN.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.MAPS"));
        IGN_Cartes_1950.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN50.1950"));
        IGN_DFCI_Grid.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEM.DFCI"));
        IGN_Drones.setAlternateURLBase(params.getLayerInfo("TRANSPORTS.DRONES.RESTRICTIONS"));
        IGN_Milittary_1866.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40"));
        IGN_Oaci.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI"));
        IGN_Parcelles.setAlternateURLBase(params.getLayerInfo("CADASTRALPARCELS.PARCELS"));
        IGN_PlanV2.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2"));
        IGN_RoadsPaths.setAlternateURLBase(params.getLayerInfo("TRANSPORTNETWORKS.ROADS"));
        IGN_ScanExpress.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.CLASSIQUE"));
        IGN_Slopes30.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN"));
        IGN_Spain.setAlternateURLBase(params.getLayerInfo("MTN"));
        IGN_Top25.setAlternateURLBase(params.getLayerInfo("GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN25TOUR"));
    }

    // Licence checks

    private static boolean hasValidOption(String... codes) {
        Options options = getCustomer_options();
        if (options == null || options.getOptions() == null)
            return false;
        for (Options.Option option : options.getOptions()) {
            if (option == null || option.getCode_option() == null || !option.isValid())
                continue;
            for (String code : codes) {
                if (code.equals(option.getCode_option()))
                    return true;
            }
        }
        return false;
    }

    private static boolean hasValidWCSubscription() {
        WCClientSubscriptionInfoResult info = getWCCustomer_info();
        if (info == null)
            return false;
        for (WCClientSubscriptionInfoResult.SortInfo sub : info.getSortInfo()) {
            // Both checks must hold on the same entry; one valid entry plus another with a valid
            // end does not count.
            if (sub.isValid() && sub.isValidEnd())
                return true;
        }
        return false;
    }

    private static boolean hasValidAVCSubscription() {
        AVCConnectResponse avc = getAvCCustomer_info();
        return avc != null && avc.isValid();
    }

    public static boolean HasMapDownloadSubscription() {
        // Short-circuits in this order, so the shop and AVC stores are loaded only when options
        // and Play purchases grant nothing.
        return hasValidOption(Options.SUBSCRIPTION_1, Options.SUBSCRIPTION_1a)
                || BillingWrapper.get_instance().isPurchased(BillingWrapper.SUBSCRIPTION_1)
                || hasValidWCSubscription()
                || hasValidAVCSubscription();
    }

    public static boolean HasMapOACISubscription() {
        // Only options and Play purchases grant this one; shop and AVC subscriptions do not.
        return hasValidOption(Options.SUBSCRIPTION_2, Options.SUBSCRIPTION_2a)
                || BillingWrapper.get_instance().isPurchased(BillingWrapper.SUBSCRIPTION_2);
    }

    public static boolean hasTrialEnabled() {
        // Only the value 1 means a running trial; any other value returns false.
        return FireBaseDB.isInFreeTrial() == 1;
    }

    public static boolean HasPaidSubscription() {
        // Counts a running trial as well.
        return HasPaidSubscription(true);
    }

    /**
     * A purchased subscription of any shop; with includeTrial, a running free trial counts too.
     */
    public static boolean HasPaidSubscription(boolean includeTrial) {
        // The trial is checked only when neither subscription check passes and includeTrial is
        // set.
        if (HasMapDownloadSubscription() || HasMapOACISubscription())
            return true;
        return includeTrial && hasTrialEnabled();
    }
}
