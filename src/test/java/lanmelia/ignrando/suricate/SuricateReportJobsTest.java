/*
 * Checks the trail-problem report flow from the map. A report filled in with a camera photo is
 * sent, and the main activity then shows a dialog confirming it was saved. The record on the
 * report server holds the description, a photo and the latitude to six decimals. A second test
 * checks that the form refuses to send without a description and stays open. A third turns the
 * feature off in a Firestore settings document and checks that the report button is hidden. The
 * forms are opened and filled by helpers shared with other tests.
 */
package lanmelia.ignrando.suricate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanmelia.ignrando.SearchJobSupport.fillReport;
import static lanmelia.ignrando.SearchJobSupport.openReport;
import static lanmelia.ignrando.SearchJobSupport.send;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.texts;
import static lanmelia.ignrando.AccountJobSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.ReportMapProblem;

/** A trail problem reported from the "+" panel reaches the Suricate stand-in, which checks its MD5. */
@RunWith(RobolectricTestRunner.class)
public class SuricateReportJobsTest {
    /**
     * The list of reports the server has received, read back to check what was sent.
     */
    private static final String REPORTS = "https://sentinelles.sportsdenature.fr/standin/reports";

    @Test
    public void aReportWithAPhotoIsSentAndAcknowledged() {
        MainActivity main = startMain();
        // The later check expects "45.188000", this centre's latitude written to six decimals.
        main.getFragmentMap().CenterAt(45.188, 5.724, 14);
        ReportMapProblem report = openReport(main);

        fillReport(report);
        // The permission is granted before the photo button is clicked, and the test then expects
        // that click to have launched an activity for a result.
        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        report.findViewById(R.id.addPhotoCamera).performClick();
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        // Fakes the camera's answer: a 40×30 bitmap under the "data" extra, where an image-capture
        // activity without an output file returns its thumbnail.
        shadowOf(report).receiveResult(camera, ReportMapProblem.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        report.findViewById(R.id.btn_send).performClick();
        // Sending finishes the form at once; its result code and intent are then handed to
        // MainActivity through its shadow, matched to the request by the report's own intent.
        assertTrue(report.isFinishing());
        shadowOf(main).receiveResult(report.getIntent(), shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());

        // Polls until a shown dialog's texts contain the confirmation, which comes only after
        // MainActivity has handled the result.
        waitFor(() -> shownDialog() != null && texts(shownDialog()).contains("Signalement enregistré"));
        String received = send("GET", REPORTS, null, null);
        assertTrue(received, received.contains("\"report\":\"Fallen tree across the path\""));
        assertTrue(received, received.contains("\"photo1\":"));
        assertTrue(received, received.contains("\"lat\":\"45.188000\""));
    }

    @Test
    public void aReportWithoutDescriptionAsksForOneAndStaysOpen() {
        // Only the email is filled, so the send click must put the required_description error on
        // the description field and leave the activity open.
        ReportMapProblem report = openReport(startMain());
        ((EditText) report.findViewById(R.id.editEmail)).setText("lea.martin@example.org");
        report.findViewById(R.id.btn_send).performClick();
        assertEquals(report.getString(R.string.required_description),
                String.valueOf(((TextInputLayout) report.findViewById(R.id.editDescriptionLayout)).getError()));
        assertFalse(report.isFinishing());
    }

    @Test
    public void withSuricateSwitchedOffInFirestoreTheReportButtonIsHidden() {
        // Switches the feature off through the enabled field of the settings document the app
        // reads.
        DocumentReference suricate = FirebaseFirestore.getInstance().collection("Settings").document("suricate");
        suricate.update(Collections.singletonMap("enabled", false));
        // Shutdown follows each update, so the app's database handle is shut down before the next
        // activity start reads the settings.
        FireBaseDB.Shutdown();
        // The finally block puts enabled back to true even if the assertion fails, because the
        // document outlives this test.
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.frame_addbutton).performClick();
            idleFor(500);
            assertEquals(View.GONE, main.findViewById(R.id.buttonReport).getVisibility());
        } finally {
            suricate.update(Collections.singletonMap("enabled", true));
            FireBaseDB.Shutdown();
        }
    }
}
