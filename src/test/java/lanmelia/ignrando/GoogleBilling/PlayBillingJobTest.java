package lanmelia.ignrando.GoogleBilling;

import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.AccountJobBase;
import lanmelia.ignrando.MainActivity;

/**
 * Google Play Billing at the program's start, with no legacy login stored (billing stand-in: unpaid): the connection,
 * the product list and Play's empty purchase list bring MainActivity to its login result, whose Firebase sync signs
 * the device in anonymously, and no licence check passes, not even with a token kept from an earlier run. A purchase
 * recorded on Play: LicenceChecksJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBillingJobTest extends AccountJobBase {
    @Test
    public void withNothingHeldByPlayTheStartReachesTheLoginResultAndNoLicenceCheckPasses() {
        // a token kept from an earlier run, whose subscription Play no longer holds
        AppSettings.getInstance().setSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_1, "lapsed-token");
        controller = startMain();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(2, BillingWrapper.get_instance().getProductsLists().getProductDetailsList().size());
        assertEquals("", AppSettings.getInstance().getSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_1));
        assertFalse(IGNConfiguration.HasPaidSubscription());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        assertFalse(IGNConfiguration.HasMapOACISubscription());
    }
}
