// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A Google credential carries the ID token given by Google Sign-In. The stand-in reads the
 * token's claims (the middle, base64url part of the JWT) for the account's "email" and "name";
 * the signature is not checked.
 */
public class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, idToken);
    }

    // null when the token is missing or cannot be read
    static JSONObject readClaims(String idToken) {
        if (idToken == null)
            return null;
        String[] parts = idToken.split("\\.");
        if (parts.length < 2)
            return null;
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
