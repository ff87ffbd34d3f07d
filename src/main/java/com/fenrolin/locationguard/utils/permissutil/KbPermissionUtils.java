package com.fenrolin.locationguard.utils.permissutil;

import android.os.Build;

public class KbPermissionUtils {

    /**
     * Runtime permissions exist from Android 6.0 (API 23) on; below it everything in the manifest
     * is granted at install.
     */
    public static boolean needRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
