// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The providers ("password", "google.com") an e-mail address can sign in with; empty for an
 * unknown address.
 */
public class SignInMethodQueryResult {
    private final List<String> signInMethods;

    SignInMethodQueryResult(List<String> signInMethods) {
        this.signInMethods = signInMethods;
    }

    @Nullable
    public List<String> getSignInMethods() {
        return signInMethods;
    }
}
