/*
 * Runs the login screen, which offers three routes into Firebase Authentication. The first uses a
 * Google account whose ID token becomes a Firebase credential. The second sends an email sign-in
 * link that LinkVerification completes. The third emails a one-time code through EmailOtpSender;
 * EmailOtpVerifier checks it, and OtpVerifyCallback turns the result into a custom-token sign-in.
 * onCreate must run first because it binds every view field the other methods use. The chosen
 * address is stored under "uId" in "MyPref", which prefills the field next time and is read by
 * LinkVerification.
 */
package com.alveto.evalbeestudent.ui.login;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpRequest;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpVerifyRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import unnamed.EmailOtpSender;
import unnamed.EmailOtpVerifier;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ResultCallback;

public class LoginActivity extends BaseActivity {

    /**
     * Shared with OtpVerifyCallback, which signs in through it and checks its current user.
     */
    public FirebaseAuth auth;
    public EditText emailField;
    public EditText otpField;
    public TextInputLayout emailLayout;
    public TextInputLayout otpLayout;
    public SharedPreferences prefs;
    public Button getEmailLinkButton;
    public LinearLayout googleSignInLayout;
    public LinearLayout loginLinkOtpLayout;
    public LinearLayout verifyOtpLayout;
    public Button verifyOtpButton;
    public Button getEmailOtpButton;
    public Button changeEmailButton;
    public Button resendCodeButton;
    /**
     * Length of the next resend countdown in milliseconds. The send-success path sets it to 30000
     * right before each startResendCountdown call.
     */
    public long resendTimeoutMillis = 15000L;
    /**
     * Kept so that a new countdown can cancel the running one before it starts.
     */
    public CountDownTimer resendTimer;
    public TextView otpSentText;
    public View progressView;
    /**
     * Refers to the activity from inside anonymous classes, where this would mean the inner
     * object. OtpVerifyCallback also passes it to AppUtils.showToast.
     */
    public LoginActivity self = this;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code, so the spinner shown by startGoogleSignIn is hidden even
        // when the user backs out of the account picker.
        setProgressVisible(false);
        // Other request codes only reach the superclass.
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the picker was cancelled or failed. That case
            // only prints the stack trace and leaves the buttons as they were.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);

