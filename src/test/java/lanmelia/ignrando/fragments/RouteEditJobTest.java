/*
 * Saves a red, three-point imported track straight into the local database, then reaches it
 * through the IGN tab, "My routes" and its name until its details panel shows. action opens the
 * panel's add button menu and taps one entry; the edit entry is used to rename and recolour the
 * route, with the result read back from the Tracks table, and the reverse entry is checked against
 * the point order in TrackPoints.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.rows;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** A route of my routes renamed and recoloured in its edit dialog, then reversed, from its details. */
@RunWith(RobolectricTestRunner.class)
public class RouteEditJobTest extends MyDataJobBase {
    @Test
    public void aRouteIsRenamedRecolouredAndReversed() {
        DB_Track t = new DB_Track();
        t.setName("Ridge walk");
        t.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        t.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        t.setColor(0xFFFF0000);
        // Saved before its points are added; the queries below look up its rows by getId().
        t.Save();
        // Latitude and longitude step by 0.125, which binary floating point holds exactly, so the
        // values read back print as "44.375" and so on and can be compared as text.
        t.addPoints(Arrays.asList(new LatLng(44.125, 5.125), new LatLng(44.25, 5.25), new LatLng(44.375, 5.375)));
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "Ridge walk");
        // The add button being shown marks that the route's details panel is open.
        waitFor("the route's details", () -> activity.findViewById(R.id.panel_detail_add_button).isShown());

        action(R.id.action_edit);
        ((EditText) dialog().findViewById(R.id.route_title)).setText("Ridge walk east");
        dialog().findViewById(R.id.color_picker).performClick();
        GridView colours = dialog().findViewById(R.id.gvColors);
        // The grid is measured at an exact 1080 by 4000 and laid out so it creates a child view
        // for each colour, including the one tapped next.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 4000);
        // The sixth colour cell; the saved row must then hold 0xFF0000CC.
        colours.getChildAt(5).findViewById(R.id.image).performClick();
        dialog().findViewById(R.id.ok).performClick();
        idle(500);
        // The colour is stored as a signed int, so the expected text is "Ridge walk
        // east:-16777012", the int value of 0xFF0000CC; columns are joined by ":" and rows by ";".
        assertEquals("Ridge walk east:" + 0xFF0000CC, rows("SELECT name, color FROM Tracks WHERE id = ?", t.getId()));
        waitFor("the new name shown", () -> MyDataJobSupport.withText(activity, "Ridge walk east") != null);

        action(R.id.reverseRoute);
        idle(1000);
        // Ordered by ptidx, the reversed track must list the three points last to first.
        assertEquals("44.375:5.375;44.25:5.25;44.125:5.125", rows("SELECT lat, lng FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", t.getId()));
    }

    private void action(int button) {
        // The panel's add button opens the dialog that holds the edit and reverse entries; the 300
        // ms pauses let the dialog appear and the tapped action run.
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        dialog().findViewById(button).performClick();
        idle(300);
    }
}
