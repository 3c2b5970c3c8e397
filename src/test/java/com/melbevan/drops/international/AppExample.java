package com.melbevan.drops.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's Android parts under Robolectric, playing only the hosts' parts: the home screen
 * places the streak widget, React Native hands appData to SharedStorage and reads the feature
 * flags, and Firebase delivers a push message and a new token. Input comes from system properties
 * (see README): appData, title, body, token.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();

        // The home screen places one widget.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(appWidgetManager).createWidget(DropsStreakWidget.class, R.layout.drops_streak_widget);

        // React Native's part: the module its package hands out receives the app's data.
        List<NativeModule> modules = new SharedStoragePackager().createNativeModules(new BridgeReactContext(app));
        SharedStorage sharedStorage = (SharedStorage) modules.get(0);
        String appData = System.getProperty("appData", "{\"currentStreak\":12,\"isTodayActive\":true,\"availableRescues\":2}");
        sharedStorage.set(appData);
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(appWidgetManager).getViewFor(widgetId);
        System.out.println(sharedStorage.getName() + ".set(" + appData + ")");
        System.out.println("Widget counter: " + ((TextView) widget.findViewById(R.id.streak_counter)).getText());
        System.out.println("Widget message: " + ((TextView) widget.findViewById(R.id.streak_message)).getText());

        // React Native reads its feature flags.
        MainApplicationFeatureFlagsProvider flags =
            new MainApplicationFeatureFlagsProvider(new ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android());
        System.out.println("Flag preventShadowTreeCommitExhaustion: " + flags.preventShadowTreeCommitExhaustion());
        System.out.println("Flag overrideBySynchronousMountPropsAtMountingAndroid: " + flags.overrideBySynchronousMountPropsAtMountingAndroid());
        System.out.println("Flag cxxNativeAnimatedEnabled: " + flags.cxxNativeAnimatedEnabled());
        System.out.println("Flag useSharedAnimatedBackend: " + flags.useSharedAnimatedBackend());
        System.out.println("Flag useTurboModules: " + flags.useTurboModules());
        System.out.println("Flag enableBridgelessArchitecture: " + flags.enableBridgelessArchitecture());
        System.out.println("Flag preparedTextCacheSize: " + flags.preparedTextCacheSize());

        // Firebase's part: Android starts the push service, which gets a message, then a new token.
        FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
        Bundle data = new Bundle();
        data.putString("title", System.getProperty("title", "Time for Drops"));
        data.putString("body", System.getProperty("body", "Your five minutes are waiting."));
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken(System.getProperty("token", "example-token"));
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification title: " + posted.extras.getString(Notification.EXTRA_TITLE));
            System.out.println("Notification body: " + posted.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("Push registration to renew: " + IterableFirebaseMessagingService.isRegistrationRenewalPending());
    }
}
