// Stand-in for Firebase Auth's GetTokenResult (plain stand-in, not the real library): the result of
// FirebaseUser.getIdToken.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
