/*
 * Stand-in for the Iterable SDK (com.iterable:iterableapi), which no registry here serves. It holds
 * only the two static members that FirebaseMessagingServiceProxy calls, written from that caller:
 * handleMessageReceived posts the message as a notification, and handleTokenRefresh records that
 * the device's push registration must be renewed.
 */
package com.iterable.iterableapi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IterableFirebaseMessagingService {
    static final String NOTIFICATION_CHANNEL_ID = "iterable_channel_id";
    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);
    private static volatile boolean registrationRenewalPending;

    /**
     * Posts a notification with the title and body from the message's data, or else from its
     * notification part. Returns false, posting nothing, when the message has neither.
     */
    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = title != null ? title : notification.getTitle();
            body = body != null ? body : notification.getBody();
        }
        if (title == null && body == null) {
            return false;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(
            NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(nextNotificationId.getAndIncrement(),
            new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .build());
        return true;
    }

    /**
     * The new token is not handed in, so the registration is marked to be renewed with the token
     * that Firebase holds when the app next registers.
     */
    public static void handleTokenRefresh() {
        registrationRenewalPending = true;
    }

    public static boolean isRegistrationRenewalPending() {
        return registrationRenewalPending;
    }
}
