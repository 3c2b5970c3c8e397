/*
 * Checks the whole path from React Native to the widget: the module built by SharedStoragePackager
 * stores appData in the widget's preferences and has the placed widget redrawn.
 */
package com.melbevan.drops.international;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedStorageTest {
    @Test
    public void setStoresAppDataAndRefreshesThePlacedWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        // The widget is placed before set is called, so the refresh that set starts has a widget
        // to draw.
        int widgetId = shadowOf(appWidgetManager).createWidget(DropsStreakWidget.class, R.layout.drops_streak_widget);
        List<NativeModule> modules = new SharedStoragePackager().createNativeModules(new BridgeReactContext(app));
        // The test expects SharedStorage first in the list the packager returns.
        SharedStorage module = (SharedStorage) modules.get(0);
        assertEquals("SharedStorage", module.getName());

        String appData = "{\"currentStreak\":21,\"isTodayActive\":false,\"availableRescues\":1}";
        module.set(appData);
        // The widget redraws through a queued main-thread step, so the looper must be idled before
        // the counter is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The string is stored exactly as passed, in the same preferences file and key that the
        // widget reads.
        assertEquals(appData, app.getSharedPreferences("com.melbevan.drops.DATA", Context.MODE_PRIVATE).getString("appData", null));
        TextView counter = shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.streak_counter);
        assertEquals("21", counter.getText().toString());
    }
}
