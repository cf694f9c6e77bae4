/*
 * Drives MainActivity under Robolectric to check the map and location features end to end: base
 * map tiles and their cache, GPS follow and rotation, coordinate copying, the layers and legend
 * panels, coverage layers, rescue points, route map sheets, screen-on and back handling. Each test
 * seeds the process-wide AppSettings before starting the activity. It then reads back the map
 * Style, the camera, view state, the clipboard, toasts, the server log and database rows. Private
 * state such as the fragment stack, the location marker and GPSManager's location manager is
 * reached through ReflectionHelpers. Tests that need the paid maps go through startSubscribed and
 * undo it with endSubscription in a finally block. tearDown then destroys the activity and resets
 * every setting the tests change.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MapJobSupport.fetchTile;
import static lanmelia.ignrando.MapJobSupport.idleFor;
import static lanmelia.ignrando.MapJobSupport.map;
import static lanmelia.ignrando.MapJobSupport.post;
import static lanmelia.ignrando.MapJobSupport.serverLog;
import static lanmelia.ignrando.MapJobSupport.toast;
import static lanmelia.ignrando.MapJobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MapJobSupport;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;
import lanmelia.ignrando.StandInServer;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.activities.ApiCartoActivity;
import lanmelia.ignrando.dialogs.DialogGSMLayerDisclaim;
import lanmelia.ignrando.services.GPSManager;

/** The map and location jobs, from MainActivity's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapJobsTest {
    /**
     * Kept so tearDown can destroy the activity; it stays null when a test fails before starting
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The last location is saved before the activity starts, so the map opens on that centre and
     * zoom.
     */
    private MainActivity start(double lat, double lng, double zoom) {
        AppSettings.getInstance().setLastLocation(new LatLng(lat, lng), zoom);
        controller = MapJobSupport.startMain();
        main = controller.get();
        return main;
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy in order, and work posted by that
        // shutdown gets time to run before the settings are reset.
        if (controller != null)
            controller.pause().stop().destroy();
        idleFor(100);
        // the settings these tests change are process-wide: leave them as a first run has them
        AppSettings settings = AppSettings.getInstance();
        settings.setLastLocation(new LatLng(0, 0), 0);
        settings.setLastRotationMode(0);
        settings.setCoordsFormat(0);
        settings.setActiveLayers("");
        settings.setShowGrid(false);
        settings.setScreenOnOption(0);
        settings.setLongPressDisableGps(false);
    }

    @Test
    public void theMapShowsTheBaseMapWhoseTilesComeThroughTheTileProxyAndItsCache() throws Exception {
        // No saved layers and the grid turned on, so the base map alone is visible and the grid
        // source has features.
        AppSettings.getInstance().setActiveLayers("");
        AppSettings.getInstance().setShowGrid(true);
        AppSettings.getInstance().setCoordsFormat(0);
        start(45.9, 6.1, 11);
        MapLibreMap map = map(main);
        Style style = map.getStyle();
        assertTrue(style.isFullyLoaded());
        assertEquals(11, map.getCameraPosition().zoom, 0.01);
        // The plan map is the only visible raster layer when no layer is saved.
        assertEquals("ign_plan", visibleRasterLayers(style));
        assertTrue(text(R.id.map_cur_loc).startsWith("45.90000, 6.10000 • Dist: "));
        // the grid of the coordinate format is drawn around the centre
        assertFalse(((GeoJsonSource) style.getSource("mapGridSource")).querySourceFeatures(null).isEmpty());

        // the renderer asks the tile proxy for a tile of the base map (256 px tiles: zoom 12)
        int z = 12, x = tileX(6.1, z), y = tileY(45.9, z);
        // Worked example for lon 6.1, lat 45.9 at z 12: tileX gives floor(186.1/360*4096) = 2117,
        // and tileY gives about 1458. The proxy URL and the server query must name the same tile.
        String url = "http://localhost:9000/tileproxy?type=plan&x=" + x + "&y=" + y + "&z=" + z;
        String request = "TILEMATRIX=" + z + "&TILEROW=" + y + "&TILECOL=" + x;
        // The first three bytes after the first one must read PNG, the PNG signature.
        byte[] tile = fetchTile(url);
        assertNotNull(tile);
        assertEquals("PNG", new String(tile, 1, 3));
        // The first fetch reaches the server exactly once and stores a row in the tiles table
        // under map id 8, the id the plan map uses.
        assertEquals(1, count(serverLog(), request));
        assertEquals(1, rows("SELECT COUNT(*) FROM tiles WHERE mapid = 8 AND z = ? AND x = ? AND y = ?", z, x, y));
        // asked again, it comes from the cache
        assertArrayEquals(tile, fetchTile(url));
        // The count is still 1, so the second answer came from the cache and not the server.
        assertEquals(1, count(serverLog(), request));
    }

    @Test
    public void myPositionFromTheGpsIsFollowedThenRotatedAndALongPressTurnsTheGpsOff() throws Exception {
        // Location permissions must be granted before start, or the GPS would not run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppSettings.getInstance().setLastRotationMode(0);
        // Needed for the long press at the end of the test to turn the GPS off.
        AppSettings.getInstance().setLongPressDisableGps(true);
        start(45.9, 6.1, 13);
        fragmentMap map = main.getFragmentMap();
        ImageButton position = main.findViewById(R.id.my_location_button);
        assertEquals(R.drawable.icon_gps_not_fixed, shadowOf(position.getDrawable()).getCreatedFromResId());

        // A fix places the position marker, but the camera only moves once the button is tapped.
        fix(45.1885, 5.7245, 0);
        assertAt(45.1885, 5.7245, marker(map));
        // The first tap centres on the fix and shows the fixed icon.
        position.performClick();
        idleFor(1000);
        assertEquals(R.drawable.icon_gps_fixed, shadowOf(position.getDrawable()).getCreatedFromResId());
        assertAt(45.1885, 5.7245, map(main).getCameraPosition().target);

        // follow mode keeps the position centred; the next tap also turns the map with the heading
        fix(45.1895, 5.7245, 0);
        idleFor(1000);
        assertAt(45.1895, 5.7245, map(main).getCameraPosition().target);
        // The second tap from follow mode switches to compass mode.
        position.performClick();
        assertEquals(R.drawable.icon_compass_mode, shadowOf(position.getDrawable()).getCreatedFromResId());
        // the map turns at most every 500 ms of the wall clock the app reads
        Thread.sleep(600);
        // A bearing of 90 is east; the camera must follow the new position and turn towards it.
        fix(45.1895, 5.7265, 90);
        idleFor(1000);
        assertAt(45.1895, 5.7265, map(main).getCameraPosition().target);
        double bearing = map(main).getCameraPosition().bearing;
        // Any bearing above 1 and up to 90 is accepted, since the turn may not have fully reached
        // the heading.
        assertTrue("turned towards the heading: " + bearing, bearing > 1 && bearing <= 90);

        // the compass button goes back to a map turned north that no longer follows
        main.findViewById(R.id.compass).performClick();
        // Returning north also drops follow mode, hence the not-fixed icon.
        idleFor(1000);
        assertEquals(0, map(main).getCameraPosition().bearing, 0.5);
        assertEquals(R.drawable.icon_gps_not_fixed, shadowOf(position.getDrawable()).getCreatedFromResId());

        // performLongClick returns true only when the long press was handled.
        assertTrue(position.performLongClick());
        assertFalse(main.isGpsOn());
        assertEquals(R.drawable.icon_gps_off, shadowOf(position.getDrawable()).getCreatedFromResId());
        assertNull(marker(map));
        // With the GPS off, a new fix must not bring the marker back.
        fix(45.2, 5.8, 0);
        assertNull(marker(map));
    }

    @Test
    public void theCentreIsCopiedInTheFormatChosenInTheCoordinatesDialog() {
        AppSettings.getInstance().setCoordsFormat(0);
        start(45.9125, 6.1, 13);
        TextView centre = main.findViewById(R.id.map_cur_loc);
        centre.performClick();
        // The clipboard gets the pair separated by a space with 5 decimals, while the on-screen
        // label uses a comma.
        assertEquals("45.91250 6.10000", clipboard());
        assertEquals(main.getString(R.string.coord_copied), toast());

        assertTrue(centre.performLongClick());
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list has eight entries, and entry 2 is degrees-minutes-seconds.
        assertEquals(8, formats.getListView().getCount());
        assertEquals(main.getString(R.string.coord_type_dms), formats.getListView().getItemAtPosition(2));
        shadowOf(formats.getListView()).performItemClick(2);
        idleFor(100);
        assertFalse(formats.isShowing());
        assertEquals(2, AppSettings.getInstance().getCoordsFormat());
        // Worked example: 45.9125 gives 0.9125*60 = 54.75 minutes, that is 54' and 0.75*60 =
        // 45.00", so 45°54'45.00"N.
        assertTrue(text(R.id.map_cur_loc).startsWith("45°54'45.00\"N, 6°6'0.00\"E • "));
        centre.performClick();
        assertEquals("45°54'45.00\"N 6°6'0.00\"E", clipboard());
    }

    @Test
    public void withoutASubscriptionTheLayersPanelRefusesPaidMapsAndKeepsTheFreeChoice() {
        // Starts with no saved layers and no subscription.
        AppSettings.getInstance().setActiveLayers("");
        start(45.9, 6.1, 13);
        Style style = map(main).getStyle();
        View panel = openLayers();

        // A tap on Top25 shows the no-subscription toast and leaves the plan map and its selection
        // mark unchanged.
        panel.findViewById(R.id.ll_map_type_top_25).performClick();
        assertEquals(main.getString(R.string.no_subscription), toast());
        assertEquals("ign_plan", visibleRasterLayers(style));
        assertEquals(View.GONE, panel.findViewById(R.id.sel_map_type_top_25).getVisibility());
        SwitchCompat slopes = panel.findViewById(R.id.sw_slopes30);
        // The slopes switch is a paid overlay, so it stays unchecked after the tap.
        slopes.performClick();
        assertFalse(slopes.isChecked());
        assertEquals("ign_plan", visibleRasterLayers(style));

        SwitchCompat operator = panel.findViewById(R.id.sw_gsm_cover2);
        // The operator coverage switch also stays off here, and its layer stays hidden.
        operator.performClick();
        assertFalse(operator.isChecked());
        assertEquals(Property.NONE, style.getLayer("gsm_cover_layer2").getVisibility().getValue());

        // Aerial photos are free, so the choice is applied and saved as layer setting 3.
        panel.findViewById(R.id.ll_map_type_photos_aerienne).performClick();
        idleFor(100);
        assertEquals("ign_aerial", visibleRasterLayers(style));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sel_map_type_photos_aerienne).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.sel_map_type_plan_ign).getVisibility());
        assertEquals("3", AppSettings.getInstance().getActiveLayers());
    }

    @Test
    public void withASubscriptionTheLayersPanelShowsTop25WithTheSlopesOverlay() {
        // Subscribed start; the finally block always ends the subscription so later tests run
        // without it.
        startSubscribed();
        try {
            Style style = map(main).getStyle();
            View panel = openLayers();
            panel.findViewById(R.id.ll_map_type_top_25).performClick();
            ((SwitchCompat) panel.findViewById(R.id.sw_slopes30)).performClick();
            idleFor(100);
            // visibleRasterLayers lists ids in style layer order, so the overlay comes after the
            // base map.
            assertEquals("ign_top25,ign_slopes", visibleRasterLayers(style));
            assertEquals("2,6", AppSettings.getInstance().getActiveLayers());
            // the OACI map needs its own subscription
            panel.findViewById(R.id.ll_map_type_oaci).performClick();
            // Even with the IGN subscription, the OACI map is refused.
            assertEquals(main.getString(R.string.no_subscription), toast());
        } finally {
            endSubscription();
        }
    }

    @Test
    public void theLegendPanelShowsTheBaseMapLegendForTheZoomAndTheWinterTrails() {
        AppSettings.getInstance().setActiveLayers("");
        // At zoom 13.5 the expected legend is the one for 13, and after one zoom-in it is the one
        // for 14.
        start(45.9, 6.1, 13.5);
        ((SwitchCompat) openLayers().findViewById(R.id.sw_winter_trails)).performClick();
        idleFor(100);
        Style style = map(main).getStyle();
        assertEquals(Property.VISIBLE, style.getLayer("winter_routes_layer").getVisibility().getValue());
        // Closes the layers panel so the legend button on the map is shown.
        main.getFragmentMap().HideFragment();

        View legendButton = main.findViewById(R.id.map_legend);
        assertTrue(legendButton.isShown());
        legendButton.performClick();
        idleFor(500);
        FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
        // 15 is the fragment stack's index for the legend panel.
        assertEquals(15, stack.getVisibleFragment());
        View panel = main.findViewById(R.id.fragment_mapLegend);
        assertTrue(panel.isShown());
        assertEquals(main.getString(R.string.map_name_ign_plan_ign), ((TextView) panel.findViewById(R.id.tab1)).getText().toString());
        assertEquals(main.getString(R.string.winter_trails), ((TextView) panel.findViewById(R.id.tab2)).getText().toString());
        WebView web = panel.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("legend_planignv2_13"));

        // the base map's legend follows the zoom
        main.findViewById(R.id.zoom_in).performClick();
        idleFor(1000);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("legend_planignv2_14"));

        panel.findViewById(R.id.tab2).performClick();
        // The winter tab loads its legend with loadData, not loadDataWithBaseURL as the base map's
        // tab does.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Winter trail"));
    }

    @Test
    public void coverageLayersComeFromTheUrlsTheSettingsGiveAfterTheirDisclaimer() {
        // The CellProviders document maps each coverage key to the URL of its file. Key 112 is the
        // emergency layer, and any other key is an operator.
        DocumentReference providers = FirebaseFirestore.getInstance().collection("Settings").document("CellProviders");
        Map<String, Object> urls = new HashMap<>();
        urls.put("112", "https://lanmelia.example/gsm/cover_112.json");
        urls.put("Orange", "https://lanmelia.example/gsm/cover_orange.json");
        providers.set(urls);
        // Both disclaimer settings are reset to 0 before start, and the test then expects each
        // disclaimer dialog to appear.
        AppSettings.getInstance().setIntSetting("gsm_layer_disclaim_112", 0);
        AppSettings.getInstance().setIntSetting("gsm_layer_disclaim_provider", 0);
        // the settings are read once the start's login has answered
        startSubscribed();
        try {
            // the changed URL is downloaded into the files folder, then kept as the layer's URL
            waitFor(() -> "https://lanmelia.example/gsm/cover_112.json".equals(AppSettings.getInstance().getLastUsedProviderURL("112")));
            // The file keeps the last segment of its URL as its name in the app's files folder.
            assertTrue(main.getFileStreamPath("cover_112.json").exists());
            View panel = openLayers();
            ((SwitchCompat) panel.findViewById(R.id.sw_gsm_cover)).performClick();
            acceptDisclaimer(R.string.disclaim_gsm_title112);
            Style style = map(main).getStyle();
            assertEquals(Property.VISIBLE, style.getLayer("gsm_cover_layer").getVisibility().getValue());
            // coverName returns a name only when the source holds exactly one feature.
            assertEquals("cover_112", coverName(style, "gsm_cover_layer_source"));

            // the operator's layer, after choosing the operator
            panel.findViewById(R.id.btn_select_gsm_provider).performClick();
            androidx.appcompat.app.AlertDialog operators = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Only one entry is offered: of the two keys, only Orange is an operator.
            assertEquals(1, operators.getListView().getCount());
            shadowOf(operators.getListView()).performItemClick(0);
            assertEquals("Orange", AppSettings.getInstance().getGSMProviderLayer());
            ((SwitchCompat) panel.findViewById(R.id.sw_gsm_cover2)).performClick();
            acceptDisclaimer(R.string.disclaim_gsm_titleProv);
            // The operator's file is downloaded after the disclaimer is accepted, so this waits
            // for both the file and the loaded source.
            waitFor(() -> main.getFileStreamPath("cover_orange.json").exists() && coverName(style, "gsm_cover_layer2_source") != null);
            assertEquals("cover_orange", coverName(style, "gsm_cover_layer2_source"));
            assertEquals(Property.VISIBLE, style.getLayer("gsm_cover_layer2").getVisibility().getValue());
        } finally {
            // Resets the document to a single key with an empty URL, so later starts do not
            // download these files.
            providers.set(Collections.singletonMap("112", ""));
            endSubscription();
        }
    }

    @Test
    public void rescuePointsAndZicadZonesAreShownAndATappedRescuePointOpensItsPanel() {
        startSubscribed();
        try {
            View panel = openLayers();
            ((SwitchCompat) panel.findViewById(R.id.sw_dfci)).performClick();
            ((SwitchCompat) panel.findViewById(R.id.sw_drones)).performClick();
            idleFor(100);
            Style style = map(main).getStyle();
            assertEquals(Property.VISIBLE, style.getLayer("prs_fr_layer").getVisibility().getValue());
            assertEquals(3, ((GeoJsonSource) style.getSource("prs_fr_layer_source")).querySourceFeatures(null).size());
            assertEquals(Property.VISIBLE, style.getLayer("photo_prohibit_layer").getVisibility().getValue());
            assertFalse(((GeoJsonSource) style.getSource("photo_prohibit_layer_source")).querySourceFeatures(null).isEmpty());
            main.getFragmentMap().HideFragment();
            idleFor(500);

            LatLng point = new LatLng(45.5646, 5.9304);
            // The camera starts at zoom 11, so the zoom of 13 seen after the tap comes from
            // opening the point.
            map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(point, 11));
            idleFor(500);
            tap(point);
            FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
            // 18 is the fragment stack's index for the rescue-point panel.
            assertEquals(18, stack.getVisibleFragment());
            View info = main.findViewById(R.id.fragment_prs_info);
            assertTrue(info.isShown());
            assertEquals("PRSF Nº73-014", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
            assertEquals("Parking du col", ((TextView) info.findViewById(R.id.description)).getText().toString());
            assertEquals("Chambéry", ((TextView) info.findViewById(R.id.location)).getText().toString());
            assertEquals("Seasonal presence", ((TextView) info.findViewById(R.id.signaling_type)).getText().toString());
            assertEquals("18", ((TextView) info.findViewById(R.id.contact)).getText().toString());
            // the map comes to the point, at zoom 13 at least
            assertAt(45.5646, 5.9304, map(main).getCameraPosition().target);
            assertEquals(13, map(main).getCameraPosition().zoom, 0.01);
        } finally {
            endSubscription();
        }
    }

    @Test
    public void theDetailsOfARouteListItsIgnMapSheetsWhichOpenTheSheetScreenAndItsShopLink() {
        List<LatLng> points = Arrays.asList(new LatLng(45.88, 6.10), new LatLng(45.90, 6.13), new LatLng(45.92, 6.15));
        DB_Track track = new DB_Track();
        track.setName("Tour du Semnoz");
        // A completed, visible track, saved before its points are added.
        track.setState(DB_Track.STATE_INT_COMPLETED_VISIBLE);
        track.Save();
        track.addPoints(points);
        start(45.90, 6.13, 13);
        main.getFragmentMap().loadTracks(true, false);
        // Waits until some GeoJSON source draws a line starting at the route's first point, so the
        // start marker is on the map before the tap.
        waitFor(() -> showsLine(map(main).getStyle(), points.get(0)));
        // a tap on the route's start marker opens its details, which ask apicarto for the sheets it crosses
        tap(points.get(0));
        FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
        // 13 is the fragment stack's index for the route details.
        waitFor(() -> stack.getVisibleFragment() == 13);
        RecyclerView sheets = main.findViewById(R.id.apicartList);
        waitFor(() -> sheets.isShown() && sheets.getAdapter() != null && sheets.getAdapter().getItemCount() > 0);
        assertTrue(serverLog().contains("GET apicarto.ign.fr/api/er/category"));
        idleFor(500);
        // the 1:100 000 and 1:25 000 sheets of Annecy and of its lake, in the order apicarto answered
        assertEquals(4, sheets.getAdapter().getItemCount());
        View annecy = null;
        // A RecyclerView only binds holders for rows it has laid out, so each row is scrolled to
        // before its holder is read. The loop stops at the first row whose label matches.
        for (int i = 0; i < 4 && annecy == null; i++) {
            sheets.scrollToPosition(i);
            idleFor(100);
            View item = sheets.findViewHolderForAdapterPosition(i).itemView;
            if ("Carte 1:25 000\nAnnecy".equals(((TextView) item.findViewById(R.id.text)).getText().toString()))
                annecy = item;
        }
        assertNotNull(annecy);
        annecy.findViewById(R.id.image).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ApiCartoActivity.class.getName(), opened.getComponent().getClassName());

        // The sheet screen is built from the exact intent the list started, so it gets the same
        // extras.
        ActivityController<ApiCartoActivity> sheetScreen = Robolectric.buildActivity(ApiCartoActivity.class, opened).setup();
        try {
            ApiCartoActivity sheet = sheetScreen.get();
            idleFor(1000);
            assertEquals("Carte 1:25 000 - Annecy", ((TextView) sheet.findViewById(R.id.textTitle)).getText().toString());
            sheet.findViewById(R.id.info_url).performClick();
            Intent shop = shadowOf(sheet).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, shop.getAction());
            // The shop address is carried URL-encoded inside the data string, hence the %2F in the
            // expected ending.
            assertTrue(shop.getDataString(), shop.getDataString().endsWith("boutique.ign.fr%2Fcartes-de-randonnees-carte-1:25-000-annecy-9780000013011-1.html"));
            sheet.findViewById(R.id.back_button).performClick();
            assertTrue(sheet.isFinishing());
        } finally {
            // while resumed, the sheet screen lets the Top25 map show without a subscription
            sheetScreen.pause().stop().destroy();
        }
    }

    @Test
    public void theScreenStaysOnByTheSettingAndAMapTapThenBackCloseThePanelBeforeBackTwiceLeaves() throws Exception {
        AppSettings.getInstance().setScreenOnOption(0);
        start(44.52, 2.47, 13);
        assertFalse(keepsScreenOn());
        // the settings' switch keeps the screen on
        main.findViewById(R.id.action_account).performClick();
        idleFor(500);
        TabLayout tabs = main.findViewById(R.id.account_tabs);
        tabs.getTabAt(2).view.performClick();
        idleFor(500);
        main.findViewById(R.id.sw_screen_on).performClick();
        // The switch saves screen-on option 3, and the map then sets FLAG_KEEP_SCREEN_ON on the
        // window.
        assertEquals(3, AppSettings.getInstance().getScreenOnOption());
        main.findViewById(R.id.action_map).performClick();
        idleFor(500);
        assertTrue(keepsScreenOn());

        // the full-screen button hides the bottom bar, a second tap shows it
        main.findViewById(R.id.full_screen).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        main.findViewById(R.id.full_screen).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());

        // a tap on the map closes the open panel (full-screen map)
        openLayers();
        // A tap on the map closes the open panel, and -1 means no panel is visible.
        tap(new LatLng(44.52, 2.47));
        FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
        assertEquals(-1, stack.getVisibleFragment());
        // back closes the panel first, then asks for a second press, which leaves
        openLayers();
        // The first back press closes the panel, the second shows the exit prompt, and only the
        // third finishes the activity.
        back();
        assertEquals(-1, stack.getVisibleFragment());
        assertFalse(main.isFinishing());
        back();
        assertTrue(MapJobSupport.screenTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.prompt_exit)));
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutASubscriptionSavedPaidLayersFallBackToPlanIgnAndItsTilesFromZoom13AreNotKept() throws Exception {
        // Setting 2,6 is the saved Top25 plus slopes choice, which is not allowed without a
        // subscription.
        AppSettings.getInstance().setActiveLayers("2,6");
        start(45.9, 6.1, 13);
        assertEquals("ign_plan", visibleRasterLayers(map(main).getStyle()));
        // The saved layers are replaced by 8, the plan map alone.
        assertEquals("8", AppSettings.getInstance().getActiveLayers());

        // Worked example at z 14: x is floor(0.51694*16384) = 8469 and y is about 5835.
        int z = 14, x = tileX(6.1, z), y = tileY(45.9, z);
        String url = "http://localhost:9000/tileproxy?type=plan&x=" + x + "&y=" + y + "&z=" + z;
        String request = "TILEMATRIX=" + z + "&TILEROW=" + y + "&TILECOL=" + x;
        int before = count(serverLog(), request);
        assertNotNull(fetchTile(url));
        assertNotNull(fetchTile(url));
        // Both fetches reach the server and no row is stored, because tiles from this zoom are not
        // cached without a subscription.
        assertEquals(before + 2, count(serverLog(), request));
        assertEquals(0, rows("SELECT COUNT(*) FROM tiles WHERE mapid = 8 AND z = ? AND x = ? AND y = ?", z, x, y));
    }

    @Test
    public void theCentreIsCopiedInLambert93AndUtm() {
        start(45.9125, 6.1, 13);
        TextView centre = main.findViewById(R.id.map_cur_loc);
        // The format is read when the label is tapped, so changing it after start is enough.
        // Format 6 gives two whole metre values, and format 4 gives a UTM zone then easting and
        // northing.
        AppSettings.getInstance().setCoordsFormat(6);
        centre.performClick();
        assertEquals("940238 6539473", clipboard());
        AppSettings.getInstance().setCoordsFormat(4);
        centre.performClick();
        assertEquals("32T 275096 5088416", clipboard());
    }

    private boolean keepsScreenOn() {
        // Tests the keep-screen-on bit in the window flags.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** A back press; presses closer than 300 ms (on the wall clock the app reads) count as one. */
    private void back() throws InterruptedException {
        // The sleep keeps each press more than 300 ms after the one before, so the presses are not
        // merged.
        Thread.sleep(350);
        main.getOnBackPressedDispatcher().onBackPressed();
        idleFor(500);
    }

    /**
     * Matches a line by its first coordinate within 1e-6 degrees in any GeoJSON source; other
     * source types are skipped.
     */
    private static boolean showsLine(Style style, LatLng start) {
        for (Source source : style.getSources()) {
            if (!(source instanceof GeoJsonSource))
                continue;
            for (Feature f : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (f.geometry() instanceof LineString) {
                    Point first = ((LineString) f.geometry()).coordinates().get(0);
                    if (Math.abs(first.latitude() - start.getLatitude()) < 1e-6 && Math.abs(first.longitude() - start.getLongitude()) < 1e-6)
                        return true;
                }
            }
        }
        return false;
    }

    /** A finger tap on the map, through the layer over it that first sees the touches. */
    private void tap(LatLng where) {
        // Converts the map point to screen pixels and sends a down then an up event 40 ms later at
        // the same spot. The events go to the intercept view, so the app's own tap handling
        // decides what happens, and the idle lets the resulting camera moves and panels settle.
        PointF p = map(main).getProjection().toScreenLocation(where);
        View touch = main.findViewById(R.id.mapTouchIntercept);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idleFor(1000);
    }

    /**
     * Takes the last disclaimer dialog that is still showing and checks its title before
     * accepting, so the test knows which layer's disclaimer it answered.
     */
    private void acceptDisclaimer(int title) {
        Dialog disclaimer = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof DialogGSMLayerDisclaim && shown.isShowing())
                disclaimer = shown;
        assertNotNull(disclaimer);
        assertEquals(main.getString(title), ((TextView) disclaimer.findViewById(R.id.txtTitle)).getText().toString());
        disclaimer.findViewById(R.id.btnAccept).performClick();
        idleFor(100);
    }

    private static String coverName(Style style, String source) {
        List<Feature> cover = ((GeoJsonSource) style.getSource(source)).querySourceFeatures(null);
        return cover.size() == 1 ? cover.get(0).getStringProperty("name") : null;
    }

    /** Starts as a user who logged in before, whose ignrando.fr account has the IGN maps subscription (set by the stand-in's admin path). */
    private void startSubscribed() {
        // A fresh email from System.nanoTime keeps each run from colliding with an account made
        // earlier. The account and its maps option are created on the server first. Customer
        // options are cleared, so the app must fetch them at login, and the method waits until the
        // app reports the paid subscription.
        StandInServer.ensureStarted();
        String email = "maps" + System.nanoTime() + "@example.fr";
        assertTrue(post("https://ignrando.fr/standin/accounts", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}").startsWith("200"));
        assertTrue(post("https://ignrando.fr/standin/options", "{\"email\":\"" + email + "\",\"options\":[{\"code_option\":\"ignfr.1an\","
                + "\"souscription_abonnement\":\"2020-01-01\",\"expiration_abonnement\":\"\"}]}").startsWith("200"));
        AppSettings.getInstance().setPersonalDataEmail(email);
        AppSettings.getInstance().setConnectionInfoPassword("secret1");
        AppSettings.getInstance().setLoginOptions(2);
        AppSettings.getInstance().setActiveLayers("");
        AppSettings.getInstance().setCGUAccepted(true);
        IGNConfiguration.setCustomer_options(null);
        AppSettings.getInstance().setLastLocation(new LatLng(45.9, 6.1), 13);
        controller = MapJobSupport.launchMain();
        main = controller.get();
        waitFor(IGNConfiguration::HasPaidSubscription);
    }

    private void endSubscription() {
        // Drops the saved login and the fetched options, then calls BasicTileProvider.setKeys.
        AppSettings.getInstance().setLoginOptions(0);
        IGNConfiguration.setCustomer_options(null);
        BasicTileProvider.setKeys();
    }

    private View openLayers() {
        // Opens the layers panel, which must be at index 0 of the fragment stack and shown.
        main.findViewById(R.id.layers_button).performClick();
        idleFor(500);
        FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
        assertEquals(0, stack.getVisibleFragment());
        View panel = main.findViewById(R.id.fragment_mapTypesFrag);
        assertTrue(panel.isShown());
        return panel;
    }

    private String clipboard() {
        // Returns the text of the first item of the current clip.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A GPS fix through the location manager GPSManager listens to. */
    private void fix(double lat, double lng, float bearing) {
        // GPSManager's private location manager is fetched so the fix goes to the listener the app
        // registered. Bearing 0 leaves the fix without a bearing, and the idle lets the app
        // process it.
        LocationManager manager = ReflectionHelpers.getField(GPSManager.getInstance(main), "mLocationManager");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (bearing != 0)
            location.setBearing(bearing);
        shadowOf(manager).simulateLocation(location);
        idleFor(600);
    }

    private static void assertAt(double lat, double lng, LatLng actual) {
        // Latitude and longitude must each match within 1e-6 degrees.
        assertEquals(lat, actual.getLatitude(), 1e-6);
        assertEquals(lng, actual.getLongitude(), 1e-6);
    }

    private static LatLng marker(fragmentMap map) {
        // Returns null when the marker holds no symbol, which is how the GPS-off checks see that
        // no position is drawn.
        Object marker = ReflectionHelpers.getField(map, "currentLocationMarker");
        Symbol symbol = ReflectionHelpers.getField(marker, "symbol");
        return symbol == null ? null : symbol.getLatLng();
    }

    // ---- helpers

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String visibleRasterLayers(Style style) {
        // Lists visible raster layer ids, comma-joined, in the style's layer order; an empty
        // string means none are visible.
        List<String> ids = new ArrayList<>();
        for (Layer layer : style.getLayers())
            if (layer instanceof RasterLayer && Property.VISIBLE.equals(layer.getVisibility().getValue()))
                ids.add(layer.getId());
        return String.join(",", ids);
    }

    private static int tileX(double lon, int z) {
        // Web Mercator column: for lon 6.1 at z 12, (186.1/360)*4096 = 2117.4, giving 2117.
        return (int) Math.floor((lon + 180) / 360 * (1 << z));
    }

    private static int tileY(double lat, int z) {
        // Web Mercator row from ln(tan + sec) of the latitude: for 45.9° that is about 0.9038, so
        // (1 - 0.9038/π)/2*4096 = 1458.8, giving 1458.
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character after each match, so overlapping matches count: "aa"
        // is found twice in "aaa".
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    private static int rows(String sql, Object... args) {
        // The query's single value is parsed as an int, which suits a COUNT query.
        return Integer.parseInt(MyDataJobSupport.query(sql, args));
    }
}
