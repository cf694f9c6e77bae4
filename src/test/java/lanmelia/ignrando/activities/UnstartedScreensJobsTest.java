/*
 * Opens LoginActivity, ExportDataActivity and BrowseForFolder through open, which records each
 * controller. tearDown pauses, stops and destroys those controllers, clears the accounts, and
 * deletes any route a test stored in track. The login test first registers an account over HTTP
 * against StandInServer, which setUp starts, then logs in through the form. The export tests store
 * a route in a new user folder with trackInFolder, then walk the export screen's folder list with
 * tapRow and names. Both helpers match a row by the first non-empty, non-button text in its view.
 * The folder browser test lays out a folder in external storage and checks which entries are
 * listed and which path is returned.
 */
package lanmelia.ignrando.activities;

import static lanmelia.ignrando.AccountJobSupport.forgetAccounts;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.post;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.IGNRandoApp;
import lanmelia.ignrando.R;
import lanmelia.ignrando.StandInServer;

/**
 * LoginActivity, ExportDataActivity and BrowseForFolder: declared screens that nothing in the app starts. Each is
 * started directly and does its own work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UnstartedScreensJobsTest {
    /**
     * Controllers of every screen opened in the test, in opening order; tearDown ends each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by trackInFolder; it stays null in tests that store no route, which is why tearDown
     * checks it.
     */
    private DB_Track track;

    @Before
    public void setUp() {
        // Runs before every test, so the login's HTTP calls have a server to reach.
        StandInServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Each screen is taken through pause, stop and destroy, in that order, as the system would
        // end it.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        // Accounts are cleared after the screens are gone, so no login state carries over into the
        // next test.
        forgetAccounts();
        // the route this test left in the shared maps database
        if (track != null)
            track.deleteTrack();
    }

    @Test
    public void loginActivityLogsInToIgnrandoAndReturnsConnected() throws Exception {
        // Creates the account that the login form then uses; the JSON carries the email, password,
        // first name and last name.
        post("https://ignrando.fr/standin/accounts", "{\"email\":\"paul.roc@example.org\",\"password\":\"gentiane3\",\"prenom\":\"Paul\",\"nom\":\"Roc\"}");
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.text_username)).setText("paul.roc@example.org");
        ((TextView) login.findViewById(R.id.text_password)).setText("gentiane3");
        login.findViewById(R.id.btn_login).performClick();
        // The login completes asynchronously, so the test waits for the screen to finish before
        // reading its result.
        waitFor(login::isFinishing);

        assertEquals(1005, shadowOf(login).getResultCode());
        assertTrue(IGNConfiguration.isUserLoggedIn());
        assertEquals("Roc", IGNConfiguration.getCustomer_info().getInfo().getNom());
        assertEquals("paul.roc@example.org", AppSettings.getInstance().getPersonalDataEmail());
        // Besides the result code, a successful login must fill the customer info, the
        // personal-data email, and login options of 2.
        assertEquals(2, AppSettings.getInstance().getLoginOptions());
    }

    @Test
    public void exportDataActivityExportsTheTracksOfTheFoldersSelected() throws Exception {
        trackInFolder("Cantal", "Puy Mary", new LatLng(45.11, 2.68), new LatLng(45.12, 2.69), 1700.0, 1783.0);

        // FileProvider keeps the files folder of the first test that shared a file
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The export screen is opened only after the route exists, so its first listing already
        // includes the new folder.
        ExportDataActivity export = open(ExportDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExportDataActivity.class));
        ListView list = export.findViewById(R.id.list_data);
        tapRow(list, export.getString(R.string.folder_own_rowtes));
        // equals, not contains, requires that Cantal is the only folder listed.
        waitFor(() -> names(list.getAdapter()).equals(Arrays.asList("Cantal")));
        // Enters selection mode, selects every row, and starts the export; the dialog's accept
        // button confirms it.
        export.findViewById(R.id.buttonSelectStart).performClick();
        export.findViewById(R.id.btnSelectAll).performClick();
        export.findViewById(R.id.btnExport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnAccept).performClick();

        // The export writes one GPX per folder, named after the folder, into the app's files
        // directory.
        File gpx = new File(export.getFilesDir(), "Cantal.gpx");
        // The file is written asynchronously, so the test polls until it exists.
        waitFor(gpx::isFile);
        String content = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        // The content is passed as the assertion message, so a failure prints the whole GPX.
        assertTrue(content, content.contains("Puy Mary") && content.contains("45.11") && content.contains("2.69"));
    }

    @Test
    public void exportDataActivityMovesNothingIntoItsTopLevel() throws Exception {
        // The folder id is kept so the final check can compare the route's folder against it.
        long folder = trackInFolder("Margeride", "Mont Lozère", new LatLng(44.42, 3.73), new LatLng(44.43, 3.74), 1500.0, 1699.0);

        ExportDataActivity export = open(ExportDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExportDataActivity.class));
        ListView list = export.findViewById(R.id.list_data);
        tapRow(list, export.getString(R.string.folder_own_rowtes));
        // Descends into Margeride, where the route must be the only row listed.
        tapRow(list, "Margeride");
        waitFor(() -> names(list.getAdapter()).equals(Arrays.asList("Mont Lozère")));
        export.findViewById(R.id.buttonSelectStart).performClick();
        export.findViewById(R.id.btnSelectAll).performClick();
        // Cut marks the selected route to be moved.
        export.findViewById(R.id.btnCut).performClick();
        // Two taps on back climb from the folder to the top level; the wait then confirms the
        // top-level row is listed again.
        export.findViewById(R.id.back_button).performClick();
        export.findViewById(R.id.back_button).performClick();
        waitFor(() -> list.getAdapter() != null && names(list.getAdapter()).contains(export.getString(R.string.folder_own_rowtes)));
        // Move is tapped at the top level, then the test idles so any database change would land
        // before the check.
        export.findViewById(R.id.btnMove).performClick();
        idleFor(200);

        // the cut route stays in its folder when "move here" is tapped at the top level
        assertEquals(folder, DB_Track.getTrackByID(track.getId()).getFolderID());
    }

    @Test
    public void browseForFolderListsFoldersAndTheAskedFilesAndReturnsThePicked() throws Exception {
        // Builds Randos on external storage with a subfolder, a .gpx file and a .txt file, so the
        // listing can be checked for both folders and filtering.
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Randos");
        new File(folder, "2024").mkdirs();
        Files.write(new File(folder, "aubrac.gpx").toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // The permission is granted so the browser can read external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // BUNDLE_EXTENSIONS limits the files listed to .gpx, and BUNDLE_RETURN_CODE is the result
        // code asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseForFolder.class)
                .putExtra(BrowseForFolder.BUNDLE_EXTENSIONS, new String[]{".gpx"})
                .putExtra(BrowseForFolder.BUNDLE_RETURN_CODE, 1234);
        BrowseForFolder browse = open(BrowseForFolder.class, intent);
        ListView list = browse.findViewById(R.id.rl_lvListRoot);
        tapRow(list, "Randos");

        // The listing must be the parent entry, then the subfolder, then only the matching file;
        // notes.txt must not appear.
        assertEquals(Arrays.asList("../", "2024", "aubrac.gpx"), names(list.getAdapter()));
        // Ticks the checkbox in a row view built for position 2, the .gpx file.
        View row = list.getAdapter().getView(2, null, list);
        ((CheckBox) row.findViewById(R.id.lr_cbCheck)).setChecked(true);
        browse.findViewById(R.id.done_button).performClick();

        assertTrue(browse.isFinishing());
        assertEquals(1234, shadowOf(browse).getResultCode());
        // The result carries the checked file's full path in a one-element array under
        // SELECTED_PATH.
        assertArrayEquals(new String[]{new File(folder, "aubrac.gpx").getPath()},
                shadowOf(browse).getResultIntent().getStringArrayExtra(BrowseForFolder.SELECTED_PATH));
    }

    /**
     * Opens the maps database as a new process does, in this test's data folder, and stores a shown route of two points
     * in a new folder of my routes; returns the folder's id.
     */
    private long trackInFolder(String folderName, String name, LatLng from, LatLng to, double fromAlt, double toAlt) {
        // DefaultDataBasePath is reset before DbInit(true) reopens the maps database.
        DBMapsHelper.DefaultDataBasePath = "";
        ((IGNRandoApp) RuntimeEnvironment.getApplication()).DbInit(true);
        // The new folder is a user track folder at the root of my routes.
        long folder = DB_Folder.insertFolder(new DB_Folder(folderName, DB_Folder.FOLDER_TYPE_USER_TRACK, DB_Folder.FOLDER_ROOT));
        track = new DB_Track();
        track.setName(name);
        track.setState(1);
        track.setTrkType(2);
        track.setFolderID(folder);
        // The altitudes are paired with the points in order, one for each point.
        track.addPoints(Arrays.asList(from, to), new ArrayList<>(Arrays.asList(fromAlt, toAlt)));
        track.Save();
        return folder;
    }

    /** Taps the list's row that shows the given text. */
    private static void tapRow(ListView list, String text) throws Exception {
        // Adapters fill asynchronously, so the row must appear before its position is looked up.
        waitFor(() -> list.getAdapter() != null && names(list.getAdapter()).contains(text));
        // indexOf takes the first row whose name matches.
        int position = names(list.getAdapter()).indexOf(text);
        View row = list.getAdapter().getView(position, null, list);
        // Some lists answer item clicks, while others only react to a tap on the row's mainItem
        // view, so both cases are handled.
        if (list.getOnItemClickListener() != null)
            list.performItemClick(row, position, position);
        else
            row.findViewById(R.id.mainItem).performClick();
        // Idles so the tap's work, such as a new listing, can proceed before the caller goes on.
        idleFor(200);
    }

    /** The first text of each row of the adapter. */
    private static ArrayList<String> names(ListAdapter adapter) {
        ArrayList<String> names = new ArrayList<>();
        // Row views are built with a null parent, detached from any list, only to read their text.
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(firstText(adapter.getView(i, null, null)));
        return names;
    }

    private static String firstText(View view) {
        // Depth-first search for the first non-empty TextView; Button extends TextView, so buttons
        // are excluded explicitly to keep their labels out of row names.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !(view instanceof Button))
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null)
                    return t;
            }
        // Returns null when a view holds no such text, and names then stores null for that row.
        return null;
    }

    /** Starts a screen as the system would; tearDown ends it. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume; recording the controller lets
        // tearDown end it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }
}
