// Stand-in for Firebase Messaging's FirebaseMessaging (plain stand-in, not the real push service). The
// registration token is made once per app install and kept in SharedPreferences ("stub_firebase_messaging");
// when it is made, the app's messaging service (the one declaring the MESSAGING_EVENT intent filter) is told
// through onNewToken, as the real service does.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StubRuntime;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseMessaging {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static FirebaseMessaging instance;

    private final Application app;

    private FirebaseMessaging(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application current = StubRuntime.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseMessaging(current);
        }
        return instance;
    }

    public Task<String> getToken() {
        return StubRuntime.onMain(() -> {
            SharedPreferences prefs = app.getSharedPreferences("stub_firebase_messaging", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[24];
                new SecureRandom().nextBytes(bytes);
                StringBuilder sb = new StringBuilder("stub-fcm-");
                for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
                token = sb.toString();
                prefs.edit().putString("token", token).commit();
                notifyNewToken(token);
            }
            return token;
        });
    }

    private void notifyNewToken(String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) return;
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setComponent(new ComponentName(app.getPackageName(), services.get(0).serviceInfo.name))
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        app.startService(intent);
    }
}
