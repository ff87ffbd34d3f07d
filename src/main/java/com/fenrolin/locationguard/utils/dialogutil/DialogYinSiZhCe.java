/*
 * Builds a non-cancellable dialog from a layout and sends all four of its tappable views to one
 * click handler. showWarn must run before any click, because onClick dismisses the dialog it
 * creates. The two link views open XieYiActivity and leave the dialog up, so the user comes back
 * to it. Agree and decline close it first and then tell the listener.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.set.XieYiActivity;

/**
 * The first-start notice of the user agreement and the privacy policy: agree goes on (onToMain),
 * decline asks again (onShowNext). It cannot be cancelled.
 */
public class DialogYinSiZhCe implements View.OnClickListener {

    public interface OnClick {
        void onToMain();

        void onShowNext();
    }

    private final Activity activity;
    /**
     * Created by showWarn; each call makes a new Dialog and replaces this reference.
     */
    private Dialog dialog;
    /**
     * May stay null; then agree and decline only close the dialog.
     */
    private OnClick onClick;

    public DialogYinSiZhCe(Activity activity) {
        this.activity = activity;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void showWarn() {
        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_yinsi_zhce, null);
        view.findViewById(R.id.yinsi_zhce_xieyi_tv).setOnClickListener(this);
        view.findViewById(R.id.yinsi_zhce_zhengce_tv).setOnClickListener(this);
        view.findViewById(R.id.yinsi_zhce_agree_tv).setOnClickListener(this);
        view.findViewById(R.id.yinsi_zhce_decline_tv).setOnClickListener(this);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yinsi_zhce_xieyi_tv:
                // The xieyi view sends type "1" and the zhengce view sends "2"; XieYiActivity
                // receives the value as a String extra named "type".
                toXieYi("1");
                break;
            case R.id.yinsi_zhce_zhengce_tv:
                toXieYi("2");
                break;
            case R.id.yinsi_zhce_agree_tv:
                dialog.dismiss();
                if (onClick != null) {
                    onClick.onToMain();
                }
                break;
            case R.id.yinsi_zhce_decline_tv:
                dialog.dismiss();
                if (onClick != null) {
                    onClick.onShowNext();
                }
                break;
        }
    }

    private void toXieYi(String type) {
        Intent intent = new Intent(activity, XieYiActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
