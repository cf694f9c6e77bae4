// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * One entry of FirebaseUser.getProviderData(): "firebase" for the user itself, then "password"
 * and/or "google.com" for each way the account can sign in.
 */
public interface UserInfo {
    @NonNull
    String getProviderId();
}
