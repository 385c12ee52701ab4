/*
 * Checks the push-message service from its two delivered intents. Two pushes leave a single
 * notification, id 1001, showing the later message on a high-importance channel. After a
 * stub-server sign-in, a NEW_TOKEN intent must make the server list a device with that token.
 */
package com.alveto.evalbeestudent.services;

import static com.alveto.evalbeestudent.ui.login.LoginFlowTest.EMAIL;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** A push shows the one replaceable notification; a new token registers the device. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageServiceTest {

    private static void deliver(Intent intent) {
        // startCommand hands the intent to the service, as the system does when it delivers a
        // message.
        Robolectric.buildService(CloudMessageService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds a message in the form Firebase Messaging delivers, with the title and body under
     * gcm.notification extras.
     */
    private static Intent push(String title, String body) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
    }

    @Test
    public void pushReplacesNotificationAndNewTokenRegistersDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        deliver(push("Results published", "Unit Test 1 results are out."));
        deliver(push("New exam", "Half Yearly is on 15 December."));
        // Both pushes use id 1001, so the second replaces the first.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification(1001);
        assertEquals("New exam", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half Yearly is on 15 December.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_release", shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_release").getImportance());

        StubServer.ensureStarted();
        // reset clears server state so the devices list starts from the seed.
        StubServer.reset();
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken(EMAIL));
        shadowOf(Looper.getMainLooper()).idle();
        // ANDROID_ID is fixed so the device has a known id while it registers.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-42"));
        // The upload is asynchronous, so this polls the server's devices for the new token.
        waitUntil(() -> {
            for (JsonElement d : StubServer.state().getAsJsonArray("devices")) {
                if ("token-42".equals(d.getAsJsonObject().get("deviceToken").getAsString())) return true;
            }
            return false;
        });
    }
}
