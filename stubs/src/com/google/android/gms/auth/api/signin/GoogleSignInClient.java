// Stand-in for Google Sign-In's GoogleSignInClient (plain stand-in, not the real library). The sign-in intent
// names the account picker; its result intent carries the chosen account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubRuntime;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** The picker keeps no account between sign-ins here, so sign-out just completes. */
    public Task<Void> signOut() {
        return StubRuntime.onMain(() -> null);
    }
}
