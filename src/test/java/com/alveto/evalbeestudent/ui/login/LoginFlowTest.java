/*
 * Robolectric tests of launch and sign-in. They cover where SplashActivity routes (the update
 * dialog from remote_config, onboarding on first run, login for a returning user who is signed
 * out, home once signed in), the two OnBoardActivity buttons, the terms checkbox that gates
 * LoginActivity's controls, and sign-in by emailed code, emailed link and Google picker result.
 * State passes through the "MyPref" SharedPreferences and FirebaseAuth, and setUp resets
 * StubServer before each test. The started() helper reduces the next started intent to a class
 * name or a data string for the assertions.
 */
package com.alveto.evalbeestudent.ui.login;

import static com.alveto.evalbeestudent.HomeTestSupport.toastText;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Start, onboarding and the three ways to sign in, against the stub server and stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Lowercase address, which is also the form the link flow is expected to store after a
     * mixed-case entry.
     */
    public static final String EMAIL = "asha@student.example";

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    /**
     * The preferences file whose keys the tests read and write: first_time_user, remote_config and
     * uId.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * Gives null when nothing was started, the class name for an explicit intent, and otherwise
     * the data string, as for a store page or web page; each call uses up the next started intent.
     */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    /** A returning user who is signed out: the splash opens login (terms checkbox pre-checked). */
    private LoginActivity openLogin() {
        // commit() writes synchronously, so the splash sees the flag as soon as it is built.
        prefs().edit().putBoolean("first_time_user", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Login is built from the intent the splash started, so any extras it carries reach the
        // activity.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void blockedVersionShowsUpdateDialog() {
        // With this remote_config stored, the splash starts nothing and shows an update dialog
        // instead.
        prefs().edit().putBoolean("first_time_user", false)
                .putString("remote_config", "{\"blockAndroid\":21}").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button handlers run through the main looper, so it is idled before checking what
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.alveto.evalbeestudent", started(splash));
        // Opening the store leaves the splash open; only the negative button finishes it.
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardingStudentContinuesTeacherGetsStore() {
        // No first_time_user is stored in this test, so the splash routes to onboarding.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class, next).setup().get();
        onBoard.findViewById(R.id.button_login_teacher).performClick();
        // The teacher button opens the store page of a different package and does not finish
        // onboarding.
        assertEquals("market://details?id=com.alveto.omrevaluator", started(onBoard));
        onBoard.findViewById(R.id.button_login_student).performClick();
        // The student button stores first_time_user as false, returns to the splash and finishes
        // onboarding.
        assertFalse(prefs().getBoolean("first_time_user", true));
        assertEquals(SplashActivity.class.getName(), started(onBoard));
        assertTrue(onBoard.isFinishing());
    }

    @Test
    public void termsCheckboxTogglesControlsAndLinksOpenPages() {
        LoginActivity login = openLogin();
        // All four sign-in controls follow the checkbox, and openLogin leaves it checked.
        View[] controls = {login.googleSignInLayout, login.getEmailLinkButton, login.getEmailOtpButton, login.verifyOtpButton};
        for (View v : controls) assertTrue(v.isEnabled());
        ((CheckBox) login.findViewById(R.id.checkbox_terms_condition)).setChecked(false);
        for (View v : controls) assertFalse(v.isEnabled());
        ((CheckBox) login.findViewById(R.id.checkbox_terms_condition)).setChecked(true);
        for (View v : controls) assertTrue(v.isEnabled());

        TextView terms = login.findViewById(R.id.textView_terms_condition);
        Spanned text = (Spanned) terms.getText();
        // Offsets 20 and 40 fall inside the terms span and the privacy span respectively;
        // rewording the string resource can move the spans away from these offsets.
        text.getSpans(20, 20, ClickableSpan.class)[0].onClick(terms);
        assertEquals("https://site.example/terms-and-conditions", started(login));
        text.getSpans(40, 40, ClickableSpan.class)[0].onClick(terms);
        assertEquals("https://site.example/privacy-policy", started(login));
    }

    @Test
    public void emailCodeSignIn() throws Exception {
        LoginActivity login = openLogin();
        // An empty address gives field_required, and one with nothing after "@" gives
        // enter_valid_email_id; neither shows the code layout.
        login.emailField.setText("");
        login.getEmailOtpButton.performClick();
        assertEquals(login.getString(R.string.field_required), login.emailField.getError().toString());
        login.emailField.setText("asha@");
        login.getEmailOtpButton.performClick();
        assertEquals(login.getString(R.string.enter_valid_email_id), login.emailField.getError().toString());

        login.emailField.setText(EMAIL);
        login.getEmailOtpButton.performClick();
        waitUntil(() -> login.verifyOtpLayout.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.enter_otp_sent_to_email, EMAIL), login.otpSentText.getText().toString());
        assertFalse(login.resendCodeButton.isEnabled());
        // Advancing the main looper clock by 31 seconds runs out the countdown, after which resend
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(login.resendCodeButton.isEnabled());
        assertEquals(login.getString(R.string.resend_code), login.resendCodeButton.getText().toString());

        login.resendCodeButton.performClick();
        // A resend disables the button again, restarting the countdown.
        waitUntil(() -> !login.resendCodeButton.isEnabled());
        // Change email goes back to the address entry layout, and a new request shows the code
        // layout again.
        login.changeEmailButton.performClick();
        assertEquals(View.VISIBLE, login.loginLinkOtpLayout.getVisibility());
        assertEquals(View.GONE, login.verifyOtpLayout.getVisibility());
        login.getEmailOtpButton.performClick();
        waitUntil(() -> login.verifyOtpLayout.getVisibility() == View.VISIBLE);

        login.verifyOtpButton.performClick();
        assertEquals(login.getString(R.string.field_required), login.otpField.getError().toString());
        String code = StubServer.issuedOtp(EMAIL);
        // Picks a code that is sure to differ from the issued one: 222222 if 111111 was issued,
        // 111111 otherwise.
        login.otpField.setText(code.equals("111111") ? "222222" : "111111");
        login.verifyOtpButton.performClick();
        // The code field is enabled again once verification has finished, here with a failure
        // toast and no signed-in user.
        waitUntil(() -> login.otpField.isEnabled());
        assertEquals(login.getString(R.string.otp_verification_failed), toastText());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        login.otpField.setText(code);
        login.verifyOtpButton.performClick();
        waitUntil(login::isFinishing);
        assertEquals(HomeBottomNavActivity.class.getName(), started(login));
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void emailLinkSignIn() throws Exception {
        LoginActivity login = openLogin();
        // The mixed-case address is stored in lowercase under "uId", which the link check later
        // compares against.
        login.emailField.setText("Asha@Student.example");
        login.getEmailLinkButton.performClick();
        waitUntil(() -> login.getEmailLinkButton.isEnabled());
        assertEquals(EMAIL, prefs().getString("uId", null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.msg_login_link_sent), message.getText().toString());

        // A link to another page is not treated as a sign-in link, so the activity stays open.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/finishSignUp?page=1"));
        LinkVerification ignored = Robolectric.buildActivity(LinkVerification.class, other).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ignored.isFinishing());

        // Reads the sign-in link that FirebaseAuth recorded as sent to this address.
        String link = FirebaseAuth.getInstance().getSentSignInLink(EMAIL);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        LinkVerification verify = Robolectric.buildActivity(LinkVerification.class, open).setup().get();
        waitUntil(verify::isFinishing);
        assertEquals(HomeBottomNavActivity.class.getName(), started(verify));
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Signed in: the next launch goes straight home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeBottomNavActivity.class.getName(), started(splash));
    }

    @Test
    public void googleSignIn() throws Exception {
        LoginActivity login = openLogin();
        login.googleSignInLayout.performClick();
        // Starting the picker shows the progress view; a cancelled result hides it and leaves
        // login open with nobody signed in.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(View.VISIBLE, login.progressView.getVisibility());
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, login.progressView.getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());

        login.googleSignInLayout.performClick();
        picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // pickerResult builds result data for this address and name, which completes sign-in and
        // moves on to home.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, GoogleSignIn.pickerResult(EMAIL, "Asha Rao"));
        waitUntil(login::isFinishing);
        assertEquals(HomeBottomNavActivity.class.getName(), started(login));
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
