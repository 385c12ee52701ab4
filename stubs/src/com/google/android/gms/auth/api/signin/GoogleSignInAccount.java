// Stand-in for Google Sign-In's GoogleSignInAccount (plain stand-in, not the real library).
package com.google.android.gms.auth.api.signin;

/**
 * Holds the picked account's email, id token and display name exactly as constructed, with no
 * other account data.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String idToken;
    private final String displayName;

    GoogleSignInAccount(String email, String idToken, String displayName) {
        this.email = email;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
