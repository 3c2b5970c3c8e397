/*
 * Starts the push service under Robolectric and feeds it Firebase messages and tokens, checking
 * what reaches the shadow NotificationManager and the static renewal flag of
 * IterableFirebaseMessagingService.
 */
package com.melbevan.drops.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceProxyTest {
    /**
     * setupService builds the service and runs its creation, as Android would before delivering
     * any message.
     */
    private final FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
    private final ShadowNotificationManager notifications =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    @Test
    public void pushMessagePostsItsTitleAndBody() {
        Bundle data = new Bundle();
        data.putString("title", "Time for Drops");
        data.putString("body", "Five minutes of Korean today?");
        // The title and body go in the data bundle only, with no notification part, so both must
        // come from the data.
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Time for Drops", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Five minutes of Korean today?", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithNothingToShowPostsNothing() {
        Bundle data = new Bundle();
        // A data key other than title or body, so the message has nothing to show and no
        // notification may be posted.
        data.putString("campaignId", "42");
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenRenewsThePushRegistration() {
        // The token itself is not checked; only the flag that the registration must be renewed is.
        service.onNewToken("new-device-token");

        assertTrue(IterableFirebaseMessagingService.isRegistrationRenewalPending());
    }
}
