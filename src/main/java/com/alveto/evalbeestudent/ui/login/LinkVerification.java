/*
 * Completes email-link sign-in when the app is opened from a sign-in link. onCreate checks the
 * incoming link with FirebaseAuth and pairs it with the address LoginActivity saved under "uId" in
 * the "MyPref" preferences. On success it opens HomeBottomNavActivity and finishes; on failure it
 * only logs, and this screen stays showing.
 */
package com.alveto.evalbeestudent.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.BaseActivity;

public class LinkVerification extends BaseActivity {
    public static String TAG = "tag";

    /**
     * Static bridge that lets the anonymous completion listener reach navigateHome on the activity
     * instance.
     */
    public static void goHome(LinkVerification linkVerification) {
        linkVerification.navigateHome();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * finish() removes this screen, so Back from the home screen does not return to it.
     */
    public final void navigateHome() {
        Intent goToHome = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
        startActivity(goToHome);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_verfication);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Confirm the link is a sign-in with email link.
        String emailLink = getIntent().getData().toString();
        // A link that is not a sign-in link skips everything below, so the activity just stays on
        // its layout.
        if (auth.isSignInWithEmailLink(emailLink)) {
            // Email saved when the sign-in link was requested
            String email = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("uId", "");

            auth.signInWithEmailLink(email, emailLink)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {

                                goHome(LinkVerification.this);

                            } else {
                                Log.e(getTag(), "Error signing in with email link", task.getException());
                            }
                        }
                    });
        }

    }
}
