/*
 * Runs the two home syncs against the stub server by calling onHandleIntent on the test thread.
 * The class and exam sync is watched through its DATA_SYNC_UPDATE broadcasts, each recording
 * SyncClassesAndExams.isSyncing on arrival, and through stored classes and exams. One test signs
 * out between the class sync and the token request to check that the sync still ends. The session
 * sync must store its config and messaging token and register the device with the server.
 */
package com.alveto.evalbeestudent.services;

import static com.alveto.evalbeestudent.HomeTestSupport.app;
import static com.alveto.evalbeestudent.HomeTestSupport.signInStudent;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alveto.evalbeestudent.clients.dataModels.ExamProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The class/exam sync and the session sync, each against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeSyncServicesTest {

    /** The device the server keeps for the signed-in user, or null. */
    private static JsonObject serverDevice() {
        // Matches devices on userId against the signed-in uid. With no user signed in, getUid() is
        // null and no device matches.
        String uid = FirebaseAuth.getInstance().getUid();
        for (JsonElement d : StubServer.state().getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("userId").getAsString().equals(uid)) return d.getAsJsonObject();
        }
        return null;
    }

    /** Starts the class and exam sync; the list gets isSyncing as each of its broadcasts arrives. */
    private static List<Boolean> startClassAndExamSync() {
        List<Boolean> syncingAtBroadcast = new ArrayList<>();
        // The receiver is registered before the sync runs so its first broadcast is not missed.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncingAtBroadcast.add(SyncClassesAndExams.isSyncing);
            }
        }, new IntentFilter("DATA_SYNC_UPDATE"));
        Intent intent = new Intent(app(), SyncClassesAndExams.class);
        // onHandleIntent runs synchronously here; its network answers then arrive through the main
        // looper.
        Robolectric.buildService(SyncClassesAndExams.class, intent).create().get().onHandleIntent(intent);
        return syncingAtBroadcast;
    }

    @Test
    public void classAndExamSyncStoresBothBetweenTwoBroadcasts() {
        signInStudent();
        List<Boolean> syncingAtBroadcast = startClassAndExamSync();
        waitUntil(() -> syncingAtBroadcast.size() == 2);

        // The flag is true at the first broadcast and false at the second, so the sync's end is
        // marked by the second broadcast.
        assertEquals("[true, false]", syncingAtBroadcast.toString());
        assertEquals(2, StudentEnrolledProfile.getEnrolledClasses(app()).size());
        // Two classes and three exams are what the seeded student has on the server.
        assertEquals(3, ExamProfile.getExams(app()).size());
        waitUntil(() -> serverDevice() != null);
    }

    @Test
    public void syncEndsWhenTheTokenCannotBeHadAfterTheClassSync() throws Exception {
        signInStudent();
        List<Boolean> syncingAtBroadcast = startClassAndExamSync();
        // The class sync answers and asks for a fresh token; the student signs out before it comes.
        for (int i = 0; i < 3000 && StudentEnrolledProfile.getInstance(app()) == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        FirebaseAuth.getInstance().signOut();
        waitUntil(() -> syncingAtBroadcast.size() == 2);
        assertFalse(SyncClassesAndExams.isSyncing);
        // With the token gone, no exams are stored, yet the second broadcast still arrives.
        assertEquals(0, ExamProfile.getExams(app()).size());
    }

    @Test
    public void sessionSyncStoresConfigAndUploadsMessagingToken() {
        signInStudent();
        Intent intent = new Intent(app(), SyncSessionService.class);
        Robolectric.buildService(SyncSessionService.class, intent).create().get().onHandleIntent(intent);
        SharedPreferences prefs = app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        waitUntil(() -> prefs.getString("fcmId", null) != null && prefs.getString("session_profile", null) != null);
        String token = prefs.getString("fcmId", null);
        // A JsonElement prints with its quotes, so the stored token is wrapped in quotes to
        // compare.
        waitUntil(() -> serverDevice() != null && ("\"" + token + "\"").equals(serverDevice().get("deviceToken") + ""));
        assertTrue(serverDevice().get("appVersion").getAsInt() > 0);
    }
}
