/*
 * Reports device capabilities: API-level checks read Build.VERSION.SDK_INT, and hardware checks
 * ask the Context's PackageManager about declared system features.
 */
package com.melbevan.drops.international.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Helpers {

    /**
     * Decided by API level alone (18 or later), without querying the graphics driver.
     */
    private static boolean isOpenGLESVersion3Available(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private static boolean isAPILevelHigherThan23(){
        // Strictly greater than M (23), so API 23 returns false and 24 returns true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    private static boolean hasAcceleroMeter(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    private static boolean hasGyroscope(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    private static boolean hasCamera(Context context){
        // FEATURE_CAMERA means a back-facing camera, so a front-only device reports false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private static boolean hasMicrophone(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
