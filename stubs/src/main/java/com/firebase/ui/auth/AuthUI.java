package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for FirebaseUI's AuthUI (the sign-in service is not served and is not rebuilt here).
 * The sign-in intent opens PhoneSignInActivity, where the user signs in with a phone number, with
 * no code and no server. Only the members the app calls.
 */
public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * 0: the sign-in page keeps the app's theme.
     */
    public static int getDefaultTheme() {
        return 0;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * A sign-in method; the stand-in has the phone one only.
     */
    public static class IdpConfig {
        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent(PhoneSignInActivity.ACTION);

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra(PhoneSignInActivity.EXTRA_LINKS, tosUrl + "\n" + privacyPolicyUrl);
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
