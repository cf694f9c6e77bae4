/*
 * Exercises the settings tab: clearing the tile cache, and moving the maps database between
 * internal and external storage and back. setUp mounts external storage, resets the static
 * database path and re-initialises the databases, so each test opens the maps database in its own
 * data folder before MainActivity starts. openSettings reaches the settings fragment through the
 * bottom bar and the account tabs and returns its view. tap sends a real touch pair, because the
 * location switch reacts only to a pressed click. The qualifier fixes one screen size for every
 * test.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.OfflineMapJobSupport.count;
import static lanmelia.ignrando.OfflineMapJobSupport.mapTile;
import static lanmelia.ignrando.OfflineMapJobSupport.tileRequests;
import static lanmelia.ignrando.OfflineMapJobSupport.waitFor;
import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.IGNRandoApp;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.dialogs.CopyFileDialog;

/** The settings tab clears the tile cache and moves the maps database between internal and external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TileCacheAndMapsDbJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // With external storage reported as mounted, the activity's external files directory can
        // serve as the database move target.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as a new process opens the maps database: in this test's data folder (an earlier test's static one
        // points into that test's folder)
        DBMapsHelper.DefaultDataBasePath = "";
        ((IGNRandoApp) RuntimeEnvironment.getApplication()).DbInit(true);
        // The activity starts only after the databases are re-initialised, so it opens them at the
        // reset path.
        controller = startMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        endMain(controller);
    }

    @Test
    public void clearingTheCacheEmptiesItSoTheMapAsksTheServerAgain() throws Exception {
        // The first load fetches the tile from the server; loading it a second time must not raise
        // the request count, which shows the tile came from the cache, and exactly one row must
        // hold it.
        mapTile("plan", 531, 364, 10);
        int asked = tileRequests(531, 364, 10);
        mapTile("plan", 531, 364, 10);
        assertEquals(asked, tileRequests(531, 364, 10));
        assertEquals(1, count("SELECT COUNT(*) FROM tiles WHERE mapid = 8 AND z = 10 AND x = 531 AND y = 364"));

        openSettings().findViewById(R.id.btn_clear_cache).performClick();
        // Clearing runs behind a dialog; the test waits until the latest dialog is no longer
        // showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(0, count("SELECT COUNT(*) FROM tiles"));
        // With the tiles table empty, the same tile must be requested again, which raises the
        // count from asked to asked + 1.
        mapTile("plan", 531, 364, 10);
        assertEquals(asked + 1, tileRequests(531, 364, 10));
    }

    @Test
    public void theMapsDatabaseMovesToExternalStorageAndBackAndIsReopenedThere() throws Exception {
        // A folder row is added before the move and counted after each move, to show that the data
        // travels with the database file.
        DB_Folder.insertFolder(new DB_Folder("Cantal 2025", 3, 0));
        String internal = DBMapsHelper.getInstance().getReadableDatabase().getPath();
        // The expected external file is the app's external files directory plus "/ignrando_db".
        String external = main.getExternalFilesDir(null).getAbsolutePath() + "/ignrando_db";
        CompoundButton location = openSettings().findViewById(R.id.gensettings_setdb_path_set);
        // Each tap on the switch starts a copy shown in a CopyFileDialog; the test waits for it to
        // close before checking the reopened database.
        tap(location);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CopyFileDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(external, DBMapsHelper.getInstance().getReadableDatabase().getPath());
        // While the database is external, the stored path is that directory with a trailing slash;
        // back on internal storage, the stored path is an empty string.
        assertEquals(main.getExternalFilesDir(null).getAbsolutePath() + "/", AppSettings.getInstance().getMapsDBPath(main));
        assertEquals(main.getString(R.string.map_location_external), location.getText().toString());
        assertEquals(1, count("SELECT COUNT(*) FROM folders WHERE name = ?", "Cantal 2025"));

        // A second tap moves the database back to the internal path captured before the first
        // move.
        tap(location);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CopyFileDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(internal, DBMapsHelper.getInstance().getReadableDatabase().getPath());
        assertEquals("", AppSettings.getInstance().getMapsDBPath(main));
        assertEquals(1, count("SELECT COUNT(*) FROM folders WHERE name = ?", "Cantal 2025"));
        // The copy at the external path is still a file after the move back.
        assertTrue(new File(external).isFile());
    }

    /** The account screen from the bottom bar, then its settings tab. */
    private View openSettings() throws Exception {
        main.findViewById(R.id.action_account).performClick();
        // The account screen gets a second of looper time to appear before its tabs are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TabLayout) main.findViewById(R.id.account_tabs)).getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The settings fragment is reached through its static getInstance, polled until the tab
        // has created it.
        waitFor(() -> fragmentAccountSettings.getInstance() != null);
        return fragmentAccountSettings.getInstance().getView();
    }

    /** A finger's tap: the view is pressed while it handles the click, as the switch's listener requires. */
    private static void tap(View view) {
        // Both events share the down time t; the up event comes 50 ms later at point (1,1) inside
        // the view, and idling then runs the click the switch posts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
