package lanmelia.ignrando;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.activities.ReportMapProblem;
import lanmelia.ignrando.fragments.FragmentStack;

/** Shared steps of the search, community, sharing and report job tests. */
public final class SearchJobSupport {
    private SearchJobSupport() {
    }

    /** MainActivity started as the launcher does, for a user who accepted the terms of use earlier. */
    public static MainActivity startMain() {
        AppSettings.getInstance().setCGUAccepted(true);
        return AccountJobSupport.startMain().get();
    }

    /** An ignrando.fr login stored as a successful one leaves it, so MainActivity logs in with it at start. */
    public static void storeLogin(String email, String password) {
        AppSettings.getInstance().setPersonalDataEmail(email);
        AppSettings.getInstance().setConnectionInfoPassword(password);
        AppSettings.getInstance().setLoginOptions(2);
    }

    /** The map panel on top (FragmentStack ids: 12 results, 13 route, 16 community, 19 place...), -1 for none. */
    public static int panel(MainActivity main) {
        FragmentStack stack = ReflectionHelpers.getField(main.getFragmentMap(), "fragmentStack");
        return stack.getVisibleFragment();
    }

    /** Opens the "+" panel, taps "report a problem" and starts the report screen with the intent MainActivity launched. */
    public static ReportMapProblem openReport(MainActivity main) {
        main.findViewById(R.id.frame_addbutton).performClick();
        AccountJobSupport.idleFor(500);
        View button = main.findViewById(R.id.buttonReport);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ReportMapProblem report = Robolectric.buildActivity(ReportMapProblem.class, started).setup().get();
        AccountJobSupport.idleFor(1000);
        return report;
    }

    /** The report's required fields filled: e-mail, description, activity, nature and scope. */
    public static void fillReport(ReportMapProblem report) {
        ((EditText) report.findViewById(R.id.editEmail)).setText("lea.martin@example.org");
        ((EditText) report.findViewById(R.id.editDescription)).setText("Fallen tree across the path");
        Spinner activities = report.findViewById(R.id.spinnerActivities);
        AccountJobSupport.waitFor(() -> activities.getAdapter() != null);
        activities.setSelection(1);
        ((Spinner) report.findViewById(R.id.spinnerNature)).setSelection(2);
        ((Spinner) report.findViewById(R.id.spinnerScope)).setSelection(1);
    }

    /** The "My IGN" screen (bottom bar), then one of its tabs (0 routes, 1 POIs, 2 communities, 3 maps). */
    public static void openIgnTab(MainActivity main, int tab) {
        main.findViewById(R.id.action_ign).performClick();
        AccountJobSupport.idleFor(1000);
        ((TabLayout) main.findViewById(R.id.ign_tabs)).getTabAt(tab).view.performClick();
        AccountJobSupport.idleFor(500);
    }

    /** Makes (or, made before, signs in) a WeTrek account in the Firebase Auth stand-in and returns its ID token. */
    public static String signUp(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        // the app's auth listener sees the sign-out before the next sign-in, as it would on a device
        shadowOf(Looper.getMainLooper()).idle();
        auth.createUserWithEmailAndPassword(email, password);
        shadowOf(Looper.getMainLooper()).idle();
        if (auth.getCurrentUser() == null) {
            auth.signInWithEmailAndPassword(email, password);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return auth.getCurrentUser().getIdToken(true).getResult().getToken();
    }

    /** Sends a JSON body to the stand-in server, with a Bearer token when one is given; returns "status body". */
    public static String send(String method, String url, String token, String json) {
        StandInServer.ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null)
                c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + url, e);
        }
    }
}
