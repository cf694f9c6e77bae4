/*
 * Drives the subscription tab of the account screen and checks that none of its paths unlocks a
 * paid subscription. Each test launches the activity itself through open(), after any setup it
 * needs before launch. setUp and tearDown sign out and forget stored accounts so no test inherits
 * a login. tearDown also writes avc_android_login back to true in the Settings/shops document,
 * undoing the one test that switches it off. The shop tests go through refresh(), which submits a
 * shop's login form, then use waitForDialogSaying to poll until a dialog shows the expected
 * answer.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idle;
import static lanmelia.ignrando.AccountJobSupport.openAccountTab;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.signOut;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.texts;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/**
 * The subscription tab with Play (billing stand-in: unpaid, a purchase flow is cancelled) and the
 * other shops (WooCommerce, AVC stand-ins: no subscription). Nothing unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {
    /**
     * Set by open(); tearDown hands it to endMain.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        signOut();
        forgetAccounts();
    }

    /**
     * Launches the activity and selects tab index 1 of the account screen; tests that need state
     * before launch, such as a stored legacy login, do that first and call this after.
     */
    private void open() {
        controller = startMain();
        main = controller.get();
        openAccountTab(main, 1);
    }

    @After
    public void tearDown() {
        signOut();
        endMain(controller);
        forgetAccounts();
        // The merge write touches only this one key of the shops document and sets the AVC login
        // back on, so later tests see the AVC entry again.
        FirebaseFirestore.getInstance().collection("Settings").document("shops")
                .set(Collections.singletonMap("avc_android_login", true), SetOptions.merge());
    }

    @Test
    public void theSubscribeButtonOffersPlayBesideTheOtherShopsAndACancelledPlayPurchaseUnlocksNothing() {
        open();
        TextView subscribe = main.findViewById(R.id.btn_subscribe);
        assertTrue(subscribe.isShown());
        assertEquals(main.getString(R.string.subscribe_shop), subscribe.getText().toString());

        // In the first shop dialog, Play and AVC must be visible, and choosing the online shop
        // must start an activity whose data is the shop URL resource.
        subscribe.performClick();
        Dialog shops = shownDialog();
        assertEquals(View.VISIBLE, shops.findViewById(R.id.google_play).getVisibility());
        assertEquals(View.VISIBLE, shops.findViewById(R.id.avc).getVisibility());
        shops.findViewById(R.id.lanmelia_eshop).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.lanmelia_eshop_url), shop.getDataString());

        // The shop dialog is opened again, this time for Play.
        subscribe.performClick();
        shownDialog().findViewById(R.id.google_play).performClick();
        // The purchase flow gets time to report back; the stored Play subscription staying an
        // empty string and HasPaidSubscription staying false show that the cancelled flow changed
        // nothing.
        idle();
        assertEquals("", AppSettings.getInstance().getSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_1));
        assertFalse(IGNConfiguration.HasPaidSubscription());
    }

    @Test
    public void aPurchaseReportedToTheAppButNotHeldByPlayUnlocksNothing() throws Exception {
        open();
        // A subscription purchase for SUBSCRIPTION_1 is built by hand, with purchaseState 0 and
        // acknowledged false, and a plain signature string.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"lanmelia.ignrando\",\"productId\":\""
                + BillingWrapper.SUBSCRIPTION_1 + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false,\"autoRenewing\":true}", "signature");
        // The purchase goes straight to the wrapper's listener with an OK code, as if Play had
        // reported it; the asserts below expect it to be ignored, because Play does not hold it.
        BillingWrapper.get_instance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        idle();

        assertEquals("", AppSettings.getInstance().getSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_1));
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        assertFalse(IGNConfiguration.HasPaidSubscription());
    }

    @Test
    public void theWooCommerceShopRefusesAWrongPasswordAndFindsNoSubscriptionForItsAccount() {
        open();
        // A shop account is created first; the first login then uses a password that differs from
        // it by one character.
        post("https://shop.example/standin/accounts", "{\"email\":\"kim.bay@example.org\",\"password\":\"sentier9\",\"first_name\":\"Kim\",\"last_name\":\"Bay\"}");
        Dialog shops = refresh(R.id.lanmelia_eshop, "kim.bay@example.org", "sentier8");
        // The failed login must bring up the invalid-credentials dialog and leave no customer info
        // stored.
        waitForDialogSaying(main.getString(R.string.email_or_pass_invalid));
        assertNull(IGNConfiguration.getWCCustomer_info());
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ((EditText) shops.findViewById(R.id.text_password)).setText("sentier9");
        // The corrected password is sent from the same form; the login is then kept under that
        // username, yet no map download subscription follows.
        shops.findViewById(R.id.btn_ok).performClick();
        waitForDialogSaying(main.getString(R.string.no_subscription_subs));
        assertEquals("kim.bay@example.org", IGNConfiguration.getWCLogin_info().getUsername());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
    }

    @Test
    public void theAvcShopFindsNoSubscription() {
        open();
        // This account was never created at the AVC shop; the shop answers with no subscription,
        // and no AVC customer info may be kept.
        refresh(R.id.avc, "lea.col@example.org", "sentier9");
        waitForDialogSaying(main.getString(R.string.no_subscription_subs));
        assertNull(IGNConfiguration.getAvCCustomer_info());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
    }

    @Test
    public void aShopLoginSwitchedOffInTheShopSettingsIsNotOffered() {
        // The legacy login is stored before launch, so the app signs in while starting; the
        // settings write below follows only once Firebase reports a current user.
        storeLegacyLogin("max.pre@example.org", "chamois7", "chamois7");
        open();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        FirebaseFirestore.getInstance().collection("Settings").document("shops")
                .set(Collections.singletonMap("avc_android_login", false), SetOptions.merge());
        // Idling lets the switched-off setting reach the app before the refresh dialog is built,
        // so the dialog shows AVC as GONE while the online shop stays visible.
        idle();
        main.findViewById(R.id.btn_refresh).performClick();
        Dialog shops = shownDialog();
        assertEquals(View.GONE, shops.findViewById(R.id.avc).getVisibility());
        assertEquals(View.VISIBLE, shops.findViewById(R.id.lanmelia_eshop).getVisibility());
    }

    private static void waitForDialogSaying(String text) {
        // Shop answers arrive asynchronously, so the check is polled; shownDialog can be null
        // until a dialog appears, hence the guard before reading its texts.
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains(text));
    }

    /** "Refresh my subscriptions", a shop, its login form filled in and sent. */
    private Dialog refresh(int shop, String user, String password) {
        main.findViewById(R.id.btn_refresh).performClick();
        Dialog shops = shownDialog();
        shops.findViewById(shop).performClick();
        // Choosing a shop must show the login layout inside the same dialog before its fields are
        // filled.
        assertNotNull(shops.findViewById(R.id.llIgnRandoLogin));
        ((EditText) shops.findViewById(R.id.text_username)).setText(user);
        ((EditText) shops.findViewById(R.id.text_password)).setText(password);
        shops.findViewById(R.id.btn_ok).performClick();
        // The dialog is returned so a caller can change the password and send the form again.
        return shops;
    }
}
