/*
 * Tests fragmentMap's import and export paths against a plain Robolectric activity and then reads
 * the results back from the app's SQLite database through DBMapsHelper. Each test writes or
 * exports a KML or GPX file and hands its path to ImportFiles. It then accepts the import dialog
 * through acceptImport and checks the stored track points, point altitudes and folders with
 * points, string and lastId. The lookups sort by id descending and keep the first row, so rows
 * left by earlier imports under the same name don't disturb the assertions.
 */
package lanmelia.ignrando.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.R;

/**
 * Imports and exports through fragmentMap as MainActivity hands it files (ImportFiles, ExportToFile),
 * with the map object given a plain activity instead of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMapImportTest {
    private AppCompatActivity activity;
    private fragmentMap map;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so its files and cache
        // folders and its dialogs work as they would in the app.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        map = new fragmentMap();
        map.activity = activity;
        // FileProvider keeps the files folder of the first test that shared a file.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible and is read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void importsAKmlFolderWithATrackAndAPointWithTheirAltitudes() throws Exception {
        File kml = write("alps.kml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Alps</name><Folder><name>Ridge</name>"
                + "<Placemark><name>Ridge walk</name><LineString><coordinates>6.0,45.0,1000.5 6.01,45.01,1100 6.02,45.02,1200.25</coordinates></LineString></Placemark>"
                + "<Placemark><name>Summit</name><Point><coordinates>6.03,45.03,1310.5</coordinates></Point></Placemark>"
                + "</Folder></Document></kml>");

        map.ImportFiles(new String[]{kml.getPath()});
        // Running a second of main-looper time lets work posted by ImportFiles run, so the import
        // dialog exists before acceptImport looks for the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        acceptImport();

        int track = lastId("SELECT id FROM Tracks WHERE name = ?", "Ridge walk");
        // KML gives longitude,latitude,altitude, so 6.0,45.0,1000.5 is expected back as lat 45.0,
        // lng 6.0, height 1000.5, and the whole number 1100 reads back from getDouble as 1100.0.
        assertEquals("45.0,6.0,1000.5;45.01,6.01,1100.0;45.02,6.02,1200.25", points(track));
        // The track is expected in a folder named after the KML Folder element ("Ridge"), with
        // folder type 3.
        assertEquals("Ridge:3", string("SELECT f.name || ':' || f.type FROM Tracks t JOIN folders f ON f.id = t.folderid WHERE t.id = ?", track));
        // The point lands in a folder with the same name but type 12, and keeps the altitude given
        // in its coordinates.
        assertEquals("1310.5:Ridge:12", string("SELECT p.altitude || ':' || f.name || ':' || f.type FROM Pois p JOIN folders f ON f.id = p.folderid WHERE p.name = ? ORDER BY p.id DESC", "Summit"));
    }

    @Test
    public void importsAGpxTrackRouteAndWaypointWithTheirElevations() throws Exception {
        File gpx = write("valley.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"45.1\" lon=\"6.1\"><ele>1510.5</ele><name>Valley spring</name><trackID>7</trackID></wpt>"
                + "<rte><name>Pass road</name><number>7</number><rtept lat=\"45.2\" lon=\"6.2\"><ele>1600</ele></rtept><rtept lat=\"45.21\" lon=\"6.21\"><ele>1650.5</ele></rtept></rte>"
                + "<trk><name>Valley walk</name><trkseg><trkpt lat=\"45.0\" lon=\"6.0\"><ele>1000.5</ele><time>2024-05-01T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"45.01\" lon=\"6.01\"><ele>1020</ele><time>2024-05-01T09:00:00Z</time></trkpt></trkseg></trk></gpx>");

        map.ImportFiles(new String[]{gpx.getPath()});
        acceptImport();

        // The track's elevations are kept per point, and the time elements play no part in the
        // assertion.
        assertEquals("45.0,6.0,1000.5;45.01,6.01,1020.0", points(lastId("SELECT id FROM Tracks WHERE name = ?", "Valley walk")));
        int route = lastId("SELECT id FROM Tracks WHERE name = ?", "Pass road");
        // The route is stored in the Tracks table like a track, with its rtept elevations as
        // heights.
        assertEquals("45.2,6.2,1600.0;45.21,6.21,1650.5", points(route));
        // The waypoint carries trackID 7, equal to the route's number 7, and is expected to end up
        // linked to the database id the route received.
        assertEquals("1510.5:" + route, string("SELECT altitude || ':' || trackid FROM Pois WHERE name = ? ORDER BY id DESC", "Valley spring"));
    }

    @Test
    public void aKmlExportFromTheExportDialogImportsBackWithItsPointLinkedToItsTrack() throws Exception {
        DB_Track track = new DB_Track();
        track.setName("Lake loop");
        track.setState(1);
        track.setTrkType(2);
        // The altitudes list runs parallel to the LatLng list: 800.5 belongs to the first point
        // and 850.0 to the second.
        track.addPoints(Arrays.asList(new LatLng(44.5, 5.5), new LatLng(44.51, 5.51)), new ArrayList<>(Arrays.asList(800.5, 850.0)));
        track.Save();
        DB_Poi hut = new DB_Poi();
        hut.setName("Lake hut");
        hut.setLat(44.52);
        hut.setLng(5.52);
        hut.setAlt(870.5);
        // Linking the point to the saved track's id is what lets the export write the point
        // together with its track.
        hut.setTrackID(track.getId());
        hut.setState(1);
        hut.Save();
        HashMap<String, ArrayList<DB_Track>> tracks = new HashMap<>();
        tracks.put("Lakes", new ArrayList<>(Arrays.asList(track)));

        // The map key "Lakes" becomes the exported file's name. Choosing the KML radio button and
        // accepting is expected to write Lakes.kml into the activity's files folder.
        fragmentMap.ExportToFile(activity, tracks, null);
        Dialog export = ShadowDialog.getLatestDialog();
        ((RadioButton) export.findViewById(R.id.kml)).setChecked(true);
        export.findViewById(R.id.btnAccept).performClick();
        File kml = new File(activity.getFilesDir(), "Lakes.kml");
        assertTrue(kml.exists());

        map.ImportFiles(new String[]{kml.getPath()});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        acceptImport();

        int imported = lastId("SELECT id FROM Tracks WHERE name = ?", "Lake loop");
        // Importing creates a new track row rather than matching the original, so the newest "Lake
        // loop" id must differ from the saved one.
        assertTrue(imported != track.getId());
        assertEquals("44.5,5.5,800.5;44.51,5.51,850.0", points(imported));
        // The re-imported point must point at the imported track, not the original, which shows
        // the export kept the link.
        assertEquals("870.5:" + imported, string("SELECT altitude || ':' || trackid FROM Pois WHERE name = ? ORDER BY id DESC", "Lake hut"));
    }

    private File write(String name, String content) throws Exception {
        // Files go into the activity's cache folder, which each test's fresh activity provides.
        File f = new File(activity.getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(content);
        }
        return f;
    }

    /**
     * Accepts the import dialog with what it proposes, then waits until the import thread has
     * closed its wait dialog.
     */
    private void acceptImport() throws InterruptedException {
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnAccept).performClick();
        // Clicking accept opens the wait dialog, so the latest dialog is now that one, not the
        // choice dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        // At most 500 rounds of 10 ms, about five seconds: the sleep gives the import thread time,
        // and idling the main looper runs the posted work that dismisses the wait dialog.
        for (int i = 0; i < 500 && wait.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("import did not finish", !wait.isShowing());
    }

    private static String points(int trackId) {
        StringBuilder sb = new StringBuilder();
        // Each row is formatted as lat,lng,height and joined with ';' in ptidx order; a track
        // without points gives an empty string.
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT lat, lng, height FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", new String[]{String.valueOf(trackId)})) {
            while (c.moveToNext())
                sb.append(sb.length() > 0 ? ";" : "").append(c.getDouble(0)).append(',').append(c.getDouble(1)).append(',').append(c.getDouble(2));
        }
        return sb.toString();
    }

    private static String string(String sql, Object arg) {
        // The single argument is bound through String.valueOf, so int ids and names both work; the
        // first column of the first row is returned, or null when there are no rows.
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(arg)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int lastId(String sql, String arg) {
        // Appending ORDER BY id DESC makes the first row the newest match; -1 means nothing
        // matched.
        String id = string(sql + " ORDER BY id DESC", arg);
        return id == null ? -1 : Integer.parseInt(id);
    }
}
