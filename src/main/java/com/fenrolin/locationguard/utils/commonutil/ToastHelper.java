package com.fenrolin.locationguard.utils.commonutil;

import android.view.Gravity;
import android.widget.Toast;

import com.fenrolin.locationguard.base.MyApp;

public class ToastHelper {

    /**
     * A short toast in the middle of the screen.
     */
    public static void showCenterToast(String msg) {
        Toast toast = Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A short toast at the default place.
     */
    public static void showToast(String msg) {
        Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
