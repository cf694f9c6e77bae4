/*
 * Runs MainActivity under Robolectric and checks the map end to end: the style loads with the
 * ign_cartes layer and source, a track saved to the database is drawn as a GeoJSON line with its
 * saved coordinates, and a tap on that line brings up a view showing the track's name. Between
 * steps the test idles the main looper by hand so that posted work, such as the click listener
 * installed after a delay, gets to run. findLine picks the track out of the style's sources by its
 * first point, and showsText searches the window's view tree for the name.
 */
package lanmelia.ignrando.mapbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.StandInServer;
import lanmelia.ignrando.fragments.fragmentMap;

/** The map through the renderer stand-in, as MainActivity and fragmentMap set it up. */
@RunWith(RobolectricTestRunner.class)
public class MapRendererJobTest {
    @Test
    public void mapShowsTheStyleAndASavedTrackWhoseTapOpensItsDetails() throws Exception {
        StandInServer.ensureStarted();
        // setup() takes the activity through create, start and resume, so the fragment and its map
        // exist before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // fragmentMap installs its click listener 3 s after the map is ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        fragmentMap map = activity.getFragmentMap();
        // mapboxMap and, further down, mapboxView are private fields of fragmentMap read by
        // reflection, so renaming either breaks this test when it runs, not when it compiles.
        MapLibreMap mapboxMap = ReflectionHelpers.getField(map, "mapboxMap");
        Style style = mapboxMap.getStyle();
        // Checked only after the 4 s idle; if the style had not finished loading, the layer and
        // source lookups below would say nothing about the finished map.
        assertTrue(style.isFullyLoaded());
        assertNotNull(style.getLayer("ign_cartes"));
        assertNotNull(style.getSource("ign_cartes_source"));

        // Three points; the middle one (45.91, 6.12) is both the coordinate checked after the
        // round trip and the spot tapped later.
        List<LatLng> points = Arrays.asList(new LatLng(45.90, 6.10), new LatLng(45.91, 6.12), new LatLng(45.93, 6.13));
        DB_Track track = new DB_Track();
        track.setName("Ridge walk");
        track.setState(DB_Track.STATE_INT_COMPLETED_VISIBLE);
        track.Save();
        track.addPoints(points);
        map.loadTracks(true, false);
        // The deadline is 10 s of wall-clock time, while each pass advances the looper 200 ms of
        // simulated time and searches again, so a line added by a later task is still found.
        long end = System.currentTimeMillis() + 10000;
        Feature line = null;
        while (line == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            line = findLine(style, points.get(0));
        }
        assertNotNull("the saved track is a GeoJSON line on the map", line);
        // GeoJSON stores longitude first, so coords.get(1) holds longitude 6.12 and latitude 45.91
        // from LatLng(45.91, 6.12), compared within 1e-6 for float rounding.
        List<org.maplibre.geojson.Point> coords = ((LineString) line.geometry()).coordinates();
        assertEquals(3, coords.size());
        assertEquals(6.12, coords.get(1).longitude(), 1e-6);
        assertEquals(45.91, coords.get(1).latitude(), 1e-6);

        // a tap on the track reaches fragmentMap's click handling, which opens the track's details
        PointF p = mapboxMap.getProjection().toScreenLocation(points.get(1));
        // The tap goes through the MapView's own touch dispatch at the screen point the projection
        // gives for the middle point, so the map's gesture handling decides that it is a click.
        MapView view = ReflectionHelpers.getField(map, "mapboxView");
        long t = SystemClock.uptimeMillis();
        // Down and up at the same spot 40 ms apart, both with downTime t as MotionEvent expects,
        // which reads as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Idling 3 s lets the click handling and the details view it opens run before the text is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the track's details show its name", showsText(activity.getWindow().getDecorView(), "Ridge walk"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given one exactly and which isShown,
     * that is, visible together with all its ancestors; contentEquals also matches spanned text. A
     * match in a hidden view does not count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first LineString in any GeoJsonSource whose first coordinate lies within 1e-6
     * degrees of first, or null; querySourceFeatures(null) applies no filter. Other source types
     * and non-line features are skipped, so a marker at the same spot cannot match.
     */
    private static Feature findLine(Style style, LatLng first) {
        for (Source source : style.getSources()) {
            if (!(source instanceof GeoJsonSource))
                continue;
            for (Feature f : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(f.geometry() instanceof LineString))
                    continue;
                org.maplibre.geojson.Point start = ((LineString) f.geometry()).coordinates().get(0);
                if (Math.abs(start.latitude() - first.getLatitude()) < 1e-6 && Math.abs(start.longitude() - first.getLongitude()) < 1e-6)
                    return f;
            }
        }
        return null;
    }
}
