/*
 * Checks the start-up login with stored credentials. Each test creates an account on the server
 * with a fixed account password, then stores a password for it as a login would. The test then
 * starts MainActivity and waits on the effect that comes last. A matching password must log in,
 * fill the customer info and settings, and record the user and this device in Firestore under an
 * anonymous Firebase user. A wrong one must show the server's refusal and leave all of that empty.
 */
package lanmelia.ignrando.APIS.IGN;

import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.storeLegacyLogin;
import static lanmelia.ignrando.AccountJobSupport.toastText;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.AccountJobBase;
import lanmelia.ignrando.MainActivity;

/**
 * The legacy ignrando.fr login that MainActivity runs at start with the stored credentials
 * (LoginController: Client.login, getInfo, getOptions, then FireBaseDB.CheckUser); the request path through Client.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginJobTest extends AccountJobBase {

    @Test
    public void storedCredentialsLogInAtStartAndTheUserIsRecordedInFirestoreWithThisDevice() {
        // The stored password equals the account password, so the login succeeds.
        storeLegacyLogin("hugo.dupont@example.org", "chamois7", "chamois7");
        controller = startMain();
        DocumentReference user = FirebaseFirestore.getInstance().collection("Users").document("hugo.dupont@example.org");
        // The device document is the last write of the user check, so waiting for it covers the
        // earlier steps.
        waitFor(() -> user.collection("Devices").document(FireBaseDB.getDeviceID()).get().getResult().exists());

        assertTrue(IGNConfiguration.isUserLoggedIn());
        assertEquals("Hugo", IGNConfiguration.getCustomer_info().getInfo().getPrenom());
        // The surname from the account info ends up in the app settings, which shows that getInfo
        // ran.
        assertEquals("Dupont", AppSettings.getInstance().getPersonalDataSurname());
        assertEquals("hugo.dupont@example.org", user.get().getResult().getString("email"));
        FirebaseUser anonymous = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(anonymous.isAnonymous());
        // The anonymous Firebase user's uid document is written separately, so it needs a wait of
        // its own.
        waitFor(() -> FirebaseFirestore.getInstance().collection("uids").document(anonymous.getUid()).get().getResult().exists());
    }

    @Test
    public void aWrongStoredPasswordIsRefusedWithTheServersMessageAndNothingIsRecorded() {
        // The stored password differs from the account password, so the server refuses the login.
        storeLegacyLogin("ines.roche@example.org", "chamois7", "chamois8");
        controller = startMain();
        // The toast text is the server's own message, which shows that its answer reached the user
        // unchanged.
        waitFor(() -> "Identifiant ou mot de passe incorrect".equals(toastText()));

        assertFalse(IGNConfiguration.isUserLoggedIn());
        assertNull(IGNConfiguration.getCustomer_info());
        // No user document is written after a refused login.
        assertFalse(FirebaseFirestore.getInstance().collection("Users").document("ines.roche@example.org").get().getResult().exists());
    }
}
