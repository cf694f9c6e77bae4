/*
 * Drives the activity supplied by the base class against ignrando.fr and WeTrek through
 * MyDataJobSupport's http helper, then checks the local Favorites table with SQL. Each test
 * creates objects on the services, logs in, taps the UI and polls with waitFor until the expected
 * rows appear. favourites() and ignFavourite() read and change the favourites list on ignrando.fr
 * with the customer token. sync() presses the sync button of a page. favouriteButton() opens the
 * route details' add dialog and returns its favourites action. Server-side changes are made before
 * a sync, so that the sync has to pull them in or drop them.
 */
package lanmelia.ignrando.DB;

import static lanmelia.ignrando.MyDataJobSupport.http;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** Favourites synced with ignrando.fr and WeTrek, and set from a route's details. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest extends MyDataJobBase {
    @Test
    public void syncButtonsBringTheFavouritesOfBothServicesAndDropOnesRemovedThere() {
        String email = "fav.sync@example.org";
        int col = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Col de la Croix\",\"trace\":[[6.1,45.1],[6.11,45.11]]}");
        int lake = MyDataJobSupport.ignObject("{\"type\":\"poi\",\"titre\":\"Lac Vert\",\"latitude\":45.2,\"longitude\":6.2}");
        MyDataJobSupport.ignLogin(activity, email);
        String token = MyDataJobSupport.ignToken(email);
        // Both favourites are added on the server before the app has synced, so they can only
        // reach the Favorites table through the sync buttons.
        ignFavourite("PUT", token, col, "parcours");
        ignFavourite("PUT", token, lake, "poi");
        // The WeTrek route is created under one account and favourited under a second, and only
        // the second account's favourites are synced here.
        String other = MyDataJobSupport.weTrekSignIn("author@example.org");
        long ridge = MyDataJobSupport.weTrekRoute("{\"titre\":\"Ridge loop\",\"id_ign\":777,\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[6.3,45.3],[6.31,45.31]]}}", other).get("id").getAsLong();
        String mine = MyDataJobSupport.weTrekSignIn("fav.sync.wt@example.org");
        http("POST", "https://api.wetrek.app/api/rest/v1/m/ignrando/favoris", "{\"type\":\"parcour\",\"id_objet\":" + ridge + ",\"add\":true}", mine);

        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(1).select();
        MyDataJobSupport.open(MyDataJobSupport::pointsPage, "WeTrek points of interest");
        sync(MyDataJobSupport.pointsPage());
        // Rows from ignrando.fr are expected under source 0, marked synced, with the lowest bit of
        // is_fav set. The expected string lists both names in name order.
        waitFor("the IGN favourites", () -> "Col de la Croix;Lac Vert".equals(MyDataJobSupport.rows(
                "SELECT name FROM Favorites WHERE source = 0 AND synced = 1 AND is_fav & 1 = 1 ORDER BY name")));

        ignFavourite("DELETE", token, lake, "poi");
        // After the server-side delete, a new sync must remove the local row as well, leaving one
        // source 0 row.
        sync(MyDataJobSupport.pointsPage());
        waitFor("the removed favourite gone", () -> "Col de la Croix".equals(MyDataJobSupport.rows("SELECT name FROM Favorites WHERE source = 0")));

        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(0).select();
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "WeTrek routes");
        sync(MyDataJobSupport.tracksPage());
        // The route's id_ign 777 must be stored next to its WeTrek id in one row, as "777:<wetrek
        // id>:1".
        waitFor("the WeTrek favourite", () -> ("777:" + ridge + ":1").equals(
                query("SELECT ign_id || ':' || wetrek_id || ':' || is_fav FROM Favorites WHERE source = 1 AND name = ?", "Ridge loop")));
        waitFor("the WeTrek favourite listed", () -> MyDataJobSupport.row(MyDataJobSupport.tracksPage(), R.id.listTracks, "Ridge loop") != null);
    }

    @Test
    public void theFavouriteButtonOfARouteSDetailsAddsItOnTheServerThenRemovesIt() {
        String email = "fav.toggle@example.org";
        int col = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Pas de l'Ours\",\"trace\":[[6.4,45.4],[6.41,45.41]]}");
        MyDataJobSupport.ignLogin(activity, email);
        String token = MyDataJobSupport.ignToken(email);
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        activity.findViewById(R.id.action_map).performClick();

        // The link goes to the running activity as a new intent, not to a fresh start.
        MyDataJobSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/parcours/fiche/details/id/" + col)));
        waitFor("the route's details", () -> MyDataJobSupport.withText(activity, "Pas de l'Ours") != null);
        favouriteButton().performClick();
        // The server listing is raw JSON, so presence is checked by searching for "id":<col>.
        waitFor("the favourite on the server", () -> favourites(token).contains("\"id\":" + col));
        waitFor("the favourite synced", () -> query("SELECT id FROM Favorites WHERE ign_id = ? AND is_fav & 1 = 1", col) != null);

        // A second press must undo the first: the object leaves the server listing, and the local
        // row is removed entirely rather than only having its bit cleared.
        favouriteButton().performClick();
        waitFor("the favourite removed from the server", () -> !favourites(token).contains("\"id\":" + col));
        waitFor("the favourite removed here", () -> query("SELECT id FROM Favorites WHERE ign_id = ?", col) == null);
    }

    @Test
    public void aFavouriteStoredWhileOfflineIsAddedOnTheServerByItsIgnIdOnTheNextSync() {
        String email = "fav.offline@example.org";
        int col = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Col du Galibier\",\"trace\":[[6.40,45.06],[6.41,45.07]]}");
        MyDataJobSupport.ignLogin(activity, email);
        String token = MyDataJobSupport.ignToken(email);
        // as the route's favourite button stores it when ignrando.fr cannot be reached
        DB_Favorite fav = new DB_Favorite();
        fav.setObjtype("parcours");
        fav.setName("Col du Galibier");
        fav.setIgn_id(col);
        // A synced value of 0 marks the row as not yet sent. The sync below must push it by ign_id
        // and then store it as synced with is_fav 1, read back as "1:1".
        fav.setSynced(0);
        DB_Favorite.insertFavorite(fav);

        activity.SyncFavorites();
        waitFor("the favourite on the server", () -> favourites(token).contains("\"id\":" + col));
        waitFor("the favourite synced", () -> "1:1".equals(query("SELECT synced || ':' || is_fav FROM Favorites WHERE ign_id = ?", col)));
    }

    @Test
    public void theShowButtonOfADownloadedWeTrekFavouriteTogglesItsOwnLocalRoute() {
        // an older local route, so the downloaded route's IGN row and its local track get different ids
        DB_Track older = new DB_Track();
        older.setName("Valley walk");
        older.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        older.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        // Saving the older track first makes it take a Tracks id before the download creates its
        // own rows.
        older.Save();
        String other = MyDataJobSupport.weTrekSignIn("fav.show.author@example.org");
        long crest = MyDataJobSupport.weTrekRoute("{\"titre\":\"Crest walk\",\"id_ign\":778,\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[6.5,45.5],[6.51,45.51]]}}", other).get("id").getAsLong();
        String mine = MyDataJobSupport.weTrekSignIn("fav.show@example.org");
        http("POST", "https://api.wetrek.app/api/rest/v1/m/ignrando/favoris", "{\"type\":\"parcour\",\"id_objet\":" + crest + ",\"add\":true}", mine);
        MyDataJobSupport.ignLogin(activity, "fav.show.ign@example.org");
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "WeTrek routes");
        sync(MyDataJobSupport.tracksPage());
        waitFor("the WeTrek favourite listed", () -> crestRow() != null);

        crestRow().findViewById(R.id.btn_download).performClick();
        waitFor("the favourite downloaded", () -> query("SELECT id FROM Tracks_ign WHERE wetrek_id = ?", crest) != null);
        // Tracks_ign points at its local track through track_id, and the assertion requires that
        // id to differ from the Tracks_ign row's own id.
        String track = query("SELECT track_id FROM Tracks_ign WHERE wetrek_id = ?", crest);
        assertNotEquals(track, query("SELECT id FROM Tracks_ign WHERE wetrek_id = ?", crest));
        assertEquals("1", query("SELECT state FROM Tracks WHERE id = ?", track));
        sync(MyDataJobSupport.tracksPage());
        String delete = activity.getString(R.string.route_swipe_del);
        // After a new sync, the row's download button must show the delete label, the sign that
        // the favourite is now downloaded.
        waitFor("the favourite shown as downloaded", () -> crestRow() != null
                && delete.contentEquals(((TextView) crestRow().findViewById(R.id.btn_download)).getText()));

        crestRow().findViewById(R.id.btn_show).performClick();
        idle(500);
        // The show button must act on the Tracks row named by track_id. That row moves from state
        // 1 to 2, and the older track is also expected to read 2 afterwards.
        assertEquals("2", query("SELECT state FROM Tracks WHERE id = ?", track));
        assertEquals("2", query("SELECT state FROM Tracks WHERE id = ?", older.getId()));
    }

    /**
     * The row is looked up again on every call, so a list that a sync has refreshed is searched
     * anew.
     */
    private static View crestRow() {
        return MyDataJobSupport.row(MyDataJobSupport.tracksPage(), R.id.listTracks, "Crest walk");
    }

    /**
     * Each call opens the add dialog afresh and asserts that the favourites action is shown and
     * enabled before returning it; the toggle test relies on this to press the button twice.
     */
    private View favouriteButton() {
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        View button = MyDataJobSupport.dialog().findViewById(R.id.action_favorites);
        assertTrue(button.isShown() && button.isEnabled());
        return button;
    }

    /**
     * Asks ignrando.fr for the favourites of the customer behind the token, across all object
     * types.
     */
    private static String favourites(String token) {
        return http("GET", "https://ignrando.fr/api/rest/objets?types=tous&selection=favoris&customer_token=" + token, null, null);
    }

    private static void ignFavourite(String method, String token, int id, String type) {
        String answer = http(method, "https://ignrando.fr/api/rest/favoris?customer_token=" + token, "{\"id_objet\":" + id + ",\"type_objet\":\"" + type + "\"}", null);
        // Any answer containing "error" fails the test, and the answer itself becomes the failure
        // message.
        assertFalse(answer, answer.contains("error"));
    }

    private void sync(View page) {
        View sync = page.findViewById(R.id.btnSync);
        assertTrue(sync.isShown());
        // The button must be on screen before the click. The short idle afterwards only starts the
        // sync; callers then poll with waitFor for its effects.
        sync.performClick();
        idle(500);
    }
}
