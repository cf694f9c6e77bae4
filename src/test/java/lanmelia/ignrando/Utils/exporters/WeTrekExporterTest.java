/*
 * Round-trips one export. A route with two elevated points and an attached POI, plus one
 * standalone POI, are written by WeTrekExporter.Export to trip.zip in the files directory. They
 * are read back through private static methods of ZipImportManager, reached by reflection through
 * call. parseZipFile fills the item lists. createTrackFromData builds the route's upload model
 * from its item and the POI list, and createPoiFromData builds the standalone POI. Their Gson
 * output is checked for GeoJSON [lng, lat, alt] coordinates.
 */
package lanmelia.ignrando.Utils.exporters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.Utils.ZipImportManager;

@RunWith(RobolectricTestRunner.class)
public class WeTrekExporterTest {

    /**
     * The zip is read back by ZipImportManager's own parsing steps (parseZipFile, then
     * createTrackFromData/createPoiFromData), the part of importFromZip that runs before the
     * upload.
     */
    @Test
    public void anExportedTrackWithItsPointAndAPoiAreReadBackByTheZipImport() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps the files folder of the first test that shared a file.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so it is read with a null receiver; clearing it drops roots
        // cached by earlier tests.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DB_Track track = new DB_Track();
        track.setName("Col loop");
        track.setDesc("Around the col");
        track.setState(1);
        track.setTrkType(2);
        // The altitude list runs parallel to the points: 1500.5 for the first and 1550.0 for the
        // second.
        track.addPoints(Arrays.asList(new LatLng(45.5, 6.5), new LatLng(45.51, 6.51)), new ArrayList<>(Arrays.asList(1500.5, 1550.0)));
        track.Save();
        // The hut has an empty description, unlike the spring.
        DB_Poi hut = poi("Col hut", "", 45.52, 6.52, 1600.5);
        DB_Poi spring = poi("Spring", "Fresh water", 45.4, 6.4, 1210.5);
        HashMap<String, ArrayList<DB_Track>> tracks = new HashMap<>();
        // Routes are grouped under an empty key, and POIs under "Springs".
        tracks.put("", new ArrayList<>(Arrays.asList(track)));
        HashMap<String, ArrayList<DB_Poi>> pois = new HashMap<>();
        pois.put("Springs", new ArrayList<>(Arrays.asList(spring)));
        HashMap<DB_Track, ArrayList<DB_Poi>> trackPois = new HashMap<>();
        // The hut is attached to the route through this map only, not through the POI groups.
        trackPois.put(track, new ArrayList<>(Arrays.asList(hut)));

        WeTrekExporter.Export(activity, activity.getFilesDir(), "trip", tracks, pois, trackPois);

        List<Object> poiItems = new ArrayList<>();
        List<Object> trackItems = new ArrayList<>();
        // CommunauteItem is a nested class of ZipImportManager; a fresh instance built through its
        // no-argument constructor is passed to parseZipFile.
        Constructor<?> communaute = Class.forName(ZipImportManager.class.getName() + "$CommunauteItem").getDeclaredConstructor();
        communaute.setAccessible(true);
        call("parseZipFile", activity, Uri.fromFile(new File(activity.getFilesDir(), "trip.zip")), poiItems, trackItems, communaute.newInstance());
        assertEquals(1, trackItems.size());
        // poiItems holds one item, read back below as the spring, so the hut is reached through
        // the route's item.
        assertEquals(1, poiItems.size());

        Gson gson = new Gson();
        WT_ParcourCreate parcour = (WT_ParcourCreate) call("createTrackFromData", trackItems.get(0), poiItems);
        assertEquals("Col loop", parcour.getTitre());
        assertEquals("Around the col", parcour.getDescription());
        // GeoJSON order puts longitude first: the point 45.5, 6.5 at 1500.5 becomes
        // [6.5,45.5,1500.5].
        assertEquals("{\"type\":\"LineString\",\"coordinates\":[[6.5,45.5,1500.5],[6.51,45.51,1550.0]]}", gson.toJson(parcour.getGeometry()));
        // The attached POI is numbered by its position in the route, giving the "P1:" prefix.
        assertEquals("P1:Col hut", parcour.getPois().get(0).getTitre());
        assertEquals("{\"type\":\"Point\",\"coordinates\":[6.52,45.52,1600.5]}", gson.toJson(parcour.getPois().get(0).getGeometry()));

        WT_PoiCreate readSpring = (WT_PoiCreate) call("createPoiFromData", poiItems.get(0));
        assertEquals("Spring", readSpring.getTitre());
        assertEquals("Fresh water", readSpring.getDescription());
        assertEquals("{\"type\":\"Point\",\"coordinates\":[6.4,45.4,1210.5]}", gson.toJson(readSpring.getGeometry()));
    }

    private static DB_Poi poi(String name, String desc, double lat, double lng, double alt) {
        DB_Poi p = new DB_Poi();
        p.setName(name);
        p.setDesc(desc);
        p.setLat(lat);
        p.setLng(lng);
        p.setAlt(alt);
        p.setState(1);
        p.Save();
        return p;
    }

    /**
     * Finds the first declared method with this name and argument count, makes it accessible and
     * invokes it with a null receiver. Only static methods work this way, and overloads of the
     * same arity are not told apart.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : ZipImportManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        // No method matched both the name and the argument count.
        throw new NoSuchMethodException(name);
    }
}
