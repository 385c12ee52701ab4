/*
 * Decides which screen to show at launch and finishes itself once it has sent the user on. The
 * checks run in a fixed order: the onboarding flag in "MyPref" first, then the minimum version
 * from the remote config. Only when both pass does it choose the home screen for a signed-in
 * Firebase user, or the login screen otherwise. Each check returns false after it has already
 * taken over navigation, so onCreate must stop there or a second screen would start.
 */
package com.alveto.evalbeestudent.ui.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentRemoteConfig;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.DialogHelper;
import unnamed.Callback;
import unnamed.AppUtils;
import unnamed.BaseActivity;

public class SplashActivity extends BaseActivity {

    public SplashActivity self = this;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        if(!checkFirstTimeUser()) {
            return;
        }

        if (!checkAppVersion())
            return;
        Intent intent;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            intent = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public final boolean checkFirstTimeUser() {
        // The flag defaults to true, so a fresh install with no stored value goes to onboarding;
        // OnBoardActivity writes false before sending the user back here.
        if (prefs.getBoolean("first_time_user", true)) {
            startActivity(new Intent(self, OnBoardActivity.class));
            finish();
            return false;
        }
        return true;
    }

    // Blocks app versions older than the one set in the remote config
    public final boolean checkAppVersion() {
        StudentRemoteConfig studentRemoteConfig = StudentRemoteConfig.getInstance(self);
        // With no remote config the check passes. Otherwise, an installed version code of 40
        // against a block value of 42 shows the update dialog and keeps this screen open, while 42
        // or higher lets launch continue.
        if (studentRemoteConfig != null) {
            int androidAppVersion = AppUtils.getVersionCode();
            if (androidAppVersion < studentRemoteConfig.getBlockAndroid()) {
                showUpdateDialog(true);
                return false;
            }
        }
        return true;
    }
    public final void showUpdateDialog(boolean isSubscriptionExpired) {

        // The positive button opens this app's own store listing and leaves the splash open behind
        // it; the negative button finishes the splash, ending the launch at this point.
        DialogHelper.showDialog(this, R.string.invalid_app_version, R.string.msg_update_app, R.string.update, R.string.close, 0, new Callback() {
            @Override
            public void onResult(Object anObject) {
                openPlayStore();
            }
        }, new Callback() {
            @Override
            public void onResult(Object anObject) {
                finish();
            }
        }, null, 0);
    }

    public final void openPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        // Same store-then-web fallback as the onboarding screen, but aimed at this app's own
        // package so the user can update it.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        marketIntent.addFlags(flags);

        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(webIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
