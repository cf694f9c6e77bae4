/*
 * Checks how the file import refuses bad input, what its dialog offers, and what a share must
 * carry, all by driving the running activity under Robolectric. Two tests feed a file to the
 * import through pick(), which writes nothing itself but hands over the Uri that file() creates in
 * the cache folder. They then read back toasts, the open dialog and rows in the app database. The
 * third test starts ReceiveFilesFromApps directly with intents that carry no usable file.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.ReceiveFilesFromApps;

/** The rules the imports rest on: what is refused, what the import dialog offers, what a share must carry. */
@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest extends MyDataJobBase {
    @Test
    public void aFileOfAnotherKindOrAnUnreadableMapIsRefusedAndNothingIsKept() throws Exception {
        // A text file is not a map or route format, so the import must end in the failure toast.
        pick(file("notes.txt", "hello"));
        waitFor("the refusal", () -> activity.getString(R.string.failed_to_import).equals(MyDataJobSupport.toastText()));

        // Clears the first refusal's toast, so the next wait can only pass on a new one.
        ShadowToast.reset();
        // The extension says map file but the content cannot be opened as one; the same toast is
        // expected.
        pick(file("broken.mbtiles", "not a database"));
        waitFor("the refusal", () -> activity.getString(R.string.failed_to_import).equals(MyDataJobSupport.toastText()));
        // query returns null when no row matches, so this proves no record of the map was stored.
        assertNull(query("SELECT id FROM ExternalMapFiles WHERE fname = ?", "broken.mbtiles"));
    }

    @Test
    public void theImportDialogOffersOnlyWhatTheFileHoldsAndAcceptsOnlyAChoice() throws Exception {
        // The file holds one waypoint and no track, so only the points-of-interest choice has
        // anything to import.
        pick(file("springs.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"44.2\" lon=\"5.2\"><name>Lone spring</name></wpt></gpx>"));
        waitFor("the import dialog", () -> dialog() != null && dialog().findViewById(R.id.checkPoi) != null);
        CheckBox tracks = dialog().findViewById(R.id.checkTrack);
        CheckBox pois = dialog().findViewById(R.id.checkPoi);
        // Passes only when the track box is both unchecked and disabled.
        assertFalse(tracks.isChecked() || tracks.isEnabled());
        assertTrue(pois.isChecked());
        pois.setChecked(false);
        // With every box unchecked there is nothing to import, so Accept turns off.
        assertFalse(dialog().findViewById(R.id.btnAccept).isEnabled());

        dialog().findViewById(R.id.btnReject).performClick();
        // Gives a rejected import time to show any effect before the database is read.
        idle(1500);
        assertNull(query("SELECT id FROM Pois WHERE name = ?", "Lone spring"));
    }

    @Test
    public void aShareWithoutAFileHandsNothingOn() {
        // An ACTION_VIEW intent with no data leaves nothing to import; the activity must finish
        // without starting another.
        ReceiveFilesFromApps view = Robolectric.buildActivity(ReceiveFilesFromApps.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(view.isFinishing());
        assertNull(shadowOf(view).getNextStartedActivity());

        // This intent carries a stream but sets no MIME type, and it is refused in the same way.
        Intent untyped = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///nowhere/walk.gpx"));
        ReceiveFilesFromApps send = Robolectric.buildActivity(ReceiveFilesFromApps.class, untyped).setup().get();
        assertTrue(send.isFinishing());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    /** Picks a file in the app's file picker, opened from My routes. */
    private void pick(Uri uri) {
        // Reaches the import through the UI path a user takes. The picker's result is delivered
        // straight to the activity, and the back button then leaves the page so the import can
        // show its outcome.
        activity.findViewById(R.id.action_ign).performClick();
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
        MyDataJobSupport.tracksPage().findViewById(R.id.btnImport).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        MyDataJobSupport.tracksPage().findViewById(R.id.back_button).performClick();
        idle(500);
    }

    /**
     * Writes the content as UTF-8 under a "from" folder in the cache, making that folder first,
     * and returns a file Uri to it.
     */
    private Uri file(String name, String content) throws Exception {
        File f = new File(activity.getCacheDir(), "from/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }
}
