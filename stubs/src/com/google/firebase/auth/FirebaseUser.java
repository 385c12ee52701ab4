// Stand-in for Firebase Auth's FirebaseUser (plain stand-in, not the real library): the signed-in user of the
// FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubRuntime;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** An id token (StubTokens "id" kind) for this user; fails once the user has signed out. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return StubRuntime.onMain(() -> {
            FirebaseUser current = auth.getCurrentUser();
            if (current == null || !current.uid.equals(uid)) {
                throw new FirebaseAuthException("The user is signed out.");
            }
            return new GetTokenResult(StubTokens.issueIdToken(uid, email));
        });
    }
}
