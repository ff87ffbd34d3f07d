package com.fenrolin.locationguard.utils.commonutil;

import android.os.SystemClock;

public class IsAvailable {
    private static final long MIN_DELAY = 500;
    private static long lastClickTime = -MIN_DELAY;

    /**
     * False for a tap that comes within 500 ms of the last accepted one (a double tap), true
     * otherwise.
     */
    public static boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_DELAY) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
