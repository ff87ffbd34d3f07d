/*
 * showWarn creates the dialog and keeps it in a field. onClick dismisses that dialog before
 * reporting the choice, so showWarn must come before any click.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenrolin.locationguard.R;

/**
 * Asks once more after the agreement was declined: agree returns to the flow (onToMain), exit
 * leaves (onExit). It cannot be cancelled.
 */
public class DialogYinSiConfirm implements View.OnClickListener {

    public interface OnClick {
        void onToMain();

        void onExit();
    }

    private final Activity activity;
    /**
     * Set only in showWarn; if it is shown again, this refers to the latest dialog.
     */
    private Dialog dialog;
    private OnClick onClick;

    public DialogYinSiConfirm(Activity activity) {
        this.activity = activity;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void showWarn() {
        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_yinsi_confirm, null);
        view.findViewById(R.id.yinsi_confirm_agree_tv).setOnClickListener(this);
        view.findViewById(R.id.yinsi_confirm_exit_tv).setOnClickListener(this);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Closed before the callback, so onExit can finish the activity and onToMain can move on
        // without leaving it showing.
        dialog.dismiss();
        if (onClick == null) {
            return;
        }
        // Only the agree button leads to onToMain; every other clicked view is treated as exit.
        if (v.getId() == R.id.yinsi_confirm_agree_tv) {
            onClick.onToMain();
        } else {
            onClick.onExit();
        }
    }
}
