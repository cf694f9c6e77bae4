/*
 * Forwards billing events to the main activity. Connection and product-list events are ignored,
 * and every purchase update reports a successful login, whatever its result code and even when the
 * purchase list is null.
 */
package lanmelia.ignrando.GoogleBilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import lanmelia.ignrando.MainActivity;

public class BillingListener implements BillingWrapper.BillingWrapperListener {
    /**
     * Set once by the constructor and used only when a purchase update arrives.
     */
    MainActivity _activity;

    public BillingListener(MainActivity activity) {
        _activity = activity;
    }

    @Override
    public void OnConnectionStateChanged(boolean success) {

    }

    @Override
    public void OnProductsRead(List<ProductDetails> productDetailsList) {

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        _activity.OnLoginResult(true);
    }
}
