/*
 * Checks the licence tests of IGNConfiguration. With nothing bought, every check is false. An
 * option added on the server counts only after the subscriptions tab's refresh has fetched it
 * again. A recorded Play purchase counts once the app has acknowledged it. Options set directly
 * count only within their dates and only for the maps their code names. Dates are built relative
 * to the current time, so the tests do not age.
 */
package lanmelia.ignrando.APIS.IGN;

import static lanmelia.ignrando.AccountJobSupport.openAccountTab;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.texts;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.standin.ShadowBillingClientImpl;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.AccountJobBase;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/**
 * The licence checks answer false with nothing bought and true only with what the test itself
 * sets: an option on the ignrando.fr stand-in (read back through the subscription refresh) or a Play purchase recorded
 * on the billing stand-in (reported to the running app as Play reports it).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceChecksJobTest extends AccountJobBase {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;

    @Test
    public void anOptionSetOnTheServerUnlocksMapDownloadsOnlyAfterTheSubscriptionRefresh() {
        storeLegacyLogin("jules.lac@example.org", "chamois7", "chamois7");
        controller = startMain();
        MainActivity main = controller.get();
        waitFor(() -> IGNConfiguration.getCustomer_info() != null);
        // Right after login, with nothing bought, every licence check is false.
        assertFalse(IGNConfiguration.HasPaidSubscription());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        assertFalse(IGNConfiguration.HasMapOACISubscription());
        assertFalse(IGNConfiguration.hasTrialEnabled());

        // Adds a first-subscription option that began 30 days ago and ends in 335 days.
        post("https://ignrando.fr/standin/options", "{\"email\":\"jules.lac@example.org\",\"options\":[" + option(Options.SUBSCRIPTION_1, -30, 335) + "]}");
        // The app still holds the options it read at login, so the new option does not count yet.
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        openAccountTab(main, 1);
        main.findViewById(R.id.btn_refresh).performClick();
        // Refresh opens a dialog, and its Google Play button starts the subscription refresh that
        // fetches the options again.
        shownDialog().findViewById(R.id.google_play).performClick();
        waitFor(IGNConfiguration::HasMapDownloadSubscription);

        // The first subscription unlocks downloads and counts as paid, but it does not unlock the
        // other map.
        assertTrue(IGNConfiguration.HasPaidSubscription(false));
        assertFalse(IGNConfiguration.HasMapOACISubscription());
        // The subscription pager then shows one page, for the single option.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.subscriptionsPager)).getAdapter().getCount() == 1);
        // Play's own answer comes last, in a dialog: it holds no purchase
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains(main.getString(R.string.no_google_subscription_retrieved)));
    }

    @Test
    public void aRecordedPlayPurchaseUnlocksOnlyItsOwnProduct() {
        controller = startMain();
        ShadowBillingClientImpl.recordPurchase(BillingWrapper.SUBSCRIPTION_2);
        // The purchase counts only after the app has received and acknowledged it, so the test
        // waits for the acknowledgement first.
        waitFor(() -> BillingWrapper.get_instance().isAcknowledged(BillingWrapper.SUBSCRIPTION_2));
        // The second subscription unlocks only its own map, not downloads.
        assertTrue(IGNConfiguration.HasMapOACISubscription());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        assertTrue(IGNConfiguration.HasPaidSubscription(false));
    }

    @Test
    public void optionsCountOnlyWithinTheirDatesAndForTheMapsTheyName() {
        // An option that ended 8 days ago and one that starts in 2 days both count as no
        // subscription.
        IGNConfiguration.setCustomer_options(options(option(Options.SUBSCRIPTION_1, -400, -8), option(Options.SUBSCRIPTION_1a, 2, 30)));
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
        IGNConfiguration.setCustomer_options(options(option(Options.SUBSCRIPTION_1, -360, -6)));
        // An option that ended 6 days ago still counts, unlike the one that ended 8 days ago.
        assertTrue(IGNConfiguration.HasMapDownloadSubscription());
        // The 2a code unlocks the second map only.
        IGNConfiguration.setCustomer_options(options(option(Options.SUBSCRIPTION_2a, -10, 20)));
        assertTrue(IGNConfiguration.HasMapOACISubscription());
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
    }

    private static Options options(String... options) {
        // The option strings are wrapped in the same options list that the server returns, then
        // parsed by Gson.
        return new Gson().fromJson("{\"options\":[" + String.join(",", options) + "]}", Options.class);
    }

    /** An option as ignrando.fr lists it, from and to the given days relative to today. */
    private static String option(String code, int fromDays, int toDays) {
        // Locale.ROOT keeps the date digits and pattern independent of the device locale.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        long now = System.currentTimeMillis();
        // Example: fromDays -30 gives the date 30 days before today as the start, and toDays 335
        // gives the date 335 days ahead as the end.
        return "{\"code_option\":\"" + code + "\",\"souscription_abonnement\":\"" + day.format(now + fromDays * DAY)
                + "\",\"expiration_abonnement\":\"" + day.format(now + toDays * DAY) + "\"}";
    }
}
