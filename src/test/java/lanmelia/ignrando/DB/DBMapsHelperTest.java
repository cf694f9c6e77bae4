/*
 * Checks that the maps database helper, once forced to initialise on the Robolectric application,
 * opens a database at schema version 44 that holds all fourteen listed tables.
 */
package lanmelia.ignrando.DB;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBMapsHelperTest {
    @Test
    public void createsTheMapsSchema() {
        DBMapsHelper helper = new DBMapsHelper(RuntimeEnvironment.getApplication());
        helper.ForceInit();
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(44, db.getVersion());
        for (String table : new String[]{"tiles", "DownloadDB", "DownloadDBGrp", "Tracks", "TrackPoints", "TrackPointsTemp",
                "Tracks_ign", "Pois", "images", "Favorites", "Communes", "folders", "userRatings", "ExternalMapFiles"}) {
            // Each name is looked up in sqlite_master as a bound parameter, so a count of exactly
            // 1 means the table exists; a missing table gives 0 and the failure message names it.
            try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
                assertEquals(table, 1, c.getCount());
            }
        }
    }
}
