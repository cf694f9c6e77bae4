/*
 * Tests that a route or a POI is downloaded to the device from its details panel. Each test
 * creates its data through MyDataJobSupport, reaches the details through an area search or a VIEW
 * intent, and presses the add button and then the download action. It then reads the local Tracks,
 * TrackPoints and Pois tables to check what was stored. activity and the controller come from
 * MyDataJobBase and MyDataJobSupport.
 */
package lanmelia.ignrando.Utils;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.rows;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static lanmelia.ignrando.MyDataJobSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;

/** A route and a POI downloaded to the device from their details. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends MyDataJobBase {
    @Test
    public void aRouteFoundInTheAreaIsRefusedWithoutAnIgnLoginThenStoredOnceLoggedIn() {
        // The route is published by one weTrek account, and a second account then signs in, so the
        // route is found as another user's.
        String author = MyDataJobSupport.weTrekSignIn("author@example.org");
        // The GeoJSON coordinates are [lng, lat]. The stored points are checked below in lat:lng
        // order, so [0.002,0.003] is stored as 0.003:0.002.
        long ridge = MyDataJobSupport.weTrekRoute("{\"titre\":\"Ridge loop\",\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0.001,0.001],[0.002,0.003]]}}", author).get("id").getAsLong();
        MyDataJobSupport.weTrekSignIn("walker@example.org");
        openFromAreaSearch("Ridge loop");

        // Without an IGN login, downloading shows DialogLoginToDownload instead of storing the
        // route.
        download();
        assertTrue(dialog() instanceof DialogLoginToDownload);
        dialog().findViewById(R.id.back_button).performClick();
        // The 2 s idle gives any download time to finish before the check that nothing was stored.
        idle(2000);
        assertNull(query("SELECT id FROM Tracks WHERE wetrek_id = ?", ridge));

        // After an IGN login the same download goes through.
        MyDataJobSupport.ignLogin(activity, "download@example.org");
        download();
        waitFor("the route stored", () -> query("SELECT id FROM Tracks WHERE wetrek_id = ?", ridge) != null);
        String track = query("SELECT id FROM Tracks WHERE wetrek_id = ?", ridge);
        assertEquals("Ridge loop", query("SELECT name FROM Tracks WHERE id = ?", track));
        // Fields are joined by ":" and rows by ";", ordered by point index, so the two points come
        // out in recorded order.
        assertEquals("0.001:0.001;0.003:0.002", rows("SELECT lat, lng FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", track));
    }

    @Test
    public void aLoggedInUserDownloadsAPoiFromItsDetails() {
        int poi = MyDataJobSupport.ignObject("{\"type\":\"poi\",\"titre\":\"Refuge du lac\",\"description\":\"Open in summer\",\"latitude\":45.55,\"longitude\":6.55}");
        MyDataJobSupport.ignLogin(activity, "download.poi@example.org");

        // A VIEW intent with the POI details URL and its id opens the details panel directly, with
        // no search.
        MyDataJobSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/pointsinteret/fiche/details/id/" + poi)));
        waitFor("the POI's details", () -> withText(activity, "Refuge du lac") != null);
        MyDataJobSupport.addButtonOf(activity, "Refuge du lac").performClick();
        idle(300);
        dialog().findViewById(R.id.action_dnld_track).performClick();
        waitFor("the POI stored", () -> query("SELECT id FROM Pois WHERE ign_id = ?", poi) != null);
        // desc is quoted because DESC is an SQL keyword.
        assertEquals("Refuge du lac:45.55:6.55:Open in summer", rows("SELECT name, lat, lng, \"desc\" FROM Pois WHERE ign_id = ?", poi));
    }

    @Test
    public void aWeTrekRouteDownloadedFromItsDetailsStoresItsLinkedPoiWithThePoiSWeTrekId() {
        String author = MyDataJobSupport.weTrekSignIn("poi.author@example.org");
        JsonObject loop = MyDataJobSupport.weTrekRoute("{\"titre\":\"Spring loop\",\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0.001,0.001],[0.002,0.003]]},"
                + "\"pois\":[{\"titre\":\"Cold spring\",\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[0.0015,0.002]}}]}", author);
        // The POI's weTrek id is taken from the created route's response, to compare with what the
        // download stores.
        long spring = loop.getAsJsonArray("pois").get(0).getAsJsonObject().get("id").getAsLong();
        MyDataJobSupport.weTrekSignIn("poi.walker@example.org");
        MyDataJobSupport.ignLogin(activity, "download.wtpoi@example.org");
        openFromAreaSearch("Spring loop");

        download();
        waitFor("the route stored", () -> query("SELECT id FROM Tracks WHERE wetrek_id = ?", loop.get("id").getAsLong()) != null);
        String track = query("SELECT id FROM Tracks WHERE wetrek_id = ?", loop.get("id").getAsLong());
        waitFor("the route's POI stored", () -> query("SELECT id FROM Pois WHERE trackid = ?", track) != null);
        // The stored POI should carry source weTrek and the POI's own weTrek id, not the route's.
        assertEquals("weTrek:" + spring, rows("SELECT source, wetrek_id FROM Pois WHERE trackid = ?", track));
    }

    /**
     * Runs an area search, picks the result row with this title, and opens the route's details. It
     * waits until the title shows in the activity.
     */
    private void openFromAreaSearch(String title) {
        activity.findViewById(R.id.search_button).performClick();
        idle(2000);
        activity.findViewById(R.id.button_search).performClick();
        idle(1000);
        View results = activity.getWindow().getDecorView();
        waitFor(title + " found", () -> MyDataJobSupport.row(results, R.id.search_results, title) != null);
        MyDataJobSupport.row(results, R.id.search_results, title).performClick();
        idle(1000);
        activity.findViewById(R.id.btn_route_details).performClick();
        waitFor("the route's details", () -> withText(activity, title) != null);
    }

    /**
     * Presses the add button and then the download action in the dialog it opens. The 300 ms idles
     * let the dialog appear and the click be handled.
     */
    private void download() {
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        dialog().findViewById(R.id.action_dnld_track).performClick();
        idle(300);
    }
}
