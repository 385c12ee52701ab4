// Stand-in for Google Sign-In's GoogleSignInClient (plain stand-in, not the real library). The sign-in intent
// names the account picker; its result intent carries the chosen account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubRuntime;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("serverClientId", options.getServerClientId());
        intent.putExtra("requestEmail", options.isRequestEmail());
        intent.putExtra("callingPackage", context.getPackageName());
        return intent;
    }

    /** The picker keeps no account between sign-ins here, so sign-out just completes. */
    public Task<Void> signOut() {
        return StubRuntime.onMain(() -> null);
    }
}
