/*
 * Checks the app's export and share paths end to end in Robolectric. Routes and POIs are written
 * straight into the database by track and poi, then My routes or a detail panel is opened through
 * the UI. The shared file is read back from the started chooser intent with sharedFile. Folder
 * exports come back as a ZIP that unzip turns into a sorted name-to-text map, while single exports
 * are checked as GPX or KML text. One test parses the GPX as XML to prove it is well formed, and
 * the last checks the link sent for a route opened from a site URL.
 */
package lanmelia.ignrando.Utils.exporters;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.sharedFile;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static lanmelia.ignrando.MyDataJobSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** Routes and POIs exported to a file shared through the app's FileProvider, and a route's link shared. */
@RunWith(RobolectricTestRunner.class)
public class ExportAndShareJobTest extends MyDataJobBase {
    @Test
    public void aFolderAndARouteSelectedInMyRoutesAreSharedAsAGpxArchiveByFolder() throws Exception {
        DB_Folder alps = new DB_Folder("Alps", 3, -1);
        // insertFolder gives the folder its id, which the next line reads.
        DB_Folder.insertFolder(alps);
        // track returns the new route's id; its first point is at latitude 45.25, longitude 6.0.
        int glacier = track("Glacier loop", alps.getId(), 45.25);
        // The POI is tied to the glacier route's id, so it is exported inside that route's file.
        poi("Glacier hut", glacier);
        // Folder -1 keeps the route outside any folder, so it lands at the root of the archive.
        track("Lake walk", -1, 45.75);
        openMyRoutes();
        // Long-clicking a folder row and a route row selects both for the export.
        select("Alps");
        select("Lake walk");

        Map<String, String> zip = exportByFolder();
        // Keys come from a TreeMap and are sorted; a route inside a folder is prefixed with the
        // folder's name and "/".
        assertEquals("[Alps/Glacier loop.gpx, Lake walk.gpx]", zip.keySet().toString());
        String inAlps = zip.get("Alps/Glacier loop.gpx");
        // Coordinates are written with six decimals: 45.25 becomes 45.250000 and 6.0 becomes
        // 6.000000.
        assertTrue(inAlps, inAlps.contains("<name>Glacier loop</name>") && inAlps.contains("<trkpt lat=\"45.250000\" lon=\"6.000000\">") && inAlps.contains("<name>Glacier hut</name>"));
        // Second point of the lake route: 45.75 + 0.01 = 45.76 and 6.01.
        assertTrue(zip.get("Lake walk.gpx").contains("<trkpt lat=\"45.760000\" lon=\"6.010000\">"));
    }

    @Test
    public void twoRoutesWhoseFileNamesMatchInAFolderAreBothInTheArchive() throws Exception {
        track("Col 1/2", -1, 45.25);
        int second = track("Col 1_2", -1, 45.75);
        openMyRoutes();
        select("Col 1/2");
        select("Col 1_2");

        Map<String, String> zip = exportByFolder();
        // "Col 1/2" has its "/" replaced to give "Col 1_2.gpx", which is the second route's name
        // too, so the second gets its id as a suffix. In the sorted map "." (46) comes before "_"
        // (95), hence this order.
        assertEquals("[Col 1_2.gpx, Col 1_2_" + second + ".gpx]", zip.keySet().toString());
        // The suffixed file holds the second route, whose first point is at 45.75.
        assertTrue(zip.get("Col 1_2_" + second + ".gpx").contains("<trkpt lat=\"45.750000\" lon=\"6.000000\">"));
    }

    @Test
    public void aRouteSExportActionSharesItAsAFlatGpxOrAsKmlNamedAfterIt() {
        track("Col 1/2 10:30", -1, 44.25);
        openMyRoutes();
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "Col 1/2 10:30");
        // The detail panel's add button only shows once the route's details are open.
        waitFor("the route's details", () -> activity.findViewById(R.id.panel_detail_add_button).isShown());

        exportAction();
        // Accepting without changing the format gives a flat GPX.
        dialog().findViewById(R.id.btnAccept).performClick();
        String gpx = new String(sharedFile(shadowOf(activity).getNextStartedActivity()), StandardCharsets.UTF_8);
        // Inside the GPX the name keeps its "/" and ":" unchanged.
        assertTrue(gpx, gpx.contains("<name>Col 1/2 10:30</name>") && gpx.contains("<trkpt lat=\"44.260000\" lon=\"6.010000\">"));

