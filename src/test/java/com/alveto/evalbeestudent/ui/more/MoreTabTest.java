/*
 * Drives the More tab of the home screen under Robolectric. Each test starts from a signed-in
 * student whose profile is already stored, is routed through the splash screen into home, and has
 * the More tab selected. Rows are clicked on the live home activity. A row that opens a screen is
 * checked by the class of the started intent, and that screen is then built from the same intent.
 * Results are read back from views, dialogs, toasts, shared preferences and the JSON state that
 * StubServer keeps. Asynchronous work is awaited either with waitUntil or by idling the main
 * looper.
 */
package com.alveto.evalbeestudent.ui.more;

import static com.alveto.evalbeestudent.ui.login.LoginFlowTest.EMAIL;
import static com.alveto.evalbeestudent.ui.login.LoginFlowTest.prefs;
import static com.alveto.evalbeestudent.ui.login.LoginFlowTest.started;
import static com.alveto.evalbeestudent.HomeTestSupport.toastText;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.alveto.evalbeestudent.ui.login.LoginActivity;
import com.alveto.evalbeestudent.ui.login.SplashActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Each row of the More tab, opened from home as a signed-in student. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Kept as a field so a test can pause and resume home, which the sign-out test does to
     * simulate returning from the login screen.
     */
    ActivityController<HomeBottomNavActivity> homeController;
    HomeBottomNavActivity home;

    @Before
    public void openMoreTab() {
        StubServer.ensureStarted();
        StubServer.reset();
        // Signing in before the splash is built lets the splash find a current user. Idling the
        // main looper then runs whatever the sign-in posted to the main thread before anything
        // reads it.
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken(EMAIL));
        shadowOf(Looper.getMainLooper()).idle();
        // Written before the splash runs, so the splash does not treat the student as a first-time
        // user.
        prefs().edit().putBoolean("first_time_user", false).commit();
        // The stored name has three words. The header must show it before any sync, with initials
        // taken from the first two words: alpha beta gives AB.
        new StudentUserProfileDto(null, "alpha beta gamma", "IN", "en").save(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash started is reused, so home is built with whatever extras the
        // splash put on it rather than from a bare launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        homeController = Robolectric.buildActivity(HomeBottomNavActivity.class, next).setup();
        home = homeController.get();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_more);
        // Idling lets the tab switch and its fragment settle before tests look up row views on
        // home.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row, checks that the next started intent targets screen, then builds that screen
     * from the very same intent so its extras arrive. getNextStartedActivity consumes the intent,
     * and if the click started nothing, next is null and the test fails with a
     * NullPointerException.
     */
    private <T extends Activity> T openRow(int rowId, Class<T> screen) {
        home.findViewById(rowId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Scans StubServer's JSON array named list for an object whose key holds value as a string.
     * Entries without the key, or with JSON null there, are skipped. For example, after the
     * contact form sends body, serverListHas("queries", "mailBody", body) is true.
     */
    private static boolean serverListHas(String list, String key, String value) {
        for (JsonElement e : StubServer.state().getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return true;
        }
        return false;
    }

    @Test
    public void profileHeaderShowsStoredThenSyncedProfile() throws Exception {
        assertEquals("alpha beta gamma", text(R.id.text_view_user_name));
        assertEquals("AB", text(R.id.text_view_user_initial));
        assertEquals(EMAIL, text(R.id.text_view_user_emailId));
        // The stored name shows first. waitUntil then waits for the profile fetched from the
        // server to replace it, and the initials follow the new name.
        waitUntil(() -> text(R.id.text_view_user_name).equals("Asha Rao"));
        assertEquals("AR", text(R.id.text_view_user_initial));
        // Capturing the latest dialog first makes the check prove that the edit button opened a
        // new dialog, rather than finding one left over from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.imageButton_edit_profile).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpShowsPageAndWhatsAppCarriesEmail() {
        InstructionsActivity help = openRow(R.id.layout_help, InstructionsActivity.class);
        // The help text is loaded as data with a base URL, so the string resource is compared with
        // what the WebView last received.
        assertEquals(help.getString(R.string.help_content),
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        help.findViewById(R.id.layout_helpWithWtahsApp).performClick();
        // The chat row starts an intent whose URI carries the signed-in address in its text query
        // parameter.
        Uri chat = shadowOf(help).getNextStartedActivity().getData();
        assertEquals("from: " + EMAIL, chat.getQueryParameter("text"));
    }

    @Test
    public void contactFormChecksThenSendsQuery() throws Exception {
        ContactUsActivity form = openRow(R.id.layout_contact_us, ContactUsActivity.class);
        // With a user signed in, the email field is hidden; the sent query still carries the
        // account address as userMailId.
        assertEquals(View.GONE, form.findViewById(R.id.editText_contactEmail).getVisibility());
        EditText message = form.findViewById(R.id.editText_messageBody);
        // Each submit validates in order. An empty message marks the field as required, a short
        // message is refused with a toast, and a long enough body is sent.
        form.submitButton.performClick();
        assertEquals(form.getString(R.string.field_required), message.getError().toString());
        message.setText("Marks missing");
        form.submitButton.performClick();
        assertEquals(form.getString(R.string.query_message_too_small), toastText());
        String body = "My marks for Unit Test 1 are missing.";
        message.setText(body);
        form.submitButton.performClick();
        // The activity finishes after the query is accepted, and the success dialog is then the
        // latest dialog.
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.query_sent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(serverListHas("queries", "mailBody", body));
        assertTrue(serverListHas("queries", "userMailId", EMAIL));

        // Once signed out, a screen built without any intent shows the email field, and a
        // malformed address is flagged on that field when submitting.
        FirebaseAuth.getInstance().signOut();
        ContactUsActivity guest = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        EditText email = guest.findViewById(R.id.editText_contactEmail);
        assertEquals(View.VISIBLE, email.getVisibility());
        email.setText("asha.example");
        guest.submitButton.performClick();
        assertEquals(guest.getString(R.string.enter_valid_email_id), email.getError().toString());
    }

    @Test
    public void settingsSaveImagesAndAccountDeletion() throws Exception {
        SettingsActivity settings = openRow(R.id.layout_setting, SettingsActivity.class);
        settings.findViewById(R.id.switch_save_images).performClick();
        // getBoolean defaults to true here, so reading false proves that the click wrote the
        // preference.
        assertEquals(false, prefs().getBoolean("save_images", true));
        settings.deleteAccountButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request text appears once the server has answered, and it names the account address.
        waitUntil(() -> settings.deleteRequestText.getVisibility() == View.VISIBLE);
        assertTrue(settings.deleteRequestText.getText().toString().contains(EMAIL));
        assertTrue(serverListHas("accountDeletions", "email", EMAIL));
    }

    @Test
    public void teacherAppAndShare() {
        home.findViewById(R.id.layout_teacher_app).performClick();
        assertEquals("market://details?id=com.alveto.omrevaluator", started(home));
        home.findViewById(R.id.layout_share).performClick();
        // Sharing goes through a chooser. The real share intent is the chooser's EXTRA_INTENT, and
        // its text carries a link with a package id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.alveto.evalbeestudent"));
        assertTrue(FirebaseAnalytics.getInstance(home).getLoggedEvents().contains("ShareApp"));
    }

    @Test
    public void signOutAfterConfirmOpensLogin() throws Exception {
        home.findViewById(R.id.layout_signout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes asynchronously. After the user is cleared, idling runs the posted
        // navigation and toast.
        waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(home));
        assertEquals(home.getString(R.string.signout_successfull), toastText());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Back from the login screen, home shows the tab again without an address.
        homeController.pause().resume();
        // Idling lets the resumed tab refresh the header before the address field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.text_view_user_emailId));
    }
}
