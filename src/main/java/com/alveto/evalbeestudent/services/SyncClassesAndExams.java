/*
 * Runs a background refresh of the user's classes and exams and tells the app about it through
 * DATA_SYNC_UPDATE broadcasts. One broadcast goes out when the work starts and one when the chain
 * ends. Device registration is started alongside and its result is ignored. The static isSyncing
 * flag marks a refresh in progress.
 */
package com.alveto.evalbeestudent.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alveto.evalbeestudent.clients.GetExams;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import unnamed.Callback;
import unnamed.DeviceRegistrar;
import unnamed.ExamClassSyncRequest;
import unnamed.ResultCallback;

public class SyncClassesAndExams extends IntentService {
    /**
     * Static, so any screen can read it; it is set at the start of onHandleIntent and cleared only
     * in the last callback of the chain, not when onHandleIntent returns.
     */
    public static boolean isSyncing = false;

    public SyncClassesAndExams() {
        super("SyncClassesAndExams");
    }

    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncClassesAndExams.class);
        context.startService(intent);
    }

    /**
     * The start and end broadcasts carry the same bare action, so receivers tell them apart by
     * reading isSyncing.
     */
    public final void broadcastDataSync() {
        Intent intent = new Intent("DATA_SYNC_UPDATE");
        getApplicationContext().sendBroadcast(intent);
    }

    public static void onSyncFinished(SyncClassesAndExams service) {
        service.broadcastDataSync();
    }

    public final void registerDevice() {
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
        broadcastDataSync();
        registerDevice();
        // The steps are chained. GetExams starts only after the class sync has answered, whatever
        // its result, and only if the FirebaseAuth task succeeds; if it fails, the sync ends there.
        new ExamClassSyncRequest(getApplicationContext(), new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                // getIdToken(true) forces a fresh token from the server; the token itself is not
                // passed on, so this step only makes GetExams wait on the refresh succeeding.
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult authTokenResult) {
                        new GetExams(getApplicationContext(), new ResultCallback() {
                            @Override
                            public void onResult(boolean success, int statusCode, Object data) {
                                isSyncing = false;
                                onSyncFinished(SyncClassesAndExams.this);
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        isSyncing = false;
                        onSyncFinished(SyncClassesAndExams.this);
                    }
                });
            }
        });


    }
}
