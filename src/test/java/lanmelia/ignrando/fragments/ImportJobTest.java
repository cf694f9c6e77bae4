/*
 * Drives whole import jobs through the MainActivity that MyDataJobBase provides: files chosen in
 * the My routes picker, files opened or shared from other apps through ReceiveFilesFromApps, and
 * map files added from the maps tab. Each path ends at an import dialog that accept confirms and
 * waits out; the test then queries the database with id and rows. The GPX and KML templates take a
 * name prefix, so each test's tracks and points have names of their own, and id always takes the
 * newest row with that name. Map files are checked both as hidden without a subscription and as
 * stored and copied once a subscription exists and the setting allows them.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.rows;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.CheckBox;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.ReceiveFilesFromApps;

/** Files imported through the app's file picker, shared from other apps, and map files. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobTest extends MyDataJobBase {
    /**
     * The first %s names the waypoint ("… spring") and the second names the track ("… walk"); no
     * elevations are given.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"44.1\" lon=\"5.1\"><name>%s spring</name></wpt>"
            + "<trk><name>%s walk</name><trkseg><trkpt lat=\"44.005\" lon=\"5.005\"></trkpt><trkpt lat=\"44.01\" lon=\"5.01\"></trkpt></trkseg></trk></gpx>";
    /**
     * Coordinates are longitude,latitude pairs, so 6.005,45.005 is expected back as lat 45.005,
     * lng 6.005.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Placemark><name>%s ridge</name><LineString><coordinates>6.005,45.005 6.01,45.01</coordinates></LineString></Placemark>"
            + "<Placemark><name>%s cairn</name><Point><coordinates>6.02,45.02</coordinates></Point></Placemark></Document></kml>";

    @Test
    public void filesPickedFromMyRoutesAreImportedAsChosenInTheImportDialogs() throws Exception {
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
        MyDataJobSupport.tracksPage().findViewById(R.id.btnImport).performClick();
        // The picker must ask for several documents at once, since both picked files come back in
        // a single result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent picked = new Intent();
        // Two ClipData items, one GPX and one KMZ, imitate choosing two files in a single pick.
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(file("picked.gpx", String.format(GPX, "Picked", "Picked")))));
        picked.getClipData().addItem(new ClipData.Item(kmz("picked.kmz", String.format(KML, "Kmz", "Kmz"))));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);

        // Each picked file gets its own import dialog, in order; unchecking checkPoi on the GPX
        // one is why "Picked spring" is expected to be absent.
        waitFor("the GPX import dialog", () -> dialog() != null && dialog().findViewById(R.id.checkPoi) != null);
        ((CheckBox) dialog().findViewById(R.id.checkPoi)).setChecked(false);
        accept();
        // The KMZ dialog comes only after the first import has finished, so it is waited for
        // separately and accepted unchanged.
        waitFor("the KMZ import dialog", () -> dialog() != null && dialog().findViewById(R.id.checkPoi) != null);
        accept();

        assertEquals("44.005:5.005;44.01:5.01", rows("SELECT lat, lng FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", id("Tracks", "Picked walk")));
        assertNull(id("Pois", "Picked spring"));
        assertEquals("45.005:6.005;45.01:6.01", rows("SELECT lat, lng FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", id("Tracks", "Kmz ridge")));
        // The KMZ's single doc.kml entry is read like a plain KML, giving both a track and a
        // point.
        assertEquals("45.02:6.02", rows("SELECT lat, lng FROM Pois WHERE id = ?", id("Pois", "Kmz cairn")));
    }

    @Test
    public void filesOpenedOrSharedFromAnotherAppAreHandedToTheMapAndImported() throws Exception {
        // ACTION_VIEW carries the file as the intent's data URI.
        share(new Intent(Intent.ACTION_VIEW, file("viewed.gpx", String.format(GPX, "Viewed", "Viewed"))));
        accept();
        assertTrue(id("Tracks", "Viewed walk") != null && id("Pois", "Viewed spring") != null);

        // ACTION_SEND carries the file in EXTRA_STREAM with a KML MIME type.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.google-earth.kml+xml")
                .putExtra(Intent.EXTRA_STREAM, file("sent.kml", String.format(KML, "Sent", "Sent")));
        share(send);
        accept();
        assertTrue(id("Tracks", "Sent ridge") != null && id("Pois", "Sent cairn") != null);

        File zip = new File(activity.getCacheDir(), "hikes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("trips/alps/alps.gpx"));
            out.write(String.format(GPX, "Zipped", "Zipped").getBytes(StandardCharsets.UTF_8));
        }
        // ACTION_SEND_MULTIPLE carries a list of URIs, here a zip and a GeoJSON file, in one
        // share.
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/zip")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(zip),
                        file("lakes.geojson", "{\"type\":\"FeatureCollection\",\"features\":[]}"))));
        share(multiple);
        accept();
        // The zipped track's folder, its parent and its grandparent are expected to follow the
        // entry path inside the archive (alps, trips) and then the archive's name.
        assertEquals("alps:trips:hikes.zip", rows("SELECT f.name, p.name, g.name FROM Tracks t JOIN folders f ON f.id = t.folderid "
                + "JOIN folders p ON p.id = f.parentid JOIN folders g ON g.id = p.parentid WHERE t.id = ?", id("Tracks", "Zipped walk")));
        // A GeoJSON file is expected as an external map file, not as tracks, and is copied under
        // maps_import/json in the files folder.
        assertEquals("json:geojson", rows("SELECT geotable, tabletype FROM ExternalMapFiles WHERE fname = ?", "lakes.geojson"));
        assertTrue(new File(activity.getFilesDir(), "maps_import/json/lakes.geojson").exists());
    }

    @Test
    public void unnamedWaypointsBesideASingleTrackAreImportedUnderDistinctNames() throws Exception {
        share(new Intent(Intent.ACTION_VIEW, file("springs.gpx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"43.1\" lon=\"4.1\"></wpt><wpt lat=\"43.2\" lon=\"4.2\"></wpt><wpt lat=\"43.3\" lon=\"4.3\"></wpt>"
                + "<trk><name>Springs walk</name><trkseg><trkpt lat=\"43.005\" lon=\"4.005\"></trkpt><trkpt lat=\"43.01\" lon=\"4.01\"></trkpt></trkseg></trk></gpx>")));
        accept();
        assertTrue(id("Tracks", "Springs walk") != null);
        // Latitudes from 43.05 to 43.35 take in the three waypoints and leave out the track points
        // at 43.005 and 43.01; three rows with three distinct names pass.
        String names = rows("SELECT COUNT(*), COUNT(DISTINCT name) FROM Pois WHERE lat BETWEEN 43.05 AND 43.35");
        // On failure, the message lists the names that were actually stored.
        assertEquals(rows("SELECT name FROM Pois WHERE lat BETWEEN 43.05 AND 43.35 ORDER BY lat"), "3:3", names);
    }

    @Test
    public void withoutASubscriptionNoMapFileCanBeAdded() {
        // isShown needs the view and all its parents to be visible, so a hidden container also
        // counts as not shown.
        assertTrue(!settings().findViewById(R.id.btn_import_mbtiles).isShown());
        assertTrue(!mapsTab().findViewById(R.id.addGeoPackage).isShown());
    }

    @Test
    public void withASubscriptionAnMbtilesMapIsAddedOnceAllowedInTheSettings() throws Exception {
        String email = "maps.import@example.org";
        MyDataJobSupport.ignAccount(email);
        // The subscription option runs from a past start to a far expiration, so it is active at
        // test time.
        MyDataJobSupport.http("POST", "https://ignrando.fr/standin/options", "{\"email\":\"" + email + "\",\"options\":[{\"code_option\":\"ignfr.1an\","
                + "\"souscription_abonnement\":\"2020-01-01\",\"expiration_abonnement\":\"2099-12-31\"}]}", null);
        MyDataJobSupport.ignLogin(activity, email);
        android.widget.CompoundButton allow = settings().findViewById(R.id.btn_import_mbtiles);
        assertTrue(allow.isShown());
        // The import button on the maps tab is expected to work only after this setting is
        // switched on.
        allow.setChecked(true);

        mapsTab().findViewById(R.id.addGeoPackage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File mbtiles = new File(activity.getCacheDir(), "valley.mbtiles");
        // The file needs only a metadata table and an empty tiles table; the import is expected to
        // read its format from metadata.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mbtiles, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('format', 'jpg'), ('bounds', '5.5,44.5,6.5,45.5'), ('minzoom', '8'), ('maxzoom', '12')");
        db.close();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mbtiles)));

        waitFor("the map file", () -> query("SELECT geotable FROM ExternalMapFiles WHERE fname = ?", "valley.mbtiles") != null);
        // The expected geotable value is the format from metadata ('jpg') and the table type is
        // mbtiles.
        assertEquals("jpg:mbtiles", rows("SELECT geotable, tabletype FROM ExternalMapFiles WHERE fname = ?", "valley.mbtiles"));
        assertTrue(new File(activity.getFilesDir(), "maps_import/mbtiles/valley.mbtiles").exists());
    }

    private android.view.View mapsTab() {
        activity.findViewById(R.id.action_ign).performClick();
        idle(500);
        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(3).select();
        waitFor("the maps tab", () -> fragmentIGNMaps.getInstance() != null && fragmentIGNMaps.getInstance().getView() != null);
        idle(500);
        return fragmentIGNMaps.getInstance().getView();
    }

    private android.view.View settings() {
        activity.findViewById(R.id.action_account).performClick();
        idle(500);
        ((TabLayout) activity.findViewById(R.id.account_tabs)).getTabAt(2).select();
        idle(1000);
        return activity.findViewById(R.id.account_tabs).getRootView();
    }

    /** Another app hands the file to ReceiveFilesFromApps, which hands it on to the running MainActivity. */
    private void share(Intent intent) {
        ReceiveFilesFromApps receiver = Robolectric.buildActivity(ReceiveFilesFromApps.class, intent).setup().get();
        // The receiver only forwards the intent and finishes at once; the forwarded intent must
        // target MainActivity.
        assertTrue(receiver.isFinishing());
        Intent toMain = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Passing the intent through the activity controller delivers it to the MainActivity that
        // is already running, as onNewIntent, rather than starting another.
        MyDataJobSupport.controller.newIntent(toMain);
        waitFor("the import dialog", () -> dialog() != null && dialog().findViewById(R.id.checkPoi) != null);
    }

    /** Accepts the import dialog as it stands and waits until the import has closed its wait dialog. */
    private void accept() {
        Dialog choice = dialog();
        choice.findViewById(R.id.btnAccept).performClick();
        Dialog wait = dialog();
        // The choice dialog's accept opens the wait dialog, so the import is over once that dialog
        // has closed; the extra idle lets work posted afterwards run.
        waitFor("the import", () -> !wait.isShowing());
        idle(1500);
    }

    private String id(String table, String name) {
        // Returns the newest id with that name as a string, or null when no row matches.
        return query("SELECT id FROM " + table + " WHERE name = ? ORDER BY id DESC", name);
    }

    private Uri file(String name, String content) throws Exception {
        // Files are written under a from subfolder of the cache folder, and parent folders are
        // created first.
        File f = new File(activity.getCacheDir(), "from/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    private Uri kmz(String name, String kml) throws Exception {
        File f = new File(activity.getCacheDir(), "from/" + name);
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            // A KMZ is built as a zip holding a single doc.kml entry.
            out.putNextEntry(new ZipEntry("doc.kml"));
            out.write(kml.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(f);
    }
}
