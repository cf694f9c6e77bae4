// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A sign-in service kept in memory for this process. Only accounts made through it exist: by
 * e-mail sign-up, by a first Google sign-in, or by linking a credential to an anonymous user.
 * E-mail addresses are kept in lower case. Tasks complete at once; auth-state listeners are
 * called on the main thread when registered and whenever the signed-in user changes.
 */
public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    static final String ERROR_EMAIL_IN_USE = "The email address is already in use by another account.";
    static final String ERROR_WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";
    static final String ERROR_NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String ERROR_WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String ERROR_BAD_CREDENTIAL = "The supplied auth credential is malformed or has expired.";
    static final String ERROR_USER_MISMATCH = "The supplied credentials do not correspond to the previously signed in user.";
    static final String ERROR_CREDENTIAL_IN_USE = "This credential is already associated with a different user account.";
    static final String ERROR_ALREADY_LINKED = "User has already been linked to the given provider.";

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final List<AuthStateListener> authStateListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        // The signed-in user lasts only as long as this process, whereas the library restores it
        // after an app restart.
        return currentUser;
    }

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        // The address format is not checked here, while the library rejects a malformed e-mail
        // with an invalid-credentials error.
        if (findUser(email) != null)
            return fail(ERROR_EMAIL_IN_USE);
        if (password.length() < 6)
            return fail(ERROR_WEAK_PASSWORD);
        FirebaseUser user = new FirebaseUser(this, newUid(), normalize(email), false);
        user.password = password;
        user.providers.add(EmailAuthProvider.PROVIDER_ID);
        usersByEmail.put(user.email, user);
        return signIn(user);
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        FirebaseUser user = findUser(email);
        if (user == null)
            return fail(ERROR_NO_USER);
        if (user.password == null || !user.password.equals(password))
            return fail(ERROR_WRONG_PASSWORD);
        return signIn(user);
    }

    /**
     * Keeps a user already signed in anonymously; otherwise signs in a new anonymous user, which
     * is gone once signed out.
     */
    @NonNull
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.isAnonymous())
            return Tasks.forResult(new AuthResult(currentUser));
        return signIn(new FirebaseUser(this, newUid(), null, true));
    }

    /**
     * An e-mail credential signs in like signInWithEmailAndPassword. A Google credential signs in
     * the account of the token's e-mail, made on first use and given the "google.com" provider.
     */
    @NonNull
    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider))
            return signInWithEmailAndPassword(credential.email, credential.password);
        JSONObject claims = GoogleAuthProvider.readClaims(credential.idToken);
        String email = claims == null ? "" : claims.optString("email", "");
        if (email.isEmpty())
            return fail(ERROR_BAD_CREDENTIAL);
        FirebaseUser user = findUser(email);
        if (user == null) {
            user = new FirebaseUser(this, newUid(), normalize(email), false);
            user.displayName = claims.optString("name", null);
            usersByEmail.put(user.email, user);
        }
        if (!user.providers.contains(GoogleAuthProvider.PROVIDER_ID))
            user.providers.add(GoogleAuthProvider.PROVIDER_ID);
        return signIn(user);
    }

    /**
     * No mail is sent: the stand-in only checks that the account exists.
     */
    @NonNull
    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (findUser(email) == null)
            return fail(ERROR_NO_USER);
        Log.d(TAG, "Password reset requested for " + normalize(email));
        return Tasks.forResult(null);
    }

    @NonNull
    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(@NonNull String email) {
        FirebaseUser user = findUser(email);
        List<String> methods = user == null ? new ArrayList<>() : new ArrayList<>(user.providers);
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    synchronized FirebaseUser findUser(String email) {
        return email == null ? null : usersByEmail.get(normalize(email));
    }

    // After the user's e-mail changed from oldEmail
    synchronized void reindex(FirebaseUser user, String oldEmail) {
        if (oldEmail != null && usersByEmail.get(oldEmail) == user)
            usersByEmail.remove(oldEmail);
        if (user.email != null)
            usersByEmail.put(user.email, user);
    }

    synchronized void deleteUser(FirebaseUser user) {
        if (user.email != null && usersByEmail.get(user.email) == user)
            usersByEmail.remove(user.email);
        if (currentUser == user)
            setCurrentUser(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    private void setCurrentUser(FirebaseUser user) {
        if (currentUser == user)
            return;
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(authStateListeners))
            mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Every failure is a plain FirebaseException carrying the library's message text, so code that
     * catches the library's specific subclasses, such as FirebaseAuthUserCollisionException or
     * FirebaseAuthInvalidCredentialsException, never sees them here.
     */
    static <T> Task<T> fail(String message) {
        return Tasks.forException(new FirebaseException(message));
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
