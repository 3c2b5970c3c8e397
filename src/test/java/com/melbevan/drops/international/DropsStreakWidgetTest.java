package com.melbevan.drops.international;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DropsStreakWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);

    @Test
    public void placedWidgetShowsCounterAndMessageFromStoredAppData() {
        prefs().edit().putString("appData", "{\"currentStreak\":5,\"isTodayActive\":true}").commit();
        int widgetId = shadowOf(appWidgetManager).createWidget(DropsStreakWidget.class, R.layout.drops_streak_widget);
        refresh(widgetId);

        assertEquals("5", text(widgetId, R.id.streak_counter));
        assertEquals(app.getString(R.string.widget_streak_practice_done), text(widgetId, R.id.streak_message));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.melbevan.drops.DATA", Context.MODE_PRIVATE);
    }

    private void refresh(int... widgetIds) {
        app.sendBroadcast(new Intent(app, DropsStreakWidget.class)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
