/*
 * Drives the My IGN tab's route and point-of-interest lists through the activity supplied by
 * MyDataJobBase, and checks each user action against the database rows it should change. Each test
 * seeds rows with track or poi, points the page supplier at the list page it works on, then goes
 * through the local helpers: select long-presses a row, click presses a button of the current page
 * and lets the looper run, and newFolder adds a folder through the name dialog and reads back its
 * id. The page field must be set before row, click, open or select run, since they all read it.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.answer;
import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.mapHasLineFrom;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Supplier;

import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SwipeRevealLayout;

/** The "My routes" and "My points of interest" lists of the My IGN tab. */
@RunWith(RobolectricTestRunner.class)
public class MyDataListsJobTest extends MyDataJobBase {
    /**
     * The list page the current test works on. Each test sets it before calling row, click, open
     * or select, which all read it.
     */
    private Supplier<View> page;

    @Before
    public void openMyIgn() {
        // Runs before each test so the My IGN pages exist before a test looks for them.
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
    }

    @Test
    public void myRoutesFolderTakesAMovedRouteAndIsRenamedWhileACopyIsShownOnTheMapAndTheOriginalDeleted() {
        // Both routes start at longitude 6.0, so the map check further down can find Beta's copy
        // by its first point at 45.5, 6.0.
        int alpha = track("Alpha walk", 45.0);
        int beta = track("Beta walk", 45.5);
        page = MyDataJobSupport::tracksPage;
        open("My routes");

        String folder = newFolder("Trips", 3);
        select("Alpha walk");
        click(R.id.btnCut);
        open("Trips");
        // The test waits for the paste button to be shown before pressing it, because the folder's
        // page may not be in place right after open.
        waitFor("the paste button", () -> page.get().findViewById(R.id.btnMove).isShown());
        click(R.id.btnMove);
        // query returns text, so the folder id is compared with the string newFolder returned.
        assertEquals(folder, query("SELECT folderid FROM Tracks WHERE id = ?", alpha));

        // Goes back to the list root, where the Beta walk row is.
        click(R.id.back_button);
        select("Beta walk");
        click(R.id.btnDuplicate);
        select("Copy of Beta walk");
        String copy = query("SELECT id FROM Tracks WHERE name = ?", "Copy of Beta walk");
        // Two points, the same number track() adds, so the copy carries the points as well as the
        // track row.
        assertEquals("2", query("SELECT count(*) FROM TrackPoints WHERE trackid = ?", copy));
        // The copy is still the selected row, so the visibility button acts on it. Its state then
        // reads 1, and a line from its first point is expected on the map.
        click(R.id.btnVisible);
        assertEquals("1", query("SELECT state FROM Tracks WHERE id = ?", copy));
        waitFor("the copy on the map", () -> mapHasLineFrom(activity, 45.5, 6.0));

        select("Trips");
        click(R.id.btnFolderRename);
        answer("Summer trips");
        assertEquals("Summer trips", query("SELECT name FROM folders WHERE id = ?", folder));

        // The row's btn_download button is pressed here and confirmed, and the asserts below
        // expect the original Beta walk to be gone along with its points.
        row("Beta walk").findViewById(R.id.btn_download).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(query("SELECT id FROM Tracks WHERE id = ?", beta));
        assertEquals("0", query("SELECT count(*) FROM TrackPoints WHERE trackid = ?", beta));
        // Alpha was moved but never shown, and is expected at state 2, unlike the copy that was
        // shown with state 1.
        assertEquals("2", query("SELECT state FROM Tracks WHERE id = ?", alpha));
    }

    @Test
    public void myPointsFolderTakesAMovedPointThatIsShownOnTheMapThenDeleted() {
        // The points list is on the second tab (index 1), so that tab is selected before the page
        // supplier points at it.
        int spring = poi("Old spring");
        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(1).select();
        page = MyDataJobSupport::pointsPage;
        open("My points of interest");

        String folder = newFolder("Springs", 12);
        select("Old spring");
        click(R.id.btnCut);
        open("Springs");
        waitFor("the paste button", () -> page.get().findViewById(R.id.btnMove).isShown());
        click(R.id.btnMove);
        assertEquals(folder, query("SELECT folderid FROM Pois WHERE id = ?", spring));

        // After the paste the list is shown again. The test waits for the row before reaching into
        // it.
        waitFor("the moved point", () -> row("Old spring") != null);
        row("Old spring").findViewById(R.id.btn_show).performClick();
        assertEquals("1", query("SELECT state FROM Pois WHERE id = ?", spring));

        row("Old spring").findViewById(R.id.btn_download).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(query("SELECT id FROM Pois WHERE id = ?", spring));
    }

