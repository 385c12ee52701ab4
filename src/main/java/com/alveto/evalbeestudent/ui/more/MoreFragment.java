/*
 * Account tab that shows the cached profile name, its initials and the signed-in email. Each row
 * links to help, contact, settings, the teacher app listing, a share sheet or sign-out. The
 * context saved in onAttach is used by every later step to start screens, read the profile and
 * show dialogs, so these calls depend on the fragment being attached. onCreateView finds the
 * views, wires the listeners and fills the header. onResume fills the header again from the cache,
 * and once more after a profile sync finishes.
 */
package com.alveto.evalbeestudent.ui.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.alveto.evalbeestudent.ui.login.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.FragmentMoreBinding;
import unnamed.ProfileSyncTask;
import unnamed.DialogHelper;
import unnamed.Callback;
import unnamed.AppUtils;
import unnamed.ProfileEditDialog;
import unnamed.ResultCallback;

public class MoreFragment extends Fragment {

    public View rootView;
    /**
     * Set in onAttach and used instead of getContext() by the click handlers, the profile lookup
     * and the sync task.
     */
    public Context context;
    public FragmentMoreBinding binding;

    public TextView userNameText;
    public TextView userEmailText;
    public TextView userInitialText;
    public ImageButton editProfileButton;
    public LinearLayout helpLayout;
    public LinearLayout contactUsLayout;
    public LinearLayout settingsLayout;
    public LinearLayout teacherAppLayout;
    public LinearLayout shareLayout;
    public LinearLayout signOutLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found by id through the binding's root rather than through generated binding
        // fields.
        binding = FragmentMoreBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        helpLayout = rootView.findViewById(R.id.layout_help);
        contactUsLayout = rootView.findViewById(R.id.layout_contact_us);
        settingsLayout = rootView.findViewById(R.id.layout_setting);
        teacherAppLayout = rootView.findViewById(R.id.layout_teacher_app);
        shareLayout = rootView.findViewById(R.id.layout_share);
        signOutLayout = rootView.findViewById(R.id.layout_signout);

        userNameText = rootView.findViewById(R.id.text_view_user_name);
        userEmailText = rootView.findViewById(R.id.text_view_user_emailId);
        userInitialText = rootView.findViewById(R.id.text_view_user_initial);
        editProfileButton = rootView.findViewById(R.id.imageButton_edit_profile);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfileEditDialog(context, true, new Callback() {
                    @Override
                    public void onResult(Object anObject) {

                    }
                }).show();
            }
        });

        // Every row field must be assigned above before these setup calls, since each call
        // attaches a listener to one of them.
        setupSettingsClick();

        setupTeacherAppClick();

        setupHelpClick();

        setupContactUsClick();

        setupSignOutClick();

        setupShareClick();

        // Fills the header from the cached profile right away, so it is not blank before onResume
        // runs.
        updateUserInfo();

        return rootView;
    }

    /**
     * Store-then-web fallback for the teacher app's listing. NO_HISTORY keeps the store off the
     * back stack, and MULTIPLE_TASK with NEW_DOCUMENT gives it its own task.
     */
    private void openPlayStore() {
        final String appPackageName = "com.alveto.omrevaluator";
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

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
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view tree be freed while the fragment instance itself
        // lives on.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes first from whatever profile is cached locally, then again when ProfileSyncTask
        // reports back.
        updateUserInfo();
        // Sync the profile and show it again once done
        new ProfileSyncTask(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                updateUserInfo();
            }
        });
    }

    private void updateUserInfo() {
        StudentUserProfileDto userProfile = StudentUserProfileDto.getInstance(context);
        // With no cached profile the name is empty, which also skips the initials below.
        String displayName = userProfile != null ? userProfile.displayName : "";
        userNameText.setText(displayName);
        // Signed out (back from the login screen), the address shows blank.
        userEmailText.setText(FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getEmail() : "");
            // Initials are written only for a non-empty name, so with no name the initial view
            // keeps the text it already had.
            if (displayName != null && !displayName.isEmpty()) {
                String initials = getInitials(displayName);
                userInitialText.setText(initials);
            }
    }

    /**
     * Takes the first character of each space-separated word, uppercases the result and keeps at
     * most two characters: "mary ann lee" gives "MAL" and then "MA". Runs of spaces produce empty
     * parts, which are skipped, and a one-word name yields a single letter.
     */
    public String getInitials(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String[] parts = name.split(" ");
        StringBuilder initials = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                initials.append(part.charAt(0));
            }
        }
        String result = initials.toString().toUpperCase();
        return result.substring(0, Math.min(result.length(), 2));
    }

    public final void setupContactUsClick() {
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactUsActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupTeacherAppClick() {
        teacherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }

    public final void setupHelpClick() {
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InstructionsActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupSettingsClick() {
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupShareClick() {
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
    }

    public final void setupSignOutClick() {
        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button has a callback; cancel passes null, so it just closes
                // the dialog.
                DialogHelper.showDialog(context, R.string.sign_out, R.string.msg_sign_out, R.string.signout, R.string.cancel, 0, new Callback() {
                    @Override
                    public void onResult(Object anObject) {
                            signOut();
                    }
                }, null, null, R.drawable.icon_logout);
            }
        });
    }

    /**
     * Shares a fixed text of web and store links through the system chooser and logs a ShareApp
     * analytics event. Any exception while building or launching the share is caught and dropped,
     * and in that case the event is not logged either.
     */
    public final void shareApp(){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Evalbee OMR scanning application");
            intent.putExtra(Intent.EXTRA_TEXT,
                            "EvalBee - OMR Answer Sheet scanning App\n" +
                            "\n" +
                            "Web App https://omr-scanner.example\n" +
                            "\n" +
                            "Android Teacher App\n" +
                            "https://play.google.com/store/apps/details?id=com.alveto.omrevaluator\n" +
                            "\n" +
                            "IOS Teacher App\n" +
                            "https://apps.apple.com/us/app/evalbee/id1537594035\n" +
                            "\n" +
                            "Android Student App\n" +
                            "https://play.google.com/store/apps/details?id=com.alveto.evalbeestudent\n" +
                            "\n" +
                            "IOS Student App\n" +
                            "https://apps.apple.com/us/app/evalbee/id6738304612");
            startActivity(Intent.createChooser(intent, "Share via"));
            FirebaseAnalytics.getInstance(context).logEvent("ShareApp", null);
        }catch (Exception ignored){

        }

    }

    /**
     * When getCurrentUser() returns null, the login screen opens directly.
     */
    public final void signOut() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // If not logged in, open the login screen
            openLoginScreen();
            return;
        }

        // The Google client is built with the default sign-in options plus the web client ID token
        // and email, so its signOut clears the Google account picked at login as well as the
        // Firebase session.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        // The completion listener runs whether the Google sign-out succeeded or failed, so the
        // Firebase sign-out, the toast and the login screen follow in either case.
        googleSignInClient.signOut().addOnCompleteListener(task -> {
            FirebaseAuth.getInstance().signOut();
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            AppUtils.showToast(context, R.string.signout_successfull, R.drawable.icon_check, R.drawable.toast_blue, Toast.LENGTH_SHORT);
            openLoginScreen();
        });
    }

    /**
     * Starts the login screen without finishing the host activity, so the home screen stays on the
     * back stack beneath it.
     */
    public final void openLoginScreen() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

}
