// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An account of the in-memory FirebaseAuth. Changes apply at once to the account, so they are
 * seen by every later sign-in.
 */
public class FirebaseUser implements UserInfo {
    private static final String TAG = "FirebaseAuth";

    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    String displayName;
    private boolean anonymous;
    final List<String> providers = new ArrayList<>();

    FirebaseUser(FirebaseAuth auth, String uid, String email, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        synchronized (auth) {
            return email;
        }
    }

    @Nullable
    public String getDisplayName() {
        synchronized (auth) {
            return displayName;
        }
    }

    public boolean isAnonymous() {
        synchronized (auth) {
            return anonymous;
        }
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    /**
     * The user itself ("firebase") first, then one entry per linked provider.
     */
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> result = new ArrayList<>();
        result.add(this);
        synchronized (auth) {
            for (String provider : providers)
                result.add(() -> provider);
        }
        return result;
    }

    /**
     * The token is an unsigned JWT ("alg": "none") whose claims give the user: "sub" and
     * "user_id" (the uid), "email" when the user has one, "iat" and "exp" (one hour later) in
     * seconds.
     */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("sub", uid).put("user_id", uid).put("iat", now).put("exp", now + 3600);
            String currentEmail = getEmail();
            if (currentEmail != null)
                claims.put("email", currentEmail);
            return Tasks.forResult(new GetTokenResult(base64Url(header) + "." + base64Url(claims) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Succeeds when the credential proves this account: its e-mail and password, or a Google
     * token for its e-mail.
     */
    @NonNull
    public Task<Void> reauthenticate(@NonNull AuthCredential credential) {
        synchronized (auth) {
            String credentialEmail = credentialEmail(credential);
            if (credentialEmail == null)
                return FirebaseAuth.fail(FirebaseAuth.ERROR_BAD_CREDENTIAL);
            if (!credentialEmail.equals(email))
                return FirebaseAuth.fail(FirebaseAuth.ERROR_USER_MISMATCH);
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)
                    && (password == null || !password.equals(credential.password)))
                return FirebaseAuth.fail(FirebaseAuth.ERROR_WRONG_PASSWORD);
            return Tasks.forResult(null);
        }
    }

    /**
     * Adds the credential's provider to this account, which stops being anonymous. An e-mail
     * credential also sets the account's e-mail and password; a Google token gives its e-mail to
     * an account that has none.
     */
    @NonNull
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        synchronized (auth) {
            String credentialEmail = credentialEmail(credential);
            if (credentialEmail == null)
                return FirebaseAuth.fail(FirebaseAuth.ERROR_BAD_CREDENTIAL);
            if (providers.contains(credential.provider))
                return FirebaseAuth.fail(FirebaseAuth.ERROR_ALREADY_LINKED);
            FirebaseUser other = auth.findUser(credentialEmail);
            if (other != null && other != this)
                return FirebaseAuth.fail(EmailAuthProvider.PROVIDER_ID.equals(credential.provider)
                        ? FirebaseAuth.ERROR_EMAIL_IN_USE : FirebaseAuth.ERROR_CREDENTIAL_IN_USE);
            String oldEmail = email;
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                if (credential.password.length() < 6)
                    return FirebaseAuth.fail(FirebaseAuth.ERROR_WEAK_PASSWORD);
                password = credential.password;
                email = credentialEmail;
            } else if (email == null) {
                email = credentialEmail;
            }
            providers.add(credential.provider);
            anonymous = false;
            auth.reindex(this, oldEmail);
            return Tasks.forResult(new AuthResult(this));
        }
    }

    @NonNull
    public Task<Void> updateEmail(@NonNull String newEmail) {
        synchronized (auth) {
            FirebaseUser other = auth.findUser(newEmail);
            if (other != null && other != this)
                return FirebaseAuth.fail(FirebaseAuth.ERROR_EMAIL_IN_USE);
            String oldEmail = email;
            email = FirebaseAuth.normalize(newEmail);
            auth.reindex(this, oldEmail);
            return Tasks.forResult(null);
        }
    }

    @NonNull
    public Task<Void> updatePassword(@NonNull String newPassword) {
        synchronized (auth) {
            if (newPassword.length() < 6)
                return FirebaseAuth.fail(FirebaseAuth.ERROR_WEAK_PASSWORD);
            password = newPassword;
            if (email != null && !providers.contains(EmailAuthProvider.PROVIDER_ID))
                providers.add(EmailAuthProvider.PROVIDER_ID);
            return Tasks.forResult(null);
        }
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        synchronized (auth) {
            if (request.displayNameSet)
                displayName = request.displayName;
            return Tasks.forResult(null);
        }
    }

    /**
     * Removes the account; when it is the signed-in user, it is signed out.
     */
    @NonNull
    public Task<Void> delete() {
        auth.deleteUser(this);
        return Tasks.forResult(null);
    }

    /**
     * No mail is sent by the stand-in.
     */
    @NonNull
    public Task<Void> sendEmailVerification() {
        Log.d(TAG, "Verification requested for " + getEmail());
        return Tasks.forResult(null);
    }

    // The e-mail a credential stands for, or null for a Google token that cannot be read
    private static String credentialEmail(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider))
            return FirebaseAuth.normalize(credential.email);
        JSONObject claims = GoogleAuthProvider.readClaims(credential.idToken);
        String email = claims == null ? "" : claims.optString("email", "");
        return email.isEmpty() ? null : FirebaseAuth.normalize(email);
    }
}
