/*
 * Refreshes the session and the push-messaging registration for the current device. Each start
 * sends a SessionSyncRequest and a DeviceRegistrar request, then asks Firebase Messaging for the
 * current token. Once the token arrives it is stored in the private MyPref preferences under
 * fcmId. It is then sent with the user id, device id and version code through
 * DeviceRegistrationTask. The results of all these requests are ignored.
 */
package com.alveto.evalbeestudent.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.AppUtils;
import unnamed.Callback;
import unnamed.DeviceRegistrar;
import unnamed.DeviceRegistrationTask;
import unnamed.ResultCallback;
import unnamed.SessionSyncRequest;

public class SyncSessionService extends IntentService {
    public static boolean isSyncing = false;

    public SyncSessionService() {
        super("SyncSession");
    }

    /**
     * Static bridge letting the anonymous token listener call the instance method.
     */
    public static void uploadFcmToken(SyncSessionService service, String token) {
        service.registerDeviceToken(token);
    }

    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncSessionService.class);
        context.startService(intent);
    }

    /**
     * Builds the same device record as the messaging service's token callback; any exception is
     * swallowed and the outcome ignored.
     */
    public final void registerDeviceToken(String token) {
            try {
                String androidId = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                UserDeviceDto userDeviceDto = new UserDeviceDto(FirebaseAuth.getInstance().getUid(),
                        androidId, token, "ANDROID",
                        AppUtils.getVersionCode());

                new DeviceRegistrationTask(this, userDeviceDto, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int statusCode, Object data) {

                    }
                });
            } catch (Exception e) {
            }

    }

    public final void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the token is neither stored nor registered, and nothing here
                        // retries it.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // commit() writes synchronously, so the stored token is on disk before
                        // registration is attempted and stays there even if registration fails.
                        getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit()
                                .putString("fcmId", token).commit();
                        uploadFcmToken(SyncSessionService.this, token);
                    }
                });
    }

    public final void syncAllData() {
        new SessionSyncRequest(this, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {

            }
        });

        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new DeviceRegistrar(this, new Callback() {
            @Override
            public void onResult(Object result) {
            }
        },androidId);
    }

    @Override
    public void onHandleIntent(Intent workIntent) {
        isSyncing = true;
        // The token arrives later on its own listener, so onHandleIntent can return before the
        // token has been stored.
        syncAllData();
        fetchFcmToken();

    }
}
