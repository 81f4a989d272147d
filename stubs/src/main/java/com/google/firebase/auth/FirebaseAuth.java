package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (not served): the user signed in on the sign-in stand-in
 * (com.firebase.ui.auth.PhoneSignInActivity), kept in memory until signOut.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signIn(FirebaseUser user) {
        currentUser = user;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
