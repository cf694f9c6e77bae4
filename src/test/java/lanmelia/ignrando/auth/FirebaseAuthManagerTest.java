/*
 * Drives `FirebaseAuthManager`'s own dialogs end to end on Robolectric's main looper. The tests
 * type into the fields of the dialog fragments the manager shows, click their buttons, then idle
 * the looper so the queued Firebase replies and the fragment transactions run. The first test
 * follows one account from creation through a refused and then an accepted sign-in, checking both
 * `getCurrentUser` and the events a registered `AuthStateListener` records. The second test sends
 * a password-reset mail and closes its dialog before the reply, then checks that the toast still
 * appears.
 */
package lanmelia.ignrando.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lanmelia.ignrando.R;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAuthManagerTest {
    /**
     * Shared by the creation step and both sign-in attempts, so every attempt targets the account
     * the dialog made.
     */
    private static final String EMAIL = "ana.walker@example.org";

    @Test
    public void anAccountMadeInItsDialogSignsInAgainAndAWrongPasswordIsRefused() {
        // `setup()` takes the activity through create, start and resume, so its fragment manager
        // can commit the dialog fragments the manager shows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FirebaseAuthManager manager = FirebaseAuthManager.getInstance(activity);
        List<String> events = new ArrayList<>();
        // Each sign-in or error is logged as a string, so the order of events can be compared as
        // one list; sign-outs are not recorded.
        manager.addAuthStateListener(new FirebaseAuthManager.AuthStateListener() {
            @Override public void onUserSignedIn(FirebaseUser user) { events.add("in " + user.getEmail()); }
            @Override public void onUserSignedOut() { }
            @Override public void onAuthError(String error) { events.add("error"); }
        });

        manager.showCreateAccountDialog(activity);
        Dialog create = dialog(activity);
        type(create, R.id.edit_firstname, "Ana");
        type(create, R.id.edit_surname, "Walker");
        type(create, R.id.edit_email, EMAIL);
        type(create, R.id.edit_password, "granite42");
        create.findViewById(R.id.btn_register).performClick();
        // Runs the queued account-creation reply, after which the new user is the current one.
        idle();
        assertEquals(EMAIL, manager.getCurrentUser().getEmail());
        // Signing out means the login dialog below must authenticate again rather than find a
        // session.
        manager.signOut();

        manager.showLoginDialog(activity);
        Dialog login = dialog(activity);
        type(login, R.id.edit_email, EMAIL);
        type(login, R.id.edit_password, "granite43");
        // Cleared after sign-up's own "in" event, so the list holds only what the wrong password
        // triggers.
        events.clear();
        login.findViewById(R.id.btn_email_signin).performClick();
        idle();
        assertNull(manager.getCurrentUser());
        // A wrong password yields exactly one error event and no sign-in.
        assertEquals("[error]", events.toString());

        // The same login dialog is still on screen after the failure, so its password field is
        // simply retyped.
        type(login, R.id.edit_password, "granite42");
        login.findViewById(R.id.btn_email_signin).performClick();
        idle();
        assertEquals(EMAIL, manager.getCurrentUser().getEmail());
        // Only the last event is checked: the error from the first attempt stays in the list
        // before it.
        assertEquals("in " + EMAIL, events.get(events.size() - 1));
    }

    @Test
    public void aResetMailAnsweredAfterItsDialogWasClosedStillShowsItsToast() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The account is made directly through `FirebaseAuth`, without the manager's dialog, so
        // only the reset flow goes through the UI.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ben.ford@example.org", "granite42");
        FirebaseAuthManager.getInstance(activity).showForgotPasswordDialog(activity);
        // Commits the dialog fragment's transaction, so `findFragmentByTag` can see it.
        idle();
        DialogFragment forgot = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("forgot_password");
        type(forgot.getDialog(), R.id.edit_email, "ben.ford@example.org");
        forgot.getDialog().findViewById(R.id.btn_send_reset).performClick();

        // The back key closes it while the request is out. The stand-in's reply is queued already,
        // so the fragment's removal that the close leads to is run first, as before a real reply.
        forgot.getDialog().cancel();
        // `dismissNow` runs the fragment's removal at once, before the reply that is queued behind
        // it.
        forgot.dismissNow();
        idle();
        // The toast text is the formatted string with the address, read from the activity even
        // though the dialog is already gone.
        assertEquals(activity.getString(R.string.password_reset_email_sent, "ben.ford@example.org"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles first so the fragment shown under the tag "firebase_auth" is attached before its
     * dialog is read.
     */
    private static Dialog dialog(AppCompatActivity activity) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("firebase_auth")).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs every task already due on the main looper, including the Firebase callbacks posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
