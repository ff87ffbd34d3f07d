// Stand-in for the WeChat open SDK's ConstantsAPI (com.tencent.mm.opensdk.constants).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
