// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

/**
 * Made by EmailAuthProvider (e-mail and password) or GoogleAuthProvider (Google ID token).
 */
public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String idToken;

    AuthCredential(String provider, String email, String password, String idToken) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }
}
