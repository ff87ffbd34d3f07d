/*
 * Renders the account tab. It shows the login state and nickname from SharePManager, fetches
 * membership from the server, and routes taps on each row to other screens, some gated by login
 * and by the cached member flag. Login runs a one-tap chain: prefetch the number, get a token,
 * exchange it for a phone, then log in with phone and device data, writing the result back into
 * SharePManager. The shared isThirdLoad flag is raised before leaving the tab or in onPause, and
 * cleared by one header refresh when the tab is next visible. All requests are added to one
 * RxManager, which is cleared in onDestroy.
 */
package com.fenrolin.locationguard.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.TuiKuanActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.addcontract.UserKanActivity;
import com.fenrolin.locationguard.activity.address.AddressWarnActivity;
import com.fenrolin.locationguard.activity.service.VipB2CActivity;
import com.fenrolin.locationguard.activity.set.AllH5Activity;
import com.fenrolin.locationguard.activity.set.LocalYouActivity;
import com.fenrolin.locationguard.activity.set.SetActivity;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.IsAvailable;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.dialogutil.ShareUtils;
import com.fenrolin.locationguard.utils.dialogutil.VipServiceUtil;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdsFragment extends Fragment {

    private LinearLayout loginLay, didianWarnLay, keFuLay, jiaoChengLay, shareLay, openVipLay, editLay, loginInfoLay;
    private Activity activity;
    private TextView tvName, tvLogin;
    private EditText nickEt;
    private LinearLayout youhuaLay, setLay, kanLay;
    private TextView tvDead, tvJiesuo;
    private LinearLayout infoLay;
 private RelativeLayout mLay;
    private FrameLayout mContainer;
    /**
     * Holds every request observer this fragment starts, so onDestroy can clear them all at once.
     */
    private RxManager rxManager = new RxManager();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_third, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity's whole hierarchy, not the fragment root. This
        // works only once the inflated layout is attached, which is why setup runs here rather
        // than in onCreateView.
        activity = this.getActivity();
        initview();
        initListener();
    }

    private void initListener() {
        // One listener handles every row. self_kefu is wired in initview, and the dialog buttons
        // are wired in showInputName.
        loginLay.setOnClickListener(click);
        didianWarnLay.setOnClickListener(click);
        keFuLay.setOnClickListener(click);
        jiaoChengLay.setOnClickListener(click);
        shareLay.setOnClickListener(click);
        youhuaLay.setOnClickListener(click);
        setLay.setOnClickListener(click);

        openVipLay.setOnClickListener(click);
        editLay.setOnClickListener(click);
        kanLay.setOnClickListener(click);
    }

    private void initview() {
        mLay = activity.findViewById(R.id.csj_lay);
        mContainer = activity.findViewById(R.id.bannerContainer);

        loginInfoLay = activity.findViewById(R.id.login_info_lay);
        openVipLay = activity.findViewById(R.id.jiesuo_huiyuan_third);
        tvName = activity.findViewById(R.id.login_name_tv);
        tvLogin = activity.findViewById(R.id.text_login);
        editLay = activity.findViewById(R.id.edit_lay);
        loginLay = activity.findViewById(R.id.login_my_lay);
        didianWarnLay = activity.findViewById(R.id.daoda_didian_warn);
        keFuLay = activity.findViewById(R.id.zaixian_kefu);
        kanLay = activity.findViewById(R.id.zaixian_kan);
        LinearLayout selfLlay = activity.findViewById(R.id.self_kefu);
        jiaoChengLay = activity.findViewById(R.id.shiyong_jiaocheng);
        shareLay = activity.findViewById(R.id.share_lay_warn);
        youhuaLay = activity.findViewById(R.id.dingwei_youhua);
        setLay = activity.findViewById(R.id.shezhi_my_lay);

        tvDead = activity.findViewById(R.id.show_dead_time);
        tvJiesuo = activity.findViewById(R.id.jiesuo_thirdtv);
        infoLay = activity.findViewById(R.id.info_third_lay);

        // An empty cached user id is the logged-out test used throughout this class. Logged out
        // hides the name block and shows the login prompt.
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            loginInfoLay.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
        } else {
            loginInfoLay.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
            tvName.setText(SharePManager.getCachedUserName());
        }

        // Runs whether or not a user is cached, sending whatever id_user SharePManager holds. The
        // result arrives later and updates the member text through setInfo.
        getIsVip();
        selfLlay.setOnClickListener(click);
    }

    private void setInfo(VipBean vipBean) {
        // Only is_member equal to 1 counts as a member: the expiry is shown and the info block
        // hidden. Any other value shows the unlock text instead.
        if (vipBean.getIs_member() == 1) {
            tvDead.setText("会员有效期至:" + vipBean.getTime_to());
            tvJiesuo.setText("续费会员");
            tvDead.setVisibility(View.VISIBLE);
            infoLay.setVisibility(View.GONE);
        } else {
            tvJiesuo.setText("解锁黑科技");
            tvDead.setVisibility(View.GONE);
            infoLay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens AllH5Activity with a "type" extra. The tutorial row passes "1".
     */
    private void toIntent(String type) {
        Intent i = new Intent(activity, AllH5Activity.class);
        i.putExtra("type", type);
        toIntent(i);
    }

    /**
     * Marks that the header must be rebuilt the next time the tab is shown. It is set in onPause
     * and before opening login, settings or the VIP screen, and cleared by the refresh itself.
     */
    private boolean isThirdLoad;

    private void toOther(Class c) {
        toIntent(new Intent(activity, c));
    }

    private void toIntent(Intent i) {
        startActivity(i);
    }


    @Override
    public void onResume() {
        super.onResume();

        // isVisible is false while the fragment is hidden by a transaction, so a hidden tab skips
        // the refresh here and gets it later through onHiddenChanged(false).
        if (isVisible()) {
            onHiddenChanged(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isThirdLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rxManager.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refreshes at most once per return: the flag is cleared before the work, and onPause
            // raises it again.
            if (isThirdLoad) {
                isThirdLoad = false;
                // The logged-out branch only toggles visibility. tvName keeps its old text while
                // hidden.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    loginInfoLay.setVisibility(View.GONE);
                    tvLogin.setVisibility(View.VISIBLE);
                } else {
                    // Starts the asynchronous member query first. The name and visibility below
                    // are set at once, and the member text follows when the response arrives.
                    getIsVip();
                    //已经登录
                    loginInfoLay.setVisibility(View.VISIBLE);
                    tvLogin.setVisibility(View.GONE);
                    tvName.setText(SharePManager.getCachedUserName());
                }
            }
        }
    }

    /**
     * Posts the new nickname with the cached user id and version string. The response body is
     * ignored; only status "1001" in onStatus updates the label and the cached name, and any other
     * status leaves both unchanged.
     */
    private void updateName(String nickName) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("name", nickName);
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RetrofitManagers rm = RetrofitManagers.getInstance();
        // Every request in this class first sets this base URL on the shared RetrofitManagers
        // instance before getting the request service from it.
        rm.setHEADER_URL("https://api.backend.example/jike/");
        rxManager.addObserver(rm.doRequest(rm.getRequestService().updateSelfName(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onStatus(ErrorBean bean) {
                if ("1001".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("修改成功");
                    tvName.setText(nickName);
                    SharePManager.setCachedUserName(nickName);
                }

            }

        }));
    }

    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RetrofitManagers rm = RetrofitManagers.getInstance();
        rm.setHEADER_URL("https://api.backend.example/jike/");
        rxManager.addObserver(rm.doRequest(rm.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                // A null body is ignored. The member flag is cached before the view updates, so
                // the address-warning row reads the fresh value on its next tap.
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());

                    setInfo(vipBean);
                }
            }

            @Override
            public void onStatus(ErrorBean bean) {
            }

        }));
    }

    /**
     * Kept as a field so the confirm and cancel cases in the click handler can dismiss it. A new
     * dialog replaces it on every showInputName call.
     */
    Dialog dialog;

    private void showInputName(String nickName) {
        dialog = new Dialog(activity, R.style.Dialog);
        View v = View.inflate(activity, R.layout.dialog_username_lay, null);
        TextView queren = v.findViewById(R.id.queren_user_xiugai);
        TextView quxiao = v.findViewById(R.id.quxiao_user_xiugai);
        nickEt = v.findViewById(R.id.user_name_et);
        // The current name is only a hint, and the field starts empty. So tapping confirm without
        // typing gives the "enter nickname" toast rather than resubmitting the old name.
        if (ExampleUtil.isEmpty(nickName)) {
            nickEt.setHint("请输入你的昵称");
        } else {
            nickEt.setHint(nickName);
        }
        queren.setOnClickListener(click);
        quxiao.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_my_lay:
                    // isNotFastClick debounces taps. The unbraced inner if is its whole body, so
                    // break always runs.
                    if (IsAvailable.isNotFastClick())
                        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                            // Raised before login so that, after returning, the header is rebuilt
                            // from the newly cached user.
                            isThirdLoad = true;
                            loginAuth();
                        }
                    break;
                case R.id.daoda_didian_warn:
                    if (IsAvailable.isNotFastClick())
                        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                            isThirdLoad = true;
                            //定位 地址预警
                            loginAuth();
                        } else {
                            // Uses the member flag cached by the last getIsVip. 1 opens address
                            // warnings; any other value shows the VIP service prompt.
                            if (SharePManager.getCachedVip() == 1) {
                                toOther(AddressWarnActivity.class);
                            } else {
                                new VipServiceUtil(activity).showVipService();
                            }

                        }

                    break;
                case R.id.share_lay_warn:
                    if (IsAvailable.isNotFastClick()) {
                        // Opens the share popup with empty strings for both text arguments.
                        new ShareUtils(activity).getPopupWindow(activity, "", "");
                    }

                    break;
                case R.id.zaixian_kefu:
                    if (IsAvailable.isNotFastClick())
                        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                            isThirdLoad = true;
                            loginAuth();
                        } else {
                            toOther(TuiKuanActivity.class);
                        }

                    break;
                case R.id.zaixian_kan:
                    if (IsAvailable.isNotFastClick())
                        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                            isThirdLoad = true;
                            loginAuth();
                        } else {
                            toOther(UserKanActivity.class);
                        }

                    break;
                // This row has no debounce and no login check, unlike its neighbours.
                case R.id.self_kefu:
                    toOther(VipB2CActivity.class);
                    break;
                case R.id.shezhi_my_lay:
                    if (IsAvailable.isNotFastClick()) {
                        isThirdLoad = true;
                        toOther(SetActivity.class);
                    }

                    break;
                case R.id.shiyong_jiaocheng:
                    if (IsAvailable.isNotFastClick())
                        toIntent("1");
                    break;

                case R.id.dingwei_youhua:
                    if (IsAvailable.isNotFastClick())
                        toOther(LocalYouActivity.class);
                    break;
                case R.id.jiesuo_huiyuan_third:
                    // The flag is raised before the debounce check, so even a rejected fast tap
                    // marks the header for refresh.
                    isThirdLoad = true;
                    if (IsAvailable.isNotFastClick())
                        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                            loginAuth();
                        } else {
                            toOther(VipServiceActivity.class);
                        }
                    break;
                case R.id.edit_lay:
                    if (IsAvailable.isNotFastClick())
                        showInputName(tvName.getText().toString());
                    break;
                case R.id.queren_user_xiugai:
                    // Reads the EditText of the most recently shown dialog; showInputName replaces
                    // nickEt each time.
                    String name = nickEt.getText().toString();
                    if (ExampleUtil.isEmpty(name)) {
                        ToastHelper.showCenterToast("请输入你的昵称");
                    } else {
                        // The dialog closes before the request is sent, and a failed update does
                        // not reopen it.
                        dialog.dismiss();
                        updateName(name);
                    }

                    break;
                case R.id.quxiao_user_xiugai:
                    dialog.dismiss();
                    break;

            }
        }
    };

    private void loginAuth() {
        // When getOperatorType returns 5, the one-tap flow is skipped and the regular login screen
        // opens. Otherwise the chain runs: prefetch, onePass, then getphonebytoken, and each SDK
        // failure callback falls back to LoginActivity.
        if (MyApp.quickLogin.getOperatorType(activity) == 5) {
            toOther(LoginActivity.class);
        } else {
            // Sets the static activity reference on QuickLoginUiConfig to the current activity
            // before the SDK flow starts.
            QuickLoginUiConfig.activity = getActivity();
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {

                        @Override
                        public void onGetTokenSuccess(String token, String accessToken) {
                            // The one-tap token pair goes to the server to be exchanged for a
                            // phone number.
                            getphonebytoken(token, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String YDToken, final String msg) {
                            toOther(LoginActivity.class);
                            LogUtil.log("一键登录token" + msg);
                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, final String msg) {
                    //拉取本机号码失败回调
                    LogUtil.log(YDToken + "一键登录sdk" + msg);
                    toOther(LoginActivity.class);
                }

                @Override
                public boolean onExtendMsg(JSONObject message) {
                    // Shows the extension message content as a toast, then returns whatever the
                    // superclass returns.
                    ToastHelper.showCenterToast("获取的扩展字段内容为:" + message.toString());
                    return super.onExtendMsg(message);
                }
            });
        }
    }

    private void getphonebytoken(String token, String accessToken) {
        // The progress dialog stays up across both requests. It is dismissed here on null, error
        // or a non-"1001" status; after a non-null success it is left for toLogin's callbacks to
        // close.
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", token);
        map.put("accessToken", accessToken);
        RetrofitManagers rm = RetrofitManagers.getInstance();
        rm.setHEADER_URL("https://api.backend.example/jike/");
        rxManager.addObserver(rm.doRequest(rm.getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtil.log("token一键登录" + result);
                    toLogin(result);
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
            public void onStatus(ErrorBean bean) {
                if (!"1001".equals(bean.getStatus())) {
                    dismissDialog();
                }
                // Status "1002" both closes the progress dialog through the check above and falls
                // back to the regular login screen.
                if ("1002".equals(bean.getStatus())) {
                    toOther(LoginActivity.class);
                    LogUtil.log("一键登录" + bean.getMessage());
                }
            }

        }));
    }

    private void toLogin(String phone) {

        // Device identifiers are gathered first. Each one passes through StringUtil.toVoidNull
        // when added, and device_id reuses the first IMEI.
        String deviceModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei1 = UUIDUtils.getIMEI(activity, 1);

        Map<String, String> map = new HashMap<>();
        //手机号  验证码
        map.put("phone", phone);
        map.put("code", "");
        map.put("login_method", "2");
        map.put("versions", getString(R.string.update_version));
        // Seconds since epoch via integer division, for example 12345678 ms gives "12345".
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The key is built only from the five fields put so far: phone, code, login_method,
        // versions and date_time. Fields added after it are sent but not part of the encrypted
        // key, so new signed fields must go above this line.
        String formatUrlParam = ExampleUtil.formatUrlMap(map, true, true);
        String key = EncryDataUtils.encryData(formatUrlParam, "user_Login");
        map.put("key", key);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imei));
        map.put("imei1", StringUtil.toVoidNull(imei1));
        map.put("device_id", StringUtil.toVoidNull(imei));
        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(deviceModel));
        map.put("oaid", "");

        LogUtil.log(map.toString());
        RetrofitManagers rm = RetrofitManagers.getInstance();
        rm.setHEADER_URL("https://api.backend.example/jike/");
        rxManager.addObserver(rm.doRequest(rm.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    // Caches the session id, uuid as the user id, phone and nickname, then closes
                    // the one-tap UI. The header is not redrawn here; the isThirdLoad flag raised
                    // before login triggers that on the next resume or show.
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    MyApp.quickLogin.quitActivity();
                } else {
                    // A null user body gives a failure toast but leaves the progress dialog to
                    // onStatus or onError.
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean bean) {
                // Every status closes the progress dialog. "1001" shows a success toast; any other
                // status shows the server message, or an empty toast when it is null.
                dismissDialog();
                if ("1001".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");
                } else {
                    ToastHelper.showCenterToast(bean.getMessage() == null ? "" : bean.getMessage());
                }
            }
        }));
    }

    /**
     * Created lazily on the first showDialog and reused afterwards. It is indeterminate and cannot
     * be cancelled by the user.
     */
    private ProgressDialog waitingDialog;

    /**
     * Posts to the main looper so it can be called from any thread. synchronized only covers the
     * posting, since the Runnable runs later on the main thread. The isDestroyed check avoids
     * showing a window on a finished activity.
     */
    private synchronized void showDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                if (waitingDialog != null && !waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.show();
                }
            }
        });
    }

    /**
     * Same main-thread posting as showDialog. It dismisses only if the dialog exists, is showing,
     * and its activity is still alive, so repeated calls do nothing.
     */
    private synchronized void dismissDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }


}
