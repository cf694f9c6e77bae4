// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
