// Stand-in for Google Sign-In's GoogleSignIn (plain stand-in, not the real library). The account picker's
// result intent carries the account as extras EXTRA_EMAIL, EXTRA_ID_TOKEN and EXTRA_DISPLAY_NAME;
// pickerResult builds such an intent (stand-in only) with an id token the FirebaseAuth stand-in accepts.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.StubTokens;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** A completed task: the account the intent carries, or ApiException(12501) when it carries none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }

    /** Stand-in only: the result intent the picker returns when this account is chosen. */
    public static Intent pickerResult(String email, String displayName) {
        return new Intent()
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_ID_TOKEN, StubTokens.issueGoogleIdToken(email, displayName))
                .putExtra(EXTRA_DISPLAY_NAME, displayName);
    }
}
