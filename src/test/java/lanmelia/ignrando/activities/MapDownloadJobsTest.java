/*
 * Runs offline-map flows against MainActivity under Robolectric on a 360x640 dp screen. Tests
 * choose an area through the layers panel and the MapSelectArea and MapDownload screens, all
 * opened with open. They then run DownloadMapService by hand with the intent the app sent, polling
 * MainActivity's last download id and progress until the id returns to -1. Results are read from
 * DB_MapDownload_Group, DB_MapDownload and the tiles_ tables through the SQL helpers. The
 * subscription is recorded on the billing shadow and the trial written to Firestore, and tearDown
 * undoes what a test changed in shared settings, database, accounts and trial documents.
 */
package lanmelia.ignrando.activities;

import static lanmelia.ignrando.OfflineMapJobSupport.blob;
import static lanmelia.ignrando.OfflineMapJobSupport.count;
import static lanmelia.ignrando.OfflineMapJobSupport.mapTile;
import static lanmelia.ignrando.OfflineMapJobSupport.string;
import static lanmelia.ignrando.OfflineMapJobSupport.tileRequests;
import static lanmelia.ignrando.OfflineMapJobSupport.toast;
import static lanmelia.ignrando.OfflineMapJobSupport.waitFor;
import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.standin.ShadowBillingClientImpl;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.AccountJobSupport;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.fragments.fragmentIGNMaps;
import lanmelia.ignrando.services.DownloadMapService;
import lanmelia.ignrando.views.ScrollCheckList;

