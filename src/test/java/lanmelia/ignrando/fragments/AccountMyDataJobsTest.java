/*
 * Exercises the WeTrek (Firebase) account section of the account screen through its real dialogs,
 * running on Robolectric with the full `MainActivity`. Each test starts signed out with the
 * account tab open. The tests then use the helpers `emailStep`, `createAccount`, `signIn` and
 * `manage` to click through the alert dialogs and tagged dialog fragments, idling the main looper
 * after each click. They check the outcome directly in `FirebaseAuth`, in Firestore's
 * `users/<uid>` document, on the WeTrek REST API and in the local favourites table. Google Sign-In
 * is answered by handing the fragment a built `GoogleSignInAccount` as an activity result.
 */
package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.AccountJobSupport.editTexts;
import static lanmelia.ignrando.AccountJobSupport.endMain;
import static lanmelia.ignrando.AccountJobSupport.idle;
import static lanmelia.ignrando.AccountJobSupport.idleFor;
import static lanmelia.ignrando.AccountJobSupport.shownDialog;
import static lanmelia.ignrando.AccountJobSupport.signOut;
import static lanmelia.ignrando.AccountJobSupport.startMain;
import static lanmelia.ignrando.AccountJobSupport.toastText;
import static lanmelia.ignrando.AccountJobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.auth.FirebaseAuthManager;

