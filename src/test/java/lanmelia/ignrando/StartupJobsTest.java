/*
 * Tests what MainActivity does when it starts: free trials, the device limit, the minimum version,
 * the terms, the startup message, the rating prompt, the clock check and the track duration fix.
 * Each test writes its Firestore documents and AppSettings values, starts MainActivity with
 * startMain, waits for a dialog or a setting, then checks texts, stored documents or settings.
 * setUp saves the shared documents and settings before any test changes them. tearDown signs out
 * and ends the activity before writing those values back, so a running activity cannot rewrite
 * them afterwards.
 */
package lanmelia.ignrando;

import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.signOut;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.texts;
import static lanmelia.ignrando.AccountJobSupport.toastText;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.maplibre.android.geometry.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.dialogs.DialogCGU;
import lanmelia.ignrando.dialogs.DialogRating;
import lanmelia.ignrando.dialogs.DialogStartupMessage;
import lanmelia.ignrando.dialogs.DialogTrial;
import lanmelia.ignrando.dialogs.MaxDevicesReached;

/**
 * Run by MainActivity's start: free trial, device limit, minimum version and in-app update, terms,
 * startup message, rating prompt, clock-rollback guard. Firestore documents are written by the test itself and put
 * back afterwards; trial, devices and the startup message follow the login result, here a stored legacy login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * One hour in milliseconds, used to place timestamps relative to now, e.g. 48 * HOUR =
     * 172,800,000 ms.
     */
    private static final long HOUR = 3600000L;
    /**
     * The Firestore instance that doc() builds every reference from.
     */
    private final FirebaseFirestore store = FirebaseFirestore.getInstance();
    /**
     * Set by each test that starts MainActivity and handed to endMain in tearDown.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Values saved in setUp and written back in tearDown, so one test's changes do not reach the
     * next.
     */
    private Map<String, Object> trials;
    private Map<String, Object> startupMessage;
    private boolean termsAccepted;
    private int ratingDays;
    private int ratingOff;
    private long ratingLastRun;

    @Before
    public void setUp() {
        // Signing out and forgetting accounts first means no login from an earlier test changes
        // what the start shows.
        signOut();
        forgetAccounts();
        // The whole data map is kept, so tearDown can replace the document with exactly what was
        // there before.
        trials = doc("Settings/Trials").get().getResult().getData();
        startupMessage = doc("Settings/StartupMessage").get().getResult().getData();
        AppSettings settings = AppSettings.getInstance();
        termsAccepted = settings.getCGUAccepted();
        // The rating counters use the same keys and defaults that
        // theRatingPromptComesOnTheThirdDayOfUseAndCanBeSwitchedOff sets and reads.
        ratingDays = settings.getIntSetting("Rating_DaysRunValue", 0);
        ratingOff = settings.getIntSetting("Rating_DoNotShow", 0);
        ratingLastRun = settings.getLongSetting("Rating_lastRunValue", 0);
    }

    @After
    public void tearDown() {
        signOut();
        endMain(controller);
        forgetAccounts();
        // set without merge replaces the document, which drops fields a test added, such as a
        // changed activeTrialID.
        doc("Settings/Trials").set(trials);
        doc("Settings/StartupMessage").set(startupMessage);
        // Merge touches only this field and leaves the rest of Settings/Application as it was.
        doc("Settings/Application").set(value("minAcceptableVersionCode", 0L), SetOptions.merge());
        // Removes the device document that the trial tests write or that the start registers.
        doc("DeviceIDs/" + FireBaseDB.getDeviceID()).delete();
        AppSettings settings = AppSettings.getInstance();
        settings.setCGUAccepted(termsAccepted);
        settings.setIntSetting("Rating_DaysRunValue", ratingDays);
        settings.setIntSetting("Rating_DoNotShow", ratingOff);
        settings.setLongSetting("Rating_lastRunValue", ratingLastRun);
        // drops the trial state the ended activity's FireBaseDB still holds; the next start makes its own
        FireBaseDB.Shutdown();
        FireBaseDB.Init(RuntimeEnvironment.getApplication(), null);
        FireBaseDB.Shutdown();
    }

    @Test
    public void aTrialTheTestActivatesStartsForThisDeviceShowsItsMessageAndCountsOnlyAsATrial() {
        // A 48-hour trial named summer, whose start message title becomes "Free maps for 48 h".
        activateTrial("summer", 48);
        storeLegacyLogin("nina.val@example.org", "chamois7", "chamois7");
        controller = startMain();
        waitFor(() -> shownDialog() instanceof DialogTrial);

        assertTrue(texts(shownDialog()).contains("Free maps for 48 h"));
        Map<String, Object> device = doc("DeviceIDs/" + FireBaseDB.getDeviceID()).get().getResult().getData();
        assertEquals("summer", device.get("trialName"));
        // The expiry should be now + 48 * 3,600,000 ms. The 60,000 ms margin covers the time
        // between the trial starting and this check.
        assertEquals(System.currentTimeMillis() + 48 * HOUR, (Long) device.get("dateTrialExpires"), 60000);
        assertTrue(IGNConfiguration.hasTrialEnabled());
        // The no-argument call counts the trial but the call with false does not, so the device
        // holds only a trial.
        assertTrue(IGNConfiguration.HasPaidSubscription());
        assertFalse(IGNConfiguration.HasPaidSubscription(false));
    }

    @Test
    public void aTrialThatHasRunOutShowsItsEndMessageAndNoLongerCounts() {
        activateTrial("spring", 48);
        // this device's id, as FireBaseDB works it out when the app starts
        FireBaseDB.Init(RuntimeEnvironment.getApplication(), null);
        FireBaseDB.Shutdown();
        Map<String, Object> device = new HashMap<>();
        device.put("deviceID", FireBaseDB.getDeviceID());
        // Registered 100 h ago. The trial started 49 h ago and ran out 1 h ago: 49 - 48 = 1,
        // matching the 48 h period.
        device.put("dateRegistered", System.currentTimeMillis() - 100 * HOUR);
        device.put("trialName", "spring");
        device.put("dateTrialStarted", System.currentTimeMillis() - 49 * HOUR);
        device.put("dateTrialExpires", System.currentTimeMillis() - HOUR);
        // The document is keyed by the device id just computed, so the start finds it as this
        // device's record.
        doc("DeviceIDs/" + FireBaseDB.getDeviceID()).set(device);
        storeLegacyLogin("omar.gue@example.org", "chamois7", "chamois7");
        controller = startMain();
        waitFor(() -> shownDialog() instanceof DialogTrial);

        assertTrue(texts(shownDialog()).contains("Your free maps have ended"));
        assertFalse(IGNConfiguration.hasTrialEnabled());
        assertFalse(IGNConfiguration.HasPaidSubscription());
    }

    @Test
    public void moreDevicesThanAllowedAskWhichToSignOutAndTheChosenOneIsBanned() {
        // A second device already registered under the user's account, not banned and used an hour
        // ago. With this device added, the count goes over the limit of 1 that the dialog text
        // states.
        Map<String, Object> tablet = new HashMap<>();
        tablet.put("deviceID", "tablet-1");
        tablet.put("model", "Slate 10");
        tablet.put("banned", 0L);
        tablet.put("firstRegistered", System.currentTimeMillis() - 300 * HOUR);
        tablet.put("timeLastAccess", System.currentTimeMillis() - HOUR);
        DocumentReference devices = doc("Users/paul.nord@example.org");
        devices.collection("Devices").document("tablet-1").set(tablet);
        storeLegacyLogin("paul.nord@example.org", "chamois7", "chamois7");
        controller = startMain();
        // The dialog is reached through its static instance, so the test waits until that instance
        // exists and is showing.
        waitFor(() -> MaxDevicesReached.get_instance() != null && MaxDevicesReached.get_instance().isShowing());

        Dialog dialog = MaxDevicesReached.get_instance();
        assertTrue(texts(dialog).contains(controller.get().getString(R.string.more_than_X_device_active, 1L)));
        ListView list = dialog.findViewById(R.id.listDevices);
        // Clicking row 0 chooses the device to sign out. The wait below checks that its banned
        // field turns from 0 to 1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> Long.valueOf(1).equals(devices.collection("Devices").document("tablet-1").get().getResult().getLong("banned")));
        // After the choice the static instance is cleared and the dialog is closed.
        assertNull(MaxDevicesReached.get_instance());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aVersionBelowTheMinimumSendsToTheStoreWhileTheUpdateCheckStartsNothing() {
        // First start, with the minimum left at its current value.
        controller = startMain();
        // Idling 6 s lets the start's delayed steps run. The check that follows shows that none of
        // them opened another activity or closed this one.
        idleFor(6000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        endMain(controller);

        // Merging a minimum of 100000 puts the installed version below it, so the next start
        // refuses to run.
        doc("Settings/Application").set(value("minAcceptableVersionCode", 100000L), SetOptions.merge());
        controller = startMain();
        // The toast and the store intent are already there right after startMain, with no idling.
        assertEquals(controller.get().getString(R.string.non_compatible_version), toastText());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market URI built from the package id.
        assertEquals("market://details?id=lanmelia.ignrando", store.getDataString());
    }

    @Test
    public void theTermsAreAskedUntilAcceptedWithTheirBoxTicked() {
        // With the terms not accepted, the start shows DialogCGU, and its accept button stays
        // disabled until the box is ticked.
        AppSettings.getInstance().setCGUAccepted(false);
        controller = startMain();
        Dialog terms = shownDialog();
        assertTrue(terms instanceof DialogCGU);
        assertFalse(terms.findViewById(R.id.btnAccept).isEnabled());
        ((CheckBox) terms.findViewById(R.id.chkAccept)).setChecked(true);
        // Accepting closes the dialog and stores the acceptance, so the second start below skips
        // the terms.
        terms.findViewById(R.id.btnAccept).performClick();
        assertFalse(terms.isShowing());
        assertTrue(AppSettings.getInstance().getCGUAccepted());
        endMain(controller);

        controller = startMain();
        assertFalse(shownDialog() instanceof DialogCGU);
    }

    @Test
    public void aStartupMessageIsShownAtEachStartUntilItsBoxIsTicked() {
        // Copying the saved message keeps its other fields and changes only these four.
        Map<String, Object> message = new HashMap<>(startupMessage);
        message.put("id", 42L);
        message.put("title_en", "Trail works");
        message.put("desc_en", "The north path is closed.");
        message.put("end_date", 0L);
        doc("Settings/StartupMessage").set(message);
        storeLegacyLogin("rita.mont@example.org", "chamois7", "chamois7");
        controller = startMain();
        waitFor(() -> shownDialog() instanceof DialogStartupMessage);

        Dialog dialog = shownDialog();
        assertTrue(texts(dialog).contains("Trail works|"));
        assertTrue(texts(dialog).contains("The north path is closed.|"));
        ((CheckBox) dialog.findViewById(R.id.checkDNS)).setChecked(true);
        dialog.findViewById(R.id.btnAccept).performClick();
        // The do-not-show choice is stored against the message id, 42, so a message with another
        // id would still be shown.
        assertTrue(AppSettings.getInstance().IsStartMsgDoNotShowSet(42));
        endMain(controller);

        controller = startMain();
        // Idling past the delayed steps gives the message every chance to appear before the test
        // checks that it does not.
        idleFor(6000);
        assertFalse(shownDialog() instanceof DialogStartupMessage);
    }

    @Test
    public void theRatingPromptComesOnTheThirdDayOfUseAndCanBeSwitchedOff() {
        // Two days counted and a last run 30 h ago, so this start counts a new day: 2 + 1 = 3,
        // which brings up the prompt.
        AppSettings.getInstance().setIntSetting("Rating_DoNotShow", 0);
        AppSettings.getInstance().setIntSetting("Rating_DaysRunValue", 2);
        AppSettings.getInstance().setLongSetting("Rating_lastRunValue", System.currentTimeMillis() - 30 * HOUR);
        controller = startMain();
        Dialog rating = shownDialog();
        assertTrue(rating instanceof DialogRating);
        assertEquals(3, AppSettings.getInstance().getIntSetting("Rating_DaysRunValue", 0));

        ((CheckBox) rating.findViewById(R.id.do_not_show_again)).setChecked(true);
        // Leaving with do_not_show_again ticked stores Rating_DoNotShow = 1.
        rating.findViewById(R.id.back_button).performClick();
        assertEquals(1, AppSettings.getInstance().getIntSetting("Rating_DoNotShow", 0));
    }

    @Test
    public void aClockSetBackWhileRunningClosesTheApp() {
        controller = startMain();
        assertFalse(controller.get().isFinishing());
        // finally puts lastTimeCheck back to now, so the future value does not stay in this static
        // field after the test.
        try {
            // the last tick seen an hour ahead of now: the clock was set back
            ReflectionHelpers.setStaticField(MainActivity.class, "lastTimeCheck", System.currentTimeMillis() + HOUR);
            // Idling just over a second lets the clock check run against the stored time.
            idleFor(1100);
            assertTrue(controller.get().isFinishing());
            // The string name invaiid_login is used as it stands in R.
            assertEquals(controller.get().getString(R.string.invaiid_login), toastText());
        } finally {
            ReflectionHelpers.setStaticField(MainActivity.class, "lastTimeCheck", System.currentTimeMillis());
        }
    }

    @Test
    public void theStartupDurationFixSetsEachTrackToTheSpanOfItsPointTimes() {
        // a saved track with two points recorded an hour apart
        DB_Track track = new DB_Track();
        track.setName("Col du Lautaret");
        track.setState(DB_Track.STATE_INT_COMPLETED_VISIBLE);
        track.Save();
        // A fixed start time in milliseconds, with the second point one HOUR later.
        long start = 1718006400000L;
        track.addPoint(new LatLng(45.035, 6.404), 2058, 2058, "", 0, false, start);
        track.addPoint(new LatLng(45.045, 6.415), 2110, 2110, "", 0, false, start + HOUR);
        // With the flag at 0 the start runs the duration fix and then sets the flag to 2.
        AppSettings.getInstance().setIntSetting("TRACKS_FIXED_DURATION", 0);
        try {
            controller = startMain();
            assertEquals(2, AppSettings.getInstance().getIntSetting("TRACKS_FIXED_DURATION", 0));
            // The expected duration is in seconds: 3,600,000 ms / 1000 = 3600.
            assertEquals(3600, DB_Track.getTrackByID(track.getId()).getDuration());
        } finally {
            // Deleting in finally removes the track even when an assertion fails.
            track.deleteTrack();
        }
    }

    /**
     * Makes id the active trial, sets its length in hours and writes its _start and _end messages.
     * The end message copies the start one with only the titles changed, so the descriptions stay
     * the same.
     */
    private void activateTrial(String id, long hours) {
        doc("Settings/Trials").set(value("activeTrialID", id));
        doc("Settings/Trials/TrialsInfo/" + id).set(value("periodInHours", hours));
        Map<String, Object> start = new HashMap<>();
        start.put("title_en", "Free maps for " + hours + " h");
        start.put("title_fr", "Cartes offertes " + hours + " h");
        start.put("desc_en", "All maps are open.");
        start.put("desc_fr", "Toutes les cartes sont ouvertes.");
        doc("Settings/Trials/TrialsInfo/" + id + "/Messages/_start").set(start);
        Map<String, Object> end = new HashMap<>(start);
        end.put("title_en", "Your free maps have ended");
        end.put("title_fr", "Vos cartes offertes sont finies");
        doc("Settings/Trials/TrialsInfo/" + id + "/Messages/_end").set(end);
    }

    /**
     * Path segments alternate collection and document: "Settings/Trials/TrialsInfo/summer" is
     * collection Settings, document Trials, collection TrialsInfo, document summer. An odd number
     * of segments makes parts[i + 1] go out of bounds.
     */
    private DocumentReference doc(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = store.collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2)
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        return ref;
    }

    /**
     * Builds a map with a single entry, used as a document body or as a merge.
     */
    private static Map<String, Object> value(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