                signInWithGoogle(account);

            } catch (ApiException e) {
                // Google Sign In failed
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code that ties the Google sign-in intent started in startGoogleSignIn to the check
     * in onActivityResult.
     */
    private static final int RC_SIGN_IN = 0x1;

    /**
     * requestIdToken makes GoogleSignInAccount carry the ID token that signInWithGoogle hands to
     * GoogleAuthProvider, and requestEmail adds the address to the account. The result comes back
     * through onActivityResult under RC_SIGN_IN.
     */
    public final void startGoogleSignIn() {
        // Initialize sign in options
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

        // Initialize sign in client
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);

        // Start the sign-in process
        startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        // Shown after the picker is launched; onActivityResult hides it again.
        setProgressVisible(true);
    }

    /**
     * Starts the email-link route. It validates the lowercased field, which unlike sendEmailOtp is
     * not trimmed, saves it, and hands it to sendEmailLink. The completion listener there
     * re-enables the inputs disabled here.
     */
    public final void submitEmail() {
        // Reset errors.
        emailField.setError(null);
        String email = emailField.getText().toString().toLowerCase();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.field_required));
            focusView = emailField;
            cancel = true;
        } else if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.enter_valid_email_id));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            setProgressVisible(true);
            emailField.setEnabled(false);
            getEmailLinkButton.setEnabled(false);
            getEmailOtpButton.setEnabled(false);
            googleSignInLayout.setEnabled(false);
            // Saved before the link is requested because LinkVerification reads it back under the
            // same key to pair it with the link. commit writes synchronously.
            prefs.edit().putString("uId", email).commit();
            sendEmailLink(email);
        }
    }

    /**
     * Only the two send buttons are disabled here; the email field and the Google layout keep
     * their current state.
     */
    public final void signInWithGoogle(GoogleSignInAccount account) {
        setProgressVisible(true);
        // Disable the buttons during async process
        getEmailLinkButton.setEnabled(false);
        getEmailOtpButton.setEnabled(false);

        // Exchanges the Google ID token for a Firebase credential. The null second argument is the
        // access token, which this path does not use.
        AuthCredential credential =
                GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // Authenticate with Firebase using the credential
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    // Passing the activity to addOnCompleteListener scopes this listener to it, so
                    // the listener is removed when the activity stops.
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // A successful task with no current user shows nothing and stays on
                            // this screen; the buttons are still re-enabled below.
                            if (auth.getCurrentUser() != null) {
                                // User is signed in
                                AppUtils.showToast(self, R.string.signin_successfull,
                                        R.drawable.icon_check, R.drawable.toast_blue, Toast.LENGTH_SHORT);
                                openHome();
                            }
                        } else {
                            // Sign in failed, display a message and update the UI
                            AppUtils.showToast(self, R.string.sign_in_failed,
                                    R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_SHORT);
                        }
                        // Re-enable the buttons once the async process is complete
                        getEmailLinkButton.setEnabled(true);
                        getEmailOtpButton.setEnabled(true);
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * Also called by OtpVerifyCallback. finish() keeps Back on the home screen from returning to
     * login.
     */
    public final void openHome() {
        Intent goToHome = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
        startActivity(goToHome);
        finish();
    }

    /**
     * Opens another app's store listing, first through the market scheme that an installed store
     * app handles.
     */
    public final void openPlayStore() {
        Uri marketUri = Uri.parse("market://details?id=com.alveto.omrevaluator");
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the market scheme. The same listing then opens over http,
            // typically in a browser, without the flags above.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alveto.omrevaluator")));
        }


    }

    /**
     * Makes two parts of the terms sentence tappable, and each part opens a web page through
     * ACTION_VIEW.
     */
    public final void setupTermsLinks() {
        String fullText = getString(R.string.msg_acknowledge_terms_condition);
        SpannableString spannableString = new SpannableString(fullText);

        ClickableSpan termsAndConditionSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://site.example/terms-and-conditions";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the link color and the underline; the next line then removes the
                // underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Remove underline
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://site.example/privacy-policy";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Remove underline
            }
        };

        // The offsets are fixed character positions in the msg_acknowledge_terms_condition string,
        // so they must be updated whenever that text or a translation changes. A string shorter
        // than 49 characters makes setSpan throw IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE
        // stops text inserted at either edge from joining the span.
        spannableString.setSpan(termsAndConditionSpan, 14, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, 34, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findViewById(R.id.textView_terms_condition);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView never routes taps to the ClickableSpans. The
        // transparent highlight hides the color flash on a tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Ties the sign-in buttons to the terms checkbox. The listener fires only when the checkbox
     * changes, so before the first toggle the buttons keep whatever state the layout gave them.
     */
    public final void setupTermsCheckbox() {
        CheckBox checkBox = findViewById(R.id.checkbox_terms_condition);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                googleSignInLayout.setEnabled(true);
                getEmailLinkButton.setEnabled(true);
                getEmailOtpButton.setEnabled(true);
                verifyOtpButton.setEnabled(true);
            } else {
                googleSignInLayout.setEnabled(false);
                getEmailLinkButton.setEnabled(false);
                getEmailOtpButton.setEnabled(false);
                verifyOtpButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        auth = FirebaseAuth.getInstance();
        emailLayout = findViewById(R.id.textField_email_id);
        otpLayout = findViewById(R.id.textField_enter_otp);
        // Each EditText comes from inside its TextInputLayout, so both layouts must be found
        // first.
        emailField = emailLayout.getEditText();
        otpField = otpLayout.getEditText();
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Prefills the last address saved by submitEmail or by a successful sendEmailOtp.
        emailField.setText(prefs.getString("uId", ""));
        googleSignInLayout = findViewById(R.id.layout_google_signin);
        loginLinkOtpLayout = findViewById(R.id.layout_login_link_otp);
        verifyOtpLayout = findViewById(R.id.layout_verify_otp);
        getEmailLinkButton = findViewById(R.id.button_get_email_link);
        verifyOtpButton = findViewById(R.id.button_verify_otp);
        getEmailOtpButton = findViewById(R.id.button_get_email_otp);
        changeEmailButton = findViewById(R.id.button_change_email_id);
        resendCodeButton = findViewById(R.id.button_resend_code);
        otpSentText = findViewById(R.id.textview_otp_sent);

        // OnClick for Google Sign In layout.
        googleSignInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        // OnClick for getEmailLinkButton
        getEmailLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmail();
            }
        });
        // OnClick for getEmailOtpButton
        getEmailOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmailOtp(false);
            }
        });
        // OnClick to change Email
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginLinkOtpLayout.setVisibility(View.VISIBLE);
                verifyOtpLayout.setVisibility(View.GONE);
            }
        });
        // OnClick to verify OTP
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        });
        // OnClick to resend OTP code.
        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmailOtp(true);
            }
        });
        // OnClick to open the teacher app on the Play Store.
        findViewById(R.id.button_login_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
            }
        });
        // progressView must be assigned before the first setProgressVisible call. The click
        // handlers above only call it later, when tapped.
        progressView = findViewById(R.id.login_progress);
        setProgressVisible(false);
        setupTermsLinks();
        setupTermsCheckbox();

    }

    /**
     * resendOtp goes into EmailOtpRequest unchanged: false from the send button, true from the
     * resend button.
     */
    public final void sendEmailOtp(boolean resendOtp) {
        // Trimmed and lowercased the same way verifyOtp rebuilds the address, so the code is
        // checked against the address it was sent to.
        String email = emailField.getText().toString().trim().toLowerCase();
        // Reset errors.
        emailField.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.field_required));
            focusView = emailField;
            cancel = true;
        } else if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.enter_valid_email_id));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // These inputs stay disabled until the EmailOtpSender callback below runs.
            setProgressVisible(true);
            emailField.setEnabled(false);
            getEmailLinkButton.setEnabled(false);
            getEmailOtpButton.setEnabled(false);
            googleSignInLayout.setEnabled(false);

            // On success the screen switches to the code entry layout, the address is saved, and
            // the resend button is locked for a fresh 30-second countdown. On failure a toast
            // shows and the email layout stays.
            new EmailOtpSender(self, new EmailOtpRequest(email, resendOtp), new ResultCallback() {
                @Override
                public void onResult(boolean success, int statusCode, Object data) {
                    if (success) {
                        otpSentText.setText(getString(R.string.enter_otp_sent_to_email, email));
                        loginLinkOtpLayout.setVisibility(View.GONE);
                        verifyOtpLayout.setVisibility(View.VISIBLE);
                        prefs.edit().putString("uId", email).commit();
                        // Cancelling first stops an older timer from also writing its seconds into
                        // the resend button and enabling it early.
                        if (resendTimer != null) resendTimer.cancel();
                        resendTimeoutMillis = 30000L;
                        startResendCountdown();
                    } else {
                        AppUtils.showToast(self, R.string.otp_send_fail,
                                R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_LONG);
                    }
                    // Runs on both outcomes and undoes every disable made before the request.
                    setProgressVisible(false);
                    emailField.setEnabled(true);
                    googleSignInLayout.setEnabled(true);
                    getEmailLinkButton.setEnabled(true);
                    getEmailOtpButton.setEnabled(true);
                }
            });

        }
    }

    /**
     * Asks Firebase to email a sign-in link. handleCodeInApp is set because email-link sign-in has
     * to finish inside the app, which LinkVerification does. The Android package settings point
     * the link at this app, with installIfNotAvailable set to true.
     */
    public final void sendEmailLink(String email) {
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl("https://site.example/finishSignUp")
                        .setHandleCodeInApp(true)
                        .setAndroidPackageName("com.alveto.evalbeestudent", true, "0")
                        .build();

        auth.sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // Both outcomes end in a non-cancelable dialog, after which every input
                        // disabled by submitEmail is re-enabled.
                        if (task.isSuccessful()) {
                            showMessageDialog(R.string.msg_login_link_sent);
                        } else {
                            showMessageDialog(R.string.link_send_failed);
                        }
                        emailField.setEnabled(true);
                        googleSignInLayout.setEnabled(true);
                        getEmailLinkButton.setEnabled(true);
                        getEmailOtpButton.setEnabled(true);
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * setCancelable(false) means the dialog closes only through its OK button, which dismisses it.
     */
    public final void showMessageDialog(int messageResourceId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.Material_Alert_Dialog_1);
        builder.setMessage(messageResourceId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
        builder.show();
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when
     * progress toggles.
     */
    public final void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Disables the resend button for resendTimeoutMillis and shows the whole seconds left as its
     * label. When time runs out it restores the label and enables the button.
     */
    public final void startResendCountdown() {
        resendCodeButton.setEnabled(false);
        resendTimer = new CountDownTimer(resendTimeoutMillis, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; for example, 29400 ms left shows "29".
                resendCodeButton.setText("" + millisUntilFinished / 1000L);
            }


            @Override
            public void onFinish() {
                resendCodeButton.setText(getString(R.string.resend_code));
                resendCodeButton.setEnabled(true);
            }

        }.start();
    }

    /**
     * Only checks that a code was entered; there is no format check here.
     */
    public final void verifyOtp() {
        String otp = otpField.getText().toString().trim();
        // Reset errors.
        otpField.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check that an OTP was entered.
        if (TextUtils.isEmpty(otp)) {
            otpField.setError(getString(R.string.field_required));
            focusView = otpField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            setProgressVisible(true);
            otpField.setEnabled(false);
            // The address is read from emailField at this moment, trimmed and lowercased as in
            // sendEmailOtp. otpField stays disabled and the progress view stays up until
            // OtpVerifyCallback restores them.
            new EmailOtpVerifier(self, new EmailOtpVerifyRequest(emailField.getText().toString().trim().toLowerCase(), otp), new OtpVerifyCallback(this));
        }
    }
}
