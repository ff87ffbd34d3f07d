/*
 * Receives WeChat Open SDK callbacks in an activity that exists only to take them. onCreate and
 * onNewIntent each give the incoming intent to an IWXAPI built from the app id in SharePManager.
 * handleIntent calls back onReq or onResp on this object. A false return means the intent was not
 * an SDK callback, so the screen closes at once. onResp records only pay responses, then closes
 * the screen for every response type.
 */
package com.fenrolin.locationguard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrolin.locationguard.utils.CacheShare;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果写进 CacheShare "pay"/"payres"，VipServiceActivity 在 onResume 里读取。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SharePManager.getWX_APP_ID());
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() returns this newer callback rather than the
        // one that started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result;
            // WeChat's codes are 0 for success and -2 for a user cancel. Any other code, such as
            // -1, is stored as "fail".
            if (resp.errCode == 0) {
                result = "succesful";
            } else if (resp.errCode == -2) {
                result = "cancle";
            } else {
                result = "fail";
            }
            CacheShare.putValue(this, "pay", "payres", result);
        }
        // Closes the screen after every response, including non-pay ones that store nothing.
        finish();
    }
}
