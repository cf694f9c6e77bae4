/*
 * Runs FireBaseDB against Firestore under Robolectric. The test resets the singleton, starts it
 * with a callback that counts user-data reads, syncs, and registers a user address. It then reads
 * the device and user documents straight from Firestore. Finally it writes to the user document
 * from outside, to see whether the instance's listener picks up the change. An idle() follows
 * every step because Firestore delivers its callbacks on the main looper.
 */
package lanmelia.ignrando.DB.FireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FireBaseDBTest {

    @Test
    public void theDeviceAndUserDocumentsItWritesAreReadBackAndItsUserListenerTakesOutsideChanges() {
        // A one-element array lets the anonymous callback increment the count, since a captured
        // local must be effectively final.
        int[] userReads = {0};
        // Shutdown comes before Init so that a FireBaseDB left behind by another test does not
        // carry over.
        FireBaseDB.Shutdown();
        FireBaseDB.Init(RuntimeEnvironment.getApplication(), new FireBaseDB.FirebaseCallback() {
            @Override public void OnIDRead() { }
            @Override public void OnSettingsRead(Settings settings, boolean bFirstRun) { }
            @Override public void OnEmailDataRead() { userReads[0]++; }
            @Override public void OnTrialsRead() { }
            @Override public void OnStartupMessageRead(StartupMessage message) { }
            @Override public void GSMProvidersUpdated(CellProviders dbProviders) { }
            @Override public void OnSuggestedRoutePrefixesRead(SuggestedRoutePrefixes prefixes) { }
        });
        FireBaseDB fb = FireBaseDB.getInstance();
        fb.Sync();
        idle();
        FireBaseDB.CheckUser("walker@example.org");
        idle();

        FirebaseFirestore store = FirebaseFirestore.getInstance();
        String deviceID = FireBaseDB.getDeviceID();
        assertEquals(deviceID, store.collection("DeviceIDs").document(deviceID).get().getResult().toObject(Device.class).getDeviceID());
        DocumentReference user = store.collection("Users").document("walker@example.org");
        assertEquals("walker@example.org", user.get().getResult().getString("email"));
        // The device is expected in two places: its own DeviceIDs document, and a Devices
        // sub-document under the user.
        assertEquals(deviceID, user.collection("Devices").document(deviceID).get().getResult().toObject(UserDevice.class).getDeviceID());

        // The outside write comes only after ActivityStarted and an idle. The assertions expect
        // the change to reach getUserSubscription and to raise the read count.
        fb.ActivityStarted();
        idle();
        int readsBefore = userReads[0];
        // The merge keeps the document's other fields, such as email, in place.
        user.set(Collections.singletonMap("subscription", "yearly"), SetOptions.merge());
        idle();
        assertEquals("yearly", fb.getUserSubscription());
        assertTrue(userReads[0] > readsBefore);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
