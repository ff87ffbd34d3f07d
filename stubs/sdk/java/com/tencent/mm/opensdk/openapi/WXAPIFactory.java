// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// No payment can be made here: sendReq answers unpaid. It starts <package>.wxapi.WXPayEntryActivity
// (package = the context's package name) with a cancelled result (errCode -2) in the intent extras,
// and handleIntent turns those extras back into a BaseResp for the handler's onResp.
// setAnswerForTests is the only way to make it answer otherwise (for one request); only a test's own
// call may use it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "wxstandin_command_type";
    public static final String EXTRA_ERR_CODE = "wxstandin_err_code";
    public static final String EXTRA_ERR_STR = "wxstandin_err_str";

    public static final int ANSWER_CANCELLED = -2;

    private static volatile int answer = ANSWER_CANCELLED;
    private static volatile BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    /**
     * Test-only: the errCode the next sendReq answers with (0 paid, -1 failed, -2 cancelled). It holds
     * for that one request; the answer after it is unpaid again.
     */
    public static void setAnswerForTests(int errCode) {
        answer = errCode;
    }

    /** Test-only: back to the unpaid answer and no request seen. */
    public static void resetForTests() {
        answer = ANSWER_CANCELLED;
        lastRequest = null;
    }

    /** Test-only: the last request given to sendReq, or null. */
    public static BaseReq getLastRequestForTests() {
        return lastRequest;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || context == null) {
                return false;
            }
            lastRequest = req;
            int errCode = answer;
            answer = ANSWER_CANCELLED;
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? "" : (errCode == ANSWER_CANCELLED ? "用户取消" : "支付失败"));
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ANSWER_CANCELLED);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
