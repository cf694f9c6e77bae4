/*
 * Manages the app's Firebase sign-in state as a single shared instance. It stores the signed-in
 * flag and auth type in SharedPreferences, so an offline launch can still report the last known
 * sign-in. It also loads a profile from the Firestore users collection into a FirebaseAuthUser and
 * notifies registered AuthStateListeners. The constructor reads the stored state, and one second
 * later setupAuthStateListener checks it against FirebaseAuth. It then registers a Firebase
 * listener that drives profile loading, listener calls, favorite and commune syncs, token refresh
 * and fragment refresh. The password, email, linking and deletion methods wrap Firebase Tasks and
 * report through small callback interfaces, while the latest ID token is cached in a static field
 * read by static getters.
 */
package lanmelia.ignrando.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.weTrek.Models.WT_DeleteResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.dialogs.DialogFirebaseAuth;
import lanmelia.ignrando.dialogs.DialogForgotPassword;
import lanmelia.ignrando.fragments.fragmentAccountMyData;
import lanmelia.ignrando.fragments.fragmentAccountSettings;

/**
 * Create through getInstance(Context) before any code calls getInstance() or the static getters,
 * which see a null instance until then.
 */
public class FirebaseAuthManager {

    /**
     * Stored boolean recording whether the last accepted state was a non-anonymous signed-in user;
     * it is read in place of FirebaseAuth while offline.
     */
    private static final String KEY_LAST_AUTH_STATE = "last_auth_state";
    private static final String PREFS_NAME = "FirebaseAuthPrefs";
    /**
     * Stored string holding one of the AUTH_TYPE_ values below.
     */
    private static final String KEY_AUTH_TYPE = "auth_type";

    /**
     * Values returned by detectAuthType and getAuthType, and the strings written under
     * KEY_AUTH_TYPE.
     */
    public static final String AUTH_TYPE_NONE = "none";
    public static final String AUTH_TYPE_EMAIL = "email";
    public static final String AUTH_TYPE_GOOGLE = "google";
    public static final String AUTH_TYPE_ANONYMOUS = "anonymous";

    /**
     * Set once by getInstance(Context) and read directly by the static getters, which return empty
     * or cached values while it is null.
     */
    private static FirebaseAuthManager instance;
    private final FirebaseAuth mAuth;
    private final FirebaseFirestore db;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Plain list walked on every notification; addAuthStateListener keeps null and duplicate
     * entries out of it.
     */
    private final List<AuthStateListener> authStateListeners;

    /**
     * Null only until a value is read from preferences or setupAuthStateListener runs, and that
     * method always assigns it before its Firebase listener compares against it.
     */
    private Boolean lastKnownAuthState = null;
    /**
     * Lets the Firebase listener skip its first call, which FirebaseAuth delivers right after
     * registration, since setupAuthStateListener has already handled that same state.
     */
    private boolean isInitialized = false;
    /**
     * Updated from preferences, detectAuthType, profile loading and linking; the Firebase listener
     * reads it to decide whether a sign-out is announced.
     */
    private String currentAuthType = AUTH_TYPE_NONE;
    /**
     * Profile built by fetchUserData, distinct from the FirebaseUser returned by getCurrentUser;
     * null until that load finishes and again after sign-out or account deletion.
     */
    private FirebaseAuthUser currentUser = null;

    /**
     * Used only to sign out of Google alongside Firebase, in signOut and after account deletion.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * onUserSignedIn is called only after the profile load completes, so getCurrentUserData is
     * filled by then; onAuthError receives dialog, password-reset and anonymous sign-in failures.
     */
    public interface AuthStateListener {
        void onUserSignedIn(FirebaseUser user);
        void onUserSignedOut();
        void onAuthError(String error);
    }
    /**
     * Callbacks passed to the operations below may be null; each call site checks before invoking
     * them.
     */
    public interface DeleteAccountCallback {
        void onDeleteSuccess();
        void onDeleteFailed(String error);
    }
    public interface EmailChangeCallback {
        void onEmailChangeSuccess(String newEmail);
        void onEmailChangeFailed(String error);
    }
    public interface PasswordChangeCallback {
        void onPasswordChangeSuccess();
        void onPasswordChangeFailed(String error);
    }
    public interface ReauthCallback {
        void onReauthSuccess();
        void onReauthFailed(String error);
    }

