// Stand-in for the Netease one-tap login SDK's QuickLoginTokenListener (com.netease.nis.quicklogin.listener).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String token, String accessToken);

    public abstract void onGetTokenError(String token, String message);
}
