/*
 * Wraps the Play Billing client as one shared instance that loads two yearly subscription products
 * and the user's purchases, then records which of them are active. After Init, a successful
 * connection starts a chain in which each asynchronous callback launches the next step:
 * QueryProducts, RefreshProductsList, QueryPurchases and UpdatePurchases. UpdatePurchases saves
 * purchase tokens in AppSettings and tells the MainActivity passed to Init that login has
 * finished. The lookup methods scan the cached purchase list and match only PURCHASED records. New
 * purchases and unacknowledged ones are acknowledged through handlePurchase, whose callback
 * restarts the purchase query.
 */
package lanmelia.ignrando.GoogleBilling;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.List;

import javax.annotation.Nullable;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.TileProviders.BasicTileProvider;

/**
 * Registered as the client's purchase listener in Init, so purchases made through
 * StartProductPurchase arrive in onPurchasesUpdated.
 */
public class BillingWrapper implements PurchasesUpdatedListener {

    /**
     * Created lazily by get_instance; the private constructor stops other code from making more
     * instances.
     */
    private static BillingWrapper _instance;

    /**
     * These product IDs are requested in RefreshProductsList and used as AppSettings keys in
     * UpdatePurchases.
     */
    public final static String SUBSCRIPTION_1 = "ignrando.android.ign_maps.1y";
    public final static String SUBSCRIPTION_2 = "ignrando.android.oaci_maps.1y";

    /**
     * Receives connection results, product details (null after a failed query) and forwarded
     * purchase updates.
     */
    public interface BillingWrapperListener {
        void OnConnectionStateChanged(boolean success);
        void OnProductsRead(List<ProductDetails> productDetailsList);
        void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
    }

    /**
     * Only Init sets _listener and _activity. Every callback checks _listener for null, but
     * StartProductPurchase and UpdatePurchases use _activity directly.
     */
    private BillingWrapperListener _listener = null;
    private Activity _activity = null;

    private BillingClient billingClient;
    /**
     * Stays null until a product-details query returns OK; QueryPurchases will not store purchases
     * while it is null.
     */
    private QueryProductDetailsResult productDetailsList = null;
    private List<PurchaseHistoryRecord> purchaseHistoryRecordList = null;
    /**
     * Null means purchases are not loaded yet. In that case isPurchased(String) falls back to the
     * tokens saved in AppSettings, and the other lookups report no match.
     */
    private List<Purchase> purchaseRecordList = null;


    /**
     * Returns null until the first product query succeeds.
     */
    public QueryProductDetailsResult getProductsLists() {
        return productDetailsList;
    }

    // States: UNSPECIFIED_STATE, PURCHASED, PENDING
    public int getPurchaseState(final Purchase purchase) {
        Gson gson = new Gson();
        int state = purchase.getPurchaseState();
        PurchaseInfo ii = gson.fromJson(purchase.getOriginalJson(), PurchaseInfo.class);
        int pState = ii.getPurchaseState();

        return state;
    }

    /**
     * Parses again on every call, with no caching. Gson maps JSON keys onto PurchaseInfo fields of
     * the same name.
     */
    public PurchaseInfo getPurchasedInfo(final Purchase purchase) {
        Gson gson = new Gson();
        PurchaseInfo info = gson.fromJson(purchase.getOriginalJson(), PurchaseInfo.class);
        return info;
    }


