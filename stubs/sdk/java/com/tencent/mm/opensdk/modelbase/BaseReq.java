// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.opensdk.modelbase).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
