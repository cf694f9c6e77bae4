/*
 * Drives the app under Robolectric to check two ways a user's routes and POIs reach the new
 * account's server. In the first, DataTransferService copies a route stored on the legacy site. In
 * the second, an export ZIP picked from the account's data tab is imported. Each test starts
 * MainActivity, signs in through Firebase so that FirebaseAuthManager holds a token, and opens
 * account tab 0. Results are read back from the server's own-items listing by mine, using that
 * token. ZIPs are written to the cache directory with entry, and importFromMyDataTab feeds one
 * through the file picker and the confirmation dialog.
 */
package lanmelia.ignrando.Utils;

import static lanmelia.ignrando.AccountJobSupport.dataTransferService;
import static lanmelia.ignrando.AccountJobSupport.openAccountTab;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.texts;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.AccountJobBase;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.dialogs.DialogAfterTransfer;
import lanmelia.ignrando.services.DataTransferService;

/**
 * The user's own ignrando.fr routes moved to WeTrek by DataTransferService ("start_transfer", as
 * fragmentAccountMyData starts it), and an export ZIP imported into WeTrek from the "my data" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WeTrekTransferJobsTest extends AccountJobBase {
    /**
     * Activity of the current test; each test sets it before calling any helper that reads it.
     */
    private MainActivity main;

    @Test
    public void theTransferServiceMovesTheOwnLegacyRouteToWeTrekAndReportsIt() {
        startWithOwnLegacyRoute("sam.roc@example.org");

        // Calls onStartCommand directly with start id 1, as the system would deliver the intent,
        // rather than going through startService.
        dataTransferService.onStartCommand(new Intent(main, DataTransferService.class).setAction("start_transfer"), 0, 1);
        // The post-transfer dialog marks the end of the transfer. The check below turns the
        // formatted string's ": " into ":|" and appends "|", so a text such as "X: 1" must appear
        // in texts' output as "X:|1|", with the label and the count as two adjacent pieces.
        waitFor(() -> shownDialog() instanceof DialogAfterTransfer);

        // the dialog shows "label: count" as a label and a count
        assertTrue(texts(shownDialog()).contains(main.getString(R.string.transfer_statistics_uploaded_tracks, 1).replace(": ", ":|") + "|"));
        // Exactly one route is listed, so the legacy route was neither skipped nor posted twice;
        // its title is the titre posted in startWithOwnLegacyRoute.
        JsonArray routes = mine("parcours");
        assertEquals(1, routes.size());
        assertEquals("Tour du Semnoz", routes.get(0).getAsJsonObject().get("titre").getAsString());
    }

    @Test
    public void anExportZipIsImportedIntoWeTrekFromTheMyDataTab() throws Exception {
        // No legacy login here: only the new account is signed in before the import.
        controller = startMain();
        main = controller.get();
        signInWeTrek("tina.gor@example.org");
        openAccountTab(main, 0);
        importFromMyDataTab(exportZip());

        // One track and one POI are reported because exportZip holds one route folder and one POI
        // folder.
        assertTrue(texts(shownDialog()).contains("Tracks: 1 uploaded, 0 skipped, 0 failed\nPOIs: 1 uploaded, 0 skipped, 0 failed"));
        JsonObject route = mine("parcours").get(0).getAsJsonObject();
        assertEquals("Boucle du lac", route.get("titre").getAsString());
        // The route's circuit.xml has no points, so the three coordinates can only come from the
        // three trkpt elements of circuit.gpx.
        assertEquals(3, route.getAsJsonObject("geometry").getAsJsonArray("coordinates").size());
        assertEquals("Fontaine", mine("pois").get(0).getAsJsonObject().get("titre").getAsString());
    }

    @Test
    public void aStoppedTransferRunningOnAfterItsServiceWentLeavesNoOngoingNotification() {
        startWithOwnLegacyRoute("ugo.pic@example.org");
        // Granting POST_NOTIFICATIONS lets the service post notifications at all, so the absence
        // checked at the end is not merely a missing permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        dataTransferService.onStartCommand(new Intent(main, DataTransferService.class).setAction("start_transfer"), 0, 1);
        // Stop arrives with start id 2, right after the start and before the transfer can have
        // finished.
        dataTransferService.onStartCommand(new Intent(main, DataTransferService.class).setAction("stop_transfer"), 0, 2);
        dataTransferService.onDestroy(); // as the system does after its stopSelf

        // the notifications, looked at until the transfer, which goes on, has ended
        boolean[] ongoing = {false};
        // The flag is ORed on every poll because an ongoing notification could appear and be
        // removed between two polls. A one-element array is used because the lambda cannot assign
        // a local.
        waitFor(() -> {
            ongoing[0] |= ongoingNotificationShown();
            return shownDialog() instanceof DialogAfterTransfer;
        });
        assertFalse(ongoing[0]);
    }

    /** Signed in to ignrando.fr with one own route there and to WeTrek with the same e-mail, on the "my data" tab. */
    private void startWithOwnLegacyRoute(String email) {
        // Credentials are stored before the start so that the app logs in to the legacy site when
        // it launches.
        storeLegacyLogin(email, "chamois7", "chamois7");
        controller = startMain();
        main = controller.get();
        // Customer info being set shows the legacy login has finished, so customer_token is ready
        // for the post below.
        waitFor(() -> IGNConfiguration.getCustomer_info() != null);
        // Posts one route as export XML inside a JSON string. The Java \\\" becomes \" in the JSON
        // and therefore a plain quote in the XML. The circuit has a title, a locomotion element
        // and two points.
        post("https://ignrando.fr/api/rest/parcours?customer_token=" + IGNConfiguration.customer_token,
                "{\"xml\":\"<export><circuit><titre>Tour du Semnoz</titre><locomotion type=\\\"rando\\\" difficulte=\\\"2\\\" duree=\\\"180\\\"/>"
                        + "<point><lat>45.80</lat><lng>6.10</lng></point><point><lat>45.81</lat><lng>6.11</lng></point></circuit></export>\"}");
        // Signs in to the new account with the same address as the legacy login.
        signInWeTrek(email);
        openAccountTab(main, 0);
    }

    private boolean ongoingNotificationShown() {
        // Scans every notification the shadow manager has recorded and returns true at the first
        // one carrying FLAG_ONGOING_EVENT.
        for (Notification n : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                return true;
        return false;
    }

    /**
     * A route whose circuit.xml lists two POIs exported beside it with a photo, and one POI given
     * in the XML only; its circuit.csv names the user. The exported POIs are numbered P1, P2 in
     * their order, and the XML-only POI takes the route's user id (the exported ones take theirs
     * from their own poi.csv, here absent).
     */
    @Test
    public void theRoutesPoisOfAZipAreNumberedInTurnAndTheXmlOnlyOneCarriesTheCsvUserId() throws Exception {
        controller = startMain();
        main = controller.get();
        signInWeTrek("lea.cascade@example.org");
        openAccountTab(main, 0);
        File zip = new File(main.getCacheDir(), "cascades.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // circuit.xml names three POIs by id and number. Only the third carries its own
            // position and title, so it exists nowhere else in the ZIP.
            entry(out, "mes_circuits/61211200-tour_des_cascades/fr/circuit.xml", "<export><circuit><titre>Tour des cascades</titre>"
                    + "<poi id_poi=\"61211201\" numero=\"1\"/><poi id_poi=\"61211202\" numero=\"2\"/><poi id_poi=\"61211203\" numero=\"3\">"
                    + "<position><lat>45.93</lat><lng>6.17</lng></position><information><titre>Pont</titre></information></poi></circuit></export>");
            // A header line and one row, giving user id 4242 for the route.
            entry(out, "mes_circuits/61211200-tour_des_cascades/fr/circuit.csv", "id_utilisateur\n4242\n");
            entry(out, "mes_circuits/61211200-tour_des_cascades/fr/circuit.gpx", "<gpx><trk><trkseg>"
                    + "<trkpt lat=\"45.90\" lon=\"6.15\"><ele>450</ele></trkpt><trkpt lat=\"45.93\" lon=\"6.17\"><ele>520</ele></trkpt></trkseg></trk></gpx>");
            // Each string is "folder:title". It is split on ":" into the POI's folder under
            // mes_pois and its title; both folder ids match the first two POIs of circuit.xml.
            for (String poi : new String[]{"61211201-cascade_haute:Cascade haute", "61211202-cascade_basse:Cascade basse"}) {
                String dir = "mes_pois/" + poi.split(":")[0] + "/fr/";
                entry(out, dir + "poi.xml", "<export><poi><titre>" + poi.split(":")[1] + "</titre><position><lat>45.91</lat><lng>6.16</lng></position></poi></export>");
                entry(out, dir + "medias/images/photo.jpg", "jpeg bytes");
            }
        }

        importFromMyDataTab(zip);

        // The POIs are read from the imported route itself, not from the user's POI listing.
        JsonArray pois = mine("parcours").get(0).getAsJsonObject().getAsJsonArray("pois");
        assertEquals(3, pois.size());
        assertEquals("P1:Cascade haute", pois.get(0).getAsJsonObject().get("titre").getAsString());
        assertEquals("P2:Cascade basse", pois.get(1).getAsJsonObject().get("titre").getAsString());
        assertEquals("P3:Pont", pois.get(2).getAsJsonObject().get("titre").getAsString());
        // Only the XML-only POI is checked for the CSV's user id, since the exported POIs have no
        // poi.csv here.
        assertEquals(4242, pois.get(2).getAsJsonObject().getAsJsonObject("auteur").get("id_utilisateur").getAsLong());
    }

    /** Picks zip from the my-data tab's ZIP import, confirms, and waits for the report. */
    private void importFromMyDataTab(File zip) {
        // Tapping the import button starts a content picker for a result.
        main.findViewById(R.id.btn_import_from_zip).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Hands the ZIP's file URI back as the picker's result, as if the user had chosen it; the
        // confirmation dialog follows.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the report dialog shows its completion text, which the callers then inspect.
        waitFor(() -> texts(shownDialog()).contains("Import Completed"));
    }

    private void signInWeTrek(String email) {
        // getResult is read at once, so this relies on the Firebase task being complete when the
        // call returns.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "granite42").getResult().getUser().getUid();
        // Waits until FirebaseAuthManager has switched to this user and holds a token, which mine
        // sends as the Bearer header.
        waitFor(() -> FirebaseAuthManager.getUserID().equals(uid) && FirebaseAuthManager.get_lastToken() != null);
    }

    /** An export in its folder layout: one route (XML + GPX) and one POI (XML). */
    private File exportZip() throws Exception {
        // Each test writes its own file name, so this ZIP does not collide with the one built in
        // the POI-numbering test.
        File zip = new File(main.getCacheDir(), "export.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "mes_circuits/61211097-boucle_du_lac/fr/circuit.xml",
                    "<export><circuit><titre>Boucle du lac</titre></circuit></export>");
            // Three track points; the import turns them into the three coordinates asserted on the
            // route.
            entry(out, "mes_circuits/61211097-boucle_du_lac/fr/circuit.gpx", "<gpx><trk><trkseg>"
                    + "<trkpt lat=\"45.90\" lon=\"6.15\"><ele>450</ele></trkpt><trkpt lat=\"45.91\" lon=\"6.16\"><ele>470</ele></trkpt>"
                    + "<trkpt lat=\"45.92\" lon=\"6.15\"><ele>460</ele></trkpt></trkseg></trk></gpx>");
            // A standalone POI under mes_pois, with its own position and altitude.
            entry(out, "mes_pois/61211098-fontaine/fr/poi.xml",
                    "<export><poi><titre>Fontaine</titre><position><lat>45.905</lat><lng>6.155</lng><altitude>455</altitude></position></poi></export>");
        }
        return zip;
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        // Each call writes one complete entry: it opens it, writes the text as UTF-8 and closes it
        // before the next one.
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /** The signed-in user's own routes or POIs as the WeTrek stand-in lists them. */
    private static JsonArray mine(String kind) {
        try {
            // kind is "parcours" or "pois" in these tests, giving the listing of the user's own
            // routes or POIs.
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.wetrek.app/api/rest/v1/m/lanmelia/" + kind + "/mine").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + FirebaseAuthManager.get_lastToken());
            try (InputStream in = c.getInputStream()) {
                // Reads the whole body and returns the "data" array of the top-level JSON object.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
            }
        } catch (Exception e) {
            // Any failure, including an error status surfacing from getInputStream, is rethrown
            // unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
