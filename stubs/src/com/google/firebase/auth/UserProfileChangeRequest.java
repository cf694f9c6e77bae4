// Stand-in for the Firebase Authentication library (com.google.firebase.auth), written for this project.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Only the values set on the Builder are changed by FirebaseUser.updateProfile.
 */
public class UserProfileChangeRequest {
    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(Builder builder) {
        this.displayNameSet = builder.displayNameSet;
        this.displayName = builder.displayName;
    }

    public static class Builder {
        private boolean displayNameSet = false;
        private String displayName;

        public Builder() {
        }

        @NonNull
        public Builder setDisplayName(@Nullable String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
