/*
 * Runs the communities tab of `MainActivity` against the ignrando.fr and WeTrek test servers and
 * Firestore. `seed` creates, for a user unique to the test, an ignrando.fr account with its own,
 * followed and suggested communities, and a WeTrek account with its own and favourite ones. It
 * then starts the app and waits out the syncs the logins trigger. The tests open the tab, click
 * sync or a row, and poll with `waitFor` until the list rows, recycler rows, map camera or server
 * state show the expected result. Private helpers render each list row, read the follows back from
 * ignrando.fr, and pull a customer token or an id out of a raw answer.
 */
package lanmelia.ignrando.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static lanmelia.ignrando.MapJobSupport.map;
import static lanmelia.ignrando.SearchJobSupport.openIgnTab;
import static lanmelia.ignrando.SearchJobSupport.panel;
import static lanmelia.ignrando.SearchJobSupport.send;
import static lanmelia.ignrando.SearchJobSupport.signUp;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.SearchJobSupport.storeLogin;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.adapters.CommunesAdapter;
import lanmelia.ignrando.auth.FirebaseAuthManager;

/**
 * The communities tab for a user logged in on ignrando.fr and on WeTrek: their own, followed and suggested
 * communities synced from both stand-ins and Firestore's Settings/SuggestedCommunities; a community's panel (16)
 * with its routes and POIs on the map, unfollowed and followed again; a sync whose WeTrek token has expired; a list
 * row reused for another community while the first one's info downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesJobsTest {
    /**
     * Base of the site's REST API and of its seeding endpoints under `standin/`.
     */
    private static final String IGN = "https://ignrando.fr/";
    private static final String WETREK = "https://api.wetrek.app/api/rest/v1/m/lanmelia/";
    /** Accounts and communities stay on the stand-ins for the whole run: each test makes its own. */
    private final String tag = Long.toString(System.nanoTime());
    /**
     * The nanoTime tag makes this address new on both servers in every test.
     */
    private final String user = "remi.blanc." + tag + "@example.org";
    private MainActivity main;

    @Before
    public void setUp() {
        forgetAccounts();
        FirebaseAuth.getInstance().signOut();
        // the app's database lives as long as the test run: start with no community kept from another test
        DBMapsHelper.getInstance().getWritableDatabase().delete("Communes", null, null);
    }

    /** The user's accounts and communities on both services, then the app's start. */
    private void seed() {
        // `post` answers with the created community; `id` keeps only its number for the objects
        // and follows below.
        String mine = id(post(IGN + "standin/communautes", "{\"nom\":\"Club Alpin Chambery\",\"region\":\"Savoie\"}"));
        String followed = id(post(IGN + "standin/communautes", "{\"nom\":\"Rando Bauges\",\"region\":\"Savoie\"}"));
        String suggested = id(post(IGN + "standin/communautes", "{\"nom\":\"Amis du Vercors\",\"region\":\"Isere\"}"));
        // `trace` points are longitude then latitude: [5.80, 45.65] is the start, where the map
        // later centres at latitude 45.65, longitude 5.80.
        post(IGN + "standin/objets", "{\"type\":\"parcours\",\"titre\":\"Dent du Chat\",\"id_communaute\":" + followed + ",\"trace\":[[5.80,45.65],[5.81,45.66]]}");
        post(IGN + "standin/objets", "{\"type\":\"poi\",\"titre\":\"Refuge du Nivolet\",\"id_communaute\":" + followed + ",\"latitude\":45.60,\"longitude\":5.97}");
        // The account's own community is set at creation, so it lands in the "mine" list.
        post(IGN + "standin/accounts", "{\"email\":\"" + user + "\",\"password\":\"nivolet73\",\"id_communaute\":" + mine + "}");
        // The follow goes through the public API with a fresh customer token, as the app would do
        // it.
        send("PUT", IGN + "api/rest/communautes/suivie?customer_token=" + token(), null, "{\"id\":" + followed + "}");
        // Stores the ignrando.fr login in the app, so the start signs in to it.
        storeLogin(user, "nivolet73");
        suggest(Integer.parseInt(suggested));

        // A second WeTrek user owns Trail Annecy, so the test user can only favourite it, not own
        // it.
        String other = signUp("zoe.favre." + tag + "@example.org", "semnoz74");
        String trail = id(send("POST", WETREK + "communautes", other, "{\"nom\":\"Trail Annecy\",\"region\":\"Haute-Savoie\",\"private\":false}"));
        // The same address as the ignrando.fr account, so the app's WeTrek sign-in finds both
        // accounts for one user.
        String me = signUp(user, "nivolet73");
        send("POST", WETREK + "communautes", me, "{\"nom\":\"Mes sorties\",\"private\":false}");
        send("POST", WETREK + "favoris", me, "{\"type\":\"communaute\",\"id_objet\":" + trail + ",\"add\":true}");
        main = startMain();
        // the syncs the logins start are over, and the app takes a new one two seconds after the last
        waitFor(() -> IGNConfiguration.getCustomer_info() != null && !DB_Commune.isSyncFavoritesCommunesActive());
        try {
            // Waits just over the two seconds noted above, so a test's own sync does not start
            // inside that delay.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            // Wraps the interrupt as unchecked, since `seed` declares no exceptions.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        // Resets the Firestore suggestion list to empty, so the next test does not see this test's
        // community suggested.
        suggest(null);
        forgetAccounts();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void syncListsMineFollowedAndSuggestedFromBothServices() {
        seed();
        openIgnTab(main, 2);
        main.findViewById(R.id.btnSync).performClick();
        ListView followed = main.findViewById(R.id.favCommuneList);
        // Followed lists mix both services: Rando Bauges from ignrando.fr and Trail Annecy from
        // WeTrek favourites.
        waitFor(() -> names(followed).equals("[Rando Bauges, Trail Annecy]"));
        assertEquals("Followed communities (2)", ((TextView) main.findViewById(R.id.followed_label)).getText().toString());
        ListView mine = main.findViewById(R.id.myCommuneList);
        // "Mine" joins the ignrando.fr account's community with the WeTrek one the user created.
        waitFor(() -> names(mine).equals("[Club Alpin Chambery, Mes sorties]"));
        ListView suggested = main.findViewById(R.id.suggestedCommuneList);
        waitFor(() -> names(suggested).equals("[Amis du Vercors]"));
        assertEquals("Suggested communities (1)", ((TextView) main.findViewById(R.id.suggested_label)).getText().toString());
    }

    @Test
    public void aCommunityPanelListsItsRoutesAndPoisOnTheMapAndUnfollowsAndFollowsAgain() {
        seed();
        openIgnTab(main, 2);
        main.findViewById(R.id.btnSync).performClick();
        ListView followed = main.findViewById(R.id.favCommuneList);
        waitFor(() -> names(followed).startsWith("[Rando Bauges"));
        // Clicks the row's own view, built the same way the list builds it, to open the community
        // panel.
        followed.getAdapter().getView(0, null, followed).performClick();
        idleFor(500);
        // `panel` must report the value 16 once the community panel is open.
        assertEquals(16, panel(main));
        View panel = main.findViewById(R.id.fragment_commune);
        assertEquals("Rando Bauges", ((TextView) panel.findViewById(R.id.routetitle)).getText().toString());

        panel.findViewById(R.id.button_routes).performClick();
        RecyclerView routes = panel.findViewById(R.id.fragment_containerRoutes).findViewById(R.id.search_results);
        waitFor(() -> titles(routes).equals("[Dent du Chat]"));
        // the map shows the route's start, where its marker is
        waitFor(() -> near(map(main).getCameraPosition().target, 45.65, 5.80));
        panel.findViewById(R.id.button_pois).performClick();
        RecyclerView pois = panel.findViewById(R.id.fragment_containerPois).findViewById(R.id.search_results);
        waitFor(() -> titles(pois).equals("[Refuge du Nivolet]"));

        // The flag's text shows the follow state, starting as "Followed" for a community the user
        // follows.
        TextView follow = panel.findViewById(R.id.flag_favorite);
        assertEquals("Followed", follow.getText().toString());
        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        // The server has no follow left, so the unfollow reached ignrando.fr and not just the
        // screen.
        assertEquals("[]", followedOnServer());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Followed"));
        assertEquals("[Rando Bauges]", followedOnServer());
    }

    @Test
    public void aSyncAfterFollowingAnotherCommunityKeepsTheCommunitiesAlreadyStored() {
        seed();
        // Followed on the server after the app has already synced, so only the next sync can learn
        // of it.
        String chartreuse = id(post(IGN + "standin/communautes", "{\"nom\":\"Rando Chartreuse\",\"region\":\"Isere\"}"));
        send("PUT", IGN + "api/rest/communautes/suivie?customer_token=" + token(), null, "{\"id\":" + chartreuse + "}");
        // Starts a sync directly rather than through the button, then waits for it to end before
        // the tab is opened.
        main.SyncFavoritesCommunes(null, false, false, null);
        waitFor(() -> !DB_Commune.isSyncFavoritesCommunesActive());
        openIgnTab(main, 2);
        ListView followed = main.findViewById(R.id.favCommuneList);
        waitFor(() -> names(followed).contains("Rando Chartreuse"));
        // The new community is added next to the two already stored, and the "mine" list is
        // unchanged.
        assertEquals("[Rando Bauges, Rando Chartreuse, Trail Annecy]", names(followed));
        assertEquals("[Club Alpin Chambery, Mes sorties]", names(main.findViewById(R.id.myCommuneList)));
    }

    @Test
    public void aSyncWhoseWeTrekTokenExpiredRefreshesItAndListsTheNewFavourite() {
        // Created by another WeTrek account before `seed`, so the test user can favourite it
        // afterwards.
        String aravis = id(send("POST", WETREK + "communautes", signUp("lucas.roux." + tag + "@example.org", "aravis74"),
                "{\"nom\":\"Trail Aravis\",\"region\":\"Haute-Savoie\",\"private\":false}"));
        seed();
        // The Firebase user signed in at this point is the test user, since `seed` signed up that
        // account last.
        send("POST", WETREK + "favoris", FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken(),
                "{\"type\":\"communaute\",\"id_objet\":" + aravis + ",\"add\":true}");
        openIgnTab(main, 2);
        // the ID token the app holds has expired: WeTrek answers 403 until the app takes a new one
        String claims = "{\"user_id\":\"" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "\",\"exp\":" + (System.currentTimeMillis() / 1000 - 60) + "}";
        // Replaces the token the manager keeps with a three-part token whose `exp` lies 60 seconds
        // in the past.
        ReflectionHelpers.setStaticField(FirebaseAuthManager.class, "_lastToken",
                "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".");
        main.findViewById(R.id.btnSync).performClick();
        ListView followed = main.findViewById(R.id.favCommuneList);
        waitFor(() -> names(followed).contains("Trail Aravis"));
        // The list after the refresh contains the favourite added after the earlier syncs
        // alongside the others.
        assertEquals("[Rando Bauges, Trail Annecy, Trail Aravis]", names(followed));
    }

    @Test
    public void aRowReusedForAnotherCommunityKeepsItWhenTheFirstOnesInfoArrives() {
        String chartreuse = id(post(IGN + "standin/communautes", "{\"nom\":\"Rando Chartreuse\",\"region\":\"Isere\"}"));
        String bauges = id(post(IGN + "standin/communautes", "{\"nom\":\"Rando Bauges\",\"region\":\"Savoie\"}"));
        // No `seed`: only the two communities exist, and the adapter is driven by hand.
        main = startMain();
        DB_Commune downloading = new DB_Commune();
        downloading.setIgn_id(Long.parseLong(chartreuse));
        DB_Commune stored = new DB_Commune();
        stored.setIgn_id(Long.parseLong(bauges));
        // the info a sync keeps: ignrando.fr's answer for the community
        stored.setObjInfo(send("GET", IGN + "api/rest/communaute/" + bauges, null, null).substring(4));
        ListView list = new ListView(main);
        CommunesAdapter adapter = new CommunesAdapter(main, new ArrayList<>(Arrays.asList(downloading, stored)));
        list.setAdapter(adapter);
        // the list scrolls before Rando Chartreuse's info arrives: its row now shows Rando Bauges
        View row = adapter.getView(0, null, list);
        // Passing the first row as `convertView` must reuse that same view for the second
        // community.
        assertSame(row, adapter.getView(1, row, list));
        // Waits until the first community's info has downloaded, which is when a stale write to
        // the row would happen.
        waitFor(() -> !downloading.getObjInfo().isEmpty());
        assertEquals("Rando Bauges", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutAnAccountTheTabAsksToLogIn() {
        main = startMain();
        openIgnTab(main, 2);
        // Without any account, only the login prompt shows, and the communities lists are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_prompt_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.communities_lists).getVisibility());
        main.findViewById(R.id.btnDoLogin).performClick();
        idleFor(500);
        // The login button switches the bottom navigation to the account tab.
        assertEquals(R.id.action_account, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    /** The titles the list's rows show, in order (a row shows its title once the community's info is known). */
    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter yet gives "[]", so polls can start before the first sync ends.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh, with no view to reuse, so every row shows its own
            // community.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return names.toString();
    }

    private static String titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Builds and binds a holder for each position directly, so rows off screen are read
            // too, without a layout pass.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.routeName)).getText().toString());
        }
        return names.toString();
    }

    /** The communities ignrando.fr says the user follows, by name. */
    private String followedOnServer() {
        List<String> names = new ArrayList<>();
        // Captures each `nom` value in the GET answer, in the order the server lists them.
        Matcher m = Pattern.compile("\"nom\":\"([^\"]*)\"").matcher(send("GET", IGN + "api/rest/communautes/suivie?customer_token=" + token(), null, null));
        while (m.find())
            names.add(m.group(1));
        return names.toString();
    }

    private static boolean near(LatLng target, double lat, double lng) {
        // Allows 0.02 degrees on each axis, enough for the camera to frame the marker near the
        // start without sitting exactly on it.
        return Math.abs(target.getLatitude() - lat) < 0.02 && Math.abs(target.getLongitude() - lng) < 0.02;
    }

    /** A customer token of the user's ignrando.fr account, from the stand-in's login. */
    private String token() {
        // Keeps only the hex `access_token` value; when no such field is present, the whole answer
        // comes back unchanged.
        return send("POST", IGN + "api/rest/client/token", null, "{\"email\":\"" + user + "\",\"password\":\"nivolet73\"}").replaceAll(".*\"access_token\":\"([0-9a-f]+)\".*", "$1");
    }

    private static void suggest(Integer id) {
        FirebaseFirestore.getInstance().collection("Settings").document("SuggestedCommunities")
                .set(Collections.singletonMap("ignids", id == null ? Collections.emptyList() : Collections.singletonList(id)));
    }

    /** The id of an answer "200 {"id":n...}" or "200 {"data":{..."id":n...}}". */
    private static String id(String answer) {
        // `(?s)` lets `.` cross newlines, and the greedy leading `.*` matches the last "id" in the
        // answer: `200 {"data":{"id":7}}` gives "7".
        return answer.replaceAll("(?s).*\"id\":([0-9]+).*", "$1");
    }
}
