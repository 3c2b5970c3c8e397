/*
 * Drives the streak widget under Robolectric the way Android would: each test places widgets
 * through the shadow AppWidgetManager, writes appData into the preferences file the widget reads,
 * sends the widget a broadcast and idles the main looper, then reads the rendered views back. The
 * two storeAppData forms differ in whether lastAppData and updateTime are written too. That
 * decides whether the widget treats the data as fresh or as last seen some days ago, which is when
 * its missed-day rules apply. Alarm checks compare the shadow AlarmManager against nextMidnight,
 * which is computed from the same local clock.
 */
package com.melbevan.drops.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DropsStreakWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
    /**
     * The shadow keeps every alarm the widget sets, so tests can read the type, trigger time and
     * window back.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void placedWidgetShowsEachStateFromStoredAppData() {
        int widgetId = placeWidget();

        // Same widget, three data sets in a row: done today, not yet done today, and a zero
        // streak. This shows that each refresh replaces the whole look and not just the counter.
        storeAppData("{\"currentStreak\":1000,\"isTodayActive\":true}");
        refresh(widgetId);
        assertState(widgetId, "1000", R.string.widget_streak_practice_done, R.drawable.streak_practice_bg,
            R.drawable.character_completed, R.color.widget_text_color, 28f);

        storeAppData("{\"currentStreak\":4,\"isTodayActive\":false}");
        refresh(widgetId);
        assertState(widgetId, "4", R.string.widget_streak_no_practice, R.drawable.streak_no_practice_bg,
            R.drawable.character_practice, R.color.widget_text_color, 40f);

        storeAppData("{\"currentStreak\":0,\"isTodayActive\":true}");
        refresh(widgetId);
        // A zero streak wins over isTodayActive true: the no-streak look and the inactive counter
        // colour are shown.
        assertState(widgetId, "0", R.string.widget_streak_no_streak, R.drawable.no_streak_bg,
            R.drawable.character_no_streak, R.color.widget_counter_color_inactive, 40f);
    }

    @Test
    public void oneDayGapAfterPlayingKeepsTheStreakUntouched() throws Exception {
        String appData = "{\"currentStreak\":7,\"isTodayActive\":true,\"availableRescues\":1}";
        // Last seen one day ago and active then, so today is simply not yet done. The streak stays
        // at 7, and the stored string must be left byte for byte.
        storeAppData(appData, 1);
        int widgetId = placeWidget();
        refresh(widgetId);

        assertEquals("7", text(widgetId, R.id.streak_counter));
        assertEquals(app.getString(R.string.widget_streak_no_practice), text(widgetId, R.id.streak_message));
        assertEquals(appData, prefs().getString("appData", null));
    }

    @Test
    public void rescuesCoverMissedDaysOnceAndCountThem() throws Exception {
        // Four days since last seen, with three rescues and a streak of 10. The test expects the
        // counter at 13 and every rescue spent.
        storeAppData("{\"currentStreak\":10,\"isTodayActive\":false,\"availableRescues\":3}", 4);
        int widgetId = placeWidget();
        refresh(widgetId);
        // The second refresh must not spend rescues again or add to the streak, which is what
        // "once" means here.
        refresh(widgetId);

        assertEquals("13", text(widgetId, R.id.streak_counter));
        assertEquals(app.getString(R.string.widget_streak_no_practice), text(widgetId, R.id.streak_message));
        JSONObject stored = storedAppData();
        assertEquals(13, stored.getInt("currentStreak"));
        assertEquals(0, stored.getInt("availableRescues"));
        assertFalse(stored.getBoolean("isTodayActive"));

        // With a zero streak there is nothing to rescue, so with 3 or 1 rescues the same four-day
        // gap leaves both the streak and the rescue count as stored.
        for (int rescues : new int[] {3, 1}) {
            storeAppData("{\"currentStreak\":0,\"isTodayActive\":false,\"availableRescues\":" + rescues + "}", 4);
            refresh(widgetId);
            assertEquals("0", text(widgetId, R.id.streak_counter));
            assertEquals(0, storedAppData().getInt("currentStreak"));
            assertEquals(rescues, storedAppData().getInt("availableRescues"));
        }
    }

    @Test
    public void tooManyMissedDaysResetStreakAndRescues() throws Exception {
        // Same four-day gap as above but only two rescues, so both counts drop to 0. The language
        // key checks that the rewrite keeps fields the widget does not use.
        storeAppData("{\"currentStreak\":10,\"isTodayActive\":true,\"availableRescues\":2,\"language\":\"fr\"}", 4);
        int widgetId = placeWidget();
        refresh(widgetId);

        assertEquals("0", text(widgetId, R.id.streak_counter));
        JSONObject stored = storedAppData();
        assertEquals(0, stored.getInt("currentStreak"));
        assertEquals(0, stored.getInt("availableRescues"));
        assertEquals("fr", stored.getString("language"));
    }

    @Test
    public void unreasonableGapClearsTheStreakButKeepsRescues() throws Exception {
        // A negative daysAgo puts updateTime two days in the future. The streak is cleared, but
        // none of the three rescues is spent.
        storeAppData("{\"currentStreak\":10,\"isTodayActive\":true,\"availableRescues\":3}", -2);
        int widgetId = placeWidget();
        refresh(widgetId);

        assertEquals("0", text(widgetId, R.id.streak_counter));
        JSONObject stored = storedAppData();
        assertEquals(0, stored.getInt("currentStreak"));
        assertEquals(3, stored.getInt("availableRescues"));
    }

    @Test
    public void enablingSchedulesNextLocalMidnightAndDisablingCancelsIt() {
        // Sent straight to the widget's receiver, since enabling is what the home screen
        // broadcasts when the first instance is placed.
        app.sendBroadcast(new Intent(app, DropsStreakWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Exactly one exact RTC_WAKEUP alarm at the next local midnight, so the widget can refresh
        // as the day changes.
        assertEquals(nextMidnight(), alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(1, alarms.getScheduledAlarms().size());

        app.sendBroadcast(new Intent(app, DropsStreakWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void clockChangesRefreshEveryPlacedWidgetAndReschedule() {
        int first = placeWidget();
        int second = placeWidget();
        String[] actions = {Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED};
        for (int i = 0; i < actions.length; i++) {
            // Disabling first cancels the alarm from the last round, so the alarm checked below
            // must have been set again by the clock broadcast.
            app.sendBroadcast(new Intent(app, DropsStreakWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            // A distinct streak per round (20, 21, 22) proves that each action refreshed both
            // widgets on its own.
            storeAppData("{\"currentStreak\":" + (20 + i) + ",\"isTodayActive\":true}");
            // An implicit broadcast with no component, as the system sends it, so it reaches the
            // widget only through its receiver's filters.
            app.sendBroadcast(new Intent(actions[i]));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(String.valueOf(20 + i), text(first, R.id.streak_counter));
            assertEquals(String.valueOf(20 + i), text(second, R.id.streak_counter));
            assertEquals(nextMidnight(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        }
    }

    @Test
    public void tapOpensTheAppThroughTheStreakDeepLink() {
        int widgetId = placeWidget();
        refresh(widgetId);

        // Clicking the root view fires whatever pending intent the widget attached to it, and
        // Robolectric records the activity it would start.
        shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.widget_container).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("dropsapp://widget?platform=android&source=streak", opened.getDataString());
    }

    @Test
    public void emptyOrMalformedAppDataShowsTheDefaults() {
        int widgetId = placeWidget();
        for (String appData : new String[] {"", "not json"}) {
            // Valid data is shown first, so a 0 afterwards can only come from the fallback for bad
            // data and not from the bare layout.
            storeAppData("{\"currentStreak\":3,\"isTodayActive\":true}");
            refresh(widgetId);
            storeAppData(appData);
            refresh(widgetId);

            assertEquals("0", text(widgetId, R.id.streak_counter));
            assertEquals(app.getString(R.string.widget_streak_no_streak), text(widgetId, R.id.streak_message));
        }
    }

    private void assertState(int widgetId, String counter, int message, int background, int character,
                             int counterColour, float counterSize) {
        TextView counterView = shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.streak_counter);
        assertEquals(counter, counterView.getText().toString());
        assertEquals(app.getString(message), text(widgetId, R.id.streak_message));
        assertEquals(background, image(widgetId, R.id.background_gradient));
        assertEquals(character, image(widgetId, R.id.character_illustration));
        assertEquals(R.drawable.flame_active, image(widgetId, R.id.flame_icon));
        assertEquals(app.getColor(counterColour), counterView.getCurrentTextColor());
        // getTextSize is in pixels; dividing by scaledDensity gives sp for comparison with the
        // expected 28 or 40. The 0.01 tolerance allows for float rounding.
        assertEquals(counterSize, counterView.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.melbevan.drops.DATA", Context.MODE_PRIVATE);
    }

    /** Stores appData as SharedStorage.set does: the widget sees it as new data. */
    private void storeAppData(String appData) {
        // commit rather than apply, so the write is done before the broadcast that follows is
        // handled.
        prefs().edit().putString("appData", appData).commit();
    }

    /** Stores appData that the widget last saw the given number of local days ago. */
    private void storeAppData(String appData, int daysAgo) {
        Calendar seen = Calendar.getInstance();
        // Going back by DAY_OF_YEAR keeps the time of day, so daysAgo 4 means the same clock time
        // four calendar days ago.
        seen.add(Calendar.DAY_OF_YEAR, -daysAgo);
        prefs().edit().putString("appData", appData).putString("lastAppData", appData)
            .putLong("updateTime", seen.getTimeInMillis()).commit();
    }

    private JSONObject storedAppData() throws Exception {
        return new JSONObject(prefs().getString("appData", null));
    }

    private int placeWidget() {
        return shadowOf(appWidgetManager).createWidget(DropsStreakWidget.class, R.layout.drops_streak_widget);
    }

    private void refresh(int... widgetIds) {
        app.sendBroadcast(new Intent(app, DropsStreakWidget.class)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
        // Broadcasts are handled on the main looper; idling it runs the widget's receiver before
        // the caller reads views or alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int image(int widgetId, int viewId) {
        ImageView view = shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(viewId);
        // The shadow drawable keeps the resource id it was loaded from, which lets the test
        // compare drawables by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static long nextMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Today is cut back to 00:00:00.000 and then moved one day on: at 15:30 on any day this
        // gives 00:00 of the next day.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        return midnight.getTimeInMillis();
    }
}
