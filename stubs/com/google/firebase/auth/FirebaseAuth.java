/*
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: it holds the uid of the
 * signed-in user, whom a run or a test signs in with signIn(uid).
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private String uid;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void signIn(String uid) {
        this.uid = uid;
    }
}
