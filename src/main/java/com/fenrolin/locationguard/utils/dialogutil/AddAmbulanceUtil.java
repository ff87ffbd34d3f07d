/*
 * Builds a fresh dialog on each showAmbulance call and reports the outcome through the listener.
 * The number is checked only on the confirm tap. An invalid number shows a toast and leaves the
 * dialog open for correction.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.view.PhoneEditText;

/**
 * Asks for an emergency contact's number: "add" hands the typed 11-digit number back (addPhone),
 * "cancel" closes and hands back without one (addOther) so the caller reloads its list.
 */
public class AddAmbulanceUtil {

    public interface CallListener {
        void addPhone(String phone);

        void addOther();
    }

    private final Activity activity;
    private CallListener callListener;

    public AddAmbulanceUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    public void showAmbulance() {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_add_ambulance, null);
        final PhoneEditText phoneEt = view.findViewById(R.id.add_ambulance_phone_et);
        view.findViewById(R.id.add_ambulance_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getPhoneText();
                // An empty field and a field of the wrong length get different toasts; neither
                // closes the dialog.
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showCenterToast("请输入手机号");
                } else if (phone.length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                } else {
                    // The dialog closes before the callback, so the callback can open another
                    // screen or dialog.
                    dialog.dismiss();
                    if (callListener != null) {
                        callListener.addPhone(phone);
                    }
                }
            }
        });
        view.findViewById(R.id.add_ambulance_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, cancel just closes the dialog.
                dialog.dismiss();
                if (callListener != null) {
                    callListener.addOther();
                }
            }
        });
        // A back press or an outside touch does not close it, so only the two buttons end the
        // dialog.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }
}
