// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk.openapi).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
