/*
 * Writes debug lines under one tag; String.valueOf prints a null message as "null".
 */
package com.fenrolin.locationguard.utils.commonutil;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LocationGuard";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