    private FirebaseAuthManager(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        this.mAuth = FirebaseAuth.getInstance();
        this.db = FirebaseFirestore.getInstance();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.authStateListeners = new ArrayList<>();

        // Initialize Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(this.context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // requestIdToken with default_web_client_id makes Google sign-in return an ID token, the
        // kind GoogleAuthProvider.getCredential takes in reauthenticateWithGoogle.
        this.mGoogleSignInClient = GoogleSignIn.getClient(this.context, gso);

        // contains() separates never stored, which leaves the field null, from a stored false; the
        // cached values make getAuthType usable before the delayed check.
        if (prefs.contains(KEY_LAST_AUTH_STATE)) {
            lastKnownAuthState = prefs.getBoolean(KEY_LAST_AUTH_STATE, false);
        }
        // setupAuthStateListener runs on the main thread one second after construction, and until
        // then callers see only these stored values.
        currentAuthType = prefs.getString(KEY_AUTH_TYPE, AUTH_TYPE_NONE);

        // Set up the auth state listener after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(
                this::setupAuthStateListener,
                1000);
    }

    /**
     * Compares stored state with FirebaseAuth once, registers the lasting Firebase listener, then
     * announces an account that is already signed in.
     */
    private void setupAuthStateListener() {
        FirebaseUser user = mAuth.getCurrentUser();
        String authType = detectAuthType(user);
        // Anonymous users count as signed out here, so an anonymous session stores false with type
        // anonymous.
        boolean isUserSignedIn = isUserSignedIn(user) && !authType.equals(AUTH_TYPE_ANONYMOUS);
        boolean hasStoredState = prefs.contains(KEY_LAST_AUTH_STATE);
        boolean storedAuthState = prefs.getBoolean(KEY_LAST_AUTH_STATE, false);
        String storedAuthType = prefs.getString(KEY_AUTH_TYPE, AUTH_TYPE_NONE);

        // Offline with a stored non-anonymous sign-in, the stored values win and preferences stay
        // untouched. Example: stored true and google, no network, no current user gives
        // lastKnownAuthState true and currentAuthType google. In every other case the live
        // FirebaseAuth state replaces the fields and overwrites preferences.
        if (!Network.isNetworkAvailable(context, false, true) && hasStoredState && storedAuthState && !storedAuthType.equals(AUTH_TYPE_ANONYMOUS)) {
            lastKnownAuthState = true;
            currentAuthType = storedAuthType;
        } else {
            lastKnownAuthState = isUserSignedIn;
            currentAuthType = authType;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_LAST_AUTH_STATE, isUserSignedIn);
            editor.putString(KEY_AUTH_TYPE, authType);
            editor.apply();
        }

        mAuth.addAuthStateListener(auth -> {
            // The first call mirrors the state just handled above, so it is consumed without side
            // effects.
            if (!isInitialized) {
                isInitialized = true;
                return;
            }

            FirebaseUser currentUser = auth.getCurrentUser();
            String newAuthType = detectAuthType(currentUser);
            // Uses the credential check, so an anonymous user yields false, and offline the answer
            // may come from a stored email or google state.
            boolean isSignedIn = isUserSignedInWithCredentials();
            boolean isNetworkAvailable = Network.isNetworkAvailable(context, false, true);

            // Acts only on a change from the last known state.
            if (lastKnownAuthState != isSignedIn) {
                // A signed-out reading while offline is ignored, keeping the stored signed-in
                // state until the network returns. Example: last true, now false, offline leaves
                // everything as is; the same with network stores false and the type from
                // detectAuthType.
                if (isNetworkAvailable || isSignedIn) {
                    lastKnownAuthState = isSignedIn;
                    currentAuthType = newAuthType;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(KEY_LAST_AUTH_STATE, isSignedIn);
                    editor.putString(KEY_AUTH_TYPE, newAuthType);
                    editor.apply();

                    if (isSignedIn) {
                        // The profile loads before listeners are called so they can read
                        // getCurrentUserData, and the favorite and commune syncs start after the
                        // announcement.
                        if(!newAuthType.equals(AUTH_TYPE_ANONYMOUS)){
                            fetchUserData(currentUser, () -> {
                                for (AuthStateListener listener : authStateListeners) {
                                    if (listener != null) {
                                        listener.onUserSignedIn(currentUser);
                                    }
                                }
                                DB_Favorite.syncWeTrekFavorites(context, null);
                                DB_Commune.syncCommunes(context, null,null);
                            });
                        }
                    } else if (isNetworkAvailable) {
                        // currentAuthType was already replaced above. A remaining anonymous user
                        // (credential check false, type anonymous) therefore produces no sign-out
                        // announcement, while with no user the type is none and listeners are
                        // told.
                        this.currentUser = null;
                        if (!currentAuthType.equals(AUTH_TYPE_ANONYMOUS)) {
                            for (AuthStateListener listener : authStateListeners) {
                                if (listener != null) {
                                    listener.onUserSignedOut();
                                }
                            }
                        }
                    }
                    // Both run on every accepted change without waiting for the profile load
                    // started above.
                    updateToken();
                    refreshSettingsUI();
                }
            }
        });

        // The offline part of the outer test can pass with no user, but the inner test also needs
        // a live non-anonymous user, so only such a user is loaded and announced here.
        if (isUserSignedIn || (!Network.isNetworkAvailable(context, false, true) && lastKnownAuthState && !currentAuthType.equals(AUTH_TYPE_ANONYMOUS))) {
            if (!currentAuthType.equals(AUTH_TYPE_ANONYMOUS) && isUserSignedIn) {
                fetchUserData(user, () -> {
                    for (AuthStateListener listener : authStateListeners) {
                        if (listener != null) {
                            listener.onUserSignedIn(user);
                        }
                    }
                    DB_Favorite.syncWeTrekFavorites(context, null);
                    DB_Commune.syncCommunes(context,null,null);
                });
            }
        }
        // Runs even with no user; getUserIdToken then yields null and the cached token is cleared.
        updateToken();
    }

    private String detectAuthType(FirebaseUser user) {
        if (user == null) return AUTH_TYPE_NONE;
        if (user.isAnonymous()) return AUTH_TYPE_ANONYMOUS;
        // A signed-in user without an email falls through to none.
        if (user.getEmail() != null && !user.getEmail().isEmpty()) {
            // Google wins whenever any provider entry is google.com. Example: an email with
            // providers firebase and google.com gives google; an email with firebase and password
            // gives email.
            for (UserInfo userInfo : user.getProviderData()) {
                if ("google.com".equals(userInfo.getProviderId())) {
                    return AUTH_TYPE_GOOGLE;
                }
            }
            return AUTH_TYPE_EMAIL;
        }
        return AUTH_TYPE_NONE;
    }

    // Public singleton access
    public static synchronized FirebaseAuthManager getInstance(Context context) {
        // Synchronized so concurrent first calls build only one instance; a context passed after
        // the first call is ignored.
        if (instance == null) {
            instance = new FirebaseAuthManager(context);
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has run; the dialog callbacks below rely on the
     * instance already existing.
     */
    public static FirebaseAuthManager getInstance() {
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        if (listener != null && !authStateListeners.contains(listener)) {
            authStateListeners.add(listener);
        }
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        // Removing a listener that was never added changes nothing.
        authStateListeners.remove(listener);
    }

    public void showLoginDialog(FragmentActivity activity) {
        showAuthDialog(activity, true);
    }

    public void showCreateAccountDialog(FragmentActivity activity) {
        showAuthDialog(activity, false);
    }

    /**
     * Both public dialog helpers end here; the flag only selects which form the dialog opens on.
     */
    private void showAuthDialog(FragmentActivity activity, boolean showLogin) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFirebaseAuth dialog = DialogFirebaseAuth.newInstance(showLogin);

        dialog.setAuthListener(new DialogFirebaseAuth.AuthListener() {
            @Override
            public void onAuthSuccess(FirebaseUser user) {
                // The profile loads before listeners hear of the sign-in. Listeners receive the
                // current FirebaseAuth user rather than the user handed over by the dialog, and
                // then the token refreshes and favorites and communes sync with the activity as
                // context.
                fetchUserData(user, () -> {
                    for (AuthStateListener listener : authStateListeners) {
                        if (listener != null) {
                            listener.onUserSignedIn(instance.getCurrentUser());
                        }
                    }
                    FirebaseAuthManager.getInstance().updateToken();
                    DB_Favorite.syncWeTrekFavorites(activity,null);
                    DB_Commune.syncCommunes(activity,null,null);
                });
            }

            @Override
            public void onAuthError(String error) {
                for (AuthStateListener listener : authStateListeners) {
                    if (listener != null) {
                        listener.onAuthError(error);
                    }
                }
                // The token is refreshed after a failure too; with no signed-in user the cached
                // token becomes null.
                FirebaseAuthManager.getInstance().updateToken();
            }

            @Override
            public void onForgotPasswordClick() {
                // Opens the separate forgot-password dialog on the same activity.
                FirebaseAuthManager.this.showForgotPasswordDialog(activity);
            }
        });

        dialog.show(fragmentManager, "firebase_auth");
    }

    public void showForgotPasswordDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogForgotPassword dialog = DialogForgotPassword.newInstance();
        // Only errors are forwarded, as onAuthError to every listener; a sent reset email produces
        // no notification.
        dialog.setForgotPasswordListener(new DialogForgotPassword.ForgotPasswordListener() {
            @Override
            public void onPasswordResetSent(String email) { }
            @Override
            public void onPasswordResetError(String error) {
                for (AuthStateListener listener : authStateListeners) {
                    if (listener != null) {
                        listener.onAuthError(error);
                    }
                }
            }
        });
        dialog.show(fragmentManager, "forgot_password");
    }

    /**
     * Clears the profile and cached token at once. Preferences, lastKnownAuthState and the
     * sign-out announcement are left to the Firebase listener, which FirebaseAuth.signOut
     * triggers.
     */
    public void signOut() {
        currentUser = null;
        _lastToken = null;
        
        // Sign out from Google if the user was using Google Sign-In
        if (currentAuthType.equals(AUTH_TYPE_GOOGLE)) {
            if(mGoogleSignInClient!=null)
            {
                mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
                    // Result ignored
                });
            }
        }
        
        mAuth.signOut();
    }

    public void signInAnonymously() {
        // Success is handled by the Firebase listener; only failures reach listeners here, with
        // the exception message or a generic text appended.
        mAuth.signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mAuth.getCurrentUser();
            } else {
                for (AuthStateListener listener : authStateListeners) {
                    if (listener != null) {
                        listener.onAuthError(
                                context.getString(R.string.anonymous_sign_in_failed)
                                        + ": " + (task.getException() != null ?
                                        task.getException().getMessage() :
                                        context.getString(R.string.unknown_error)));
                    }
                }
            }
        });
    }

    // Auth status methods
    public FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }

    /**
     * Any live Firebase user counts, anonymous included. Without one, the answer is true only
     * offline with a stored non-anonymous signed-in state. Example: offline, no user, stored true
     * and email gives true; online with no user gives false.
     */
    public boolean isUserSignedIn() {
        if (getCurrentUser() != null) {
            return true;
        }
        return !Network.isNetworkAvailable(context, false, true)
                && prefs.contains(KEY_LAST_AUTH_STATE)
                && prefs.getBoolean(KEY_LAST_AUTH_STATE, false)
                && !prefs.getString(KEY_AUTH_TYPE, AUTH_TYPE_NONE).equals(AUTH_TYPE_ANONYMOUS);
    }

    /**
     * Stricter than isUserSignedIn, since an anonymous or email-less user fails. A qualifying user
     * also starts a token refresh when none is cached, and offline without a user only a stored
     * email or google type counts.
     */
    public boolean isUserSignedInWithCredentials() {
        FirebaseUser user = getCurrentUser();
        if (user != null && !user.isAnonymous() &&
                user.getEmail() != null && !user.getEmail().isEmpty()) {
            if (_lastToken == null) {
                updateToken();
            }
            return true;
        }

        if (!Network.isNetworkAvailable(context, false, true) &&
                prefs.contains(KEY_LAST_AUTH_STATE) &&
                prefs.getBoolean(KEY_LAST_AUTH_STATE, false)) {
            String storedType = prefs.getString(KEY_AUTH_TYPE, AUTH_TYPE_NONE);
            return storedType.equals(AUTH_TYPE_EMAIL) || storedType.equals(AUTH_TYPE_GOOGLE);
        }
        return false;
    }

    public boolean isAnonymousUser() {
        FirebaseUser user = getCurrentUser();
        return user != null && user.isAnonymous();
    }

    /**
     * Returns the in-memory type, which may come from preferences while offline and can trail the
     * live user until the listener or fetchUserData updates it.
     */
    public String getAuthType() {
        return currentAuthType;
    }

    /**
     * Tries the profile email, then the FirebaseUser email, then an empty string, so the result is
     * never null.
     */
    public String getUserEmail() {
        if(currentUser != null && currentUser.getEmail() != null){
            return currentUser.getEmail();
        }
        FirebaseUser user = getCurrentUser();
        if (user != null && user.getEmail() != null) {
            return user.getEmail();
        }
        return "";
    }
    /**
     * Once a profile exists its full name is returned as is, with no fallback to the Firebase
     * display name.
     */
    public String getUserName() {
        if(currentUser != null){
            return currentUser.getFullName();
        }
        FirebaseUser user = getCurrentUser();
        if (user != null && user.getDisplayName() != null) {
            return user.getDisplayName();
        }
        return "";
    }
    /**
     * Name parts come only from the loaded profile; before that, both getters return an empty
     * string.
     */
    public String getUserFirstname() {
        if(currentUser != null){
            return currentUser.getFirstname();
        }
        return "";
    }
    public String getUserSurname() {
        if(currentUser != null){
            return currentUser.getSurname();
        }
        return "";
    }


    /**
     * Static so the static getters can read it without an instance; null until a token arrives and
     * after sign-out or deletion.
     */
    private static String _lastToken = null;
    /**
     * Asynchronous: the field changes only when the token task completes, and a failure or missing
     * user stores null.
     */
    public void updateToken() {
        getUserIdToken(token -> {
            _lastToken = token;
            if (token != null) {
                Log.d("FirebaseAuth", "Token updated successfully");
            } else {
                Log.w("FirebaseAuth", "Token update failed - user may not be signed in");
            }
        });
    }
    /**
     * Reads the uid from the loaded profile, so it is empty until fetchUserData finishes even
     * while a Firebase user exists.
     */
    public static String getUserID() {
        if(instance!=null){
            FirebaseAuthUser user = instance.currentUser;
            if(user!=null){
                return user.getUid();
            }
        }
        return "";
    }
    public static String get_lastToken() {
        return _lastToken;
    }

    public interface IdTokenCallback {
        void onTokenReceived(String token);
    }

    /**
     * Passing true forces a fresh token from the server instead of a cached one; the callback gets
     * null on failure or when no user is signed in.
     */
    public void getUserIdToken(IdTokenCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    callback.onTokenReceived(task.getResult().getToken());
                } else {
                    callback.onTokenReceived(null);
                }
            });
        } else {
            callback.onTokenReceived(null);
        }
    }

    /**
     * Returns the cached value immediately. When none is cached it starts a refresh whose result
     * only later calls see, so a first call can return null.
     */
    public static String getTokenOrUpdate() {
        if (instance != null && _lastToken == null) {
            instance.updateToken();
        }
        return _lastToken;
    }


    /**
     * Same object as currentUser, so it is null until the profile load completes.
     */
    public FirebaseAuthUser getCurrentUserData() {
        return currentUser;
    }

    /**
     * True only after a profile load, and only when the profile itself reports being complete.
     */
    public boolean hasUserData() {
        return currentUser != null && currentUser.hasCompleteProfile();
    }

    private void fetchUserData(FirebaseUser firebaseUser, Runnable onComplete) {
        // A null user still runs onComplete so callers' follow-up steps, such as listener calls
        // and syncs, go ahead.
        if (firebaseUser == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // The auth type is refreshed from the live user before the profile request.
        currentAuthType = detectAuthType(firebaseUser);
        String userId = firebaseUser.getUid();
        
        db.collection("users")
                .document(userId)
                .get()
                .addOnSuccessListener(documentSnapshot -> {
                    // A missing document, an exception while reading fields or a failed read all
                    // fall back to a profile with uid, email and the current time as creation
                    // time. currentUser is therefore non-null whenever onComplete runs after a
                    // request.
                    if (documentSnapshot.exists()) {
                        try {
                            currentUser = new FirebaseAuthUser();
                            currentUser.setUid(firebaseUser.getUid());
                            currentUser.setEmail(firebaseUser.getEmail());
                            
                            // Name and creation fields are copied only when present; absent ones
                            // keep whatever a new FirebaseAuthUser holds.
                            if (documentSnapshot.contains("firstName")) {
                                currentUser.setFirstname(documentSnapshot.getString("firstName"));
                            }
                            if (documentSnapshot.contains("lastName")) {
                                currentUser.setSurname(documentSnapshot.getString("lastName"));
                            }
                            if (documentSnapshot.contains("createdAt")) {
                                currentUser.setCreatedAt(documentSnapshot.getLong("createdAt"));
                            }
                            
                            // Runs inside the try, so an exception from it also replaces the
                            // partly filled profile with the fallback one.
                            updateIgnIdsInFirestore(firebaseUser, documentSnapshot);
                        } catch (Exception e) {
                            currentUser = new FirebaseAuthUser();
                            currentUser.setUid(firebaseUser.getUid());
                            currentUser.setEmail(firebaseUser.getEmail());
                            currentUser.setCreatedAt(System.currentTimeMillis());
                        }
                    } else {
                        currentUser = new FirebaseAuthUser();
                        currentUser.setUid(firebaseUser.getUid());
                        currentUser.setEmail(firebaseUser.getEmail());
                        currentUser.setCreatedAt(System.currentTimeMillis());
                    }
                    if (onComplete != null) {
                        onComplete.run();
                    }
                })
                .addOnFailureListener(e -> {
                    currentUser = new FirebaseAuthUser();
                    currentUser.setUid(firebaseUser.getUid());
                    currentUser.setEmail(firebaseUser.getEmail());
                    currentUser.setCreatedAt(System.currentTimeMillis());
                    if (onComplete != null) {
                        onComplete.run();
                    }
                });
    }

    /**
     * Posted to the main looper so fragment access happens there after the current callback
     * returns. Each fragment is refreshed only while added and with a view; the settings fragment
     * re-runs onResume and the account fragment redraws its Firebase section.
     */
    private void refreshSettingsUI() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Refresh settings fragment UI
            fragmentAccountSettings settingsFragment = fragmentAccountSettings.getInstance();
            if (settingsFragment != null && settingsFragment.isAdded() && settingsFragment.getView() != null) {
                settingsFragment.onResume();
            }
            // Refresh My Account fragment UI
            fragmentAccountMyData myDataFragment = fragmentAccountMyData.getInstance();
            if (myDataFragment != null && myDataFragment.isAdded() && myDataFragment.getView() != null) {
                myDataFragment.updateFirebaseAuthUI(myDataFragment.getView());
            }
        });
    }

    /**
     * Update IGN IDs in Firestore
     * @param firebaseUser Firebase user
     * @param documentSnapshot Document snapshot from Firestore
     */
    public void updateIgnIdsInFirestore(FirebaseUser firebaseUser,DocumentSnapshot documentSnapshot){
        // Runs only while the user is also logged in to IGN with customer info loaded; otherwise
        // Firestore is left alone.
        if(IGNConfiguration.isUserLoggedIn() && IGNConfiguration.getCustomer_info()!=null && IGNConfiguration.getCustomer_info().getInfo()!=null){
            List<String> ign_ids = new ArrayList<>();
            // Starts from the stored list so earlier IDs survive, because update replaces the
            // whole array field.
            if (documentSnapshot.exists() && documentSnapshot.contains("IGN_Ids")) {
                List<String> existingIds = (List<String>) documentSnapshot.get("IGN_Ids");
                if (existingIds != null) {
                    ign_ids.addAll(existingIds);
                }
            }
            // The entry joins the IGN customer id and IGNConfiguration.ign_id with a colon, for
            // example 42 and abc give 42:abc. An entry already present causes no write, so
            // repeated sign-ins do not duplicate it.
            String compositeId = IGNConfiguration.getCustomer_info().getInfo().getId() + ":" + IGNConfiguration.ign_id;
            if (!ign_ids.contains(compositeId)) {
                ign_ids.add(compositeId);
                Map<String, Object> updates = new HashMap<>();
                updates.put("IGN_Ids", ign_ids);

                // Firestore update requires the document to exist; fetchUserData only calls this
                // on a snapshot that exists.
                db.collection("users").document(firebaseUser.getUid())
                        .update(updates)
                        .addOnSuccessListener(aVoid -> {
                            // Successfully updated
                        })
                        .addOnFailureListener(e -> {
                            // Failure ignored
                        });
            }
        }
    }
    
    // ==================== Password Management ====================
    
    /**
     * Change user's password
     * @param newPassword New password
     * @param callback Callback for success/failure
     */
    public void changeUserPassword(String newPassword, PasswordChangeCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onPasswordChangeFailed("No user signed in");
            }
            return;
        }
        
        // Firebase can refuse this for a session that is not recent, which is the case
        // reauthenticateUser serves; the token is refreshed only on success.
        user.updatePassword(newPassword).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (callback != null) {
                    callback.onPasswordChangeSuccess();
                }
                updateToken();
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Failed to update password";
                    callback.onPasswordChangeFailed(error);
                }
            }
        });
    }
    
    /**
     * Reauthenticate user (required before sensitive operations)
     * @param currentPassword Current password
     * @param callback Callback for success/failure
     */
    public void reauthenticateUser(String currentPassword, ReauthCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null || user.getEmail() == null) {
            if (callback != null) {
                callback.onReauthFailed("No user signed in");
            }
            return;
        }
        
        // Only password accounts can pass, since the credential pairs the account's stored email
        // with the password typed by the user.
        AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), currentPassword);
        user.reauthenticate(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (callback != null) {
                    callback.onReauthSuccess();
                }
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Reauthentication failed";
                    callback.onReauthFailed(error);
                }
            }
        });
    }
    
    /**
     * Reauthenticate user with Google credential
     * @param googleIdToken Google ID token
     * @param callback Callback for success/failure
     */
    public void reauthenticateWithGoogle(String googleIdToken, ReauthCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onReauthFailed("No user signed in");
            }
            return;
        }
        
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(googleIdToken, null);
        user.reauthenticate(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (callback != null) {
                    callback.onReauthSuccess();
                }
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Reauthentication failed";
                    callback.onReauthFailed(error);
                }
            }
        });
    }
    
    // ==================== Email Management ====================
    
    /**
     * Change user's email address
     * @param newEmail New email address
     * @param callback Callback for success/failure
     */
    public void changeUserEmail(String newEmail, EmailChangeCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onEmailChangeFailed("No user signed in");
            }
            return;
        }
        
        // On success the Firestore email update starts without waiting and a verification email is
        // sent. The callback then reports success once that send finishes, whatever its outcome.
        user.updateEmail(newEmail).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Update email in Firestore
                updateEmailInFirestore(user.getUid(), newEmail);

                // Send verification email for the new address
                user.sendEmailVerification().addOnCompleteListener(emailTask -> {
                    if (callback != null) {
                        callback.onEmailChangeSuccess(newEmail);
                    }
                    updateToken();
                });
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Failed to update email";
                    callback.onEmailChangeFailed(error);
                }
            }
        });
    }
    
    /**
     * Update email in Firestore database
     * @param uid User ID
     * @param newEmail New email address
     */
    private void updateEmailInFirestore(String uid, String newEmail) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("email", newEmail);
        
        // Fire-and-forget write; the in-memory profile email changes only after Firestore
        // confirms.
        db.collection("users").document(uid)
            .update(updates)
            .addOnSuccessListener(aVoid -> {
                // Update current user object if it exists
                if (currentUser != null) {
                    currentUser.setEmail(newEmail);
                }
            })
            .addOnFailureListener(e -> {
                // Failure ignored
            });
    }
    
    // ==================== Account Deletion ====================
    
    /**
     * Delete user account and associated data.
     * This will delete:
     * - Parcours and POIs from the WeTrek server
     * - User document from Firestore
     * - Firebase Auth account
     * - Local WeTrek favorites
     * @param callback Callback for success/failure
     */
    public void deleteUserAccount(DeleteAccountCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onDeleteFailed("No user signed in");
            }
            return;
        }
        
        // Each step starts in the previous step's completion callback whatever its result, giving
        // the order server items, Firestore document, Auth account. Only the Auth deletion result
        // decides success or failure.
        final String uid = user.getUid();
        
        // Delete WeTrek data first
        deleteWeTrekData(() -> {
            // Then delete user data from Firestore
            deleteUserDataFromFirestore(uid, () -> {
                // Determine if this is a Google account before deleting
                boolean wasGoogleAccount = currentAuthType.equals(AUTH_TYPE_GOOGLE);
                
                // The Google flag is read just before this call because a successful deletion
                // signs the user out, and the Firebase listener may then reset currentAuthType to
                // none.
                user.delete().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // After successful deletion, sign out from Google if needed
                        if (wasGoogleAccount && mGoogleSignInClient != null) {
                            mGoogleSignInClient.signOut().addOnCompleteListener(signOutTask -> {
                                // Ignore sign-out failures after deletion
                            });
                        }
                        
                        // Clear local state
                        currentUser = null;
                        // Reset directly so the stored state reads signed out even before the
                        // listener runs.
                        lastKnownAuthState = false;
                        currentAuthType = AUTH_TYPE_NONE;
                        _lastToken = null;
                        
                        // Clear SharedPreferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(KEY_LAST_AUTH_STATE, false);
                        editor.putString(KEY_AUTH_TYPE, AUTH_TYPE_NONE);
                        editor.apply();
                        
                        // Delete local WeTrek data
                        deleteLocalWeTrekData();
                        
                        if (callback != null) {
                            callback.onDeleteSuccess();
                        }
                    } else {
                        if (callback != null) {
                            String error = task.getException() != null ?
                                task.getException().getMessage() : "Failed to delete account";
                            callback.onDeleteFailed(error);
                        }
                    }
                });
            });
        });
    }
    
    /**
     * Delete WeTrek data from server (parcours, POIs)
     * @param onComplete Callback when all deletions have been attempted
     */
    private void deleteWeTrekData(Runnable onComplete) {
        // Both queries take the same extra arguments, and a null result counts as zero items.
        DB_Favorite[] favorites = DB_Favorite.getAllOfType("parcours", -2L, 1, 2);
        DB_Favorite[] pois = DB_Favorite.getAllOfType("poi", -2L, 1, 2);
        
        int totalToDelete = (favorites != null ? favorites.length : 0) + (pois != null ? pois.length : 0);
        // With nothing to delete, onComplete runs synchronously.
        if (totalToDelete == 0) {
            // No WeTrek data to delete
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        
        // Count finished deletions
        final int[] pending = {0};
        // A one-element array lets the lambdas change the count. Each item calls this once,
        // whether through a response, a failure or a skip, so onComplete runs when the count
        // reaches the total. Example: 3 parcours and 2 POIs give 5, and the fifth call proceeds.
        final Runnable checkComplete = () -> {
            pending[0]++;
            if (pending[0] >= totalToDelete) {
                // All deletions attempted, proceed
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        };
        
        // Try to delete from WeTrek server (failures are ignored)
        if (favorites != null) {
            for (DB_Favorite fav : favorites) {
                long weTrekID = fav.getWeTrekID();
                // Items without a positive WeTrek id are counted straight away without a request.
                if (weTrekID > 0) {
                    WeTrek.getInstance().deleteParcour(String.valueOf(weTrekID), null, new Callback<WT_DeleteResponse>() {
                        @Override
                        public void onResponse(Call<WT_DeleteResponse> call, Response<WT_DeleteResponse> response) {
                            checkComplete.run();
                        }
                        @Override
                        public void onFailure(Call<WT_DeleteResponse> call, Throwable t) {
                            // If offline or error, continue anyway
                            checkComplete.run();
                        }
                    });
                } else {
                    checkComplete.run();
                }
            }
        }
        
        if (pois != null) {
            for (DB_Favorite poi : pois) {
                long weTrekID = poi.getWeTrekID();
                if (weTrekID > 0) {
                    // Same pattern as the parcours loop, using the POI delete call.
                    WeTrek.getInstance().deletePoi(String.valueOf(weTrekID), null, new Callback<WT_DeleteResponse>() {
                        @Override
                        public void onResponse(Call<WT_DeleteResponse> call, Response<WT_DeleteResponse> response) {
                            checkComplete.run();
                        }
                        @Override
                        public void onFailure(Call<WT_DeleteResponse> call, Throwable t) {
                            // If offline or error, continue anyway
                            checkComplete.run();
                        }
                    });
                } else {
                    checkComplete.run();
                }
            }
        }
    }
    
    /**
     * Delete user data from Firestore
     * @param uid User ID
     * @param onComplete Callback when deletion is complete
     */
    private void deleteUserDataFromFirestore(String uid, Runnable onComplete) {
        // Delete user document
        db.collection("users").document(uid)
            .delete()
            .addOnCompleteListener(task -> {
                // Continues whether or not the document deletion succeeded.
                if (onComplete != null) {
                    onComplete.run();
                }
            });
    }
    
    /**
     * Delete local WeTrek data from the local database
     */
    private void deleteLocalWeTrekData() {
        // Delete favorites with source 1 from local database
        try {
            // Deletes rows whose source column equals 1; any exception is swallowed, so account
            // deletion still reports success.
            DB_Favorite.deleteFavorites("source = ?", new String[]{String.valueOf(1)});
        } catch (Exception e) {
            // Ignore
        }
    }
    
    // ==================== Account Linking ====================
    
    /**
     * Fetch sign-in methods available for an email
     * @param email Email address to check
     * @param callback Callback with list of available sign-in methods
     */
    public void fetchSignInMethodsForEmail(String email, FetchSignInMethodsCallback callback) {
        // A null or empty email fails at once without a Firebase call.
        if (email == null || email.isEmpty()) {
            if (callback != null) {
                callback.onFailed("Email is required");
            }
            return;
        }
        
        mAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                SignInMethodQueryResult result = task.getResult();
                if (result != null && callback != null) {
                    callback.onSuccess(result.getSignInMethods());
                }
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Failed to fetch sign-in methods";
                    callback.onFailed(error);
                }
            }
        });
    }
    
    /**
     * Link a credential to current user
     * @param credential Credential to link
     * @param callback Callback for success/failure
     */
    public void linkWithCredential(AuthCredential credential, LinkCredentialCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onLinkFailed("No user signed in");
            }
            return;
        }
        
        // On success the auth type is recomputed from the linked user, and the token refreshes
        // before the callback. For example, a user that now has an email and a google.com provider
        // entry becomes google.
        user.linkWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Update auth type if linking successful
                currentAuthType = detectAuthType(task.getResult().getUser());
                updateToken();
                if (callback != null) {
                    callback.onLinkSuccess();
                }
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Failed to link credential";
                    callback.onLinkFailed(error);
                }
            }
        });
    }
    
    /**
     * Link email/password credential to current user
     * @param email Email address
     * @param password Password
     * @param callback Callback for success/failure
     */
    public void linkEmailPassword(String email, String password, LinkEmailPasswordCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onLinkFailed("No user signed in");
            }
            return;
        }
        
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // Same flow as linkWithCredential plus a Firestore email update, which applies only if the
        // users document exists.
        user.linkWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Update auth type if linking successful
                currentAuthType = detectAuthType(task.getResult().getUser());
                updateToken();
                // Also update email in Firestore
                updateEmailInFirestore(user.getUid(), email);
                if (callback != null) {
                    callback.onLinkSuccess();
                }
            } else {
                if (callback != null) {
                    String error = task.getException() != null ?
                        task.getException().getMessage() : "Failed to link email/password";
                    callback.onLinkFailed(error);
                }
            }
        });
    }
    
    /**
     * Get list of linked providers for current user
     * @return List of provider IDs (e.g., "password", "google.com")
     */
    public List<String> getLinkedProviders() {
        List<String> providers = new ArrayList<>();
        FirebaseUser user = getCurrentUser();
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                String providerId = userInfo.getProviderId();
                // Skips the firebase entry that getProviderData includes for the account itself.
                // Example: firebase, password, google.com gives password, google.com.
                if (providerId != null && !providerId.equals("firebase")) {
                    providers.add(providerId);
                }
            }
        }
        return providers;
    }
    
    /**
     * Check if a provider is linked
     * @param providerId Provider ID to check (e.g., "password", "google.com")
     * @return true if provider is linked
     */
    public boolean isProviderLinked(String providerId) {
        FirebaseUser user = getCurrentUser();
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                // providerId must be non-null because equals is called on it; unlike
                // getLinkedProviders, the firebase entry is not skipped.
                if (providerId.equals(userInfo.getProviderId())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only a null check, so anonymous users pass and callers add their own anonymous test.
     */
    private boolean isUserSignedIn(FirebaseUser user) {
        return user != null;
    }
    
    // ==================== Callback Interfaces ====================
    
    public interface FetchSignInMethodsCallback {
        void onSuccess(List<String> methods);
        void onFailed(String error);
    }
    
    public interface LinkCredentialCallback {
        void onLinkSuccess();
        void onLinkFailed(String error);
    }
    
    /**
     * Same shape as LinkCredentialCallback but a separate type, so an implementation of one cannot
     * be passed where the other is expected.
     */
    public interface LinkEmailPasswordCallback {
        void onLinkSuccess();
        void onLinkFailed(String error);
    }
}
