/*
 * Presents a support menu that copies a contact address, opens the feedback form or a refund page,
 * and signs the user in when needed. Taps on the online-service image or the complaint row with no
 * cached user id start loginAuth. loginAuth either opens LoginActivity or runs the quick-login SDK
 * flow: prefetch number, get a one-pass token, call getphonebytoken, then toLogin. The last step
 * stores the returned account in SharePManager. showDialog and dismissDialog share one lazily
 * created ProgressDialog across the two network steps.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 退款设置页面
 */
public class TuiKuanActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout mBackLay;
    private ImageView ivKefu;
    private LinearLayout onLineS, tuiLay, tousuLay, mailLay;
    private Activity activity;//上下文
    private ProgressDialog waitingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan);
        AppUtil.setStatusBarColor(this, R.color.bgMain);
        AppUtil.setBarTextColor(this, true);
        activity = TuiKuanActivity.this;
        initView();
    }


    private void initView() {
        mBackLay = findViewById(R.id.back_lay);
        onLineS = findViewById(R.id.online_kefu_lay);
        tuiLay = findViewById(R.id.tuikuan_kefu_lay);
        tousuLay = findViewById(R.id.tousu_lay);
        mailLay = findViewById(R.id.mail_kefu_lay);
        ivKefu = findViewById(R.id.online_kefu_img);
        mailLay.setOnClickListener(this);
        tousuLay.setOnClickListener(this);
        mBackLay.setOnClickListener(this);
        onLineS.setOnClickListener(this);
        tuiLay.setOnClickListener(this);
        ivKefu.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mail_kefu_lay:
                StringUtil.copyStr(activity, "service@support.example");
                ToastHelper.showCenterToast("邮箱已复制成功！");
                break;
            case R.id.back_lay:
                finish();
                break;
            // Does something only when no user id is cached, by starting the login flow; a
            // signed-in tap falls through with no action.
            case R.id.online_kefu_img:
                //在线客服
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    loginAuth();
                }

                break;
            // Signed-in users open TuiContentActivity; others are sent to login first and must tap
            // again afterwards, because nothing reopens the form.
            case R.id.tousu_lay:
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    loginAuth();
                } else {
                    toIntent(TuiContentActivity.class);
                }
                break;
            // Opens GongZhActivity with no login check.
            case R.id.tuikuan_kefu_lay:
                toIntent(GongZhActivity.class);
                break;
        }
    }

    /**
     * @description 模块间跳转
     */
    private void toIntent(Class<?> target) {
        Intent intent = new Intent(activity, target);
        startActivity(intent);
    }

    /**
     * Goes straight to LoginActivity when getOperatorType returns 5; otherwise it uses the
     * quick-login chain, and any failure in that chain falls back to LoginActivity.
     */
    private void loginAuth() {
        if (MyApp.quickLogin.getOperatorType(TuiKuanActivity.this) == 5) {
            startActivity(new Intent(TuiKuanActivity.this, LoginActivity.class));
        } else {
            // The static QuickLoginUiConfig.activity field is pointed at this activity before the
            // SDK flow starts.
            QuickLoginUiConfig.activity = TuiKuanActivity.this;
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    // onePass runs only after a successful prefetch, and its token pair is handed
                    // to getphonebytoken.
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessToken) {
                            getphonebytoken(YDToken, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String YDToken, String message) {
                            Intent intent = new Intent(TuiKuanActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                public void onGetMobileNumberError(String YDToken, String message) {
                    Intent intent = new Intent(TuiKuanActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public boolean onExtendMsg(JSONObject jsonObject) {
                    ToastHelper.showCenterToast("获取的扩展字段内容为:" + jsonObject.toString());
                    return super.onExtendMsg(jsonObject);
                }
            });
        }
    }

    /**
     * Exchanges the quick-login token and access code for a phone number, which is passed to
     * toLogin. The waiting dialog opened here is closed by the error and status callbacks in
     * toLogin, or here when no number comes back.
     */
    private void getphonebytoken(String token, String accessToken) {
        showDialog();
        RxManager rxManager = new RxManager();
        RetrofitManagers retorfitManager = RetrofitManagers.getInstance();
        // getInstance returns a shared instance, so this base address is set on state that other
        // callers of RetrofitManagers also see.
        retorfitManager.setHEADER_URL("https://api.example/jike/");

        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", token);
        map.put("accessToken", accessToken);
        rxManager.addObserver(retorfitManager.doRequest(retorfitManager.getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String phone) {
                // A null phone ends the flow here with the dialog closed; a non-null one leaves
                // the dialog open for toLogin.
                if (phone != null) {
                    toLogin(phone);
                } else {
                    dismissDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // When the status is "1001" the dialog stays up, because toLogin follows; "1002"
                // also shows a failure toast.
                if (!"1001".equals(errorBean.getStatus())) {
                    dismissDialog();
                }
                if ("1002".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }

            }
        }));
    }

    private void toLogin(String phone) {
        // Each device identifier below is passed through StringUtil.toVoidNull before it goes into
        // the map.
        String phoneModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei1 = UUIDUtils.getIMEI(activity, 1);
        RxManager rxManager = new RxManager();
        RetrofitManagers retorfitManager = RetrofitManagers.getInstance();
        retorfitManager.setHEADER_URL("https://api.example/jike/");
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", "");
        map.put("login_method", "2");
        map.put("versions", getString(R.string.update_version));
        // Sent in whole seconds by integer division, so 5999 ms becomes "5".
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // Only the five entries added so far (phone, code, login_method, versions, date_time) go
        // into the signed string. The fields added after key are sent but are not covered by it.
        String params = ExampleUtil.formatUrlMap(map, true, true);
        String key = EncryDataUtils.encryData(params, "user_Login");
        map.put("key", key);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imei));

        map.put("imei1", StringUtil.toVoidNull(imei1));


        // device_id reuses the slot-0 IMEI, so it always equals the imei field.
        map.put("device_id", StringUtil.toVoidNull(imei));

        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(phoneModel));
        map.put("oaid", "");
        rxManager.addObserver(retorfitManager.doRequest(retorfitManager.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // Caches the session id, user id, phone and nickname. The cached user id is what
                // onClick checks, so later taps skip loginAuth.
                if (userBean != null) {
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    // Closes the quick-login SDK screen once the account is stored.
                    MyApp.quickLogin.quitActivity();
                } else {
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // This callback closes the dialog whatever the status; "1001" shows the success
                // toast, and any other status shows the server message or an empty string when it
                // is null.
                dismissDialog();
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");

                } else {
                    ToastHelper.showCenterToast(errorBean.getMessage() == null ? "" : errorBean.getMessage());
                }
            }

        }));

    }

    /**
     * Shares the one dialog with getphonebytoken and toLogin; it is posted to the main looper so
     * it can be called from network callbacks, and it skips showing once the activity is
     * destroyed.
     */
    private synchronized void showDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    // 设置ProgressDialog 是否可以按退回按键取消
                    waitingDialog.setCancelable(false);
                }

                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    if (!activity.isDestroyed()) {
                        waitingDialog.show();
                    }
                }

            }
        });
    }

    /**
     * Each call posts one dismiss, so the several dismiss calls in the login chain are harmless
     * once the dialog is hidden, thanks to the isShowing check.
     */
    private synchronized void dismissDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    if (!activity.isDestroyed()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        });
    }
}
