// Stand-in for Firebase Auth's AuthCredential (plain stand-in, not the real library): a Google credential.
package com.google.firebase.auth;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
