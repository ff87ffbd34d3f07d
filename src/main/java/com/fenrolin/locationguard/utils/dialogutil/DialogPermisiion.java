/*
 * showPermissionDialog creates the dialog and keeps it in a field. onClick dismisses that dialog
 * and then calls back, so the dialog must be shown before any click arrives.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenrolin.locationguard.R;

/**
 * Says why the location permission is needed before it is asked for: agree (onAgree) or not now
 * (onClose). It cannot be cancelled.
 */
public class DialogPermisiion implements View.OnClickListener {

    public interface OnClick {
        void onClose();

        void onAgree();
    }

    private final Activity activity;
    /**
     * Set only in showPermissionDialog; if it is shown twice, this refers to the newer dialog.
     */
    private Dialog dialog;
    private OnClick onClick;

    public DialogPermisiion(Activity activity) {
        this.activity = activity;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void showPermissionDialog() {
        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_permisiion, null);
        view.findViewById(R.id.permisiion_agree_tv).setOnClickListener(this);
        view.findViewById(R.id.permisiion_close_tv).setOnClickListener(this);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the callback ask for the permission or open another dialog without
        // this one in the way.
        dialog.dismiss();
        if (onClick == null) {
            return;
        }
        // Only the agree button calls onAgree; any other clicked view counts as close.
        if (v.getId() == R.id.permisiion_agree_tv) {
            onClick.onAgree();
        } else {
            onClick.onClose();
        }
    }
}
