package com.melbevan.drops.international;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class DropsStreakWidget extends AppWidgetProvider {

    /**
     * One lock shared by loadWidgetData and updateStoredData, so their read-modify-write of the
     * "appData" JSON cannot interleave within this process. SharedStorage.set writes the same key
     * without taking it.
     */
    private static final Object PREFS_LOCK = new Object();

    /**
     * Called when the first instance is added. Exceptions are logged and swallowed so a broadcast
     * never crashes the process.
     */
    @Override
    public void onEnabled(Context context) {
        try {
            // First widget created: start the daily midnight refresh
            scheduleMidnightUpdate(context);
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in onEnabled", e);
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Last widget removed: stop the daily midnight refresh
            cancelMidnightUpdate(context);
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in onDisabled", e);
        }
    }

    /**
     * super.onReceive does the standard dispatch first. The midnight alarm intent carries no
     * EXTRA_APPWIDGET_IDS, so super skips onUpdate and this branch does the refresh. Broadcasts
     * from SharedStorage carry ids, so those instances are refreshed by onUpdate and again here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            super.onReceive(context, intent);
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    if (appWidgetManager != null) {
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DropsStreakWidget.class));
                        for (int appWidgetId : appWidgetIds) {
                            updateAppWidget(context, appWidgetManager, appWidgetId);
                        }
                        // Reschedule the next update
                        scheduleMidnightUpdate(context);
                    }
                } else if (Intent.ACTION_DATE_CHANGED.equals(action) ||
                          Intent.ACTION_TIME_CHANGED.equals(action) ||
                          Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    // System date/time changed, update widget immediately
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    if (appWidgetManager != null) {
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DropsStreakWidget.class));
                        for (int appWidgetId : appWidgetIds) {
                            updateAppWidget(context, appWidgetManager, appWidgetId);
                        }
                        // Reschedule the next update
                        scheduleMidnightUpdate(context);
                    }
                }
            } else {
                Log.w("DropsStreakWidget", "Null context or intent in onReceive");
            }
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in onReceive", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // There may be multiple widgets active, so update all of them
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }

            // Schedule next midnight update
            scheduleMidnightUpdate(context);
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in onUpdate", e);
        }
    }

    /**
     * Request code 1001 plus the explicit ACTION_APPWIDGET_UPDATE intent identify this alarm, and
     * cancelMidnightUpdate must build the identical pair to find it. Scheduling with the same
     * PendingIntent replaces any earlier alarm instead of adding another.
     */
    private void scheduleMidnightUpdate(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.w("DropsStreakWidget", "AlarmManager not available");
                return;
            }

            Intent intent = new Intent(context, DropsStreakWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Recent Android releases reject a PendingIntent created without a mutability flag.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, flags);

            // Calculate next midnight
            Calendar calendar = Calendar.getInstance();
            // Example: at 22:15 local time the fields become 00:00:00.000 today, then one day is
            // added, giving 00:00 tomorrow. At exactly midnight the result is still the following
            // midnight, never now.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Calendar.add carries over month and year boundaries, so the last day of the year
            // rolls into the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 1); // Next day

            long midnightMillis = calendar.getTimeInMillis();

            // Schedule to update at midnight
            try {
                // RTC_WAKEUP is wall-clock based, so a later clock or zone change leaves the alarm
                // at the old instant. The date/time/timezone branch in onReceive reschedules for
                // that case.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightMillis, pendingIntent);
            } catch (SecurityException e) {
                // Fallback for devices where exact alarm permission is not granted
                try {
                    // The inexact alarm may fire some time after midnight. calculateCurrentStatus
                    // compares calendar days, so a late firing still counts as the new day.
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightMillis, pendingIntent);
                } catch (Exception ex) {
                    Log.e("DropsStreakWidget", "Failed to set fallback alarm", ex);
                }
            } catch (Exception e) {
                Log.e("DropsStreakWidget", "Failed to schedule alarm", e);
            }
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in scheduleMidnightUpdate", e);
        }
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
     * just to be cancelled. The alarm cancel removes the scheduled firing, and
     * pendingIntent.cancel() invalidates the token itself.
     */
    private void cancelMidnightUpdate(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent intent = new Intent(context, DropsStreakWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, flags);

                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                    Log.d("DropsStreakWidget", "Midnight update canceled");
                }
            }
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error canceling midnight update", e);
        }
    }

    /**
     * Steps in order: load stored data, derive today's status, persist rescue or reset changes,
     * render, attach the click. Any exception falls back to the error layout.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        try {
            // Validate inputs
            if (context == null || appWidgetManager == null) {
                Log.w("DropsStreakWidget", "Null context or AppWidgetManager");
                return;
            }

            // Load widget data from SharedPreferences
            WidgetData widgetData = loadWidgetData(context);
            // loadWidgetData returns a value on every path, so this branch is only a guard.
            if (widgetData == null) {
                Log.w("DropsStreakWidget", "Failed to load widget data, using defaults");
                widgetData = WidgetData.getDefault();
            }

            // Calculate current status based on date and stored data
            StreakStatus status = calculateCurrentStatus(widgetData);
            // calculateCurrentStatus returns null only for null input or an internal exception.
            if (status == null) {
                Log.w("DropsStreakWidget", "Failed to calculate status, showing error state");
                showErrorState(context, appWidgetManager, appWidgetId);
                return;
            }

            // Only update stored data if there are actual changes (rescues used or streak reset)
            if (status.rescuesUsed > 0 || !status.hasStreak) {
                updateStoredData(context, status);
            }

            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.drops_streak_widget);

            // Update UI based on status
            if (status.hasStreak && status.currentStreakDays > 0) {
                if (!status.hasPlayedToday) {
                    updateTimeToPracticeState(views, status.currentStreakDays, context);
                } else {
                    updatePracticeDoneState(views, status.currentStreakDays, context);
                }
            } else {
                updateNoStreakState(views, context);
            }

            // Set up click intent to launch the React Native app with error handling
            try {
                // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
                // PendingIntent, which is consistent because every instance uses the same deep
                // link.
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dropsapp://widget?platform=android&source=streak"));

                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, flags);
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            } catch (Exception e) {
                Log.w("DropsStreakWidget", "Failed to set click intent", e);
                // Continue without click functionality
            }

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("DropsStreakWidget", "Widget " + appWidgetId + " updated successfully");
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Failed to update widget " + appWidgetId, e);
            // Try to show error state as last resort
            showErrorState(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Show an error state when widget fails to load
     */
    private static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            if (context == null || appWidgetManager == null) {
                return;
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.drops_streak_widget);
            views.setTextViewText(R.id.streak_counter, "?");
            views.setTextViewText(R.id.streak_message, "Error loading data");
            views.setImageViewResource(R.id.background_gradient, R.drawable.no_streak_bg);
            views.setImageViewResource(R.id.flame_icon, R.drawable.flame_active);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Failed to show error state", e);
        }
    }

    /**
     * "updateTime" is stamped here the first time a new appData string is seen, and again by
     * updateStoredData when it writes a rescue or reset. It records when the widget last observed
     * or settled that data, not when the user played. A missing appData parses as
     * "{}", giving defaults, with currentStreak as -1.
     */
    private static WidgetData loadWidgetData(Context context) {
        // Use synchronized block to prevent concurrent access to SharedPreferences
        synchronized (PREFS_LOCK) {
            try {
                if (context == null) {
                    Log.w("DropsStreakWidget", "Context is null in loadWidgetData");
                    return WidgetData.getDefault();
                }
                
                SharedPreferences prefs = context.getSharedPreferences("com.melbevan.drops.DATA", Context.MODE_PRIVATE);
                if (prefs == null) {
                    Log.w("DropsStreakWidget", "SharedPreferences is null");
                    return WidgetData.getDefault();
                }
                String appDataJson = prefs.getString("appData", "{}");
                String lastAppData = prefs.getString("lastAppData", "");
                long updateTime = prefs.getLong("updateTime", System.currentTimeMillis());

                // Track if this is a new data update
                boolean isNewUpdate = !appDataJson.equals(lastAppData);
                if (isNewUpdate) {
                    updateTime = System.currentTimeMillis();
                    try {
                        prefs.edit()
                                .putString("lastAppData", appDataJson)
                                .putLong("updateTime", updateTime)
                                .apply();
                    } catch (Exception e) {
                        Log.w("DropsStreakWidget", "Failed to update timestamp", e);
                        // Continue with current updateTime
                    }
                }

                // Parse JSON data
                if (appDataJson.trim().isEmpty()) {
                    Log.d("DropsStreakWidget", "Empty JSON data, using defaults");
                    return WidgetData.getDefault();
                }

                try {
                    JSONObject json = new JSONObject(appDataJson);

                    return new WidgetData(
                        json.optInt("currentStreak", -1),
                        json.optBoolean("isTodayActive", false),
                        json.optInt("availableRescues", 0),
                        updateTime,
                        json.optBoolean("isNoExtensionTestActive", false)
                    );
                } catch (JSONException e) {
                    Log.e("DropsStreakWidget", "Error parsing JSON: " + appDataJson, e);
                    return WidgetData.getDefault();
                }
            } catch (Exception e) {
                Log.e("DropsStreakWidget", "Unexpected error in loadWidgetData", e);
                return WidgetData.getDefault();
            }
        }
    }

    /**
     * Cases are checked in order. Same local day keeps the stored values. A gap below 0 or above
     * 365 clears the streak but keeps rescues. A one-day gap after playing keeps the streak. A gap
     * above rescues+1 breaks it and zeroes rescues. Otherwise rescues cover the missed days. A
     * streak of 0 neither breaks nor uses rescues.
     */
    private static StreakStatus calculateCurrentStatus(WidgetData data) {
        try {
            if (data == null) {
                Log.w("DropsStreakWidget", "WidgetData is null in calculateCurrentStatus");
                return null;
            }

            // One Calendar in the device's default time zone is reused by both helpers, each of
            // which overwrites its time. Day boundaries therefore follow local time.
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            Date updateDate = new Date(data.updateTime);

            boolean isSameDay = isSameDay(calendar, updateDate, currentDate);
            // A missing currentStreak (-1) becomes 0 here.
            int validStreakDays = Math.max(0, data.streakDays);

            // If same day, return current data as-is (no rescues should be applied for same-day updates)
            if (isSameDay) {
                return new StreakStatus(
                    validStreakDays > 0, // hasStreak
                    data.hasPlayedToday, // hasPlayedToday
                    validStreakDays, // currentStreakDays
                    0, // rescuesUsed = 0 (no rescues on same day)
                    data.availableRescues, // remainingRescues (unchanged)
                    data.isNoExtensionTestActive // isNoExtensionTestActive
                );
            }

            // Calculate days difference
            int daysSinceUpdate = getDaysBetween(calendar, updateDate, currentDate);

            // Additional safety check - if days difference is unreasonable, don't apply rescues
            if (daysSinceUpdate < 0 || daysSinceUpdate > 365) {
                Log.w("DropsStreakWidget", "Unreasonable days since update: " + daysSinceUpdate);
                return new StreakStatus(
                    false, // hasStreak = false (clear broken state)
                    false, // hasPlayedToday
                    0, // currentStreakDays
                    0, // rescuesUsed = 0
                    data.availableRescues, // remainingRescues (unchanged)
                    data.isNoExtensionTestActive // isNoExtensionTestActive
                );
            }

            // Next day and user played yesterday: streak continues
            if (daysSinceUpdate == 1 && data.hasPlayedToday) {
                return new StreakStatus(
                    true, // hasStreak
                    false, // hasPlayedToday (needs to play today)
                    validStreakDays, // current streak days (unchanged)
                    0, // rescuesUsed
                    data.availableRescues, // remainingRescues (unchanged)
                    data.isNoExtensionTestActive // isNoExtensionTestActive
                );
            }

            // Check if streak would be broken (not enough rescues for missed days)
            if (validStreakDays > 0 && daysSinceUpdate > (data.availableRescues + 1)) {
                // Streak is broken - clear all streak data
                return new StreakStatus(
                    false, // hasStreak = false
                    false, // hasPlayedToday
                    0, // currentStreakDays = 0 (reset streak)
                    0, // rescuesUsed = 0
                    0, // remainingRescues = 0 (no rescues left since streak is also gone)
                    data.isNoExtensionTestActive // isNoExtensionTestActive
                );
            }

            // Calculate how many rescues should be used
            // Missed days after yesterday; a streak of 0 has nothing to rescue
            int missedDays = validStreakDays > 0 ? Math.max(0, daysSinceUpdate - 1) : 0;
            // The day before today never uses a rescue. A one-day gap without play falls through
            // here with 0 missed days and keeps the streak. Example: 4 days since update with 3
            // rescues: 4 ≤ 3+1, so 3 days are missed, 3 rescues used, 0 remain. With 2 rescues, 4
            // > 3 and the streak resets above.
            int rescuesToUse = missedDays; // Use 1 rescue per missed day after yesterday

            // Calculate new streak days (don't accumulate if no-extension test is active)
            int additionalStreakDays = data.isNoExtensionTestActive ? 0 : missedDays;
            // Rescued days count toward the streak as if played, unless the no-extension test is
            // active. Example: streak 10, 3 missed days gives 13, or 10 under the test.
            int newStreakDays = validStreakDays + additionalStreakDays;
            int remainingRescues = Math.max(0, data.availableRescues - rescuesToUse);

            return new StreakStatus(
                validStreakDays > 0, // hasStreak
                false, // hasPlayedToday
                newStreakDays, // incremented streak days
                rescuesToUse, // rescuesUsed
                remainingRescues, // remainingRescues
                data.isNoExtensionTestActive // isNoExtensionTestActive
            );
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error calculating current status", e);
            return null;
        }
    }

    /**
     * Rewrites only the changed keys of the shared appData JSON and keeps every other key. Writing
     * lastAppData equal to the new JSON stops loadWidgetData from treating this write as fresh app
     * data.
     */
    private static void updateStoredData(Context context, StreakStatus status) {
        // Use synchronized block to prevent concurrent modification
        synchronized (PREFS_LOCK) {
            try {
                if (context == null || status == null) {
                    Log.w("DropsStreakWidget", "Null context or status in updateStoredData");
                    return;
                }

                SharedPreferences prefs = context.getSharedPreferences("com.melbevan.drops.DATA", Context.MODE_PRIVATE);
                if (prefs == null) {
                    Log.w("DropsStreakWidget", "SharedPreferences is null in updateStoredData");
                    return;
                }

                String appDataJson = prefs.getString("appData", "{}");
                if (appDataJson == null) {
                    appDataJson = "{}";
                }

                try {
                    JSONObject json = new JSONObject(appDataJson);

                    // Update available rescues and streak with validation (only for actual changes)
                    if (!status.hasStreak || status.rescuesUsed > 0) {
                        int validRescues = Math.max(0, status.remainingRescues);
                        json.put("availableRescues", validRescues);
                    }

                    // Handle streak changes only when there are actual changes (rescues used or streak reset)
                    if (!status.hasStreak) {
                        // Streak was broken, clear streak data
                        json.put("currentStreak", 0);
                        json.put("isTodayActive", false);

                        // Save updated data immediately when streak is broken
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            // On a reset, as on a rescue, updateTime moves to now, so the next
                            // load sees a same-day status and counts no missed day twice.
                            editor.putString("appData", json.toString())
                                  .putString("lastAppData", json.toString())
                                  .putLong("updateTime", System.currentTimeMillis())
                                  .apply();
                        }
                    } else if (status.rescuesUsed > 0) {
                        // Only update streak if rescues were actually used (indicating a missed day)
                        int validStreakDays = Math.max(0, status.currentStreakDays);
                        json.put("currentStreak", validStreakDays);
                        json.put("isTodayActive", false); // New day, not active yet

                        // Save updated data immediately when rescues are used
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            editor.putString("appData", json.toString())
                                  .putString("lastAppData", json.toString())
                                  .putLong("updateTime", System.currentTimeMillis())
                                  .apply();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("DropsStreakWidget", "Error updating stored data JSON", e);
                }
            } catch (Exception e) {
                Log.e("DropsStreakWidget", "Unexpected error in updateStoredData", e);
            }
        }
    }

    /**
     * Compares local year and day-of-year. It overwrites the time of the passed Calendar.
     */
    private static boolean isSameDay(Calendar calendar, Date date1, Date date2) {
        try {
            if (calendar == null || date1 == null || date2 == null) {
                return false;
            }
            
            calendar.setTime(date1);
            int day1 = calendar.get(Calendar.DAY_OF_YEAR);
            int year1 = calendar.get(Calendar.YEAR);

            calendar.setTime(date2);
            int day2 = calendar.get(Calendar.DAY_OF_YEAR);
            int year2 = calendar.get(Calendar.YEAR);

            return day1 == day2 && year1 == year2;
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in isSameDay", e);
            return false;
        }
    }

    /**
     * Counts local calendar days: both dates are truncated to local midnight before subtracting.
     * Example: 23:50 and 00:10 the next day are 1 day apart despite 20 minutes. A 23-hour DST day
     * gives 0.96, which rounds to 1. The result is negative when date1 is later, for example after
     * the clock is set back.
     */
    private static int getDaysBetween(Calendar calendar, Date date1, Date date2) {
        try {
            if (calendar == null || date1 == null || date2 == null) {
                return 0;
            }
            
            calendar.setTime(date1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTime = calendar.getTimeInMillis();

            calendar.setTime(date2);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long endTime = calendar.getTimeInMillis();

            // Round so days shortened or lengthened by DST still count as whole days
            return (int) Math.round((endTime - startTime) / (double) (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in getDaysBetween", e);
            return 0;
        }
    }

    /**
     * Each update builds fresh RemoteViews from the layout. The three state methods set the same
     * six properties, so switching between them leaves nothing from an earlier state.
     */
    private static void updateNoStreakState(RemoteViews views, Context context) {
        try {
            if (views == null || context == null) {
                return;
            }
            
            views.setTextViewText(R.id.streak_counter, "0");
            views.setTextViewText(R.id.streak_message, context.getString(R.string.widget_streak_no_streak));
            views.setImageViewResource(R.id.background_gradient, R.drawable.no_streak_bg);
            views.setImageViewResource(R.id.flame_icon, R.drawable.flame_active);
            views.setImageViewResource(R.id.character_illustration, R.drawable.character_no_streak);
            views.setTextViewTextSize(R.id.streak_counter, android.util.TypedValue.COMPLEX_UNIT_SP, getCounterFontSize(0));
            views.setTextColor(R.id.streak_counter, context.getColor(R.color.widget_counter_color_inactive));
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in updateNoStreakState", e);
        }
    }

    private static void updateTimeToPracticeState(RemoteViews views, int streakDays, Context context) {
        try {
            if (views == null || context == null) {
                return;
            }
            
            // Ensure streak days is valid
            int validStreakDays = Math.max(0, streakDays);
            
            views.setTextViewText(R.id.streak_counter, String.valueOf(validStreakDays));
            views.setTextViewText(R.id.streak_message, context.getString(R.string.widget_streak_no_practice));
            views.setImageViewResource(R.id.background_gradient, R.drawable.streak_no_practice_bg);
            views.setImageViewResource(R.id.character_illustration, R.drawable.character_practice);
            views.setImageViewResource(R.id.flame_icon, R.drawable.flame_active);
            views.setTextViewTextSize(R.id.streak_counter, android.util.TypedValue.COMPLEX_UNIT_SP, getCounterFontSize(validStreakDays));
            views.setTextColor(R.id.streak_counter, context.getColor(R.color.widget_text_color));
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in updateTimeToPracticeState", e);
        }
    }

    private static void updatePracticeDoneState(RemoteViews views, int streakDays, Context context) {
        try {
            if (views == null || context == null) {
                return;
            }
            
            // Ensure streak days is valid
            int validStreakDays = Math.max(0, streakDays);
            
            views.setTextViewText(R.id.streak_counter, String.valueOf(validStreakDays));
            views.setTextViewText(R.id.streak_message, context.getString(R.string.widget_streak_practice_done));
            views.setImageViewResource(R.id.background_gradient, R.drawable.streak_practice_bg);
            views.setImageViewResource(R.id.flame_icon, R.drawable.flame_active);
            views.setImageViewResource(R.id.character_illustration, R.drawable.character_completed);
            views.setTextViewTextSize(R.id.streak_counter, android.util.TypedValue.COMPLEX_UNIT_SP, getCounterFontSize(validStreakDays));
            views.setTextColor(R.id.streak_counter, context.getColor(R.color.widget_text_color));
        } catch (Exception e) {
            Log.e("DropsStreakWidget", "Error in updatePracticeDoneState", e);
        }
    }

    /**
     * Example: 999 gives 40sp and 1000 gives 28sp, so four or more digits use the smaller size.
     */
    private static float getCounterFontSize(int streakDays) {
        return streakDays <= 999 ? 40f : 28f;
    }

    /**
     * Result of calculateCurrentStatus. rescuesUsed > 0 or !hasStreak marks a change that
     * updateStoredData must persist.
     */
    private static class StreakStatus {
        final boolean hasStreak;
        final boolean hasPlayedToday;
        final int currentStreakDays;
        final int rescuesUsed;
        final int remainingRescues;
        final boolean isNoExtensionTestActive;

        private StreakStatus(boolean hasStreak, boolean hasPlayedToday, int currentStreakDays,
                    int rescuesUsed, int remainingRescues, boolean isNoExtensionTestActive) {
            this.hasStreak = hasStreak;
            this.hasPlayedToday = hasPlayedToday;
            this.currentStreakDays = currentStreakDays;
            this.rescuesUsed = rescuesUsed;
            this.remainingRescues = remainingRescues;
            this.isNoExtensionTestActive = isNoExtensionTestActive;
        }
    }

    /**
     * Snapshot parsed from appData plus the time the widget first saw it. streakDays is -1 when
     * the key is missing.
     */
    private static class WidgetData {
        final int streakDays;
        final boolean hasPlayedToday;
        final int availableRescues;
        final long updateTime;
        final boolean isNoExtensionTestActive;

        private WidgetData(int streakDays, boolean hasPlayedToday, int availableRescues, long updateTime, boolean isNoExtensionTestActive) {
            this.streakDays = streakDays;
            this.hasPlayedToday = hasPlayedToday;
            this.availableRescues = availableRescues;
            this.updateTime = updateTime;
            this.isNoExtensionTestActive = isNoExtensionTestActive;
        }

        /**
         * The update time is now, so defaults evaluate as the same day with no streak.
         */
        static WidgetData getDefault() {
            return new WidgetData(0, false, 0, System.currentTimeMillis(), false);
        }
    }
}
