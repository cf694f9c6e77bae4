/*
 * Drives the place search end to end under Robolectric, from MainActivity's map to
 * MapSearchActivity and back. openSearch taps the map's search bar, takes the request MainActivity
 * started for a result, and builds MapSearchActivity from its intent. The test types a query,
 * polls until the result list settles, and then calls choose. choose taps a row, checks that the
 * search screen finishes, and passes its result code and intent back into MainActivity, so the
 * map, panel and POI steps can be checked afterwards. The field started is shared: openSearch sets
 * it and choose reads it, so each choose must follow the openSearch for that same screen.
 */
package lanmelia.ignrando.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanmelia.ignrando.MapJobSupport.map;
import static lanmelia.ignrando.SearchJobSupport.panel;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/** Place search from the map's search bar through MapSearchActivity and the geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchJobsTest {
    /**
     * A fresh MainActivity for each test, set in setUp.
     */
    private MainActivity main;
    /**
     * The request recorded by the most recent openSearch; choose hands the result back against
     * this request.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        main = startMain();
    }

    @Test
    public void aChosenPlaceIsShownInPanel19WithTheMapMovedThereAndBecomesAPoi() {
        MapSearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.search_results);
        ((EditText) search.findViewById(R.id.search_input)).setText("annecy");
        // Results arrive asynchronously, so the test polls until exactly two rows show for
        // "annecy" instead of reading the list straight after setText.
        waitFor(() -> list.getCount() == 2);
        choose(search, list, "Lac d'Annecy");

        TextView title = main.findViewById(R.id.location_title);
        // After the choice, panel(main) must report 19 and the title must carry the chosen name.
        assertEquals(19, panel(main));
        assertEquals("Lac d'Annecy", title.getText().toString());
        LatLng target = map(main).getCameraPosition().target;
        // The camera target must match the place to within 1e-6 degrees.
        assertEquals(45.85, target.getLatitude(), 1e-6);
        assertEquals(6.17, target.getLongitude(), 1e-6);

        // The copy button fills coordinates_text and the clipboard with one string; the test
        // compares the two rather than a fixed format, so only "45.85" has to appear.
        main.findViewById(R.id.copy_coordinates_button).performClick();
        String shown = ((TextView) main.findViewById(R.id.coordinates_text)).getText().toString();
        assertTrue(shown.contains("45.85"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.add_poi_button).performClick();
        // Waits for the add-POI tap to settle; the panel value then reads -1 while the POI dialog
        // is up.
        idleFor(1000);
        assertEquals(-1, panel(main));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // the dialog reads the position back from its coordinate editor, to the metre
        assertEquals(45.85, Double.parseDouble(string("SELECT lat FROM Pois WHERE name = ? ORDER BY id DESC", "Lac d'Annecy")), 1e-5);
        // ORDER BY id DESC takes the newest row with that name, and string reads the first column
        // of that row only.
        assertEquals(6.17, Double.parseDouble(string("SELECT lng FROM Pois WHERE name = ? ORDER BY id DESC", "Lac d'Annecy")), 1e-5);

        // the chosen place heads the recent searches the next search screen offers
        MapSearchActivity again = openSearch();
        ListView recent = again.findViewById(R.id.search_results);
        // The second search screen opens with two rows before anything is typed, and the chosen
        // place is at row 0.
        assertEquals(2, recent.getCount());
        assertEquals("Lac d'Annecy", text(recent, 0));
        // Picking from the recent list goes through the same result path as a typed search and
        // must give the same title and panel.
        choose(again, recent, "Lac d'Annecy");
        assertEquals("Lac d'Annecy", title.getText().toString());
        assertEquals(19, panel(main));
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndKeepsTheScreenOpen() {
        MapSearchActivity search = openSearch();
        ListView list = search.findViewById(R.id.search_results);
        ((EditText) search.findViewById(R.id.search_input)).setText("zzyzx");
        // A miss still yields one row, the no_match_for_search text, so the wait checks that row's
        // text as well as the count.
        waitFor(() -> list.getCount() == 1 && text(list, 0).equals(search.getString(R.string.no_match_for_search)));
        // Tapping the no-match row must not finish the screen, unlike a real result in choose.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(search.isFinishing());
    }

    /** Taps the search bar and starts the search screen with the intent the map built. */
    private MapSearchActivity openSearch() {
        ((View) ReflectionHelpers.getField(main.getFragmentMap(), "searchLL")).performClick();
        // Pops the request MainActivity issued; its request code must be the search-location code
        // for MainActivity to route the result.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.ACTIVITY_RESULT_CODE_SEARCH_LOCATION, started.requestCode);
        // setup() takes the search screen through create, start and resume, as a system launch
        // would.
        return Robolectric.buildActivity(MapSearchActivity.class, started.intent).setup().get();
    }

    /** Taps the row showing the text and hands the screen's result back to MainActivity. */
    private void choose(MapSearchActivity search, ListView list, String shown) {
        // The loop has no bound of its own, so a row showing the text must be present.
        int pos = 0;
        while (!text(list, pos).equals(shown))
            pos++;
        // The row's position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertTrue(search.isFinishing());
        // Without this, MainActivity would never see the search screen's result, because the two
        // activities were built separately.
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Gives MainActivity time to move the camera and open the panel before the caller asserts.
        idleFor(1000);
    }

    private static String text(ListView list, int pos) {
        // Builds a fresh row view for the position on each call and reads its result_text.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.result_text)).getText().toString();
    }

    private static String string(String sql, String arg) {
        // try-with-resources closes the cursor, and the method returns null when no row matches.
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
