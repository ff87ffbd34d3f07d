/*
 * Inflates the first-tip layout into a full-width, content-high, focusable popup and shows it
 * centred over the activity's window at once. It returns the popup so the caller can dismiss it
 * too; the know button also closes it.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenrolin.locationguard.R;

/**
 * The first-use tip on the home screen, in a popup closed by its button.
 */
public class FirstUtils {

    public FirstUtils(Activity activity) {
    }

    public PopupWindow getPopupWindow(Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_first_tip, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Alpha is zero, so only the layout's own drawing shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        view.findViewById(R.id.first_tip_know_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The activity window must already be attached; called too early, such as in onCreate,
        // showAtLocation throws.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
