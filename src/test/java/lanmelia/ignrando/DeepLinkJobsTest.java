/*
 * Opens MainActivity with VIEW intents for ignrando.fr route and POI links and for an ignrando.app
 * link, then checks which panel, title, navigation item and tab each link leads to. The objects
 * are first created on the service with post(), and a legacy login is stored for the logged-in
 * case. The second test has no login, so it expects a login toast instead of the route panel.
 * tearDown forgets the accounts so that no login leaks into a later test.
 */
package lanmelia.ignrando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static lanmelia.ignrando.SearchJobSupport.panel;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.toastText;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.services.DataTransferService;

/** Links to ignrando.fr routes and POIs and to ignrando.app, opened by MainActivity for a logged-in ignrando.fr customer. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {
    /**
     * The controller is kept in a field so that main() can reach the activity after setup.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        forgetAccounts();
    }

    @Test
    public void linksOpenTheRouteThePoiAndTheAccountTab() {
        storeLegacyLogin("nina.roux@example.org", "bauges73", "bauges73");
        String route = id(post("https://ignrando.fr/standin/objets", "{\"type\":\"parcours\",\"titre\":\"Tour du Revard\",\"trace\":[[5.98,45.66],[5.99,45.67]]}"));
        String poi = id(post("https://ignrando.fr/standin/objets", "{\"type\":\"poi\",\"titre\":\"Croix du Nivolet\",\"latitude\":45.606,\"longitude\":5.974}"));

        AppSettings.getInstance().setCGUAccepted(true);
        // a bound service answers with its binder on a device; Robolectric hands none unless told
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DataTransferService.class),
                Robolectric.buildService(DataTransferService.class).create().get().onBind(null));
        // The route id is followed by a hyphenated slug, so the link must be resolved by the
        // number before the first hyphen.
        controller = Robolectric.buildActivity(MainActivity.class, link("https://ignrando.fr/fr/parcours/" + route + "-tour-du-revard")).setup();
        MainActivity main = controller.get();
        waitFor(() -> panel(main) == 13);
        assertEquals("Tour du Revard", ((TextView) main.findViewById(R.id.routetitle)).getText().toString());

        // The POI link reaches the already running activity through newIntent, with no restart.
        controller.newIntent(link("https://ignrando.fr/fr/pointsinteret/fiche/details/id/" + poi));
        waitFor(() -> panel(main) == 14);
        assertEquals("Croix du Nivolet", ((TextView) main.findViewById(R.id.fragment_poiDetailsFrag).findViewById(R.id.routetitle)).getText().toString());

        // This link must select the account item of the bottom bar and its tab at position 1.
        controller.newIntent(link("https://ignrando.app/abonnement"));
        idleFor(1000);
        assertEquals(R.id.action_account, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(1, ((TabLayout) main.findViewById(R.id.account_tabs)).getSelectedTabPosition());
    }

    @Test
    public void aRouteLinkWithoutAnIgnrandoLoginAsksToLogIn() {
        // Accounts are forgotten at the start as well, so no login from an earlier test is
        // present.
        forgetAccounts();
        String route = id(post("https://ignrando.fr/standin/objets", "{\"type\":\"parcours\",\"titre\":\"Lac de la Thuile\",\"trace\":[[6.05,45.53],[6.06,45.54]]}"));
        AppSettings.getInstance().setCGUAccepted(true);
        controller = Robolectric.buildActivity(MainActivity.class, link("https://ignrando.fr/fr/parcours/" + route + "-lac-de-la-thuile")).setup();
        waitFor(() -> main().getString(R.string.login_to_view_description).equals(toastText()));
        // The activity must not reach panel 13, which the logged-in test waits for after a route
        // link.
        assertNotEquals(13, panel(main()));
    }

    private MainActivity main() {
        return controller.get();
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The id of a stand-in admin answer "200 {"id":n}". */
    private static String id(String answer) {
        // Every non-digit is stripped, and then the leading "200" is dropped: "200 {"id":42}"
        // becomes "20042", then "42".
        return answer.replaceAll("[^0-9]", "").substring(3);
    }
}
