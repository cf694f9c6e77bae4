/*
 * Uploads a local route with a photo, and a point of interest, to WeTrek from their detail
 * screens, then reads them back from the service to compare. Each test saves the item to the local
 * database, opens it through MyDataJobSupport.open on the activity supplied by MyDataJobBase, and
 * picks the upload action in the details dialog. Because the upload is asynchronous, each test
 * polls until the item's wetrek_id column is positive. It then lists the signed-in user's items
 * with mine() and checks titles, ids and coordinates. The route test also checks that the upload
 * action is hidden before sign-in, and that the photo bytes come back unchanged.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.http;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** A route with its photo and a POI uploaded to WeTrek from their details. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest extends MyDataJobBase {
    /**
     * Base of the service's REST API; "<kind>/mine" and "photos/<id>" are appended to it.
     */
    private static final String WETREK = "https://api.wetrek.app/api/rest/v1/m/ignrando/";

    @Test
    public void aRouteWithItsPhotoIsUploadedOnlyWhenSignedIn() throws Exception {
        DB_Track t = new DB_Track();
        t.setName("Canyon walk");
        t.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        t.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        // The track is saved before its points and photo are added; the photo is stored with the
        // negated track id as its owner.
        t.Save();
        t.addPoints(Arrays.asList(new LatLng(44.125, 5.5), new LatLng(44.25, 5.625)));
        // An 8 by 8 bitmap is stored through DB_Images; its file path is kept to compare bytes
        // with the uploaded photo.
        File photo = new File(DB_Images.FromBitmap(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), -t.getId(), 10, 0).getImage());

        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        // The routes list opens first, then the route itself by its name.
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "Canyon walk");
        waitFor("the route's details", () -> activity.findViewById(R.id.panel_detail_add_button).isShown());
        routeActions();
        // Before sign-in, the actions dialog must not show the upload action.
        assertFalse(dialog().findViewById(R.id.action_upload).isShown());

        // Sign-in returns the token that mine() sends; the actions dialog is then opened again so
        // it reflects the signed-in state.
        String token = MyDataJobSupport.weTrekSignIn("uploader@example.org");
        routeActions();
        dialog().findViewById(R.id.action_upload).performClick();
        waitFor("the WeTrek id kept", () -> Long.parseLong(query("SELECT wetrek_id FROM Tracks WHERE id = ?", t.getId())) > 0);

        JsonObject route = mine(token, "parcours").get(0).getAsJsonObject();
        assertEquals("Canyon walk", route.get("titre").getAsString());
        assertEquals(query("SELECT wetrek_id FROM Tracks WHERE id = ?", t.getId()), route.get("id").getAsString());
        // The service returns [lng, lat] pairs, and any trailing altitude of 0.0 is stripped:
        // [5.5,44.125,0.0] becomes [5.5,44.125].
        assertEquals("[[5.5,44.125],[5.625,44.25]]", route.getAsJsonObject("geometry").get("coordinates").toString().replaceAll(",0\\.0\\]", "]"));
        // The photo is polled separately from the route, until the route lists exactly one photo.
        waitFor("the photo", () -> mine(token, "parcours").get(0).getAsJsonObject().getAsJsonArray("photos").size() == 1);
        long photoId = mine(token, "parcours").get(0).getAsJsonObject().getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsLong();
        // The photo is downloaded by its id and must match the local file byte for byte.
        HttpURLConnection c = (HttpURLConnection) new URL(WETREK + "photos/" + photoId).openConnection();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), c.getInputStream().readAllBytes());
    }

    @Test
    public void aPoiIsUploadedFromItsDetails() {
        DB_Poi p = new DB_Poi();
        p.setName("Blue lake");
        p.setDesc("Deep and cold");
        p.setLat(44.375);
        p.setLng(5.875);
        p.setState(1);
        p.setSource("gps");
        p.Save();
        // Signing in before the details open makes the upload action available on the first visit.
        String token = MyDataJobSupport.weTrekSignIn("poi.uploader@example.org");

        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        ((TabLayout) activity.findViewById(R.id.ign_tabs)).getTabAt(1).select();
        MyDataJobSupport.open(MyDataJobSupport::pointsPage, "My points of interest");
        MyDataJobSupport.open(MyDataJobSupport::pointsPage, "Blue lake");
        waitFor("the point's details", () -> MyDataJobSupport.addButtonOf(activity, "Blue lake") != null);
        MyDataJobSupport.addButtonOf(activity, "Blue lake").performClick();
        idle(300);
        dialog().findViewById(R.id.action_upload).performClick();
        waitFor("the WeTrek id kept", () -> Long.parseLong(query("SELECT wetrek_id FROM Pois WHERE id = ?", p.getId())) > 0);

        JsonObject poi = mine(token, "pois").get(0).getAsJsonObject();
        // Title and description are joined with a colon, so both are checked in one comparison.
        assertEquals("Blue lake:Deep and cold", poi.get("titre").getAsString() + ":" + poi.get("description").getAsString());
        assertEquals(query("SELECT wetrek_id FROM Pois WHERE id = ?", p.getId()), poi.get("id").getAsString());
        assertEquals(44.375, poi.getAsJsonObject("localisation").get("latitude").getAsDouble(), 1e-9);
        assertEquals(5.875, poi.getAsJsonObject("localisation").get("longitude").getAsDouble(), 1e-9);
    }

    /**
     * The details screen's add button opens the actions dialog; 300 ms of idling lets the dialog
     * show before the test reads it.
     */
    private void routeActions() {
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
    }

    private static JsonArray mine(String token, String kind) {
        // Sends an authenticated GET for the user's items of one kind ("parcours" or "pois" here)
        // and returns the "data" array of the reply.
        return JsonParser.parseString(http("GET", WETREK + kind + "/mine", null, token)).getAsJsonObject().getAsJsonArray("data");
    }
}
