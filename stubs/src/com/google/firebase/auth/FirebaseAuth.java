// Stand-in for Firebase Auth's FirebaseAuth (a plain stand-in of the sign-in service, not the real library).
// It signs in only whom the flow names: a Google credential's account, the email of a custom token the stub
// server issued (StubTokens), or the email an email link it issued itself was sent to. The signed-in user is
// kept in the app's SharedPreferences ("stub_firebase_auth") until signOut, so it survives a relaunch.
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubRuntime;

import java.security.SecureRandom;

public class FirebaseAuth {
    private static final String PREFS = "stub_firebase_auth";
    private static FirebaseAuth instance;

    private final Application app;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = StubRuntime.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null) return null;
        return new FirebaseUser(this, uid, prefs.getString("email", null), prefs.getString("displayName", null));
    }

    /** The signed-in user's uid, or null. */
    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        prefs().edit().remove("uid").remove("email").remove("displayName").commit();
    }

    /** "Mails" a one-time sign-in link: the settings' URL with mode=signIn and a fresh oobCode. */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        return StubRuntime.onMain(() -> {
            if (email == null || !email.contains("@")) {
                throw new FirebaseAuthException("The email address is badly formatted.");
            }
            if (settings == null || settings.getUrl() == null || !settings.canHandleCodeInApp()) {
                throw new FirebaseAuthException("handleCodeInApp and a URL are required.");
            }
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder code = new StringBuilder();
            for (byte b : bytes) code.append(String.format("%02x", b & 0xff));
            String link = Uri.parse(settings.getUrl()).buildUpon()
                    .appendQueryParameter("mode", "signIn")
                    .appendQueryParameter("oobCode", code.toString())
                    .appendQueryParameter("lang", "en").build().toString();
            prefs().edit().putString("link." + code, email).putString("sent." + email, link).commit();
            return null;
        });
    }

    /** Stand-in only: the last sign-in link "mailed" to this address, or null. */
    public String getSentSignInLink(String email) {
        return prefs().getString("sent." + email, null);
    }

    public boolean isSignInWithEmailLink(String link) {
        if (link == null) return false;
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && uri.getQueryParameter("oobCode") != null;
    }

    /** Succeeds only for a link this service issued to that email, and only once. */
    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        return StubRuntime.onMain(() -> {
            String code = isSignInWithEmailLink(link) ? Uri.parse(link).getQueryParameter("oobCode") : null;
            String issuedTo = code == null ? null : prefs().getString("link." + code, null);
            if (issuedTo == null || !issuedTo.equalsIgnoreCase(email)) {
                throw new FirebaseAuthException("The action code is invalid, expired or already used.");
            }
            prefs().edit().remove("link." + code).commit();
            return signIn(issuedTo, null);
        });
    }

    /** Succeeds only for a token the stub server issued (StubTokens.issueCustomToken). */
    public Task<AuthResult> signInWithCustomToken(String token) {
        return StubRuntime.onMain(() -> {
            String email = StubTokens.emailOfCustomToken(token);
            if (email == null) {
                throw new FirebaseAuthException("The custom token is not valid.");
            }
            return signIn(email, null);
        });
    }

    /** Signs in the Google account whose id token the credential carries. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return StubRuntime.onMain(() -> {
            String[] account = credential == null ? null : StubTokens.openGoogleIdToken(credential.getIdToken());
            if (account == null) {
                throw new FirebaseAuthException("The supplied credential is not valid.");
            }
            return signIn(account[0], account[1]);
        });
    }

    private AuthResult signIn(String email, String displayName) {
        String uid = StubTokens.uidFor(email);
        SharedPreferences.Editor editor = prefs().edit().putString("uid", uid).putString("email", email);
        if (displayName != null) editor.putString("displayName", displayName);
        else editor.remove("displayName");
        editor.commit();
        return new AuthResult();
    }
}