    @Test
    public void deletingSelectedFoldersAsksOnlyForOnesThatHoldRoutesAndTakesTheirRoutesAlong() {
        // Both folders are inserted directly at parent -1, with the same type 3 that the route
        // test passes to newFolder.
        DB_Folder empty = new DB_Folder("Empty one", 3, -1);
        DB_Folder.insertFolder(empty);
        DB_Folder full = new DB_Folder("Full one", 3, -1);
        DB_Folder.insertFolder(full);
        int inside = track("Inside walk", 46.0);
        DB_Track t = DB_Track.getTrackByID(inside);
        // The route is put into the full folder by setting its folder id and saving the track row.
        t.setFolderID(full.getId());
        t.updateTrack();
        page = MyDataJobSupport::tracksPage;
        open("My routes");

        select("Empty one");
        click(R.id.btnDelete);
        assertNull(query("SELECT id FROM folders WHERE id = ?", empty.getId()));
        // An empty folder is removed at once. dialog() may give null or a dialog of another kind,
        // and neither may be an AlertDialog asking for confirmation.
        assertTrue(dialog() == null || !(dialog() instanceof AlertDialog));

        select("Full one");
        click(R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        // The negative answer keeps the folder, so the route still points to it.
        assertEquals(String.valueOf(full.getId()), query("SELECT folderid FROM Tracks WHERE id = ?", inside));

        select("Full one");
        click(R.id.btnDelete);
        assertEquals(activity.getString(R.string.folder_non_empty), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(query("SELECT id FROM folders WHERE id = ?", full.getId()));
        // The positive answer removes the folder and the route it held.
        assertNull(query("SELECT id FROM Tracks WHERE id = ?", inside));
    }

    @Test
    public void aRouteRowOpensByASwipeToTheLeftAndClosesByItsToggle() {
        track("Gamma walk", 44.0);
        page = MyDataJobSupport::tracksPage;
        open("My routes");
        waitFor("Gamma walk", () -> row("Gamma walk") != null);
        SwipeRevealLayout swipe = (SwipeRevealLayout) row("Gamma walk");
        View main = swipe.findViewById(R.id.mainItem);
        int actions = swipe.getChildAt(0).getWidth();
        // The row's first child is its actions panel. Its width must be positive and narrower than
        // the row for the drag distance below to make sense.
        assertTrue(actions > 0 && actions < swipe.getWidth());

        ViewGroup list = page.get().findViewById(R.id.listTracks);
        // The events are dispatched to the list, so the touch goes at the row's vertical centre in
        // the list's coordinates.
        float y = swipe.getTop() + swipe.getHeight() / 2f;
        // The drag runs left from x 1000 in ten 16 ms steps, 100 pixels past the actions width.
        // With an actions width of 300, each step moves 40 pixels and the release comes at x 600.
        long down = SystemClock.uptimeMillis();
        touch(list, down, down, MotionEvent.ACTION_DOWN, 1000, y);
        for (int step = 1; step <= 10; step++)
            touch(list, down, down + 16 * step, MotionEvent.ACTION_MOVE, 1000 - step * (actions + 100) / 10f, y);
        touch(list, down, down + 1000, MotionEvent.ACTION_UP, 1000 - actions - 100, y);
        assertFalse(swipe.isClosed());
        // Fully open, the main item sits shifted left by exactly the actions width.
        assertEquals(-actions, main.getLeft());

        swipe.findViewById(R.id.expand_layout).performClick();
        // A canvas large enough to draw the whole list into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 4000, Bitmap.Config.ARGB_8888));
        // Capped at 100 frames, so a row that never settles fails the asserts below instead of
        // looping forever.
        for (int frame = 0; frame < 100 && !swipe.isClosed(); frame++) {
            idle(16);
            // Robolectric draws no frames: drawing the list runs the row's settling step, unless the
            // list's own relayout has already set the closing row closed
            list.draw(canvas);
        }
        assertTrue(swipe.isClosed());
        assertEquals(0, main.getLeft());
    }

    /**
     * Every event of one gesture shares the same down time, as a real gesture does. Each event is
     * recycled once it has been dispatched.
     */
    private static void touch(View list, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private String newFolder(String name, int type) {
        click(R.id.btnAddFolder);
        answer(name);
        waitFor("the new folder", () -> row(name) != null);
        // The folder is looked up by its name, its type and a top-level parent of -1, so a folder
        // of the same name on the other page or nested elsewhere does not match.
        String id = query("SELECT id FROM folders WHERE name = ? AND type = ? AND parentid = -1", name, type);
        assertNotNull(id);
        return id;
    }

    /**
     * Both list pages are searched through the listTracks view id.
     */
    private View row(String name) {
        return MyDataJobSupport.row(page.get(), R.id.listTracks, name);
    }

    private void click(int id) {
        // Every button press is followed by idle time so the press's effects settle before the
        // next step.
        page.get().findViewById(id).performClick();
        idle(500);
    }

    private void open(String name) {
        MyDataJobSupport.open(page, name);
    }

    private void select(String name) {
        waitFor(name, () -> row(name) != null);
        // performLongClick is true only when a long-click listener handled the press, so the
        // assert shows the row reacted.
        assertTrue(row(name).findViewById(R.id.mainItem).performLongClick());
        idle(300);
    }

    /**
     * The track row is saved before its points are added. The two points sit 0.01 degree apart,
     * going north-east from (lat, 6.0).
     */
    private static int track(String name, double lat) {
        DB_Track t = new DB_Track();
        t.setName(name);
        t.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        t.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        t.Save();
        t.addPoints(Arrays.asList(new LatLng(lat, 6.0), new LatLng(lat + 0.01, 6.01)));
        return t.getId();
    }

    private static int poi(String name) {
        DB_Poi p = new DB_Poi();
        p.setName(name);
        p.setLat(45.2);
        p.setLng(6.2);
        p.setState(0);
        p.setSource("gps");
        p.Save();
        // A saved point is expected to have a positive id, which the tests then use in their
        // queries.
        assertFalse(p.getId() <= 0);
        return p.getId();
    }
}
