/*
 * Tests that routes and points of interest published through the REST API show up in the app's
 * area search. Each test first posts data as the poster account, then signs up a second user in
 * openFilters, starts MainActivity, centres the map and taps the search button. showResults moves
 * from the filters panel to the results panel and reads the names its list shows, and open taps
 * one card and returns the details button. The shared main field is set by openFilters, or by
 * startMain in the login test, and filters and results look up views inside the filter and results
 * fragments of that activity.
 */
package lanmelia.ignrando.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static lanmelia.ignrando.SearchJobSupport.panel;
import static lanmelia.ignrando.SearchJobSupport.send;
import static lanmelia.ignrando.SearchJobSupport.signUp;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/**
 * Routes and POIs of the visible area from the WeTrek stand-in, through the map's search button, the filters
 * panel (11), the results (12) and a route's (13) or POI's (14) panel. Another WeTrek user publishes them first;
 * each test uses its own part of the map, as the stand-in keeps them for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteAreaSearchJobsTest {
    /**
     * Base path of the REST API: route posts go to its "parcours" endpoint and point posts to its
     * "pois" endpoint.
     */
    private static final String WETREK = "https://api.wetrek.app/api/rest/v1/m/lanmelia/";
    /**
     * JUnit builds a new instance for each test method, so this nanoTime value differs from test
     * to test and keeps the sign-up addresses below from clashing with accounts made earlier.
     */
    private final String tag = Long.toString(System.nanoTime());
    /**
     * Signed up while the field initialisers run, before each test; send is given this value with
     * each publication, so the routes and points belong to this account and not to the user who
     * later searches.
     */
    private final String poster = signUp("lea.martin." + tag + "@example.org", "semnoz74");
    /**
     * Set by openFilters, or by startMain directly in the anonymous login test.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Signs out whoever is signed in, so the next test's sign-up or anonymous sign-in does not
        // find a user left over.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aCyclingRouteOfTheVisibleAreaIsFilteredListedAndOpened() {
        // Coordinates are GeoJSON [lng, lat] pairs, while CenterAt takes lat first; these two
        // routes lie around 45.81, 6.11, where openFilters centres the map.
        route("Semnoz ridge", 20, "[[6.10,45.80],[6.11,45.81]]");
        route("Forest ride", 43, "[[6.12,45.82],[6.13,45.83]]");
        // Far away from the centred area, so it must not be counted: the label waited for reads 2
        // and not 3.
        route("Seine walk", 20, "[[2.35,48.85],[2.36,48.86]]");
        openFilters("tom.durand", 45.815, 6.115);
        TextView routes = filters(R.id.tab1);
        waitFor(() -> routes.getText().toString().equals("2 of 2 routes"));
        // Tapping the first activity filter drops Semnoz ridge (activity 20) and keeps Forest ride
        // (activity 43), which is why the label falls to "1 of 2" and the list holds only Forest
        // ride.
        filters(R.id.activity_code_1).performClick();
        assertEquals("1 of 2 routes", routes.getText().toString());

        assertEquals("[Forest ride]", showResults());
        Button details = open(0);
        // The details button is only tapped once it has become enabled.
        waitFor(details::isEnabled);
        details.performClick();
        // Leaves time for the route panel (13) to open before it is checked.
        idleFor(500);
        assertEquals(13, panel(main));
        assertEquals("Forest ride", ((TextView) main.findViewById(R.id.routetitle)).getText().toString());
    }

    @Test
    public void aPoiOfTheAreaIsListedInThePointsTabAndOpenedInPanel14() {
        // A published, public Point at lng 5.92, lat 45.57, the place openFilters is then given as
        // 45.57, 5.92.
        assertTrue(send("POST", WETREK + "pois", poster, "{\"titre\":\"Source du Nant\",\"publie\":true,\"prive\":false,"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[5.92,45.57]}}").startsWith("200 "));
        openFilters("paul.girard", 45.57, 5.92);
        // Switches the filters panel to its points tab, whose label then gives the point count.
        filters(R.id.tab2).performClick();
        TextView pois = filters(R.id.tab2);
        waitFor(() -> pois.getText().toString().equals("1 of 1 points of interest"));

        assertEquals("[Source du Nant]", showResults());
        Button details = open(0);
        waitFor(details::isEnabled);
        details.performClick();
        idleFor(500);
        assertEquals(14, panel(main));
        // Looked up inside the POI details fragment, because findViewById on the activity returns
        // the first view with that id in the hierarchy, which may not be the one panel 14 fills.
        assertEquals("Source du Nant", ((TextView) main.findViewById(R.id.fragment_poiDetailsFrag).findViewById(R.id.routetitle)).getText().toString());
    }

    @Test
    public void withNoRouteInViewTheSearchWidensTheAreaUntilItFindsOne() {
        // The route lies about 0.37 degrees of latitude (some 41 km) north of the centre given
        // below, so at zoom 11 it is not in view when the search starts.
        route("Capu di Muru", 20, "[[8.95,42.62],[8.96,42.63]]");
        openFilters("ana.costa", 42.25, 8.95);
        TextView routes = filters(R.id.tab1);
        // Reaching "1 of 1" shows the search found the route outside the first view.
        waitFor(() -> routes.getText().toString().equals("1 of 1 routes"));
        assertEquals("[Capu di Muru]", showResults());
    }

    @Test
    public void withoutAWeTrekLoginAListedRouteOffersTheLoginInstead() {
        route("Vallon du Fournel", 20, "[[6.45,44.80],[6.46,44.81]]");
        // the anonymous WeTrek user the app signs in on a device
        FirebaseAuth.getInstance().signOut();
        // No signUp follows, so the app runs with only the anonymous Firebase user.
        FirebaseAuth.getInstance().signInAnonymously();
        // Same steps as openFilters apart from the sign-up and the panel check.
        main = startMain();
        main.getFragmentMap().CenterAt(44.805, 6.455, 11);
        idleFor(1000);
        main.findViewById(R.id.search_button).performClick();
        TextView routes = filters(R.id.tab1);
        waitFor(() -> routes.getText().toString().equals("1 of 1 routes"));

        assertEquals("[Vallon du Fournel]", showResults());
        Button details = open(0);
        // Without a login the button's text turns to the login prompt instead of the button being
        // waited on to enable.
        waitFor(() -> details.getText().toString().equals(main.getString(R.string.login_wt_routes)));
        details.performClick();
        idleFor(1000);
        // Tapping that prompt must move the bottom bar to the account item.
        assertEquals(R.id.action_account, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    private void route(String title, int activity, String line) {
        // Posts a published, public LineString route with one locomotion entry: the given activity
        // id, difficulty 2 and duree 7200.
        String answer = send("POST", WETREK + "parcours", poster, "{\"titre\":\"" + title + "\",\"publie\":true,\"prive\":false,"
                + "\"locomotions\":[{\"id_locomotion\":" + activity + ",\"difficulte\":2,\"duree\":7200}],"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":" + line + "}}");
        // The whole answer is the failure message, so a rejected post shows what the server
        // replied.
        assertTrue(answer, answer.startsWith("200 "));
    }

    /** Starts the app for a WeTrek user of its own, moves the map there and taps the map's search button. */
    private void openFilters(String user, double lat, double lng) {
        // Each test's searching user is its own account, separate from the poster.
        signUp(user + "." + tag + "@example.org", "aravis74");
        main = startMain();
        main.getFragmentMap().CenterAt(lat, lng, 11);
        // Gives the map a second to move before the search reads the visible area.
        idleFor(1000);
        main.findViewById(R.id.search_button).performClick();
        idleFor(500);
        // Panel 11 is the filters panel the search button opens.
        assertEquals(11, panel(main));
    }

    /** Taps "show the results" and gives the names panel 12 lists. */
    private String showResults() {
        filters(R.id.button_search).performClick();
        idleFor(500);
        // Panel 12 is the results panel.
        assertEquals(12, panel(main));
        // the panel fills its list once the search's answer is in, which can take longer under load
        waitFor(() -> results().getAdapter() != null && results().getAdapter().getItemCount() > 0);
        RecyclerView list = results();
        StringBuilder names = new StringBuilder();
        // Reads the laid-out child views, not the adapter, so only rows actually shown are named.
        for (int i = 0; i < list.getChildCount(); i++)
            names.append(names.length() > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.routeName)).getText());
        // Fails if some adapter items got no child view in the 1000 by 1000 layout, which would
        // leave names out of the returned list.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        return "[" + names + "]";
    }

    /** Taps a card of panel 12 and gives the panel's details button. */
    private Button open(int index) {
        // The index is a child position; it matches the adapter position because showResults
        // checked that every item has a child.
        results().getChildAt(index).performClick();
        return main.findViewById(R.id.btn_route_details);
    }

    private <T extends View> T filters(int id) {
        // Scoped to the filters fragment so ids that other panels also use resolve to its own
        // views.
        return main.findViewById(R.id.fragment_routeFiltersFrag).findViewById(id);
    }

    private RecyclerView results() {
        // Looked up again on each call, so a list whose adapter has changed since is measured
        // afresh.
        RecyclerView list = main.findViewById(R.id.fragment_routeResultsFrag).findViewById(R.id.search_results);
        // Both measure specs are 0, that is UNSPECIFIED with size 0, and the layout then gives the
        // list a 1000 by 1000 box so it creates child views for getChildAt to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }
}
