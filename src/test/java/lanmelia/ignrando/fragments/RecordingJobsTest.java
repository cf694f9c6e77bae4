/*
 * Runs MainActivity under Robolectric and checks GPS recording, manual route drawing, POIs,
 * navigation, altitude recalculation and OutdoorVision uploads by the rows, texts, dialogs and
 * files they leave. GPS fixes go in through the shadow of the LocationManager held by the
 * GPSManager singleton. The intents the app sends to FusedLocationService are handed to a single
 * ServiceController by services(), so a test calls it after each action that may start the
 * service. setUp clears static state, and tearDown closes the service and screen because
 * singletons outlive a test. http() calls the StandInServer endpoints directly, to create accounts
 * or to read the answers the app's results are compared with.
 */
package lanmelia.ignrando.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.StandInServer;
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.Utils.PreferenceUtils;
import lanmelia.ignrando.activities.GetPointActivity;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.ManualRecPoint;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.services.FusedLocationService;
import lanmelia.ignrando.services.GPSManager;

/**
 * Recording and navigation from MainActivity: GPS recording from the "+" panel with the locations
 * fed to the LocationManager the app listens to, manual route drawing, POIs, navigation and
 * altitudes, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Built by services() from the first intent the app sends to the service, and null until then.
     */
    private ServiceController<FusedLocationService> service;
    /**
     * The start id of the latest command handed to the service. Each command gets the next number,
     * as the system numbers starts.
     */
    private int startId;

    @Before
    public void setUp() {
        // Started once for the whole run. Sign-in, routing, altitudes and uploads in these tests
        // are answered by it.
        StandInServer.ensureStarted();
        // The permissions are granted up front, so the app finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        signedOut();
        // a new process: the location singleton of an earlier test's screens (which other tests
        // leave open) listens to that test's location manager and keeps its last fixes; the
        // guidance state starts empty
        ReflectionHelpers.setStaticField(GPSManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(GPSManager.class, "_lastLocationGPS", null);
        ReflectionHelpers.setStaticField(GPSManager.class, "_lastLocationFused", null);
        ReflectionHelpers.setStaticField(NavigationPlayback.class, "_instance", null);
        // the raw sounds play as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The app's objects outlive a test (singletons), so the screen and the service are closed as the system would. */
    @After
    public void tearDown() {
        // Each controller stays null when the test never started it, so only what was opened is
        // closed.
        if (service != null)
            service.destroy();
        if (main != null)
            main.pause().stop().destroy();
        signedOut();
    }

    /** A user without account nor subscription, unless a test signs in. */
    private static void signedOut() {
        // Clears the login option, the customer token, the customer info and options, and the
        // followed clients. Static sign-in state then does not carry from one test to the next.
        AppSettings.getInstance().setLoginOptions(0);
        IGNConfiguration.customer_token = "";
        IGNConfiguration.setCustomer_info(null);
        IGNConfiguration.setCustomer_options(null);
        IGNConfiguration.followedClients = null;
    }

    private void start() {
        // setup() takes the activity through create, start and resume. The idle then runs what
        // startup posted to the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        idle(4);
    }

    @Test
    public void aPausedGpsRecordingIsSavedWithItsPointsDistanceTimeAndElevations() throws Exception {
        start();
        locate(45.000, 6.0, 1050);
        // Taken just before recording starts, so the stored duration can be compared with the
        // seconds elapsed until stop.
        long started = System.currentTimeMillis();
        startRecording();
        locate(45.001, 6.0, 1070);
        locate(45.002, 6.0, 1090);
        // The first press pauses the recording. The second press, further down, resumes it.
        panelClick(R.id.pauseRec);
        // fixes while paused are not recorded; the last one is where the walk resumes
        locate(45.010, 6.0, 1100);
        locate(45.003, 6.0, 1110);
        panelClick(R.id.pauseRec);
        locate(45.004, 6.0, 1130);
        // Only 45.000 to 45.004 count, 4 steps of 0.001 degree at about 111.2 m each, which gives
        // 444.8 m, shown as "445 m". The jump to 45.010 while paused adds nothing.
        assertEquals("445 m", text(R.id.recDistance));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rec_image).getVisibility());
        int id = DB_Track.getLastRecording().getId();

        panelClick(R.id.stopRec);
        long seconds = (System.currentTimeMillis() - started) / 1000;
        // The save dialog opened by stop is the latest dialog shown.
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.route_title)).setText("Morning ridge");
        save.findViewById(R.id.ok).performClick();
        idle(2);
        services();

        // Once the recording is saved, no recording is in progress.
        assertNull(DB_Track.getLastRecording());
        // The name and the state are read together as one "name:state" string.
        assertEquals("Morning ridge:1", string("SELECT name || ':' || state FROM Tracks WHERE id = ?", id));
        // Allows a difference of one second between the app's count and the test's.
        assertEquals(seconds, Long.parseLong(string("SELECT duration_nopause FROM Tracks WHERE id = ?", id)), 1);
        List<double[]> pts = points(id);
        assertEquals(5, pts.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(45.000 + i * 0.001, pts.get(i)[0], 1e-9);
            assertEquals(6.0, pts.get(i)[1], 1e-9);
        }
        // altitudes less the geoid separation, smoothed: the climb shows
        assertEquals(1000, pts.get(0)[2], 1e-6);
        // The first fix's 1050 is stored as 1000, so 1130 less the same 50 gives the 1080 cap.
        // Each stored height must rise and stay at or under it.
        for (int i = 1; i < 5; i++)
            assertTrue(pts.get(i)[2] > pts.get(i - 1)[2] && pts.get(i)[2] <= 1080);
        assertEquals(444.8, DB_Track.getTrackByID(id).getDistance(), 0.5);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rec_image).getVisibility());
    }

    @Test
    public void aDeletedRecordingLeavesNoTrackNorPoints() throws Exception {
        start();
        locate(45.100, 6.2, 900);
        startRecording();
        locate(45.101, 6.2, 910);
        int id = DB_Track.getLastRecording().getId();
        // The fix before the start and the one after it.
        assertEquals(2, points(id).size());

        panelClick(R.id.deleteRec);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        services();

        assertNull(DB_Track.getLastRecording());
        assertNull(string("SELECT id FROM Tracks WHERE id = ?", id));
        assertEquals(0, points(id).size());
    }

    @Test
    public void aRecordingKeepsOnlyAccurateDistinctFixesAndIsSavedWithAPointAndANameOfSixLetters() throws Exception {
        start();
        // A first fix with 40 m accuracy, which the asserts below expect to be left out of the
        // track.
        locate(45.600, 6.80, 900, 40);
        startRecording();
        assertEquals(0, DB_Track.getLastRecording().getPoints().size());
        // Stopping with no points keeps the recording going and shows the track_too_short toast.
        panelClick(R.id.stopRec);
        assertEquals(activity.getString(R.string.track_too_short), toast());
        assertTrue(DB_Track.getLastRecording() != null);

        // With 5 m accuracy this fix becomes the first point.
        locate(45.601, 6.80, 910, 5);
        int id = DB_Track.getLastRecording().getId();
        // 3 m from the last point, then 111 m away but 30 m accurate
        locate(45.60103, 6.80, 910, 5);
        locate(45.602, 6.80, 920, 30);
        assertEquals(1, points(id).size());
        // The same position at 5 m accuracy is kept, making a second point.
        locate(45.602, 6.80, 920, 5);
        assertEquals(2, points(id).size());

        panelClick(R.id.stopRec);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.route_title)).setText("Walk");
        // A four-letter name is refused: the dialog stays open and the min_recording_name toast
        // shows.
        save.findViewById(R.id.ok).performClick();
        assertTrue(save.isShowing());
        assertEquals(activity.getString(R.string.min_recording_name), toast());
        ((EditText) save.findViewById(R.id.route_title)).setText("Evening walk");
        save.findViewById(R.id.ok).performClick();
        idle(1);
        services();
        assertEquals("Evening walk:1", string("SELECT name || ':' || state FROM Tracks WHERE id = ?", id));
        assertEquals(2, points(id).size());
    }

    @Test
    public void aManualRouteWithASubscriptionFollowsThePathFromTheRouteService() throws Exception {
        // The nanoTime suffix gives each run its own account, so a second run does not meet the
        // account an earlier run created.
        String email = "walker" + System.nanoTime() + "@example.org";
        // Creates the account, then gives it a paid option, through the server's admin endpoints.
        http("POST", "https://ignrando.fr/standin/accounts", "{\"email\":\"" + email + "\",\"password\":\"secret12\"}");
        http("POST", "https://ignrando.fr/standin/options", "{\"email\":\"" + email
                + "\",\"options\":[{\"code_option\":\"ignfr.1an\",\"souscription_abonnement\":\"2020-01-01\",\"expiration_abonnement\":\"\"}]}");
        // signed in on an earlier run: the app signs in again at start
        AppSettings.getInstance().setPersonalDataEmail(email);
        AppSettings.getInstance().setConnectionInfoPassword("secret12");
        AppSettings.getInstance().setLoginOptions(2);
        start();
        // The start-up sign-in is asynchronous, so drawing waits until the account's paid option
        // is known.
        waitFor("options of the account", IGNConfiguration::HasPaidSubscription);

        // 14 vertices are 13 path points plus the start, which the segment's line holds twice.
        int id = drawAndSave(new LatLng(45.90, 6.10), new LatLng(45.91, 6.10), 14, "Snapped path");
        List<double[]> pts = points(id);
        // the path the route stand-in answered: a point at most every 100 m
        assertEquals(13, pts.size());
        // 0.01 degree of latitude is about 1112 m, split into 12 steps of about 93 m, under the
        // 100 m spacing. Point i is at 45.90 + i × 0.01 / 12.
        for (int i = 0; i < pts.size(); i++)
            assertEquals(45.90 + i * 0.01 / 12, pts.get(i)[0], 1e-5);
        assertAltitudesFromStandIn(pts);
    }

    @Test
    public void aManualRouteWithoutSubscriptionIsDrawnStraight() throws Exception {
        start();
        assertFalse(IGNConfiguration.HasPaidSubscription());

        // 3 vertices: the start twice and the end, a straight segment of 2 points.
        int id = drawAndSave(new LatLng(45.80, 6.00), new LatLng(45.81, 6.00), 3, "Straight line");
        List<double[]> pts = points(id);
        assertEquals(2, pts.size());
        assertEquals(45.80, pts.get(0)[0], 1e-9);
        assertEquals(45.81, pts.get(1)[0], 1e-9);
        assertAltitudesFromStandIn(pts);
    }

    @Test
    public void aPoiAddedAtTheMapCentreGetsItsAltitudeFromTheAltitudeService() throws Exception {
        start();
        Dialog save = openPoiDialogAt(new LatLng(45.70, 6.30));
        ((EditText) save.findViewById(R.id.route_title)).setText("Centre spring");
        save.findViewById(R.id.ok).performClick();

        // The point is expected at the map centre the dialog was opened on.
        assertPoi("Centre spring", 45.70, 6.30);
    }

    @Test
    public void aPoiPlacedAtAPointPickedOnTheMapScreenIsStoredThere() throws Exception {
        start();
        Dialog save = openPoiDialogAt(new LatLng(45.60, 6.40));
        ((EditText) save.findViewById(R.id.route_title)).setText("Picked cabin");
        save.findViewById(R.id.setPos).performClick();
        // setPos started the map picker for a result. Its intent carries the current centre as
        // LAT, which the picker is then built from.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(45.60, pick.intent.getDoubleExtra("LAT", 0), 1e-5);
        ActivityController<GetPointActivity> picker = Robolectric.buildActivity(GetPointActivity.class, pick.intent).setup();
        idle(1);
        MapLibreMap pickerMap = ReflectionHelpers.getField(picker.get(), "mapboxMap");
        // Moves the picker's map. The point sent back is expected to be this new centre.
        pickerMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.61, 6.42)));
        idle(1);
        picker.get().findViewById(R.id.btn_send).performClick();
        assertTrue(picker.get().isFinishing());
        // Hands the picker's result code and intent to the main activity, as the system does when
        // a picker started for a result finishes.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        idle(1);
        save.findViewById(R.id.ok).performClick();

        assertPoi("Picked cabin", 45.61, 6.42);
    }

    @Test
    public void navigatingASavedRouteGuidesAlongItAndWarnsWhenLeavingIt() throws Exception {
        start();
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the app creates, so the alert sound can be counted and
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DB_Track route = savedRoute("Lake tour", new LatLng(45.50, 6.50), new LatLng(45.51, 6.50), new LatLng(45.52, 6.50));
        // The walker starts at the route's first point.
        locate(45.50, 6.50, 700);
        openRouteActions(route);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_navigate).performClick();
        idle(1);
        services();

        locate(45.51, 6.50, 750);
        // At the middle point, 0.01 degree of latitude is about 1.11 km both to the start and to
        // the end.
        assertEquals("\u2190 1.11 km | 1.11 km \u2192", text(R.id.navigationInfo));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_away_from_route).getVisibility());
        assertTrue(players.isEmpty());

        // 100 m east of the route, beyond the 50 m tolerance
        locate(45.51, 6.5013, 750);
        // Off the route, the distances give way to "----" and the away-from-route view shows.
        assertEquals("----", text(R.id.navigationInfo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_away_from_route).getVisibility());
        // 0.0013 degree of longitude at 45.51° latitude is 0.0013 × 111320 × cos(45.51°), about
        // 101 m.
        assertEquals(101, NavigationPlayback.get_instance().getAwayFromRoute(), 1);
        assertEquals(1, players.size());
        // the alert sound was played to its end
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
        Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The shadow vibrator reports the duration of the last vibration.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        View navigation = activity.findViewById(R.id.fragment_navigation);
        navigation.findViewById(R.id.back_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        services();
        assertNull(NavigationPlayback.get_instance().getLastResult());
    }

    @Test
    public void recalculatingARoutesAltitudesTakesThemFromTheAltitudeService() throws Exception {
        start();
        // an earlier route stays as it is
        DB_Track other = savedRoute("Valley loop", new LatLng(45.44, 6.64), new LatLng(45.45, 6.65), new LatLng(45.46, 6.64));
        DB_Track route = savedRoute("Hill loop", new LatLng(45.40, 6.60), new LatLng(45.41, 6.61), new LatLng(45.42, 6.60));
        openRouteActions(route);
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.recalculateAlt).performClick();
        waitFor("the actions dialog closed once the altitudes are in", () -> !actions.isShowing());

        List<double[]> pts = points(route.getId());
        assertEquals(3, pts.size());
        // savedRoute stored 700 at the first point, so a different value shows it was
        // recalculated.
        assertTrue(pts.get(0)[2] != 700);
        assertAltitudesFromStandIn(pts);
        // The other route's first point keeps the 700 it was saved with.
        assertEquals(700, points(other.getId()).get(0)[2], 0);
    }

    @Test
    public void aFinishedRecordingIsSentToOutdoorVisionOverWifi() throws Exception {
        outdoorVisionOn(STANDIN_SFTP_PORT);
        onWifi();
        // Read before the upload, so the check works whatever count earlier tests left.
        int sent = AppSettings.getInstance().getOutdoorVisionSent();
        start();
        recordShortWalk("Shared walk", 45.30);

        waitFor("the upload", () -> AppSettings.getInstance().getOutdoorVisionSent() == sent + 1);
        // 45.301 is the latitude of the walk's second fix, lat + 0.001.
        assertReceived("Shared walk", "45.301");
        assertEquals(0, OutdoorVision.getUnsentFiles(activity).length);
    }

    @Test
    public void onAMeteredNetworkARecordingWaitsAndIsSentAtTheNextStartOnWifi() throws Exception {
        outdoorVisionOn(STANDIN_SFTP_PORT);
        start();
        recordShortWalk("Waiting walk", 45.20);
        // Robolectric's default network is metered, so the file waits unsent and the server has
        // nothing.
        assertEquals(1, OutdoorVision.getUnsentFiles(activity).length);
        assertEquals(0, received("Waiting walk").size());

        // Closes the screen, switches to Wi-Fi and starts again. The waiting file is expected to
        // go during this start.
        main.pause().stop().destroy();
        onWifi();
        start();
        waitFor("the upload at start", () -> OutdoorVision.getUnsentFiles(activity).length == 0);
        assertReceived("Waiting walk", "45.201");
    }

    @Test
    public void aRecordingThatTheOutdoorVisionServerDoesNotTakeStaysWaiting() throws Exception {
        // nothing listens on the port after the stand-in's
        outdoorVisionOn(STANDIN_SFTP_PORT + 1);
        onWifi();
        int sent = AppSettings.getInstance().getOutdoorVisionSent();
        start();
        recordShortWalk("Refused walk", 45.10);
        // the upload started when the track was saved; wait until it has given up
        waitFor("the upload attempt", () -> !ReflectionHelpers.<AtomicBoolean>getStaticField(OutdoorVision.class, "sending").get());

        // The failed upload leaves the file waiting and the sent counter unchanged.
        assertEquals(1, OutdoorVision.getUnsentFiles(activity).length);
        assertEquals(0, received("Refused walk").size());
        assertEquals(sent, AppSettings.getInstance().getOutdoorVisionSent());
    }

    // ---- helpers

    /** The stand-in's SFTP port (stubs/server standin.Sftp.PORT). */
    private static final int STANDIN_SFTP_PORT = 2222;

    /** The OutdoorVision setting on, its SFTP port pointed at this machine's port. */
    private static void outdoorVisionOn(int port) {
        // Only the port is changed. Tests point it at an unused port to get a refused upload.
        PreferenceUtils.setInt(RuntimeEnvironment.getApplication(), OutdoorVision.PREF_PORT, port);
        AppSettings.getInstance().setOutdoorVision(1);
    }

    /** The device on Wi-Fi (Robolectric's default network is a metered mobile one). */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, in place of the default metered mobile one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Two fixes 111 m apart from lat, recorded from the "+" panel and saved under name. */
    private void recordShortWalk(String name, double lat) throws Exception {
        // Longitude 6.70 and altitudes 1250 and 1260. The second fix is 0.001 degree north, about
        // 111 m away.
        locate(lat, 6.70, 1250);
        startRecording();
        locate(lat + 0.001, 6.70, 1260);
        panelClick(R.id.stopRec);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.route_title)).setText(name);
        save.findViewById(R.id.ok).performClick();
        idle(1);
        services();
    }

    /** The GPX files the stand-in SFTP server holds for the service account that name a track name. */
    private static List<String> received(String name) throws Exception {
        // The server's user folder is found next to the trust store file named by the
        // javax.net.ssl.trustStore property, under sftp/users and the service account.
        File folder = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "sftp/users/" + OutdoorVision.USER);
        List<String> found = new ArrayList<>();
        for (File f : folder.listFiles()) {
            // Each file is read in full, and only .gpx files whose text contains the name are
            // kept.
            String gpx = new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (f.getName().endsWith(".gpx") && gpx.contains(name))
                found.add(gpx);
        }
        return found;
    }

    /** One GPX file of the named track, with a point at lat, on the stand-in SFTP server. */
    private static void assertReceived(String name, String lat) throws Exception {
        List<String> gpx = received(name);
        assertEquals(1, gpx.size());
        // The GPX text is the failure message, so a failed check shows what was received.
        assertTrue(gpx.get(0), gpx.get(0).contains(lat));
    }

    /** A route saved in My data, shown on the map. */
    private DB_Track savedRoute(String name, LatLng... pts) throws Exception {
        DB_Track track = new DB_Track();
        track.setName(name);
        track.setState(DB_Track.STATE_INT_COMPLETED_VISIBLE);
        track.Save();
        // Three fixed altitudes, 700, 750 and 800, so the routes given here have three points.
        track.addPoints(java.util.Arrays.asList(pts), new ArrayList<>(java.util.Arrays.asList(700.0, 750.0, 800.0)));
        activity.getFragmentMap().loadTracks(true, false);
        LayersManager layers = ReflectionHelpers.getField(activity.getFragmentMap(), "layersManager");
        // The route's line on the map is looked up by its negated track id.
        waitFor(name + " on the map", () -> layers.getPolylineFromMap(false, -track.getId()) != null);
        return track;
    }

    /** A tap on the route's start marker opens its panel (13), its actions button the actions dialog. */
    private void openRouteActions(DB_Track route) throws Exception {
        MapLibreMap map = ReflectionHelpers.getField(activity.getFragmentMap(), "mapboxMap");
        LatLng first = route.getPointsAsLatLng(false).get(0);
        // Centres the map on the route's start at zoom 14, so its marker is on screen where the
        // projection says.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 14));
        idle(1);
        android.graphics.PointF p = map.getProjection().toScreenLocation(first);
        org.maplibre.android.maps.MapView view = ReflectionHelpers.getField(activity.getFragmentMap(), "mapboxView");
        long t = SystemClock.uptimeMillis();
        // A down and an up 40 ms apart at the marker's screen point, a tap on the map view.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle(3);
        // The route panel must be the visible fragment before its actions button is pressed.
        assertEquals(13, ((FragmentStack) ReflectionHelpers.getField(activity.getFragmentMap(), "fragmentStack")).getVisibleFragment());
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(1);
    }

    /** Map centred on c, "+", POI mode, the add button: the POI dialog. */
    private Dialog openPoiDialogAt(LatLng c) {
        MapLibreMap map = ReflectionHelpers.getField(activity.getFragmentMap(), "mapboxMap");
        // The POI dialog places the point at the map centre, so the map is centred on c first.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(c, 15));
        idle(1);
        activity.findViewById(R.id.frame_addbutton).performClick();
        idle(1);
        activity.findViewById(R.id.buttonPoi).performClick();
        idle(1);
        activity.findViewById(R.id.manual_edit_add).performClick();
        idle(1);
        return ShadowDialog.getLatestDialog();
    }

    /** The POI row at lat, lng, its altitude from the altitude stand-in once it has answered. */
    private static void assertPoi(String name, double lat, double lng) throws Exception {
        // Newest row first, so an earlier point of the same name does not match.
        String sql = "SELECT lat, lng, altitude FROM Pois WHERE name = ? ORDER BY id DESC";
        // The altitude stays 0 until the service's answer is stored, so the test waits for a
        // non-zero value.
        waitFor("altitude of " + name, () -> poi(sql, name) != null && poi(sql, name)[2] != 0);
        double[] p = poi(sql, name);
        assertEquals(lat, p[0], 1e-5);
        assertEquals(lng, p[1], 1e-5);
        // The single point is wrapped in a list for the altitude check.
        List<double[]> pts = new ArrayList<>();
        pts.add(p);
        assertAltitudesFromStandIn(pts);
    }

    private static double[] poi(String sql, String name) {
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{name})) {
            // Null when no row matches. Otherwise lat, lng and altitude in that order.
            return c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1), c.getDouble(2)} : null;
        }
    }

    /**
     * "+", manual drawing, a point at a, the map moved to b, a point there; once the segment's line
     * has the given number of vertices (its start comes twice), save under name.
     */
    private int drawAndSave(LatLng a, LatLng b, int vertices, String name) throws Exception {
        MapLibreMap map = ReflectionHelpers.getField(activity.getFragmentMap(), "mapboxMap");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(a, 15));
        idle(1);
        activity.findViewById(R.id.frame_addbutton).performClick();
        idle(1);
        activity.findViewById(R.id.buttonManual).performClick();
        idle(1);
        // The first add places a point at a. After the map moves, the second add places one at b.
        activity.findViewById(R.id.manual_edit_add).performClick();
        idle(1);
        map.moveCamera(CameraUpdateFactory.newLatLng(b));
        idle(1);
        activity.findViewById(R.id.manual_edit_add).performClick();
        // The point selected after the second add, the segment's end. The segment's line hangs on
        // it.
        Object end = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getFragmentMap(), "manual_Recording"), "selectedPt");
        waitFor("the segment's line", () -> ((ManualRecPoint) end).getPolyline() != null
                && ((ManualRecPoint) end).getPolyline().getMainLine().getLatLngs().size() == vertices);
        activity.findViewById(R.id.manual_edit_menu).performClick();
        idle(1);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.route_title)).setText(name);
        save.findViewById(R.id.ok).performClick();
        idle(1);
        // The newest track of that name is the one just saved.
        int id = Integer.parseInt(string("SELECT id FROM Tracks WHERE name = ? ORDER BY id DESC", name));
        // The save is followed by a request for altitudes, so the test waits for the first point's
        // height to be non-zero.
        waitFor("altitudes", () -> points(id).get(0)[2] != 0);
        return id;
    }

    /** Heights as the altitude stand-in gives them for the same positions. */
    private static void assertAltitudesFromStandIn(List<double[]> pts) throws Exception {
        // Builds comma-separated lists to 5 decimals with the US locale, so the decimal mark is a
        // dot. For (45.9, 6.1) the lists read 45.90000 and 6.10000.
        StringBuilder lat = new StringBuilder(), lon = new StringBuilder();
        for (double[] p : pts) {
            lat.append(lat.length() > 0 ? "," : "").append(String.format(java.util.Locale.US, "%.5f", p[0]));
            lon.append(lon.length() > 0 ? "," : "").append(String.format(java.util.Locale.US, "%.5f", p[1]));
        }
        String answer = http("GET", "https://data.geopf.fr/altimetrie/1.0/calcul/alti/rest/elevation.json?zonly=true&delimiter=,&lat=" + lat + "&lon=" + lon, null);
        com.google.gson.JsonArray z = com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("elevations");
        // The elevations come back in the order the positions were sent, so they are compared
        // point by point.
        for (int i = 0; i < pts.size(); i++)
            assertEquals(z.get(i).getAsDouble(), pts.get(i)[2], 1e-6);
    }

    /** "+" then the GPS button; the battery optimisation dialog is answered "continue". */
    private void startRecording() {
        activity.findViewById(R.id.frame_addbutton).performClick();
        idle(1);
        // nothing records yet: the recording controls are hidden with their group
        assertFalse(activity.findViewById(R.id.stopRec).isShown());
        activity.findViewById(R.id.buttonGps).performClick();
        idle(1);
        Dialog battery = ShadowDialog.getLatestDialog();
        // Only the battery optimisation dialog, the one holding btnDisablePM, is answered.
        // Otherwise the latest dialog is left alone.
        if (battery != null && battery.isShowing() && battery.findViewById(R.id.btnDisablePM) != null)
            battery.findViewById(R.id.btnAccept).performClick();
        idle(1);
        // The GPS button sends the intent that starts the service, which services() then delivers.
        services();
        assertTrue(DB_Track.getLastRecording() != null);
    }

    /** A button of the "+" panel, which shows the recording controls while recording. */
    private void panelClick(int id) {
        // Opens the "+" panel first, because the recording buttons are inside it.
        activity.findViewById(R.id.frame_addbutton).performClick();
        idle(1);
        activity.findViewById(id).performClick();
        idle(1);
        services();
    }

    /** Hands the intents the app sent to FusedLocationService to the service, as the system does. */
    private void services() {
        Intent i;
        // Takes every pending start intent. The first one builds and creates the service, and each
        // one becomes a start command with the next id.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(FusedLocationService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    private void locate(double lat, double lng, double alt) {
        // Defaults to 5 m accuracy, which the recording tests see kept.
        locate(lat, lng, alt, 5);
    }

    /** A GPS fix of the given accuracy from the LocationManager GPSManager listens to. */
    private void locate(double lat, double lng, double alt, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        l.setAccuracy(accuracy);
        l.setVerticalAccuracyMeters(3);
        // Stamped with the current wall and elapsed clocks, so the fix reads as fresh.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Reads the LocationManager from the GPSManager singleton, so the fix reaches the manager
        // the app listens on. setUp cleared the singleton, so getInstance builds it for this
        // activity.
        LocationManager lm = ReflectionHelpers.getField(GPSManager.getInstance(activity), "mLocationManager");
        shadowOf(lm).simulateLocation(l);
        // Lets the main looper process the fix and whatever it posts.
        idle(10);
    }

    private static String toast() {
        // The toast's own view holds the text under R.id.text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the paused main looper by that many seconds of simulated time and runs every
        // task falling due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s of real time. Each round runs the main looper's pending tasks, then
        // sleeps 50 ms so server and upload threads can move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Once the condition holds, one more simulated second lets the follow-up tasks run.
        idle(1);
    }

    private static List<double[]> points(int trackId) {
        List<double[]> pts = new ArrayList<>();
        // Points in ptidx order, each as lat, lng and height, and an empty list for an unknown
        // track.
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT lat, lng, height FROM TrackPoints WHERE trackid = ? ORDER BY ptidx", new String[]{String.valueOf(trackId)})) {
            while (c.moveToNext())
                pts.add(new double[]{c.getDouble(0), c.getDouble(1), c.getDouble(2)});
        }
        return pts;
    }

    private static String string(String sql, Object arg) {
        // The argument is passed in its string form. Returns the first column of the first row, or
        // null when no row matches.
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(arg)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A call to a stand-in's admin or service endpoint, outside the app. */
    private static String http(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A JSON body is sent only when one is given, marked as application/json.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
