package lanmelia.ignrando.activities;

import static lanmelia.ignrando.Issue16Support.openReport;
import static lanmelia.ignrando.Issue16Support.startMain;
import static lanmelia.ignrando.Issue18Support.waitFor;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

/** The report screen names the commune of the point it reports, from the reverse geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReverseGeocodingJobsTest {
    @Test
    public void theReportScreenNamesTheCommuneOfTheMapCentre() {
        MainActivity main = startMain();
        main.getFragmentMap().CenterAt(45.188, 5.724, 14);
        ReportMapProblem report = openReport(main);
        TextView check = report.findViewById(R.id.coords_check);
        waitFor(() -> check.getText().toString().equals("Location: Grenoble"));
    }
}
