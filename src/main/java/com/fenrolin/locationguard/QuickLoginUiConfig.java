package com.fenrolin.locationguard;

import android.app.Activity;

/**
 * The screen that starts a one-tap login; set by each screen before prefetching the number.
 */
public class QuickLoginUiConfig {
    public static Activity activity;
}
