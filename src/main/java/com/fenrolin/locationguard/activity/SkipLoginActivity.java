/*
 * Lets the user sign in with a phone number and SMS code, sign in through a one-tap carrier flow,
 * or skip sign-in. The SMS path runs getCode and then toLogin() with the typed number and code.
 * The one-tap path runs loginAuth, then getphonebytoken, then toLogin(String). Both login paths
 * cache the returned session fields in SharePManager and then call getIsVip, which stores the
 * membership flag and opens MainActivity, finishing this screen. showDialog and dismissDialog
 * share one waiting dialog across these chained requests and post their work to the main looper,
 * so network callbacks can call them.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.set.XieYiActivity;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.CodeTimerUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.view.PhoneEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SkipLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the context for intents, dialogs and the quick-login calls, and as the source of the
     * main looper in showDialog and dismissDialog.
     */
    private Activity activity;
    private TextView tvSkip, getCodeTv;
    private EditText codeEt;
    private PhoneEditText phoneEt;
    /**
     * Both values are read from the input fields at click time and used later by getCode and
     * toLogin(). The one-tap path ignores them and passes the number the server returns.
     */
    private String phoneNum, codeNum;
    private LinearLayout phoneLay;
    private ProgressDialog waitingDialog;
    private ImageView ivTongYi;
    /**
     * Agreement checkbox state, toggled only by setImage. It gates only the login button; getting
     * a code and the one-tap layout do not check it.
     */
    private boolean isGouXuan = false;
    /**
     * Sent as the oaid field by the SMS toLogin().
     */
    private String oaidl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skiplogin);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);
        initView();
    }

    private void initView() {
        tvSkip = findViewById(R.id.skiplogin_text);
        phoneEt = findViewById(R.id.shoujihao_et);
        codeEt = findViewById(R.id.yanzhengma_et);
        getCodeTv = findViewById(R.id.huoqu_yanzhengma);
        TextView tvLogin = findViewById(R.id.login_btn_tv);
        TextView tvXieyi = findViewById(R.id.yonghuxieyi_tv);
        TextView tvZhengce = findViewById(R.id.yinsizhengce_tv);
        phoneLay = findViewById(R.id.phone_clicklogin_lay);
        ivTongYi = findViewById(R.id.gouxuan_iv);
        tvSkip.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvXieyi.setOnClickListener(this);
        tvZhengce.setOnClickListener(this);
        ivTongYi.setOnClickListener(this);
        isGouXuan = false;
        phoneLay.setOnClickListener(this);
        // The one-tap layout is hidden when the quick-login SDK reports operator type 5 and shown
        // for any other value, so loginAuth can only be reached in the visible case.
        if (MyApp.quickLogin.getOperatorType(activity) == 5) {
            phoneLay.setVisibility(View.GONE);
        } else {
            phoneLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skiplogin_text:
                toIntent(MainActivity.class);
                break;
            case R.id.huoqu_yanzhengma:
                // The number is re-read on every click, so edits made after an earlier request are
                // picked up. Spaces are stripped only for the length check and the stored value is
                // sent as it is. For example, 11 digits with 3 spaces (14 characters) pass the
                // check.
                this.phoneNum = phoneEt.getPhoneText();
                if (ExampleUtil.isEmpty(this.phoneNum)) {
                    ToastHelper.showCenterToast("请输入手机号");
                    return;
                }
                if (this.phoneNum.replace(" ", "").length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                    return;
                }
                getCode();
                break;
            case R.id.login_btn_tv:
                phoneNum = phoneEt.getPhoneText();
                codeNum = codeEt.getText().toString();
                // The agreement must be ticked first. Then a non-empty phone, an 11-digit length
                // after stripping spaces, and a non-empty code are checked in that order. Each
                // failing check shows a toast and returns before any request is sent.
                if (isGouXuan) {
                    if (ExampleUtil.isEmpty(this.phoneNum)) {
                        ToastHelper.showCenterToast("请输入手机号");
                        return;
                    }
                    if (this.phoneNum.replace(" ", "").length() != 11) {
                        ToastHelper.showCenterToast("请输入正确的手机号");
                        return;
                    }
                    if (ExampleUtil.isEmpty(this.codeNum)) {
                        ToastHelper.showCenterToast("请输入验证码");
                        return;
                    }
                    toLogin();
                } else {
                    ToastHelper.showCenterToast("请先同意用户协议");
                }
                break;
            case R.id.yonghuxieyi_tv:
                toOther("1");
                break;
            case R.id.yinsizhengce_tv:
                toOther("2");
                break;
            case R.id.gouxuan_iv:
                setImage();
                break;
            case R.id.phone_clicklogin_lay:
                loginAuth();
                break;
        }
    }

    /**
     * Opens XieYiActivity with type "1" from yonghuxieyi_tv or "2" from yinsizhengce_tv. This
     * activity is not finished, so Back returns to the login form.
     */
    private void toOther(String type) {
        Intent intent = new Intent(activity, XieYiActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void setImage() {
        // The flag and the icon change together, so the checkbox image always matches the state
        // that the login button checks.
        isGouXuan = !isGouXuan;
        if (isGouXuan) {
            ivTongYi.setImageResource(R.mipmap.ic_choose_blue);
        } else {
            ivTongYi.setImageResource(R.mipmap.ic_choose_grey);
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        showDialog();
        // The timestamp is in whole seconds. It is one of the signed parameters, so each key is
        // tied to the moment of the request.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> map = new HashMap<>();
        map.put("phone", this.phoneNum);
        map.put("versions", getString(R.string.update_version));
        map.put("date_time", time);
        String params = ExampleUtil.formatUrlMap(map, true, true);
        // The key is computed only over phone, versions and date_time, and is then added to the
        // same map. The key is therefore not part of the string it signs.
        String key = EncryDataUtils.encryData(params, "send_verification_code");
        map.put("key", key);
        RxManager rxManager = new RxManager();
        RetrofitManagers net = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers singleton before every request in
        // this class instead of relying on an earlier call.
        net.setHEADER_URL("https://api.example/jike/");
        rxManager.addObserver(net.doRequest(net.getRequestService().getCode(map), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean error) {
                dismissDialog();
                // Status 1001 starts a countdown on getCodeTv that lasts 60000 ms and ticks every
                // 1000 ms. Any other status shows the server message, or a prompt to tap again
                // when the message is empty.
                if ("1001".equals(error.getStatus())) {
                    ToastHelper.showCenterToast("短信验证码已发送至" + phoneNum);
                    CodeTimerUtil timerUtil = new CodeTimerUtil(getCodeTv, 60000, 1000);
                    timerUtil.start();
                } else if (ExampleUtil.isEmpty(error.getMessage())) {
                    ToastHelper.showCenterToast("请再次点击获取");
                } else {
                    ToastHelper.showCenterToast(error.getMessage());
                }
            }

            // The outcome of this request is handled in onStatus; a failed request only closes
            // the dialog.
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }
        }));
    }

    /**
     * 登陆
     */
    private void toLogin() {
        // These device identifiers come from values cached in SharePManager, unlike
        // toLogin(String), which reads them from UUIDUtils at call time.
        String model = SharePManager.getUSER_MODEL();
        String mac = SharePManager.getUSER_MAC();
        String androidId = SharePManager.getUSER_ANDROID();
        String imei = SharePManager.getUSER_IMEI();
        String imei1 = SharePManager.getUSER_IMEI1();
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", this.phoneNum);
        map.put("code", this.codeNum);
        map.put("versions", getString(R.string.update_version));
        String timeSj = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("date_time", timeSj);
        // Only phone, code, versions and date_time are signed. The channel, device fields and oaid
        // are added after the key, so the key does not cover them.
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "user_Login");
        map.put("key", key);

        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imei));
        map.put("imei1", StringUtil.toVoidNull(imei1));
        map.put("device_id", StringUtil.toVoidNull(imei));
        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(model));

        map.put("oaid", oaidl);
        RxManager rxManager = new RxManager();
        RetrofitManagers net = RetrofitManagers.getInstance();
        net.setHEADER_URL("https://api.example/jike/");
        rxManager.addObserver(net.doRequest(net.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // A null body leaves the dialog to onStatus. Otherwise the session id, user id,
                // phone and nickname are cached before getIsVip runs, and this order matters
                // because getIsVip reads the cached user id.
                if (userBean != null) {
                    LogUtil.log("用户id" + userBean.getUuid());
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    getIsVip();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                dismissDialog();
                // Only a toast is shown here; navigation happens later in getIsVip.
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");
                } else {
                    String msg = errorBean.getMessage() == null ? "" : errorBean.getMessage();
                    ToastHelper.showCenterToast(msg);
                }
            }
        }));
    }

    /**
     * Synchronization covers only the posting. The dialog is created lazily and is only touched
     * inside the Runnable on the main thread. Because it is not cancelable, it stays up until
     * dismissDialog runs.
     */
    private synchronized void showDialog() {
        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                // Showing is skipped while the dialog is already visible or after the activity is
                // destroyed, so chained requests that each call this do not stack dialogs.
                if (waitingDialog != null && !waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.show();
                }
            }
        });
    }

    private synchronized void dismissDialog() {
        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissal only happens when the dialog is visible and the activity has not been
                // destroyed.
                if (waitingDialog != null && waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }

    private void loginAuth() {
        // Runs two SDK steps in order: prefetch the number, then call onePass for a token. A
        // failure at either step goes straight to MainActivity without signing in, and this screen
        // is finished.
        QuickLoginUiConfig.activity = activity;
        MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String YDToken, String accessToken) {
                        getphonebytoken(YDToken, accessToken);
                    }

                    @Override
                    public void onGetTokenError(String YDToken, String msg) {
                        toIntent(MainActivity.class);
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                toIntent(MainActivity.class);
            }

            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                return super.onExtendMsg(jsonObject);
            }
        });
    }

    /**
     * Starts clazz and finishes this activity, so Back does not return to the login screen.
     */
    private void toIntent(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
        finish();
    }

    private void getphonebytoken(String token, String accessToken) {
        // The dialog opened here stays up through toLogin(String) when a number comes back,
        // because that method does not open it again.
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", token);
        map.put("accessToken", accessToken);
        RxManager rxManager = new RxManager();
        RetrofitManagers net = RetrofitManagers.getInstance();
        net.setHEADER_URL("https://api.example/jike/");
        // The String body is passed on as the phone number for the one-tap login. Only status 1002
        // skips to MainActivity. Other statuses leave the user on this screen. Every status but
        // 1001, no number or a failed request closes the dialog.
        rxManager.addObserver(net.doRequest(net.getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String phone) {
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
                if (!"1001".equals(errorBean.getStatus())) {
                    dismissDialog();
                }
                if ("1002".equals(errorBean.getStatus())) {
                    toIntent(MainActivity.class);
                }
            }
        }));
    }

    /**
     * 一键登陆
     */
    private void toLogin(String phoneNum) {
        // The device values are read fresh from UUIDUtils on each call. The model string is the
        // brand followed directly by the system model, with no separator.
        String model = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei1 = UUIDUtils.getIMEI(activity, 1);

        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        // On this path code is empty and login_method is 2. Both are part of the signed string,
        // whereas the SMS toLogin() sends no login_method at all.
        map.put("code", "");
        map.put("login_method", "2");
        map.put("versions", getString(R.string.update_version));
        String timeSj = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("date_time", timeSj);
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "user_Login");
        map.put("key", key);

        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imei));
        map.put("imei1", StringUtil.toVoidNull(imei1));
        map.put("device_id", StringUtil.toVoidNull(imei));
        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(model));

        // oaid is always sent empty on this path, unlike the SMS path, which sends oaidl.
        map.put("oaid", "");
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers net = RetrofitManagers.getInstance();
        net.setHEADER_URL("https://api.example/jike/");
        rxManager.addObserver(net.doRequest(net.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    // The SDK's login activity is closed only after a non-null user has been
                    // cached. A null body shows a failure toast instead and calls neither
                    // quitActivity nor getIsVip.
                    MyApp.quickLogin.quitActivity();
                    getIsVip();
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
                dismissDialog();
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");
                } else {
                    String msg = errorBean.getMessage() == null ? "" : errorBean.getMessage();
                    ToastHelper.showCenterToast(msg);
                }
            }
        }));
    }

    /**
     * Depends on the user id already cached in SharePManager, so it is only called after a login
     * stores one. It moves to MainActivity only for a non-null VipBean, its onStatus does nothing,
     * and it neither shows nor dismisses the waiting dialog.
     */
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers net = RetrofitManagers.getInstance();
        net.setHEADER_URL("https://api.example/jike/");
        rxManager.addObserver(net.doRequest(net.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    toIntent(MainActivity.class);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

}
