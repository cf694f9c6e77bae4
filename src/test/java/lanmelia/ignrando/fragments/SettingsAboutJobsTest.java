/*
 * Tests the account screen's settings and about tabs inside Robolectric on a 360 by 640 dp screen.
 * keepSettings reads the settings kept in the fields below, and tearDown ends the activity and
 * writes them back, sets the route prefix and landscape flag to fixed values, restores the default
 * locale and, when the prefix test replaced it, the Firestore prefix document. Each test calls
 * start, reaches a tab through openTab, acts on its views by clicks, select or slideTo, and checks
 * the values AppSettings then holds; several end and start MainActivity again to see a value
 * applied on the next start.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.LocaleHelper;
import lanmelia.ignrando.activities.DebugActivity;
import lanmelia.ignrando.dialogs.DialogAbout;

/**
 * The account screen's settings tab (each setting saved in AppSettings and read back where it
 * is used) and its about tab (links, DialogAbout, the hidden counter that opens DebugActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsAboutJobsTest {
    /**
     * Taken once when the class loads, so tearDown can undo a default locale changed by the
     * language test.
     */
    private static final Locale START_LOCALE = Locale.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Only the prefix test sets this; left null, tearDown does not touch the Firestore document.
     */
    private Map<String, Object> prefixesBefore;
    private AppSettings settings;
    private boolean grid;
    private int screenOn;
    private int alarm;
    private int alarmMask;
    private int tolerance;
    private int locationMode;
    private int bearingMode;
    private int proMode;
    private boolean debug;
    private int debounce;
    private int accuracy;

    @Before
    public void keepSettings() {
        // Each value below is read before the test changes it and written back in tearDown.
        settings = AppSettings.getInstance();
        grid = settings.getShowGrid();
        screenOn = settings.getScreenOnOption();
        alarm = settings.getOutOfRouteOption();
        alarmMask = settings.getOutOfRouteVibration();
        tolerance = settings.getGuidanceTolerance();
        locationMode = settings.getUseLocationMode();
        bearingMode = settings.getBearingMode();
        proMode = settings.getIsProModeEnabled();
        debug = settings.getDebugIsEnabled();
        debounce = settings.getDebugSwitchAltitudeDebounce();
        accuracy = settings.getDebugAltAccuracy();
    }

    @After
    public void tearDown() {
        // The activity is ended before the settings are restored.
        endMain(controller);
        // the settings are kept in the database all tests share
        settings = AppSettings.getInstance();
        settings.setShowGrid(grid);
        settings.setScreenOnOption(screenOn);
        settings.setOutOfRouteOption(alarm);
        settings.setOutOfRouteVibration(alarmMask);
        settings.setGuidanceTolerance(tolerance);
        settings.setUseLocationMode(locationMode);
        settings.setBearingMode(bearingMode);
        settings.setIsProModeEnabled(proMode);
        // Route prefix and landscape are not read in keepSettings; they are reset to an empty
        // prefix and to portrait only.
        settings.setRoutePrefix("");
        settings.setDebugIsEnabled(debug);
        settings.setDebugSwitchAltitudeDebounce(debounce);
        settings.setDebugAltAccuracy(accuracy);
        settings.setAllowLandscape(false);
        Locale.setDefault(START_LOCALE);
        if (prefixesBefore != null)
            prefixes().set(prefixesBefore);
    }

    @Test
    public void theGridAndTheScreenOnSwitchesAreSavedAndAppliedToTheMapAndTheWindow() {
        start();
        View settings = openTab(2);
        settings.findViewById(R.id.btn_showGrid).performClick();
        settings.findViewById(R.id.sw_screen_on).performClick();
        assertTrue(AppSettings.getInstance().getShowGrid());
        // One tap on the screen-on switch saves option 3.
        assertEquals(3, AppSettings.getInstance().getScreenOnOption());

        main.findViewById(R.id.action_map).performClick();
        idleFor(500);
        // The map object is read from the map fragment's private "mapboxMap" field by reflection.
        MapLibreMap map = ReflectionHelpers.getField(main.getFragmentMap(), "mapboxMap");
        // The camera is moved to zoom 13 before the grid layer's visibility is read.
        map.moveCamera(org.maplibre.android.camera.CameraUpdateFactory.zoomTo(13));
        idleFor(500);
        assertEquals("visible", map.getStyle().getLayer("mapGridLayer").getVisibility().getValue());
        // The screen-on setting must show as FLAG_KEEP_SCREEN_ON on the activity's window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void theOutOfRouteAlarmGoesOffWhenSoundAndVibrationAreClearedAndBackOnWithBoth() {
        AppSettings.getInstance().setOutOfRouteOption(AppSettings.OUT_OF_ROUTE_OPTION_30SEC);
        // Mask 3 has both bits set; the checks below show sound is bit 1 and vibration bit 2.
        AppSettings.getInstance().setOutOfRouteVibration(3);
        start();
        View settings = openTab(2);
        settings.findViewById(R.id.out_of_route_alarm_sound).performClick();
        // Clearing sound takes the mask from 3 to 2 while the 30-second option stays.
        assertEquals(2, AppSettings.getInstance().getOutOfRouteVibration());
        assertEquals(AppSettings.OUT_OF_ROUTE_OPTION_30SEC, AppSettings.getInstance().getOutOfRouteOption());

        settings.findViewById(R.id.out_of_route_alarm_vibration).performClick();
        // Clearing vibration too leaves mask 0, and with neither bit set the option itself becomes
        // OFF and the off radio button is checked.
        assertEquals(0, AppSettings.getInstance().getOutOfRouteVibration());
        assertEquals(AppSettings.OUT_OF_ROUTE_OPTION_OFF, AppSettings.getInstance().getOutOfRouteOption());
        assertTrue(((RadioButton) settings.findViewById(R.id.out_of_route_alarm_off)).isChecked());

        CompoundButton alarm = settings.findViewById(R.id.btn_out_of_alarm);
        alarm.performClick();
        // After two taps on the alarm switch the option is ONCE, not the earlier 30 seconds, and
        // the mask is back to 3 with the sound box checked.
        alarm.performClick();
        assertEquals(AppSettings.OUT_OF_ROUTE_OPTION_ONCE, AppSettings.getInstance().getOutOfRouteOption());
        assertEquals(3, AppSettings.getInstance().getOutOfRouteVibration());
        assertTrue(((CompoundButton) settings.findViewById(R.id.out_of_route_alarm_sound)).isChecked());
    }

    @Test
    public void theToleranceAndTheSpinnersAreSavedAndShownAgainOnTheNextStart() {
        start();
        View settings = openTab(2);
        // Position 2 of the tolerance spinner is saved as a tolerance of 30.
        select(settings, R.id.guidanceTolerance, 2);
        // The GPS mode spinner's positions equal the AppSettings location constants, so
        // LOCATION_GPS serves as both position and saved value.
        select(settings, R.id.spinner_gps_mode, AppSettings.LOCATION_GPS);
        select(settings, R.id.spinner_bearing_mode, 1);
        assertEquals(30, AppSettings.getInstance().getGuidanceTolerance());
        assertEquals(AppSettings.LOCATION_GPS, AppSettings.getInstance().getUseLocationMode());
        assertEquals(1, AppSettings.getInstance().getBearingMode());

        // A fresh start must select the saved positions again in all three spinners.
        endMain(controller);
        start();
        settings = openTab(2);
        assertEquals(2, ((Spinner) settings.findViewById(R.id.guidanceTolerance)).getSelectedItemPosition());
        assertEquals(AppSettings.LOCATION_GPS, ((Spinner) settings.findViewById(R.id.spinner_gps_mode)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner_bearing_mode)).getSelectedItemPosition());
    }

    @Test
    public void aMapScaleSlidTakesEffectAtTheNextStartAndTheScalesResetTogether() {
        start();
        View settings = openTab(2);
        // The same button, tapped again after the restart below, brings up the dialog that resets
        // the scales.
        settings.findViewById(R.id.btn_object_scale).performClick();
        SeekBar mapScale = settings.findViewById(R.id.mapScaleSlide);
        // Step 4 of the slider is saved as map scale 5, one more than the step, as the reset below
        // also shows with scale 3 at progress 2.
        slideTo(mapScale, 4);
        assertEquals(5, AppSettings.getInstance().getMapScale());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.object_scale_restart_warn).getVisibility());

        endMain(controller);
        start();
        // After the restart the map view's pixel ratio must be 3.2 for the saved scale 5.
        assertEquals(3.2f, ((MapView) main.findViewById(R.id.mapboxView)).getPixelRatio(), 0.01f);

        settings = openTab(2);
        settings.findViewById(R.id.btn_object_scale).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(3, AppSettings.getInstance().getMapScale());
        // The slider is looked up in the new tab view, since the mapScale variable still points
        // into the activity that was ended.
        assertEquals(2, mapScale(settings).getProgress());
    }

    @Test
    public void allowingLandscapeUnlocksTheOrientationAndDisallowingLocksItToPortrait() {
        start();
        CompoundButton landscape = openTab(2).findViewById(R.id.btn_landscape);
        landscape.performClick();
        assertTrue(AppSettings.getInstance().getAllowLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());

        landscape.performClick();
        assertFalse(AppSettings.getInstance().getAllowLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void routeNamePrefixesFromFirestoreAreOfferedInProModeAndNameTheNextRoute() {
        // Reads the document's current data so tearDown can put it back.
        prefixesBefore = prefixes().get().getResult().getData();
        Map<String, Object> offered = new HashMap<>();
        offered.put("enabled", true);
        offered.put("prefixes", Arrays.asList("Vercors", "Chartreuse"));
        offered.put("datePrefix", "yyyy");
        offered.put("datePostfix", "");
        // Offers two prefixes with a "yyyy" date prefix and an empty date postfix.
        prefixes().set(offered);
        start();
        View settings = openTab(2);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.prefix_layout).getVisibility());
        // Before pro mode only the prefix layout is shown, not its single-prefix row.
        assertEquals(View.GONE, settings.findViewById(R.id.prefix_layout_single).getVisibility());

        settings.findViewById(R.id.check_pro_mode).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.prefix_layout_single).getVisibility());
        Spinner names = settings.findViewById(R.id.spinner_route_prefix_name);
        // The spinner holds one entry ahead of the offered list, so its item 2 is the second
        // prefix, Chartreuse.
        assertEquals("Chartreuse", names.getAdapter().getItem(2).toString());
        select(settings, R.id.spinner_route_prefix_name, 2);

        assertEquals("Chartreuse", AppSettings.getInstance().getRoutePrefix());
        // as fragmentMap names a new recording
        String name = AppSettings.getInstance().getRoutePrefixFormat(main.getString(R.string.track_name_date_format),
                main.getString(R.string.date_format_prefix), main.getString(R.string.date_format_postfix));
        // With the "yyyy" date prefix the name starts with the current year, then "_Chartreuse_".
        assertTrue(name, name.startsWith(new java.text.SimpleDateFormat("yyyy", Locale.US).format(new java.util.Date()) + "_Chartreuse_"));
    }

    @Test
    public void theLanguageChosenIsKeptByLocaleHelperAndUsedByTheNextStart() {
        start();
        View settings = openTab(2);
        // Position 1 of the language spinner saves "fr" through LocaleHelper and shows the restart
        // warning.
        select(settings, R.id.langSelect, 1);
        assertEquals("fr", LocaleHelper.getPersistedLocale(main));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.restartWarnLang).getVisibility());

        endMain(controller);
        start();
        // The language takes effect only at the next start, as the activity's configuration
        // locale.
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aboutOpensItsLinksTheContactMailAndTheAboutDialog() {
        start();
        View about = openTab(3);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_ver)).getText().toString());
        about.findViewById(R.id.about_licurl).performClick();
        // Each getNextStartedActivity call takes the oldest intent started and not yet read, so
        // the four links are checked in the order they were tapped.
        assertEquals(main.getString(R.string.lic_agreement_url), shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.privacy_policy).performClick();
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.osm_contrib).performClick();
        assertEquals("https://www.openstreetmap.org/copyright", shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.contact_support).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The contact link starts an ACTION_SENDTO intent whose first EXTRA_EMAIL address is
        // checked.
        assertEquals("contact@ignrando.fr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.about_popup).performClick();
        DialogAbout dialog = (DialogAbout) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnAccept).performClick();
        // The dialog's accept button must close it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sixTapsOnTheVersionAndOnTheDeveloperOpenTheDebugScreenWhoseEditsAreSaved() {
        start();
        View about = openTab(3);
        for (int i = 0; i < 6; i++)
            about.findViewById(R.id.about_ver).performClick();
        // Six taps on the version followed by five on the developer line start nothing yet; the
        // sixth developer tap starts DebugActivity and finishes MainActivity.
        for (int i = 0; i < 5; i++)
            about.findViewById(R.id.about_dev).performClick();
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        about.findViewById(R.id.about_dev).performClick();

        Intent debug = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The debug screen is built from the very intent MainActivity started.
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        // Read before the edits so the check below shows the threshold is left unchanged by them.
        int threshold = AppSettings.getInstance().getDebugDAltThreshold();
        ((CompoundButton) screen.findViewById(R.id.debugEnabled)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.altSwitchSeek)).setProgress(42);
        ((SeekBar) screen.findViewById(R.id.altAccuracySeek)).setProgress(7);

        assertTrue(AppSettings.getInstance().getDebugIsEnabled());
        assertEquals(42, AppSettings.getInstance().getDebugSwitchAltitudeDebounce());
        assertEquals(threshold, AppSettings.getInstance().getDebugDAltThreshold());
        assertEquals(7, AppSettings.getInstance().getDebugAltAccuracy());
        // The altitude switch seek bar's label must show its new value.
        assertEquals("42", ((TextView) screen.findViewById(R.id.altSwitchValue)).getText().toString());
    }

    private void start() {
        // startMain returns the controller, kept so endMain can stop this activity before a
        // restart or in tearDown.
        controller = startMain();
        main = controller.get();
    }

    private static DocumentReference prefixes() {
        // The Firestore document holding the suggested route name prefixes.
        return FirebaseFirestore.getInstance().collection("Settings").document("SuggestedRoutePrefixes");
    }

    /** The account screen from the bottom bar, then one of its tabs (2 settings, 3 about); returns the tab's view. */
    private View openTab(int tab) {
        main.findViewById(R.id.action_account).performClick();
        idleFor(1000);
        ((TabLayout) main.findViewById(R.id.account_tabs)).getTabAt(tab).view.performClick();
        idleFor(500);
        // The tab's view comes from the static getInstance of its fragment class.
        return (tab == 2 ? fragmentAccountSettings.getInstance() : fragmentAccountAbout.getInstance()).getView();
    }

    private static SeekBar mapScale(View settings) {
        return settings.findViewById(R.id.mapScaleSlide);
    }

    /** Picks an entry of a spinner of the tab, as from its drop-down list. */
    private static void select(View tab, int spinner, int position) {
        ((Spinner) tab.findViewById(spinner)).setSelection(position);
        // Gives the spinner's selection listener time to run and save the value.
        idleFor(100);
    }

    /** A finger's tap on a slider at the place of the given step. */
    private static void slideTo(SeekBar bar, int step) {
        // Maps a step to an x inside the padding: with padding 16 on each side, width 216 and max
        // 10, step 4 gives 16 + 184 * 4 / 10 = 89.6; the float divisor keeps the fraction.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x, y 1, 50 ms apart, form a tap that moves the thumb to
        // that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        idleFor(100);
    }
}