/** The WeTrek account (Firebase) on the account screen's "my data" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountMyDataJobsTest {
    /**
     * Held so `tearDown` can end the activity; a test that ends it itself sets this field to null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Signing out before the start makes the app begin from its signed-out state; one test
        // shows that this state is an anonymous user.
        signOut();
        controller = startMain();
        main = controller.get();
        // Switches to the account tab, and the one-second idle lets its fragment and views settle
        // before any test clicks in them.
        main.findViewById(R.id.action_account).performClick();
        idleFor(1000);
    }

    @After
    public void tearDown() {
        signOut();
        endMain(controller);
    }

    @Test
    public void anEmailSignUpWritesTheProfileThatTheNextSignInReadsBack() {
        String email = "alma.weiss@example.org";
        signUp(email, "Alma", "Weiss", "granite42");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Calls `getResult()` on the returned task with no wait, relying on the sign-up having
        // already finished after the helper's idle.
        DocumentSnapshot profile = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
        assertEquals("Alma", profile.getString("firstName"));
        assertEquals("Weiss", profile.getString("lastName"));
        assertEquals(email, profile.getString("email"));
        TextView signedInAs = main.findViewById(R.id.txt_firebase_user_info);
        assertTrue(signedInAs.isShown());
        // The "signed in as" line is the formatted string with the new address and is visible once
        // sign-up completes.
        assertEquals(main.getString(R.string.signed_in_as, email), signedInAs.getText().toString());

        // Signing out outside the UI, then idling, lets the screen react before the next sign-in
        // reads the profile back.
        FirebaseAuth.getInstance().signOut();
        idle();
        signIn(email, "granite42");
        FirebaseAuthManager manager = FirebaseAuthManager.getInstance();
        assertEquals("Alma", manager.getUserFirstname());
        assertEquals("Weiss", manager.getUserSurname());
        // `createdAt` as stored at sign-up must match what the manager loaded, proving the profile
        // was read back rather than rewritten.
        assertEquals(profile.getLong("createdAt"), Long.valueOf(manager.getCurrentUserData().getCreatedAt()));
    }

    @Test
    public void theSignUpFormRefusesAnInvalidEmailAnEmptyFirstNameAndAnEmptyPassword() {
        // The e-mail step refuses a malformed address on its own and shows a toast, before any
        // account dialog opens.
        emailStep("not-an-email");
        assertEquals(main.getString(R.string.invalid_email), toastText());

        emailStep("bea.stone@example.org");
        // With an empty first name, all four fields are still filled, so only the name check can
        // fail.
        createAccount("", "Stone", "granite42");
        assertEquals(main.getString(R.string.first_name_required), toastText());

        emailStep("bea.stone@example.org");
        // The password and its confirmation are both empty, so they agree and the
        // required-password check is what rejects the form.
        createAccount("Bea", "Stone", "");
        assertEquals(main.getString(R.string.password_required), toastText());

        // still the anonymous user the start signed in
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // No sign-in method for the address means none of the three refused attempts created an
        // account.
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail("bea.stone@example.org").getResult().getSignInMethods().isEmpty());
    }

    @Test
    public void aSignInRefusesAWrongPasswordAndItsForgotLinkSendsTheResetMail() {
        String email = "cara.hill@example.org";
        signUp(email, "Cara", "Hill", "granite42");
        FirebaseAuth.getInstance().signOut();
        idle();

        signIn(email, "granite43");
        // A wrong password leaves no user at all and the signed-out layout visible.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.findViewById(R.id.firebase_signed_out_layout).isShown());

        // This e-mail step opens the login dialog, which holds the forgot-password link.
        emailStep(email);
        AlertDialog login = (AlertDialog) shownDialog();
        clickText(login, main.getString(R.string.forgot_password));
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.password_reset_email_sent, email), toastText());
    }

    @Test
    public void aResetMailAnsweredAfterTheScreenClosedStillShowsItsToast() {
        String email = "cora.vale@example.org";
        signUp(email, "Cora", "Vale", "granite42");
        FirebaseAuth.getInstance().signOut();
        idle();
        emailStep(email);
        // The link is found by its visible text within the login dialog's view tree.
        clickText((AlertDialog) shownDialog(), main.getString(R.string.forgot_password));
        idle();
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the tap is handled, then the app is left while the request is out
        shadowOf(Looper.getMainLooper()).runOneTask();
        endMain(controller);
        // Clearing the field keeps `tearDown` from being handed a controller this test has already
        // ended.
        controller = null;
        assertEquals(main.getString(R.string.password_reset_email_sent, email), toastText());
    }

    @Test
    public void theManageDialogChangesEmailAndPasswordOnlyAfterReauthentication() {
        signUp("dan.moor@example.org", "Dan", "Moor", "granite42");

        manage(R.string.change_email);
        reauthenticate("granite43");
        // After a wrong password, the change-email dialog is never added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("change_email"));
        // The reauthentication dialog stays open after the failure, so it can be retried with the
        // right password.
        reauthenticate("granite42");
        Dialog change = dialogOf("change_email");
        ((EditText) change.findViewById(R.id.edit_new_email)).setText("dan.fell@example.org");
        change.findViewById(R.id.btn_change_email).performClick();
        idle();
        assertEquals("dan.fell@example.org", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(main.getString(R.string.email_change_success, "dan.fell@example.org"), toastText());

        // Changing the password asks for reauthentication again, even right after the e-mail
        // change.
        manage(R.string.change_password);
        reauthenticate("granite42");
        Dialog password = dialogOf("change_password");
        ((EditText) password.findViewById(R.id.edit_new_password)).setText("basalt77");
        ((EditText) password.findViewById(R.id.edit_confirm_password)).setText("basalt77");
        password.findViewById(R.id.btn_change_password).performClick();
        idle();
        assertEquals(main.getString(R.string.password_change_success), toastText());
        FirebaseAuth.getInstance().signOut();
        // The old password is refused for the new address and the new one accepted, so both
        // changes apply to the same account.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("dan.fell@example.org", "granite42").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("dan.fell@example.org", "basalt77").isSuccessful());
    }

    @Test
    public void deletingTheAccountRemovesItsProfileItsWeTrekRoutesAndItsLocalWeTrekFavourites() throws Exception {
        signUp("eve.ridge@example.org", "Eve", "Ridge", "granite42");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // `getIdToken(true)` forces a fresh ID token, which later still authorises the listing
        // after the account is gone.
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
        // Posts a WeTrek route as this user; its `id_ign` and geometry are just enough to make
        // one.
        wetrek("POST", token, "{\"id_ign\":9001,\"titre\":\"Crest walk\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[6.0,45.0],[6.01,45.01]]}}");
        FirebaseAuth.getInstance().signOut();
        idle();
        // Signing back in starts the sync that copies the user's WeTrek routes into the local
        // favourites.
        signIn("eve.ridge@example.org", "granite42");
        // Waits until the local query for WeTrek favourites returns something, so the deletion
        // below has a local row to remove.
        waitFor(() -> DB_Favorite.getAllOfType("parcours", -2L, 1, 2) != null);

        manage(R.string.delete_wetrek_account);
        // Deletion takes three steps: the dialog's delete button, a confirmation alert, then a
        // reauthentication fragment tagged "reauth_delete".
        dialogOf("delete_account").findViewById(R.id.btn_delete_account).performClick();
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog reauth = dialogOf("reauth_delete");
        ((EditText) reauth.findViewById(R.id.edit_reauth_password)).setText("granite42");
        reauth.findViewById(R.id.btn_verify).performClick();
        // The deletion finishes asynchronously, so the test waits for the user to disappear before
        // idling the screen.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        idle();

        assertEquals(main.getString(R.string.account_deleted_success), toastText());
        assertFalse(FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().exists());
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail("eve.ridge@example.org").getResult().getSignInMethods().isEmpty());
        // Spaces are stripped so only the content of the empty `data` list is compared, whatever
        // the server's formatting.
        assertEquals("{\"data\":[]}", wetrek("GET", token, null).replace(" ", ""));
        assertNull(DB_Favorite.getAllOfType("parcours", -2L, 1, -1));
        assertTrue(main.findViewById(R.id.firebase_signed_out_layout).isShown());
    }

    @Test
    public void aFirstGoogleSignInAsksForTheNamesAndWritesTheProfile() {
        // The click starts Google Sign-In for a result, which `answerGoogleSignIn` picks up and
        // answers.
        main.findViewById(R.id.btn_google_signin).performClick();
        answerGoogleSignIn("fay.lake@example.org");
        // A first Google sign-in has no profile yet, so the app asks for the two names in an alert
        // with two text fields.
        Dialog names = shownDialog();
        List<EditText> fields = editTexts(names);
        fields.get(0).setText("Fay");
        fields.get(1).setText("Lake");
        ((AlertDialog) names).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot profile = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
        assertEquals("Fay", profile.getString("firstName"));
        assertEquals("Lake", profile.getString("lastName"));
        assertEquals("fay.lake@example.org", profile.getString("email"));
        // The linked-methods line lists only Google for an account made this way.
        assertEquals(main.getString(R.string.linked_sign_in_methods) + ": " + main.getString(R.string.google),
                ((TextView) main.findViewById(R.id.txt_linked_providers)).getText().toString());
    }

    @Test
    public void aGoogleSignInOfAnEmailAccountLinksBothAfterItsPassword() {
        signUp("gil.brook@example.org", "Gil", "Brook", "granite42");
        FirebaseAuth.getInstance().signOut();
        idle();

        main.findViewById(R.id.btn_google_signin).performClick();
        answerGoogleSignIn("gil.brook@example.org");
        // The Google address matches an existing e-mail account, so the app asks for that
        // account's password before linking.
        AlertDialog link = (AlertDialog) shownDialog();
        editTexts(link).get(0).setText("granite42");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(main.getString(R.string.accounts_linked_successfully), toastText());
        // The provider list has `password` first and `google.com` second, the order in which they
        // were attached.
        assertEquals(Arrays.asList("password", "google.com"),
                FirebaseAuth.getInstance().fetchSignInMethodsForEmail("gil.brook@example.org").getResult().getSignInMethods());
        assertEquals(main.getString(R.string.linked_sign_in_methods) + ": " + main.getString(R.string.email_password) + ", " + main.getString(R.string.google),
                ((TextView) main.findViewById(R.id.txt_linked_providers)).getText().toString());
    }

    /** Google Sign-In's own screen is not run here: its answer comes back as the activity result the fragment waits for. */
    private void answerGoogleSignIn(String email) {
        // Takes the intent of the activity the Google button started, so the result is delivered
        // as the reply to that request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        String claims = "{\"email\":\"" + email + "\",\"name\":\"" + email + "\"}";
        // An unsigned token in the three-part JWT form: a header with `alg` set to `none`, the
        // claims, and an empty signature, each segment base64url-encoded.
        String idToken = b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, idToken, email, null, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "g-" + email, new HashSet<>());
        // The account travels in the `googleSignInAccount` extra of a `RESULT_OK` answer.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle();
    }

    private static String b64(String s) {
        // URL-safe Base64 without padding, the encoding JWT segments use.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** "Manage my account", then one of its buttons. */
    private void manage(int button) {
        main.findViewById(R.id.btn_manage_account).performClick();
        // The action is found by its label in the shown dialog, then the idle lets the dialog
        // fragment it opens attach.
        clickText(shownDialog(), main.getString(button));
        idle();
    }

    private void reauthenticate(String password) {
        // The reauthentication dialog fragment carries the tag "reauth"; deletion uses a different
        // tag.
        Dialog reauth = dialogOf("reauth");
        ((EditText) reauth.findViewById(R.id.edit_reauth_password)).setText(password);
        reauth.findViewById(R.id.btn_verify).performClick();
        idle();
    }

    private Dialog dialogOf(String tag) {
        // When no fragment has the tag, the cast yields null and `getDialog()` fails with a
        // `NullPointerException`.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void clickText(Dialog dialog, String text) {
        // Buttons are `TextView`s too, so both links and buttons can be matched. Only the first
        // view whose text matches exactly is clicked.
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class))
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        // Fails the test when no view in the dialog shows the text.
        throw new AssertionError("no " + text);
    }

    /**
     * Walks the tree depth first and lists each view of the type before its children, so the order
     * follows the layout; `editTexts` relies on the same order for fields.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The caller's own WeTrek routes ("mine"), or a route posted as the caller. */
    private static String wetrek(String method, String token, String body) throws Exception {
        // A null body selects `GET .../parcours/mine`; otherwise the request goes to the
        // collection itself.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.wetrek.app/api/rest/v1/m/lanmelia/parcours" + (body == null ? "/mine" : "")).openConnection();
        c.setRequestMethod(method);
        // The Firebase ID token authenticates the caller on WeTrek.
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // Output must be enabled before `getOutputStream`, or the body cannot be written.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // `getInputStream` throws for an error status, so a refused request fails the test instead
        // of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void signUp(String email, String first, String last, String password) {
        // Signing up is the e-mail step followed by the account-creation dialog it opens for an
        // unknown address.
        emailStep(email);
        createAccount(first, last, password);
        idle();
    }

    private void signIn(String email, String password) {
        emailStep(email);
        AlertDialog login = (AlertDialog) shownDialog();
        // For a known address, the e-mail step opens the login dialog, whose first text field is
        // the password.
        editTexts(login).get(0).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** "Sign in with e-mail", then the e-mail typed into the first dialog. */
    private void emailStep(String email) {
        main.findViewById(R.id.btn_email_signin).performClick();
        AlertDialog dialog = (AlertDialog) shownDialog();
        editTexts(dialog).get(0).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The four fields, in order, are first name, last name, password and its confirmation; the
     * confirmation always repeats the password.
     */
    private void createAccount(String first, String last, String password) {
        Dialog dialog = shownDialog();
        List<EditText> fields = editTexts(dialog);
        fields.get(0).setText(first);
        fields.get(1).setText(last);
        fields.get(2).setText(password);
        fields.get(3).setText(password);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