    /**
     * Returns the state of the first PURCHASED record that lists the product, so a match always
     * gives PURCHASED. It returns 0 when nothing matches or purchases are not loaded. For example,
     * one purchased record listing SUBSCRIPTION_1 gives PURCHASED for that product and 0 for
     * SUBSCRIPTION_2.
     */
    public int getState(ProductDetails productDetails) {
        if (purchaseRecordList == null) return 0;
        String productID = productDetails.getProductId();
        for (Purchase p : purchaseRecordList) {
            int state = getPurchaseState(p);
            if (state == Purchase.PurchaseState.PURCHASED) {
                for (String id : p.getProducts()) {
                    // compareTo returns 0 only for identical strings, so IDs must match exactly,
                    // including case.
                    if (id.compareTo(productID) == 0) {
                        return p.getPurchaseState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Runs the same search as getState and returns the parsed JSON of the first matching purchased
     * record, or null.
     */
    public PurchaseInfo getInfo(ProductDetails productDetails) {
        if (purchaseRecordList == null) return null;
        String productID = productDetails.getProductId();
        for (Purchase p : purchaseRecordList) {
            int state = getPurchaseState(p);
            if (state == Purchase.PurchaseState.PURCHASED) {
                for (String id : p.getProducts()) {
                    if (id.compareTo(productID) == 0) {
                        PurchaseInfo state2 = getPurchasedInfo(p);
                        return state2;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the auto-renew flag of the first matching purchased record; false also covers no
     * match and purchases not loaded.
     */
    public boolean isAutoRenewing(ProductDetails productDetails) {
        if (purchaseRecordList == null) return false;
        String productID = productDetails.getProductId();
        for (Purchase p : purchaseRecordList) {
            int state = getPurchaseState(p);
            if (state == Purchase.PurchaseState.PURCHASED) {
                for (String id : p.getProducts()) {
                    if (id.compareTo(productID) == 0) {
                        return p.isAutoRenewing();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only PURCHASED records count, so a product whose purchase is still PENDING returns false.
     */
    public boolean isPurchased(ProductDetails productDetails) {
        if (purchaseRecordList == null) return false;
        String productID = productDetails.getProductId();
        for (Purchase p : purchaseRecordList) {
            int state = getPurchaseState(p);
            if (state == Purchase.PurchaseState.PURCHASED) {
                for (String id : p.getProducts()) {
                    if (id.compareTo(productID) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Before purchases are loaded, any non-empty token saved under the ID by an earlier
     * UpdatePurchases counts as purchased. Once they are loaded, only the cached list decides.
     */
    public boolean isPurchased(String productID) {
        Gson gson = new Gson();

        if (purchaseRecordList == null) {
            String s = AppSettings.getInstance().getSubscriptionsGoogle(productID);
            return (s.length() > 0);
        }
        for (Purchase p : purchaseRecordList) {
            int state = getPurchaseState(p);
            if (state == Purchase.PurchaseState.PURCHASED) {
                for (String id : p.getProducts()) {
                    if (id.compareTo(productID) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other lookups, this matches records in any state and returns the flag of the
     * first record that lists the ID.
     */
    public boolean isAcknowledged(String productID) {
        Gson gson = new Gson();
        if (purchaseRecordList == null) return false;
        for (Purchase p : purchaseRecordList) {
        for (String id : p.getProducts()) {
                if (id.compareTo(productID) == 0) {
                    return p.isAcknowledged();
                }
            }
        }
        return false;
    }

    /**
     * Holds the purchase JSON fields. They are boxed types, so a key missing from the JSON reads
     * as null rather than 0 or false.
     */
    public class PurchaseInfo {
        String orderId;
        String packageName;
        String productId;
        String purchaseToken;
        Long purchaseTime;

        Integer purchaseState;
        Integer quantity;
        Boolean autoRenewing;
        Boolean acknowledged;

        public String getOrderId() {
            return orderId;
        }
        public String getPackageName() {
            return packageName;
        }
        public String getProductId() {
            return productId;
        }
        public Long getPurchaseTime() {
            return purchaseTime;
        }
        public Integer getPurchaseState() {
            return purchaseState;
        }
        public String getPurchaseToken() {
            return purchaseToken;
        }
        public Integer getQuantity() {
                return quantity;
            }
        public Boolean getAutoRenewing() {
            return autoRenewing;
        }
        public Boolean getAcknowledged() {
            return acknowledged;
        }
    }

    /**
     * Lazily creates the shared instance. Init must run on it before any query, because
     * billingClient is built only there.
     */
    public static BillingWrapper get_instance() {
        if (_instance == null) {
            _instance = new BillingWrapper();
        }
        return _instance;
    }

    private BillingWrapper() {

    }

    /**
     * Each call replaces the listener and activity and builds a new client that accepts pending
     * one-time and prepaid purchases. Setup results arrive asynchronously in the state listener
     * below.
     */
    public void Init(Activity activity, BillingWrapperListener listener) {
        _listener = listener;
        _activity = activity;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .enablePrepaidPlans()
                                .build())
                .build();
        try {
            billingClient.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // Products are requested only after a successful setup, because
                            // queries need a connected client.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (_listener != null) {
                                    _listener.OnConnectionStateChanged(true);
                                }
                                QueryProducts();
                            } else {
                                if (_listener != null) {
                                    _listener.OnConnectionStateChanged(false);
                                }
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                            if (_listener != null) {
                                _listener.OnConnectionStateChanged(false);
                            }
                        }
                    });
        } catch (Exception ee){
            String s = ee.getMessage();
            Log.e("BILLING", s);
        }
    }

    /**
     * Refreshes the products using the listener from Init as the callback.
     */
    public void QueryProducts() {
        RefreshProductsList(_listener);
    }

    /**
     * Requests details for both subscriptions in one query. The callback receives the details
     * list, or null when the response code is not OK.
     */
    public void RefreshProductsList(BillingWrapperListener callback) {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SUBSCRIPTION_1)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SUBSCRIPTION_2)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,

                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsListRead) {
                        // check billingResult
                        // process returned productDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Stored before QueryPurchases runs, because the purchase callback
                            // keeps results only once this field is non-null.
                            productDetailsList = productDetailsListRead;
                            if (callback != null){
                                callback.OnProductsRead(productDetailsList.getProductDetailsList());
                            }
                            // Purchases are loaded only after products succeed, so a failed
                            // product query leaves the purchase data unchanged.
                            QueryPurchases();
                        }
                        else {
                            if (callback != null){
                                callback.OnProductsRead(null);
                            }
                        }
                    }

                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                    }
                }



        );
    }
    /**
     * The listener is told first, whatever the result. Then each purchase with a non-empty token
     * goes to handlePurchase for acknowledgement.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (_listener != null) {
            _listener.onPurchasesUpdated(billingResult, purchases);
        }
        if (purchases == null) return;
        for (Purchase p : purchases) {
            String id = p.getPurchaseToken();
            if (id.length()>0) {
                handlePurchase(p);
            }
        }
    }


    /**
     * Uses the first subscription offer, so the product must have at least one offer; the details
     * come from getProductsLists. The returned result is not checked; the outcome arrives through
     * onPurchasesUpdated.
     */
    public void StartProductPurchase(ProductDetails pp) {
        String offerToken = pp.getSubscriptionOfferDetails().get(0).getOfferToken();

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(pp)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(_activity, billingFlowParams);
    }


    /**
     * Loads the user's current subscription purchases. UpdatePurchases runs on every response,
     * even a failed one, and uses whatever list was last stored.
     */
    public void QueryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                .setProductType(
                        BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // keep the purchases only once the product details are known
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && productDetailsList != null) {
                            purchaseRecordList = purchases;
                        }

                        UpdatePurchases();
                    }
                }
        );
    }




    public static String getProductID(ProductDetails pd) {
       String s1 = pd.getProductId();
        return s1;
    }


    /**
     * Clears both saved tokens first, so a subscription missing from the list reads as not
     * purchased, then saves the token of each PURCHASED record under its product ID. If purchases
     * are not loaded, AppSettings is left unchanged and only the activity is notified.
     */
    private void UpdatePurchases(){
        if (purchaseRecordList != null) {
            AppSettings.getInstance().setSubscriptionsGoogle(SUBSCRIPTION_1, "");
            AppSettings.getInstance().setSubscriptionsGoogle(SUBSCRIPTION_2, "");
            Gson gson = new Gson();
            for (Purchase p : purchaseRecordList) {
                int state = getPurchaseState(p);
                if (state == Purchase.PurchaseState.PURCHASED) {
                    for (String id : p.getProducts()) {
                        if (id.compareTo(SUBSCRIPTION_1) == 0) {
                            AppSettings.getInstance().setSubscriptionsGoogle(SUBSCRIPTION_1, p.getPurchaseToken());
                        }
                        if (id.compareTo(SUBSCRIPTION_2) == 0) {
                            AppSettings.getInstance().setSubscriptionsGoogle(SUBSCRIPTION_2, p.getPurchaseToken());
                        }
                        // Runs once for each product ID in the record, so a multi-product purchase
                        // is passed several times; handlePurchase skips records that are already
                        // acknowledged.
                        handlePurchase(p);
                    }
                }
            }

            // Runs only when purchases are loaded, after both tokens have been rewritten.
            BasicTileProvider.setKeys();
        }
        ((MainActivity)_activity).OnLoginResult(true);
    }




    /**
     * Acknowledges a PURCHASED record that is not yet acknowledged and leaves other states alone.
     * The callback reruns QueryPurchases whatever the acknowledgement result, so the refreshed
     * list repeats this check until the record reports acknowledged.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.isAcknowledged() == false) {
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    QueryPurchases();
                }
            };

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, listener);

        }
    }

}
