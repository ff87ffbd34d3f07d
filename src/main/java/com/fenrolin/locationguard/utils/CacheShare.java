package com.fenrolin.locationguard.utils;

import android.content.Context;

/**
 * String values kept in a named SharedPreferences file (e.g. "pay"/"payres" for the payment
 * result).
 */
public class CacheShare {

    public static String getValue(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putValue(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
