package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's user: one signed in with a phone number.
 */
public class FirebaseUser {
    private final String phoneNumber;

    public FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isAnonymous() {
        return false;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
