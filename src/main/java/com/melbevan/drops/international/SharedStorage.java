/*
 * React Native module, exposed as "SharedStorage", whose set method lets the JavaScript side hand
 * the streak widget its data. It stores the JSON under the same preferences file and key that the
 * widget reads, then broadcasts an update action aimed at the widget class. The widget restamps
 * its update time only when this string differs from the last one it saw, so sending an identical
 * string does not move the day count.
 */
package com.melbevan.drops.international;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedStorage extends ReactContextBaseJavaModule {
    private static final String PREFS_NAME = "com.melbevan.drops.DATA";
    private static final String PREF_KEY_JSON = "appData";

    public SharedStorage(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName(){
        return "SharedStorage";
    }

    @ReactMethod
    public void set(String json) {
        // Save to SharedPreferences
        SharedPreferences prefs = getReactApplicationContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply changes the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(PREF_KEY_JSON, json).apply();

        // Force widget update
        Context context = getReactApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
            new ComponentName(context, DropsStreakWidget.class)
        );
        Intent updateIntent = new Intent(context, DropsStreakWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // When this array is non-empty, the base onReceive hands it to onUpdate, and the widget's
        // own onReceive also refreshes every id. With no widgets placed, the array is empty.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(updateIntent);
    }
}
