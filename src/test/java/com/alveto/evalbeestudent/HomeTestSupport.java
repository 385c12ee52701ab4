package com.alveto.evalbeestudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.evalbeestudent.services.SyncClassesAndExams;
import com.alveto.evalbeestudent.ui.login.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.StubTokens;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test support for the home screen: the stub server, a signed-in student, the syncs home starts. */
public final class HomeTestSupport {
    public static final String STUDENT = "asha@student.example";

    /** A fresh server, a phone with an id, and the seed's student signed in as the code flow ends. */
    public static void signInStudent() {
        signIn(StubTokens.issueCustomToken(STUDENT), null);
    }

    /** The same for a new student with no classes, signed in with Google under that name. */
    public static void signInNewStudent(String email, String name) {
        signIn(null, StubTokens.issueGoogleIdToken(email, name));
    }

    private static void signIn(String customToken, String googleToken) {
        StubServer.ensureStarted();
        StubServer.reset();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (customToken != null) auth.signInWithCustomToken(customToken);
        else auth.signInWithCredential(GoogleAuthProvider.getCredential(googleToken, null));
        waitUntil(() -> auth.getCurrentUser() != null);
    }

    /** Opens home the way the launcher does for a returning, signed-in user. */
    public static HomeBottomNavActivity openHome() {
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("first_time_user", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeBottomNavActivity.class, next).setup().get();
    }

    /** Runs the class and exam syncs that were started (by home, a refresh ...) until each has ended. */
    public static int runStartedSyncs() {
        int runs = 0;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (SyncClassesAndExams.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(SyncClassesAndExams.class, i).create().get().onHandleIntent(i);
                waitUntil(() -> !SyncClassesAndExams.isSyncing);
                runs++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return runs;
    }

    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The text of the last toast (the app's toasts show an icon, then the text). */
    public static String toastText() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    /** The fragment the bottom navigation shows. */
    public static Fragment shownTab(HomeBottomNavActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_home_bottom_nav)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** What a pull on the list does: the refresh layout's listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The status the server keeps for the seed student's enrollment in the class. */
    public static String serverStatus(String className) {
        for (JsonElement e : StubServer.state().getAsJsonArray("enrollments")) {
            JsonObject enrollment = e.getAsJsonObject();
            if (enrollment.get("className").getAsString().equals(className)) {
                return enrollment.get("studentStatus").getAsString();
            }
        }
        return null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
