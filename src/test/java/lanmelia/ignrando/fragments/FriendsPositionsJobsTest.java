/*
 * Runs a whole job through MainActivity: it creates two accounts, lets the second share its
 * position with the first and publish one, logs in as the first and taps the shared position on
 * the map. The test waits until IGNConfiguration.followingClients holds exactly one entry, so the
 * marker exists before the map is centred and tapped. Then it checks that panel 17 opens with the
 * friend's name and position, and that its directions button starts a geo intent. tearDown forgets
 * the stored accounts after each test.
 */
package lanmelia.ignrando.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static lanmelia.ignrando.MapJobSupport.map;
import static lanmelia.ignrando.SearchJobSupport.panel;
import static lanmelia.ignrando.SearchJobSupport.send;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.SearchJobSupport.storeLogin;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/** A friend's position published on ignrando.fr shows as a marker; tapped, it opens panel 17, whose directions button hands the point to a map app. */
@RunWith(RobolectricTestRunner.class)
public class FriendsPositionsJobsTest {
    private static final String IGN = "https://ignrando.fr/";
    /**
     * A nanoTime tag makes the account emails differ between runs, so accounts from an earlier run
     * don't clash.
     */
    private final String tag = Long.toString(System.nanoTime());

    @After
    public void tearDown() {
        forgetAccounts();
    }

    @Test
    public void aFriendsPositionIsAMarkerThatOpensPanel17AndItsDirections() {
        String me = "hugo.roy." + tag + "@example.org";
        String friend = "eva.bonnet." + tag + "@example.org";
        post(IGN + "standin/accounts", "{\"email\":\"" + me + "\",\"password\":\"margeriaz\"}");
        post(IGN + "standin/accounts", "{\"email\":\"" + friend + "\",\"password\":\"margeriaz\",\"prenom\":\"Eva\",\"nom\":\"Bonnet\"}");
        // replaceAll swaps the whole response for the hex access_token it captures; if the pattern
        // does not match, the response is left unchanged.
        String token = send("POST", IGN + "api/rest/client/token", null, "{\"email\":\"" + friend + "\",\"password\":\"margeriaz\"}")
                .replaceAll(".*\"access_token\":\"([0-9a-f]+)\".*", "$1");
        // The share names the first account, so that account is then expected to follow the
        // friend.
        send("PUT", IGN + "api/rest/client/position/partage?customer_token=" + token, null, "{\"email\":\"" + me + "\"}");
        send("PUT", IGN + "api/rest/client/position?customer_token=" + token, null,
                "{\"position\":{\"lat\":45.69,\"lng\":6.2,\"alt\":1800,\"statut\":\"NORMAL\"}}");
        storeLogin(me, "margeriaz");
        MainActivity main = startMain();
        // The login starts fetching followed clients in the background; waitFor blocks until
        // exactly one is known.
        waitFor(() -> IGNConfiguration.followingClients != null && IGNConfiguration.followingClients.length == 1);

        LatLng position = new LatLng(45.69, 6.2);
        // Zoom 14 centred on the position puts the marker at the middle of the view, where tap
        // converts the same LatLng to pixels.
        main.getFragmentMap().CenterAt(position.getLatitude(), position.getLongitude(), 14);
        idleFor(1000);
        tap(main, position);
        assertEquals(17, panel(main));
        View panel = main.findViewById(R.id.fragment_partage_info);
        assertEquals("Eva Bonnet", ((TextView) panel.findViewById(R.id.clientName)).getText().toString());
        // The panel shows the position with five decimals, while the directions URI below uses
        // six.
        assertEquals("45.69000, 6.20000", ((TextView) panel.findViewById(R.id.start_location)).getText().toString());

        panel.findViewById(R.id.start_directions).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The intent is only recorded by Robolectric and never resolved, so the test checks its
        // action and geo URI.
        assertEquals("geo:0,0?q=45.690000,6.200000", directions.getDataString());
    }

    /** A finger down and up on the map view at the point. */
    private static void tap(MainActivity main, LatLng point) {
        // The screen point comes from the map's current projection, so it must be computed after
        // the camera has settled.
        PointF p = map(main).getProjection().toScreenLocation(point);
        // The touch must reach the map view itself, which fragmentMap keeps in a private field.
        View view = ReflectionHelpers.getField(main.getFragmentMap(), "mapboxView");
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the up comes 40 ms later, short enough to count as
        // a tap; meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idleFor(1000);
    }
}
