/*
 * Passes Firebase Cloud Messaging events on to Iterable's static handlers: each received message
 * and each token refresh. If a handler throws a RuntimeException, the event is logged as Iterable
 * not being initialized yet and then dropped, so the service does not crash.
 */
package com.melbevan.drops.international;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

public class FirebaseMessagingServiceProxy extends FirebaseMessagingService {
  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  @Override
  public void onMessageReceived(RemoteMessage message) {
    try {
      IterableFirebaseMessagingService.handleMessageReceived(getApplicationContext(), message);
    } catch (RuntimeException e) {
      Log.w("NotificationListener", "Iterable not yet initialized, skipping message handling: " + e.getMessage());
    }
  }

  @Override
  public void onNewToken(String token) {
    try {
      // The new token itself is not forwarded, since this handler is called with no arguments.
      IterableFirebaseMessagingService.handleTokenRefresh();
    } catch (RuntimeException e) {
      Log.w("NotificationListener", "Iterable not yet initialized, skipping token refresh: " + e.getMessage());
    }
  }
}
