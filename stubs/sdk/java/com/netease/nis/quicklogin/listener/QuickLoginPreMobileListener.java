// Stand-in for the Netease one-tap login SDK's QuickLoginPreMobileListener (com.netease.nis.quicklogin.listener).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginPreMobileListener {

    public abstract void onGetMobileNumberSuccess(String token, String maskedMobileNumber);

    public abstract void onGetMobileNumberError(String token, String message);

    /** Extra messages; the stand-in sends none. */
    public boolean onExtendMsg(JSONObject message) {
        return false;
    }
}
