// Stand-in for Firebase Auth's FirebaseAuthException (plain stand-in, not the real library).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
