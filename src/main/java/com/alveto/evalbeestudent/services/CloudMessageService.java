/*
 * Handles Firebase Cloud Messaging callbacks for the app. An incoming message's notification part
 * becomes a local notification that opens SplashActivity, and its data map goes to
 * handleDataMessage, which reads the MESSAGETYPE entry. A new token is paired with the signed-in
 * user id, the device id and the app version code and handed to DeviceRegistrationTask, with the
 * outcome not acted on.
 */
package com.alveto.evalbeestudent.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;
import com.alveto.evalbeestudent.ui.login.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.AppUtils;
import unnamed.DeviceRegistrationTask;
import unnamed.ResultCallback;

/**
 * Shows a single replaceable notification for incoming messages and registers the device whenever
 * onNewToken is called.
 */
public class CloudMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification part and so show nothing here.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            handleDataMessage(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // The whole registration sits in a try whose catch is empty, so any exception while
            // building or starting it is dropped and the service carries on.
            String androidId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UserDeviceDto userDeviceDto = new UserDeviceDto(FirebaseAuth.getInstance().getUid(),
                    androidId, token, "ANDROID",
                    AppUtils.getVersionCode());

            // The callback is empty; nothing here retries a failed registration.
            new DeviceRegistrationTask(this, userDeviceDto, new ResultCallback() {
                @Override
                public void onResult(boolean success, int statusCode, Object data) {

                }
            });
        } catch (Exception e) {
        }
    }

    public final void showNotification(String messageTitle, String messageBody) {
        // The same number is the PendingIntent request code and the notification id, so each
        // message replaces the one on screen and updates its intent.
        int notificationId = 1001;
        Context context = getApplicationContext();
        Intent mainIntent = new Intent(context, SplashActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT keeps an existing matching intent but refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId, mainIntent, PendingIntent.FLAG_IMMUTABLE |
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager=(NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }
        String channelReleaseId = "channel_release";
        // Channels exist only from Android 8.0. Calling this on every message does no harm, as
        // creating a channel whose id already exists leaves its importance as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if notification channel exists and if not create one
            notificationManager.createNotificationChannel(new NotificationChannel(channelReleaseId,
                    "Information and release notes", NotificationManager.IMPORTANCE_HIGH));
        }

        // Initialize notification builder with title and text
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                channelReleaseId)
                .setAutoCancel(true)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Set small icon
        notificationBuilder.setSmallIcon(R.drawable.icon_evalbee);
        // The accent colour tints the small icon on versions that use it.
        notificationBuilder.setColor(getResources().getColor(R.color.colorAccent));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public final void handleDataMessage(Map<String, String> data) {
        if (data == null) {
            return;
        }
        String dataMessageType = data.get("MESSAGETYPE");
    }


}
