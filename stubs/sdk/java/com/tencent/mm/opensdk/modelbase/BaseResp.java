// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.opensdk.modelbase).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled by the user. */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
