package com.fenrolin.locationguard.utils.commonutil;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Window and app-state helpers the screens share.
 */
public class AppUtil {

    /**
     * Paints the status bar with the given colour resource.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Dark status bar text and icons when dark is true (for light bars), light ones otherwise.
     */
    public static void setBarTextColor(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The app-op mode of op for this app: 0 (MODE_ALLOWED) when allowed, another mode otherwise.
     */
    public static int checkOp(Context context, String op) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
    }

    /**
     * True while the activity is alive (neither finishing nor destroyed), so it may still show
     * dialogs and take further work.
     */
    public static boolean isDismiss(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
