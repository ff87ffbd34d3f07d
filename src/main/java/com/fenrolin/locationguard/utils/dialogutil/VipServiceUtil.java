/*
 * Shows a cancellable dialog whose two buttons share one click handler. Any click closes the
 * dialog, and only the open button then starts VipServiceActivity, so cancel needs no branch of
 * its own.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.VipServiceActivity;

/**
 * Offers the membership when a members-only entry is tapped; "open" goes to VipServiceActivity.
 */
public class VipServiceUtil implements View.OnClickListener {

    private final Activity activity;
    /**
     * Set by showVipService, which must run before onClick can fire.
     */
    private Dialog dialog;

    public VipServiceUtil(Activity activity) {
        this.activity = activity;
    }

    public void showVipService() {
        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_vip_service, null);
        view.findViewById(R.id.vip_service_open_tv).setOnClickListener(this);
        view.findViewById(R.id.vip_service_cancel_tv).setOnClickListener(this);
        // The back key also closes it, starting nothing.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.vip_service_open_tv) {
            activity.startActivity(new Intent(activity, VipServiceActivity.class));
        }
    }
}
