// Stand-in for Google Play Billing (the Play Store's billing service), written for this project: Robolectric
// shadow of com.android.billingclient.api.BillingClientImpl. The connection succeeds, the products asked for
// are listed with one plain yearly price, the account holds no purchase and a purchase flow ends as a user who
// cancels. Only a test's own call to recordPurchase gives the account a purchase.
package com.android.billingclient.standin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowBillingClientImpl {

    /** The account's subscriptions, as Play keeps them: only recordPurchase adds one. */
    private static final List<Purchase> purchases = new ArrayList<>();
    /** The listener of the client built last, told of a purchase as Play tells the app. */
    private static PurchasesUpdatedListener updatedListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String packageName;

    @Implementation
    protected void __constructor__(String version, PendingPurchasesParams pendingPurchasesParams, Context context,
                                   PurchasesUpdatedListener listener,
                                   @ClassName("com.android.billingclient.api.zzb") Object zzb,
                                   @ClassName("com.android.billingclient.api.zzch") Object zzch,
                                   ExecutorService executor, BillingClient.Builder builder) {
        packageName = context.getPackageName();
        updatedListener = listener;
    }

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        // Play's client binds to the Play Store service, and setup there can fail or the
        // connection can drop later. Here setup always reports OK, posted to the main looper, so a
        // test sees the callback only after that looper has run.
        main.post(() -> listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)));
    }

    @Implementation
    protected void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        // Play returns details only for products set up for the app in its store listing. Here
        // every product ID asked for gets the same €19.99 yearly offer, so the unfetched list
        // passed to the listener is always empty.
        for (Object o : params.zza()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) o;
            list.add(productDetails(product.zza(), product.zzb()));
        }
        main.post(() -> listener.onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                QueryProductDetailsResult.create(list, new ArrayList<>())));
    }

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = BillingClient.ProductType.SUBS.equals(params.zza()) ? new ArrayList<>(purchases) : new ArrayList<>();
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), owned));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PurchasesUpdatedListener listener = updatedListener;
        // Play would open its purchase screen here; none opens. The caller gets OK back while the
        // listener of the client built last hears USER_CANCELED.
        main.post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null));
        return result(BillingClient.BillingResponseCode.OK);
    }

    @Implementation
    protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                purchases.set(i, purchase(purchases.get(i).getOriginalJson(), true));
                code = BillingClient.BillingResponseCode.OK;
            }
        }
        int answer = code;
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(answer)));
    }

    /** A test's own purchase of a subscription: kept for the account and reported to the running app as Play reports a purchase. */
    public static Purchase recordPurchase(String productId) {
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "GPA.standin-" + (purchases.size() + 1))
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + productId + "-" + (purchases.size() + 1))
                    .put("quantity", 1)
                    .put("autoRenewing", true)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = purchase(json, false);
        purchases.add(purchase);
        PurchasesUpdatedListener listener = updatedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return purchase;
    }

    /** Forgets the purchases recorded by an earlier test. */
    public static void forgetPurchases() {
        purchases.clear();
    }

    private ProductDetails productDetails(String productId, String type) {
        String json = "{\"productId\":\"" + productId + "\",\"type\":\"" + type + "\",\"title\":\"" + productId
                + "\",\"name\":\"" + productId + "\",\"description\":\"\",\"packageName\":\"" + packageName
                + "\",\"subscriptionOfferDetails\":[{\"productId\":\"" + productId + "\",\"basePlanId\":\"yearly\""
                + ",\"offerIdToken\":\"standin-offer-" + productId + "\",\"offerTags\":[],\"pricingPhases\":[{"
                + "\"formattedPrice\":\"€19.99\",\"priceAmountMicros\":19990000,\"priceCurrencyCode\":\"EUR\""
                + ",\"billingPeriod\":\"P1Y\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}";
        return ReflectionHelpers.callConstructor(ProductDetails.class, ReflectionHelpers.ClassParameter.from(String.class, json));
    }

    private static Purchase purchase(String json, boolean acknowledged) {
        try {
            // Play signs the JSON of each purchase it returns, but these purchases carry an empty
            // signature.
            return new Purchase(new JSONObject(json).put("acknowledged", acknowledged).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
