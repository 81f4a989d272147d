package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's IdpResponse: the result of PhoneSignInActivity.
 */
public class IdpResponse {
    static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.PHONE_NUMBER";

    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * null when the sign-in page was left without signing in.
     */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PHONE_NUMBER)) {
            return null;
        }
        return new IdpResponse(data.getStringExtra(EXTRA_PHONE_NUMBER));
    }

    @Override
    public String toString() {
        return "IdpResponse{phone, " + phoneNumber + "}";
    }
}