        exportAction();
        ((RadioButton) dialog().findViewById(R.id.kml)).setChecked(true);
        dialog().findViewById(R.id.btnAccept).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the SEND intent under EXTRA_INTENT, and the file's URI is that
        // intent's EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // In the file name "/" and ":" become "-": "Col 1/2 10:30" turns into "Col 1-2 10-30.kml".
        assertEquals("Col 1-2 10-30.kml", uri.getLastPathSegment());
        String kml = new String(sharedFile(chooser), StandardCharsets.UTF_8);
        // KML writes one "lng,lat,alt" line per point with altitude 0.0, so the point at 44.25,
        // 6.0 reads "6.000000,44.250000,0.0".
        assertTrue(kml, kml.contains("<name>Col 1/2 10:30</name>") && kml.contains("6.000000,44.250000,0.0\n6.010000,44.260000,0.0"));
    }

    @Test
    public void aRouteNamedWithAmpersandAndAngleBracketsIsExportedAsWellFormedGpx() throws Exception {
        track("Col & Pass <1>", -1, 44.5);
        openMyRoutes();
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "Col & Pass <1>");
        waitFor("the route's details", () -> activity.findViewById(R.id.panel_detail_add_button).isShown());

        exportAction();
        dialog().findViewById(R.id.btnAccept).performClick();
        byte[] gpx = sharedFile(shadowOf(activity).getNextStartedActivity());
        // The DOM parser throws unless "&" and "<" were escaped; the parsed name text must then
        // equal the original.
        Element trk = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(gpx)).getElementsByTagName("trk").item(0);
        assertEquals("Col & Pass <1>", trk.getElementsByTagName("name").item(0).getTextContent());
    }

    private void exportAction() {
        // Opens the detail panel's action dialog, waits for it to show, then picks the export
        // action.
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        dialog().findViewById(R.id.action_gpx_export).performClick();
    }

    @Test
    public void aPoiSExportActionSharesItAsAGpxWaypoint() {
        // A track id of -1 keeps the point out of any route, so it is listed under the points
        // folder.
        poi("Old oak", -1);
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(1).select();
        // Opens the points folder first, then the point inside it.
        MyDataJobSupport.open(MyDataJobSupport::pointsPage, "My points of interest");
        MyDataJobSupport.open(MyDataJobSupport::pointsPage, "Old oak");
        waitFor("the point's details", () -> MyDataJobSupport.addButtonOf(activity, "Old oak") != null);
        MyDataJobSupport.addButtonOf(activity, "Old oak").performClick();
        idle(300);
        dialog().findViewById(R.id.action_gpx_export).performClick();

        String gpx = new String(sharedFile(shadowOf(activity).getNextStartedActivity()), StandardCharsets.UTF_8);
        // poi places every point at 45.1, 6.1, written here with six decimals.
        assertTrue(gpx, gpx.contains("<wpt lat=\"45.100000\" lon=\"6.100000\">") && gpx.contains("<name>Old oak</name>"));
    }

    @Test
    public void aRouteSShareActionSendsItsIgnrandoLink() {
        // ignObject registers the route with the site and returns its id; each trace pair is [lng,
        // lat].
        int route = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Cirque walk\",\"trace\":[[6.7,45.7],[6.71,45.71]]}");
        MyDataJobSupport.ignLogin(activity, "share@example.org");
        // The route's site URL is delivered to the running activity, which opens its details.
        MyDataJobSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/parcours/fiche/details/id/" + route)));
        waitFor("the route's details", () -> withText(activity, "Cirque walk") != null);
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        dialog().findViewById(R.id.action_share).performClick();

        // The chooser carries the SEND intent under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://ignrando.fr/fr/parcours/fiche/details/id/" + route, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The selection exported as GPX by folder, as the entries of the shared archive. */
    private Map<String, String> exportByFolder() throws Exception {
        // The export button works on the rows selected earlier with select.
        MyDataJobSupport.tracksPage().findViewById(R.id.btnExport).performClick();
        ((RadioButton) dialog().findViewById(R.id.gpx_structured)).setChecked(true);
        dialog().findViewById(R.id.btnAccept).performClick();
        return unzip(sharedFile(shadowOf(activity).getNextStartedActivity()));
    }

    private void openMyRoutes() {
        // Opens the action_ign panel and allows it one second before looking for "My routes".
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
    }

    private void select(String name) {
        // Waits for the row to be listed, then long-clicks its main item to add it to the
        // selection.
        waitFor(name, () -> MyDataJobSupport.row(MyDataJobSupport.tracksPage(), R.id.listTracks, name) != null);
        MyDataJobSupport.row(MyDataJobSupport.tracksPage(), R.id.listTracks, name).findViewById(R.id.mainItem).performLongClick();
        idle(300);
    }

    private static int track(String name, long folder, double lat) {
        DB_Track t = new DB_Track();
        t.setName(name);
        t.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        t.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        t.setFolderID(folder);
        t.Save();
        // Two points: (lat, 6.0) and (lat + 0.01, 6.01).
        t.addPoints(Arrays.asList(new LatLng(lat, 6.0), new LatLng(lat + 0.01, 6.01)));
        return t.getId();
    }

    private static void poi(String name, int track) {
        DB_Poi p = new DB_Poi();
        p.setName(name);
        p.setLat(45.1);
        p.setLng(6.1);
        // -1 leaves the point outside any route; a route id attaches it to that route's export.
        p.setTrackID(track);
        p.setState(1);
        p.setSource("gps");
        p.Save();
    }

    private static Map<String, String> unzip(byte[] bytes) throws Exception {
        // A TreeMap keeps the entries sorted by name, so keySet().toString() has a fixed order.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
            // value is one file's text.
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }
}