/**
 * Offline maps: an area chosen in MapSelectArea, or a route's corridor, is downloaded by MapDownload
 * and DownloadMapService from the tile stand-in into its tiles_&lt;id&gt; table; the "my IGN" maps tab lists, renames,
 * shows and deletes it; its tiles are served to the map offline. The subscription is a Play purchase the test records
 * on the billing stand-in; the trial is a Firestore trial document the test writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapDownloadJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Trial settings as they were before startInTrial overwrote them; only set by startInTrial,
     * which makes tearDown restore them.
     */
    private Map<String, Object> trialsBefore;
    /**
     * Every screen opened through open, ended by tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Route created by the corridor test; tearDown deletes it when it is set.
     */
    private DB_Track track;

    @After
    public void tearDown() {
        // Ends the screens newest first, the reverse of the order they were opened in.
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        endMain(controller);
        // what this test left in the shared settings and maps database: the map's position, its route
        AppSettings.getInstance().setLastLocation(new LatLng(0, 0), 0);
        // Only the corridor test sets track, so the other tests skip this deletion.
        if (track != null)
            track.deleteTrack();
        forgetAccounts();
        BasicTileProvider.setKeys();
        if (trialsBefore != null) {
            // Puts back the trial settings saved before the test and removes this device's trial
            // record.
            FirebaseFirestore.getInstance().collection("Settings").document("Trials").set(trialsBefore);
            FirebaseFirestore.getInstance().collection("DeviceIDs").document(FireBaseDB.getDeviceID()).delete();
            // the ended activity's FireBaseDB keeps the trial it read; the next start reads its own
            FireBaseDB.Shutdown();
        }
    }

    @Test
    public void anAreaChosenOnTheMapIsDownloadedIntoItsTileTableWithItsProgressReported() throws Exception {
        start(true);
        // Zoom 14 centred on 45.2, 5.7 decides the proposed area checked below.
        Intent service = chooseAreaAndDownload(14);
        long group = service.getLongExtra("groupId", -1);
        DownloadMapService run = startService(service);
        // The download has started once MainActivity reports this group as its current download.
        waitFor(() -> main.getLastDownloadID() == group);
        int[] maxProgress = {-1};
        // Progress can only be seen at each poll, so the highest value is kept until the current
        // download id is back to -1.
        waitFor(() -> {
            maxProgress[0] = Math.max(maxProgress[0], main.getLastDownloadProgress());
            return main.getLastDownloadID() == -1;
        });
        // The service was built outside the system's lifecycle, so the test ends it.
        run.onDestroy();

        assertTrue(maxProgress[0] > 0);
        DB_MapDownload_Group grp = DB_MapDownload_Group.getByID(group);
        // The area proposed around 45.2, 5.7 stays within 0.01 degree of that centre on each side.
        assertTrue(grp.getSouth() > 45.19 && grp.getNorth() < 45.21 && grp.getWest() > 5.69 && grp.getEast() < 5.71);
        DB_MapDownload[] maps = DB_MapDownload.getDnldsOfGroup(group);
        assertEquals(1, maps.length);
        assertEquals(8, maps[0].getMapId());
        String table = "tiles_" + maps[0].getId();
        // The tile table holds exactly as many rows as the download recorded.
        assertEquals(maps[0].getCount(), count("SELECT COUNT(*) FROM " + table));
        // Tiles are stored for every zoom from 2 to 16.
        assertEquals("2-16", string("SELECT MIN(z) || '-' || MAX(z) FROM " + table));
        // PNG data starts with one byte followed by the letters "PNG", so characters 2 to 4 of the
        // blob read as text give "PNG".
        assertEquals("PNG", string("SELECT substr(CAST(image AS TEXT), 2, 3) FROM " + table + " LIMIT 1"));
        // The group has one map, so the group's size equals that map's size.
        assertEquals(maps[0].getSize(), grp.getSize());
    }

    @Test
    public void aRouteOfMineHasItsCorridorDownloadedFromItsRouteActions() throws Exception {
        start(true);
        // insertFolder returns the new folder's id, used as the route's folder.
        long folder = DB_Folder.insertFolder(new DB_Folder("Aubrac", DB_Folder.FOLDER_TYPE_USER_TRACK, DB_Folder.FOLDER_ROOT));
        track = new DB_Track();
        track.setName("Lac de Saint-Andéol");
        track.setState(1);
        track.setTrkType(2);
        track.setFolderID(folder);
        track.addPoints(Arrays.asList(new LatLng(44.60, 3.08), new LatLng(44.61, 3.09)), new ArrayList<>(Arrays.asList(1250.0, 1300.0)));
        track.Save();

        main.findViewById(R.id.action_ign).performClick();
        AccountJobSupport.idleFor(1000);
        ListView routes = main.findViewById(R.id.listTracks);
        // Opens the own-routes folder, then the route's folder, then the route, as a user would
        // tap through the list.
        tapRow(routes, main.getString(R.string.folder_own_rowtes));
        tapRow(routes, "Aubrac");
        tapRow(routes, "Lac de Saint-Andéol");
        main.findViewById(R.id.panel_detail_add_button).performClick();
        // The route's action dialog offers a download of the map along the route.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dnld_trackmap).performClick();
        MapDownload download = open(MapDownload.class, shadowOf(main).getNextStartedActivity());
        TextView button = download.findViewById(R.id.btn_map_download);
        // The button is ready once it is enabled and shows the download label.
        waitFor(() -> button.isEnabled() && button.getText().toString().equals(download.getString(R.string.download_area)));
        assertEquals("Lac de Saint-Andéol", ((TextView) download.findViewById(R.id.routetitle)).getText().toString());
        button.performClick();
        waitFor(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        // A route download is started with the track action rather than the area action.
        assertEquals(DownloadMapService.BUNDLE_ACTION_TRACK, service.getAction());
        long group = service.getLongExtra("groupId", -1);
        DownloadMapService run = startService(service);
        waitFor(() -> main.getLastDownloadID() == group);
        // Also waits for the group's size, which is only above 0 once tiles have been stored.
        waitFor(() -> main.getLastDownloadID() == -1 && DB_MapDownload_Group.getByID(group).getSize() > 0);
        run.onDestroy();

        // The route now points to the downloaded group.
        assertEquals(group, DB_Track.getTrackByID(track.getId()).getMapDnldID());
        assertTrue(ids(DB_MapDownload_Group.getDnlds(1)).contains(group));
        String table = "tiles_" + DB_MapDownload.getDnldsOfGroup(group)[0].getId();
        // the total the download's progress is reckoned against covers every tile it stored
        long announced = service.getLongExtra(DownloadMapService.BUNDLE_TILES2DNLD, -1);
        assertTrue(announced + " announced", announced >= count("SELECT COUNT(*) FROM " + table));
        // the start's tile, and a tile 6 km east of the route's end, at zoom 16
        assertEquals(1, count("SELECT COUNT(*) FROM " + table + " WHERE z = 16 AND x = ? AND y = ?", tileX(3.08, 16), tileY(44.60, 16)));
        // tileX(3.17, 16) is floor(183.17 / 360 * 65536) = 33345, which is 17 columns east of the
        // start's 33328; the corridor does not reach that tile.
        assertEquals(0, count("SELECT COUNT(*) FROM " + table + " WHERE z = 16 AND x = ? AND y = ?", tileX(3.17, 16), tileY(44.61, 16)));
    }

    private static long tileX(double lng, int z) {
        // Web Mercator column: the longitude is shifted into 0..360 and scaled to 2^z columns. For
        // example, 3.08 at zoom 16 gives floor(183.08 / 360 * 65536) = 33328.
        return (long) Math.floor((lng + 180) / 360 * (1 << z));
    }

    private static long tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        // Web Mercator row counted from the top: ln(tan r + 1 / cos r) is 0 at the equator, so
        // latitude 0 gives row 2^z / 2 at any zoom.
        return (long) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    private static List<Long> ids(DB_MapDownload_Group[] groups) {
        List<Long> ids = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; groups != null && i < groups.length; i++)
            ids.add((long) groups[i].getId());
        return ids;
    }

    /** Taps the list's row that shows the given text (its main item, as a finger would). */
    private static void tapRow(ListView list, String text) {
        // Waits until the adapter is set and lists a row with the text.
        AccountJobSupport.waitFor(() -> list.getAdapter() != null && rowOf(list, text) != null);
        rowOf(list, text).findViewById(R.id.mainItem).performClick();
        AccountJobSupport.idleFor(500);
    }

    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew through the adapter rather than read from the visible
            // children, so rows scrolled off screen are found too.
            View row = list.getAdapter().getView(i, null, list);
            List<TextView> texts = new ArrayList<>();
            collect(row, texts);
            // Only an exact match of a TextView's whole text counts.
            for (TextView t : texts)
                if (t.getText().toString().equals(text))
                    return row;
        }
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        // Walks the view tree depth first and gathers every TextView, nested ones included.
        if (v instanceof TextView)
            out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void theMapsTabListsADownloadedAreaAndRenamesIt() throws Exception {
        start(true);
        long group = downloadArea();
        ScrollCheckList list = openMapsTab();
        View row = row(list, group);
        // The row shows the group's stored name.
        assertEquals(DB_MapDownload_Group.getByID(group).getName(), ((TextView) row.findViewById(R.id.mapDownloadName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_map).getVisibility());

        row.findViewById(R.id.edit_map).performClick();
        // The edit button opens MapDownload for the existing group.
        MapDownload edit = open(MapDownload.class, shadowOf(main).getNextStartedActivity());
        TextView button = edit.findViewById(R.id.btn_map_download);
        // The button reads "close" while nothing has changed.
        waitFor(() -> button.getText().toString().equals(edit.getString(R.string.close)));
        ((TextView) edit.findViewById(R.id.download_name)).setText("Vercors nord");
        // Editing the name turns the button into "validate".
        assertEquals(edit.getString(R.string.validate), button.getText().toString());
        button.performClick();

        assertTrue(edit.isFinishing());
        assertEquals("Vercors nord", DB_MapDownload_Group.getByID(group).getName());
        // The list refreshes on its own once the rename is saved.
        waitFor(() -> ((TextView) row(list, group).findViewById(R.id.mapDownloadName)).getText().toString().equals("Vercors nord"));
    }

    @Test
    public void theMapsTabShowsADownloadedAreaOnTheMapAndDeletesIt() throws Exception {
        start(true);
        long group = downloadArea();
        DB_MapDownload dnld = DB_MapDownload.getDnldsOfGroup(group)[0];
        ScrollCheckList list = openMapsTab();

        // Tapping the row shows the area on the map; one second lets the camera move.
        row(list, group).findViewById(R.id.mainItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The map is read from the map fragment's private mapboxMap field.
        MapLibreMap map = ReflectionHelpers.getField(main.getFragmentMap(), "mapboxMap");
        DB_MapDownload_Group grp = DB_MapDownload_Group.getByID(group);
        // The camera is centred on the middle of the group's bounds, within 1e-4 degree.
        assertEquals((grp.getNorth() + grp.getSouth()) / 2, map.getCameraPosition().target.getLatitude(), 1e-4);
        assertEquals((grp.getEast() + grp.getWest()) / 2, map.getCameraPosition().target.getLongitude(), 1e-4);

        // The maps tab is opened again after the map was shown, and the earlier list is then
        // queried.
        openMapsTab();
        row(list, group).findViewById(R.id.delete_map).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until both the group row in the database and the list row are gone.
        waitFor(() -> DB_MapDownload_Group.getByID(group) == null && row(list, group) == null);
        // Deleting the group also drops its tile table.
        assertEquals(0, count("SELECT COUNT(*) FROM sqlite_master WHERE name = 'tiles_" + dnld.getId() + "'"));
    }

    @Test
    public void downloadedTilesAreServedToTheMapOfflineOnlyWithTheSubscription() throws Exception {
        start(true);
        long group = downloadArea();
        DB_MapDownload dnld = DB_MapDownload.getDnldsOfGroup(group)[0];
        String table = "tiles_" + dnld.getId();
        // count returns the first column as a long, so here it reads a single x, and on the next
        // line a single y.
        long x = count("SELECT x FROM " + table + " WHERE z = 16 LIMIT 1");
        long y = count("SELECT y FROM " + table + " WHERE z = 16 AND x = ? LIMIT 1", x);
        byte[] stored = blob("SELECT image FROM " + table + " WHERE z = 16 AND x = ? AND y = ?", x, y);
        // No active network: the map must be served without connectivity.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // tileRequests counts the requests for this tile that reached the tile server.
        int before = tileRequests(x, y, 16);
        assertArrayEquals(stored, mapTile("plan", x, y, 16));
        // Unchanged count: the stored tile was served without a request.
        assertEquals(before, tileRequests(x, y, 16));

        // the subscription ends on Play; the app learns it when it next asks Play for its purchases
        ShadowBillingClientImpl.forgetPurchases();
        // Asks the billing client for purchases again, so the app sees that the subscription has
        // gone.
        BillingWrapper.get_instance().QueryPurchases();
        AccountJobSupport.idle();
        mapTile("plan", x, y, 16);
        // Without the subscription the stored tile is no longer used and one request is made.
        assertEquals(before + 1, tileRequests(x, y, 16));
    }

    @Test
    public void withoutSubscriptionTheDownloadButtonRefusesAndOpensNothing() {
        start(false);
        // Null means the button started no activity for result.
        assertNull(openDownload(14));
        assertEquals(main.getString(R.string.no_subscription), toast());
    }

    @Test
    public void aTrialOffersTheDownloadOfAllButOaciMapsForTwoAreasOnly() throws Exception {
        // Removes every group returned by getDnlds(0), so that only the areas inserted below
        // count.
        DB_MapDownload_Group[] areas = DB_MapDownload_Group.getDnlds(0);
        for (int i = 0; areas != null && i < areas.length; i++)
            areas[i].deleteDnld();
        // One area exists before the trial starts.
        DB_MapDownload_Group.insertDnld(area("Chartreuse"));
        startInTrial();

        ShadowActivity.IntentForResult select = openDownload(14);
        MapSelectArea area = open(MapSelectArea.class, select.intent);
        // One second lets the selection map settle before its download button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        area.findViewById(R.id.dnldMap).performClick();
        MapDownload download = open(MapDownload.class, shadowOf(area).getNextStartedActivityForResult().intent);
        waitFor(() -> download.findViewById(R.id.btn_map_download).isEnabled());
        // IGN maps stay selectable in the trial, while the OACI map does not.
        assertTrue(download.findViewById(R.id.ll_map_type_cartes_ign).isEnabled());
        assertFalse(download.findViewById(R.id.ll_map_type_oaci).isEnabled());

        // With a second area stored, the trial's limit is reached.
        DB_MapDownload_Group.insertDnld(area("Belledonne"));
        assertNull(openDownload(14));
        assertEquals(main.getString(R.string.max_dnlds_trial_warn), toast());
    }

    @Test
    public void aSecondDownloadIsRefusedWhileOneRunsAndTheNotificationCancelsIt() throws Exception {
        start(true);
        Intent service = chooseAreaAndDownload(11);
        long group = service.getLongExtra("groupId", -1);
        DownloadMapService run = startService(service);
        waitFor(() -> main.getLastDownloadID() == group);

        // While the first download runs, the button refuses and starts nothing.
        assertNull(openDownload(11));
        assertEquals(main.getString(R.string.active_download), toast());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second action of the download's notification, checked to be the cancel action by its
        // title.
        Notification.Action cancel = shadowOf(nm).getAllNotifications().get(0).actions[1];
        assertEquals(main.getString(R.string.cancel), cancel.title.toString());
        // as the system hands the action's intent to the running MainActivity, without idling the main looper
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(cancel.actionIntent).getSavedIntent()));
        // MainActivity answers the cancel by starting the service with the stop action.
        Intent stop = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(DownloadMapService.STOP_SERVICE_ACTION, stop.getAction());
        // The stop reaches the running service with start id 2.
        run.onStartCommand(stop, 0, 2);
        // A cancelled download has its group removed.
        waitFor(() -> main.getLastDownloadID() == -1 && DB_MapDownload_Group.getByID(group) == null);
        run.onDestroy();

        // Counts tiles_ tables whose name starts with a digit after the underscore and that match
        // no row of the downloads table, meaning tables the cancelled download left behind.
        assertEquals(0, count("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name GLOB 'tiles_[0-9]*' AND name NOT IN (SELECT 'tiles_' || id FROM " + DB_MapDownload.TABLE_NAME + ")"));
    }

    /** Downloads the area proposed around Grenoble at zoom 14 and returns its group id. */
    private long downloadArea() throws Exception {
        Intent service = chooseAreaAndDownload(14);
        long group = service.getLongExtra("groupId", -1);
        DownloadMapService run = startService(service);
        // Done once the group has a size and MainActivity reports no current download.
        waitFor(() -> DB_MapDownload_Group.getByID(group).getSize() > 0 && main.getLastDownloadID() == -1);
        run.onDestroy();
        return group;
    }

    /**
     * Starts DownloadMapService with the intent the app sent it, as the system does, without idling the main
     * looper, so the test sees the download's broadcasts one by one.
     */
    private static DownloadMapService startService(Intent intent) {
        // The service is created first, then given the intent directly with start id 1.
        DownloadMapService service = Robolectric.buildService(DownloadMapService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Opens the "my IGN" maps tab from the layers panel and waits until its list is filled. */
    private ScrollCheckList openMapsTab() throws Exception {
        main.findViewById(R.id.layers_button).performClick();
        // Map management opens the maps tab of the IGN screen.
        main.findViewById(R.id.map_management).performClick();
        // fragmentIGN selects the tab 50 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waits for the maps fragment to exist before its list is read.
        waitFor(() -> fragmentIGNMaps.getInstance() != null);
        ScrollCheckList list = fragmentIGNMaps.getInstance().getView().findViewById(R.id.listDownloads);
        // The list counts as filled once its adapter has at least one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The row the list shows for a download group, or null. */
    private static View row(ScrollCheckList list, long group) {
        // Before the adapter is set there is no row to find.
        if (list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by group id on the adapter's item, then built anew with getView.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DB_MapDownload_Group && ((DB_MapDownload_Group) item).getId() == group)
                return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private void start(boolean subscribed) {
        controller = startMain();
        main = controller.get();
        if (subscribed) {
            // The purchase is recorded after the start, and the test waits until the app's
            // configuration reports the subscription.
            ShadowBillingClientImpl.recordPurchase(BillingWrapper.SUBSCRIPTION_1);
            AccountJobSupport.waitFor(IGNConfiguration::HasMapDownloadSubscription);
        }
    }

    /**
     * Starts the app in a free trial the test opens (Firestore Settings/Trials), as a login result brings it
     * (here a legacy login stored on the ignrando.fr stand-in, with no subscription).
     */
    private void startInTrial() throws Exception {
        // Saves the trial settings before overwriting them; getResult is read at once, so the
        // Firestore task must be complete here.
        trialsBefore = FirebaseFirestore.getInstance().collection("Settings").document("Trials").get().getResult().getData();
        // Sets the active trial to one running for 48 hours.
        FirebaseFirestore.getInstance().collection("Settings").document("Trials").set(Collections.singletonMap("activeTrialID", "alps"));
        FirebaseFirestore.getInstance().collection("Settings").document("Trials").collection("TrialsInfo").document("alps")
                .set(Collections.singletonMap("periodInHours", 48L));
        // A legacy login with no subscription, so the trial is the only access the app finds.
        storeLegacyLogin("lea.trial@example.org", "marmotte5", "marmotte5");
        controller = startMain();
        main = controller.get();
        AccountJobSupport.waitFor(IGNConfiguration::hasTrialEnabled);
        // The trial must not be taken for a subscription.
        assertFalse(IGNConfiguration.HasMapDownloadSubscription());
    }

    private static DB_MapDownload_Group area(String name) {
        DB_MapDownload_Group grp = new DB_MapDownload_Group();
        grp.setName(name);
        // A named group inserted without any tiles; it only counts towards the number of stored
        // areas.
        grp.setDnldType(100);
        return grp;
    }

    /**
     * Centres the map on Grenoble at the given zoom and taps the layers panel's download button; returns what
     * it started.
     */
    private ShadowActivity.IntentForResult openDownload(double zoom) {
        MapLibreMap map = ReflectionHelpers.getField(main.getFragmentMap(), "mapboxMap");
        // Centres on 45.2, 5.7 at the given zoom so the proposed area is around that point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.2, 5.7), zoom));
        // Drains activities already started, so the read after the taps only sees what the
        // download button started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.layers_button).performClick();
        main.findViewById(R.id.map_download).performClick();
        // Null when the button started nothing for result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Takes the area MapSelectArea proposes, accepts the maps MapDownload proposes and returns the intent it
     * started DownloadMapService with.
     */
    private Intent chooseAreaAndDownload(double zoom) throws Exception {
        ShadowActivity.IntentForResult select = openDownload(zoom);
        // The area screen is started with request code 1000.
        assertEquals(1000, select.requestCode);
        MapSelectArea area = open(MapSelectArea.class, select.intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Notifications are granted before the download so the service can post its progress
        // notification with its cancel action.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        area.findViewById(R.id.dnldMap).performClick();
        ShadowActivity.IntentForResult chosen = shadowOf(area).getNextStartedActivityForResult();
        MapDownload download = open(MapDownload.class, chosen.intent);
        TextView button = download.findViewById(R.id.btn_map_download);
        waitFor(() -> button.isEnabled() && button.getText().toString().equals(download.getString(R.string.download_area)));
        button.performClick();
        // MapDownload finishes itself once it has started the service.
        waitFor(() -> download.isFinishing() && shadowOf(main.getApplication()).peekNextStartedService() != null);
        assertTrue(download.isFinishing());
        return shadowOf(main.getApplication()).getNextStartedService();
    }


    /** Starts a screen as the system would with the app's intent; tearDown ends it (the map stand-in keeps the maps of live screens). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Kept so that tearDown ends the screen after the test.
        screens.add(screen);
        return screen.get();
    }
}
