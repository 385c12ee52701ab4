/*
 * Help screen that renders an HTML string resource in a WebView. It also has a button that passes
 * a fixed number and, for a signed-in user, their email to AppUtils.openWhatsApp.
 */
package com.alveto.evalbeestudent.ui.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;


import com.alveto.evalbeestudent.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import unnamed.AppUtils;
import unnamed.BaseActivity;

public class InstructionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        setSupportActionBar(findViewById(R.id.toolbar));
        WebView webView = findViewById(R.id.webView);
        // With a null base URL the content loads as about:blank, so relative links in the HTML
        // have no site to resolve against.
        webView.loadDataWithBaseURL(null, getString(R.string.help_content), "text/html", "utf-8", null);

        InstructionsActivity activity = this;
        findViewById(R.id.layout_helpWithWtahsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                String message = "";
                // Signed out, the message stays empty; signed in, it reads "from: " followed by
                // the account email.
                if(user!= null){
                    message = "from: "+user.getEmail();
                }
                AppUtils.openWhatsApp(activity,"910000000000",message);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
