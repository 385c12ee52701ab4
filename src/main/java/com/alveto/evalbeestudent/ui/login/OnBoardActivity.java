/*
 * First-launch screen with two choices. The student button marks onboarding as done in the
 * "MyPref" preferences and hands control back to SplashActivity, which reads that same flag and
 * would otherwise send the user here again. The teacher button opens the store listing of the
 * separate teacher app. The layout draws edge to edge, so the root view is padded by the system
 * bar insets.
 */
package com.alveto.evalbeestudent.ui.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alveto.evalbeestudent.R;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import unnamed.BaseActivity;

public class OnBoardActivity extends BaseActivity {

    /**
     * Tries the store app's market: scheme for the fixed teacher package first, and falls back to
     * the web listing when no activity handles that URI.
     */
    private void openPlayStore() {
        final String appPackageName = "com.alveto.omrevaluator";
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        // NO_HISTORY keeps the store screen off the back stack; MULTIPLE_TASK with NEW_DOCUMENT
        // opens it in its own task instead of inside this app's task.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off decor fitting lets the content draw behind the status and navigation bars,
        // which is why the inset listener below adds padding back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_on_board);

        // Pad the root view so its content stays clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        findViewById(R.id.button_login_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = OnBoardActivity.this.getApplicationContext().getSharedPreferences("MyPref", BaseActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so the flag is stored as false before
                // SplashActivity starts and reads it; without it the splash would route the user
                // straight back here.
                editor.putBoolean("first_time_user", false).commit();
                Intent intent = new Intent(OnBoardActivity.this.getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                // Finishing drops onboarding from the back stack, so Back from the next screen
                // does not return to it.
                finish();
            }
        });
        findViewById(R.id.button_login_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }
}
