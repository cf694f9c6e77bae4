/*
 * Checks position sharing end to end. Two accounts are created on the server, and the first shares
 * its position with the second. The app is then logged in as the first, and the switch in the "+"
 * panel starts FusedLocationService. Simulated GPS fixes go in through the LocationManager shadow,
 * and the positions the second account sees are read back from the server. The test checks that
 * fixes are published at most once per period and that sharing switches itself off once its time
 * limit has passed. A second test checks that the sharing row is hidden without a login, and
 * tearDown restores the settings both tests change.
 */
package lanmelia.ignrando.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanmelia.ignrando.SearchJobSupport.send;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.SearchJobSupport.storeLogin;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/** "Share my position" from the "+" panel: FusedLocationService publishes GPS fixes to ignrando.fr, where a friend sees them. */
@RunWith(RobolectricTestRunner.class)
public class PositionSharingJobsTest {
    private static final String IGN = "https://ignrando.fr/";
    /**
     * nanoTime makes each run's emails unique, so accounts left on the server by an earlier run
     * cannot clash with the new sign-ups.
     */
    private final String tag = Long.toString(System.nanoTime());
    private final String me = "sam.morel." + tag + "@example.org";
    private final String friend = "lou.petit." + tag + "@example.org";
    private MainActivity main;

    @After
    public void tearDown() {
        // Puts the sharing settings back to off, period 300 and auto-off 720, and forgets
        // accounts, so later tests in the same process start from these values.
        AppSettings.getInstance().setReportingFollowedEnabled(0);
        AppSettings.getInstance().setReportingFollowedPeriod(300);
        AppSettings.getInstance().setReportingAutoDisOption(720);
        forgetAccounts();
    }

    @Test
    public void fixesArePublishedOncePerPeriodUntilTheSetTimeHasPassed() throws Exception {
        // Both accounts are created directly on the server; the first gets a first and last name,
        // the second only email and password.
        post(IGN + "standin/accounts", "{\"email\":\"" + me + "\",\"password\":\"granier73\",\"prenom\":\"Sam\",\"nom\":\"Morel\"}");
        post(IGN + "standin/accounts", "{\"email\":\"" + friend + "\",\"password\":\"granier73\"}");
        // The first account's token authorises the PUT that shares its position with the second;
        // this happens before the app starts, so once the app is logged in as the first,
        // followedClients holds that one share.
        send("PUT", IGN + "api/rest/client/position/partage?customer_token=" + token(me), null, "{\"email\":\"" + friend + "\"}");
        storeLogin(me, "granier73");
        // A period of 1 is shorter than the 1.1 s sleeps below, so each sleep crosses into a new
        // period; these values are set before the activity starts.
        AppSettings.getInstance().setReportingFollowedPeriod(1);
        AppSettings.getInstance().setReportingAutoDisOption(60);
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application shadow before anything checks
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = startMain();
        // The panel is opened only once the followed-clients list holds exactly the one share made
        // above.
        waitFor(() -> IGNConfiguration.followedClients != null && IGNConfiguration.followedClients.length == 1);

        main.findViewById(R.id.frame_addbutton).performClick();
        idleFor(500);
        // The sharing row is visible here with a login; the second test checks that it is GONE
        // without one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLocSharing).getVisibility());
        main.findViewById(R.id.switchLocSharing).performClick();
        // Robolectric records started services instead of running them; the recorded intent must
        // carry the action START and is then used to create and start the service by hand, with
        // startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("START", start.getAction());
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class, start).create().startCommand(0, 1);
        // the service publishes the last known fix as it starts: the next one goes a period later
        Thread.sleep(1100);
        fix(45.5601, 5.9202);
        waitFor(() -> seenByFriend().contains("45.5601"));
        // A second fix inside the same period; the check only requires that the friend still sees
        // the earlier position.
        fix(45.5702, 5.9303);
        idleFor(500);
        assertTrue(seenByFriend().contains("45.5601"));
        // Once more than a period has passed, the next fix is expected to reach the friend.
        Thread.sleep(1100);
        fix(45.5803, 5.9404);
        waitFor(() -> seenByFriend().contains("45.5803"));

        // sharing switched on an hour ago ends at the next fix
        AppSettings.getInstance().setLongSetting("ReportingFollowedStarted", System.currentTimeMillis() - 3600 * 1000L - 1000);
        Thread.sleep(1100);
        fix(45.5904, 5.9505);
        idleFor(500);
        // After that fix the friend still sees the last published position, the enabled setting is
        // back to 0, and the service has called stopSelf.
        assertTrue(seenByFriend().contains("45.5803"));
        assertEquals(0, AppSettings.getInstance().getReportingFollowedEnabled());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutAnIgnrandoLoginThePlusPanelOffersNoSharing() {
        // Clears any stored login left by another test before the activity starts.
        forgetAccounts();
        main = startMain();
        main.findViewById(R.id.frame_addbutton).performClick();
        idleFor(500);
        assertEquals(View.GONE, main.findViewById(R.id.layoutLocSharing).getVisibility());
    }

    /** A GPS fix as the location manager hands it to its listeners, a second (its update interval) after the last one. */
    private void fix(double lat, double lng) {
        // Idles LOCATION_INTERVAL first, so consecutive fixes are at least that interval apart in
        // simulated time.
        idleFor(GPSManager.LOCATION_INTERVAL);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(900);
        l.setAccuracy(5);
        // Both timestamps come from the current clocks, as a newly received fix would carry.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to the listeners registered on this LocationManager's
        // shadow.
        shadowOf(lm).simulateLocation(l);
        idleFor(100);
    }

    /** The positions ignrando.fr shows the friend. */
    private String seenByFriend() {
        return send("GET", IGN + "api/rest/client/position/visible?customer_token=" + token(friend), null, null);
    }

    /**
     * Logs in with the shared test password and pulls the hex access_token out of the JSON reply
     * with a regex; if the reply holds no such field, replaceAll returns the reply unchanged.
     */
    private static String token(String email) {
        return send("POST", IGN + "api/rest/client/token", null, "{\"email\":\"" + email + "\",\"password\":\"granier73\"}")
                .replaceAll(".*\"access_token\":\"([0-9a-f]+)\".*", "$1");
    }
}
