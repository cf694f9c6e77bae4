/*
 * Checks the coords_check line of ReportMapProblem for two map positions. Each test starts
 * MainActivity, centres the map on a point, opens the report screen through openReport, and polls
 * until the commune lookup fills the line. A point in Grenoble must show its commune name. A point
 * outside France must show coords_in_france_required, and sending that report must raise a warning
 * dialog while the screen stays open.
 */
package lanmelia.ignrando.activities;

import static lanmelia.ignrando.SearchJobSupport.fillReport;
import static lanmelia.ignrando.SearchJobSupport.openReport;
import static lanmelia.ignrando.SearchJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/** The report screen names the commune of the point it reports, from the reverse geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReverseGeocodingJobsTest {
    @Test
    public void theReportScreenNamesTheCommuneOfTheMapCentre() {
        MainActivity main = startMain();
        // The report takes the map centre as its point, so the map is centred before the report
        // screen opens.
        main.getFragmentMap().CenterAt(45.188, 5.724, 14);
        ReportMapProblem report = openReport(main);
        TextView check = report.findViewById(R.id.coords_check);
        // The lookup finishes asynchronously, so the line is polled until it reads the commune.
        waitFor(() -> check.getText().toString().equals("Location: Grenoble"));
    }

    @Test
    public void aReportPlacedOutsideFranceAsksBeforeItIsSent() {
        MainActivity main = startMain();
        main.getFragmentMap().CenterAt(40.42, -3.70, 14);
        ReportMapProblem report = openReport(main);
        TextView check = report.findViewById(R.id.coords_check);
        waitFor(() -> check.getText().toString().equals(report.getString(R.string.coords_in_france_required)));

        // The rest of the form is filled so that location is the only thing the send can object
        // to.
        fillReport(report);
        report.findViewById(R.id.btn_send).performClick();
        // Lets the send tap post its dialog before the latest alert dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.coords_in_france_required_warn), String.valueOf(shadowOf(warning).getMessage()));
        // The warning leaves the screen open rather than finishing it.
        assertFalse(report.isFinishing());
    }
}
