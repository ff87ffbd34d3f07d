/*
 * Drives a screen that shows the device's current address from a location client, lists people
 * returned by the server, and offers login, VIP and contact-adding actions. onActivityCreated
 * wires the views, starts a 30-second notice poll and loads the list. Each time the fragment is
 * shown again, onHiddenChanged reloads the list, requests location and re-checks VIP state.
 * Location fixes land in fields that a 90-second timer uploads; both timers post to a main-thread
 * handler, so their network calls start on the UI thread. Three dialogs kept in fields are closed
 * from the shared onClick.
 */
package com.fenrolin.locationguard.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.CheckGuiJiActivity;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.addcontract.AddUserActivity;
import com.fenrolin.locationguard.activity.addcontract.ContractActivity;
import com.fenrolin.locationguard.activity.addcontract.NotifyActivity;
import com.fenrolin.locationguard.adapter.GuiJiAdapter;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.InfoBean;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.receiver.MyNotifyReceiver;
import com.fenrolin.locationguard.utils.NotificationUtil;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.dialogutil.FirstUtils;
import com.fenrolin.locationguard.utils.dialogutil.ShareUtils;
import com.fenrolin.locationguard.utils.netutil.DateUtils;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermission;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionUtils;
import com.fenrolin.locationguard.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the buttons inside the dialogs it builds,
 * and as the listener for its own location client.
 */
public class FirstsFragment extends Fragment implements View.OnClickListener, AMapLocationListener {

    /**
     * Each request method sets this base on the shared RetrofitManagers instance right before
     * building its call, so every call here uses this base whatever was set on the instance
     * before.
     */
    private static final String BASE_URL_JIKETIANXIA = "https://api.example/jike/";

    private Activity activity;
    private View showWarn;
    private TextView fristTime, fristAddress;
    private MyListView renListView;
    private RelativeLayout ceshiLay, mLay;
    private FrameLayout mContainer;
    private TextView tv1, tv2;
    /**
     * Recreated on every init(); onDestroy releases the current one.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Both timers only post messages to mHandler and are cancelled in onDestroy.
     */
    private Timer timerMsg, timerAddress;
    /**
     * Each holds the last dialog of its kind that was built. onClick dismisses through these
     * fields, so a dialog's buttons act on whichever dialog is currently stored.
     */
    private Dialog dialogShenQ, dialogVip, dialogGuanlian;
    private NoLeakHandler mHandler;
    /**
     * Latch so that setAddressTimer runs once per fragment instance, even though init() runs on
     * every show.
     */
    private boolean isEditAddress;
    /**
     * Last successful fix, written by onLocationChanged and read by setAddress. Until a fix
     * arrives, both numbers stay 0.0 and address stays null.
     */
    private double longitude, latitude;
    LinearLayout kaiVipLay;
    private String address;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up later through the activity in iniView, not through the view
        // returned here.
        return inflater.inflate(R.layout.afragment_first, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must be set first, since every later call uses it.
        activity = getActivity();
        // Setup continues only when AppUtil.isDismiss returns true; otherwise no view is wired and
        // no timer starts.
        if (!AppUtil.isDismiss(activity)) {
            return;
        }
        // The handler is built here, on the main thread and before setTimer, because the timer
        // tasks post to it from their own thread.
        mHandler = new NoLeakHandler(activity);
        iniView();
        setTimer();
        getShouHu();
        // This placeholder time stays until the first good fix rewrites the text.
        fristTime.setText("更新时间" + DateUtils.getTodays());
        setPermission();

    }


    /**
     * Uses activity.findViewById, which works because by onActivityCreated the layout from
     * onCreateView is attached to the activity.
     */
    private void iniView() {
        ImageView clickToHelp = activity.findViewById(R.id.click_to_help);
        RelativeLayout selfLay = activity.findViewById(R.id.self_lay);
        ceshiLay = activity.findViewById(R.id.ceshi_lay);
        kaiVipLay = activity.findViewById(R.id.jiesuo_huiyuan_first);
        RelativeLayout notifyWarnLay = activity.findViewById(R.id.notify_warn_lay);
        showWarn = activity.findViewById(R.id.show_notify_redwarn);
        renListView = activity.findViewById(R.id.guiji_haoyou_view);
        TextView addPersonBtn = activity.findViewById(R.id.add_person_btntv);
        mLay = activity.findViewById(R.id.csj_one_lay);
        mContainer = activity.findViewById(R.id.banner_one_container);
        tv1 = activity.findViewById(R.id.first_tv1);
        tv2 = activity.findViewById(R.id.first_tv2);
        fristTime = activity.findViewById(R.id.first_user_time);
        fristAddress = activity.findViewById(R.id.first_dingwei_address);


        kaiVipLay.setOnClickListener(this);
        addPersonBtn.setOnClickListener(this);
        selfLay.setOnClickListener(this);
        ceshiLay.setOnClickListener(this);
        clickToHelp.setOnClickListener(this);
        notifyWarnLay.setOnClickListener(this);
        // setCeshi reads tv1, tv2, ceshiLay, kaiVipLay and showWarn, so it must run only after
        // they are assigned above.
        setCeshi();
    }


    /**
     * Handles both the screen's views and the dialog buttons; each dialog case dismisses through
     * the matching field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ceshi_lay:
                // The "come" values "0" and "1" select what CheckGuiJiActivity shows; list items
                // use "2".
                toIntent("0");
                break;
            case R.id.self_lay:
                toIntent("1");
                break;
            case R.id.click_to_help:
                toIntent(ContractActivity.class);
                break;
            case R.id.jiesuo_huiyuan_first:
                // A cached user id counts as logged in. Without one, loginAuth runs and the VIP
                // page is not opened.
                if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(VipServiceActivity.class);
                } else {
                    loginAuth();
                }
                break;
            case R.id.notify_warn_lay:
                // Marking notices read here makes setCeshi hide the red dot and skip getNotify on
                // later shows.
                SharePManager.setIS_READ_NOTIFY(true);
                toIntent(NotifyActivity.class);
                break;
            case R.id.add_person_btntv:
                toIntent(AddUserActivity.class);
                break;
            case R.id.weixi_yaoqing:
                dialogShenQ.dismiss();
                new ShareUtils(activity).getPopupWindow(activity, "", "");
                break;
            case R.id.zhidaole_btn:
                dialogShenQ.dismiss();
                break;
            case R.id.know_1004_yaoqing:
                dialogShenQ.dismiss();
                // Closing the success dialog reloads the list through getShouHu.
                getShouHu();
                break;
            case R.id.to_jiesuo_vip:
                dialogVip.dismiss();
                if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(VipServiceActivity.class);
                } else {
                    loginAuth();
                }
                break;
            case R.id.to_tianjia:
                toIntent(AddUserActivity.class);
                dialogGuanlian.dismiss();
                break;
            case R.id.to_yaoqing:
                new ShareUtils(activity).shareFriend();
                dialogGuanlian.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses between the SDK one-step login and the phone-login screen. Operator type 5 goes
     * straight to LoginActivity. Any other type prefetches the number, then calls onePass, and on
     * success exchanges the tokens in getphonebytoken. Each failure callback falls back to
     * LoginActivity.
     */
    private void loginAuth() {
        int type = MyApp.quickLogin.getOperatorType(activity);
        if (type == 5) {
            toIntent(LoginActivity.class);
        } else {
            // Set before the prefetch so QuickLoginUiConfig holds the current activity while the
            // SDK runs.
            QuickLoginUiConfig.activity = getActivity();
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessToken) {
                            //登录闪验
                            getphonebytoken(YDToken, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String YDToken, String msg) {
                            toIntent(LoginActivity.class);
                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    toIntent(LoginActivity.class);
                }

                @Override
                public boolean onExtendMsg(JSONObject msg) {
                    return super.onExtendMsg(msg);
                }
            });
        }
    }

    /**
     * Sends both tokens, with version and channel strings, to get the phone number, then hands it
     * to toLogin. The waiting dialog opened here stays up through toLogin and is closed by that
     * call's callbacks, or here on an error or a null result.
     */
    private void getphonebytoken(String YDToken, String accessToken) {
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", YDToken);
        map.put("accessToken", accessToken);

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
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
            public void onStatus(ErrorBean errorBean) {
                // On status "1001" the dialog is left open. Any other status closes it, and "1002"
                // also opens LoginActivity.
                if (!"1001".equals(errorBean.getStatus())) {
                    dismissDialog();
                }
                if ("1002".equals(errorBean.getStatus())) {
                    toIntent(LoginActivity.class);
                }
            }
        }));
    }

    /**
     * Builds the login form. The first five fields feed the signed key; the channel and device
     * fields are added after it and are not part of the signed string. Moving a put across the key
     * line changes what the key covers.
     */
    private void toLogin(String phone) {
        String deviceModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imeiOne = UUIDUtils.getIMEI(activity, 0);
        String imeiTwo = UUIDUtils.getIMEI(activity, 1);

        Map<String, String> maps = new HashMap<>();
        maps.put("phone", phone);
        maps.put("code", "");
        maps.put("login_method", "2");
        maps.put("versions", getString(R.string.update_version));
        // Integer division drops the milliseconds, so 123456789 ms gives "123456".
        maps.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(maps, true, true), "user_Login");
        maps.put("key", key);
        maps.put("qudao", getString(R.string.youmeng_channel));
        maps.put("device", "android");
        // The first IMEI slot is sent both as imei and as device_id.
        maps.put("imei", StringUtil.toVoidNull(imeiOne));
        maps.put("imei1", StringUtil.toVoidNull(imeiTwo));
        maps.put("device_id", StringUtil.toVoidNull(imeiOne));
        maps.put("androidid", StringUtil.toVoidNull(androidId));
        maps.put("mac", StringUtil.toVoidNull(mac));
        maps.put("phone_model", StringUtil.toVoidNull(deviceModel));
        maps.put("oaid", "");
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().toLogin(maps), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                // Caches the session id, user id, phone and nickname, closes the SDK login page,
                // then checks VIP status, whose result refreshes the screen.
                if (result != null) {
                    SharePManager.setCachedSid(result.getGd_web_api_sid());
                    SharePManager.setCachedUserid(result.getUuid());
                    SharePManager.setCachedPhone(result.getPhone());
                    SharePManager.setCachedUserName(result.getNick_name());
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
                // Every status closes the waiting dialog. "1001" shows a fixed message; other
                // statuses show the server message, or an empty toast when it is null.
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
     * Reads membership for the cached user and stores it, then reruns getShouHu and setCeshi so
     * the list and VIP views follow the new value. A null result or any status changes nothing.
     */
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));

        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean result) {
                if (result != null) {
                    SharePManager.setCachedVip(result.getIs_member());
                    getShouHu();
                    setCeshi();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is true only when the fragment is added, not hidden and attached. The first
        // resume after onActivityCreated passes this check, so the list load, permission request
        // and setCeshi run a second time then.
        if (isVisible()) {
            onHiddenChanged(false);
        }
    }

    /**
     * Hiding the fragment does nothing here, so location updates and both timers keep running
     * while it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getShouHu();
            setPermission();
            setCeshi();
        }
    }

    /**
     * A single lazily built dialog, shared by showDialog and dismissDialog.
     */
    private ProgressDialog waitingDialog;

    /**
     * Posts to the main looper so it can be called from any thread. Both methods post to the same
     * queue, so a show followed by a dismiss runs in that order. Nothing is shown once the
     * activity is destroyed.
     */
    private synchronized void showDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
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
     * Only a dialog that is showing is dismissed, so a call with no dialog up does nothing.
     */
    private synchronized void dismissDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    if (!activity.isDestroyed()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        });

    }


    /**
     * For VIP value 1, hides the trial and unlock views. For any other logged-in user, shows the
     * VIP dialog at most once per DateUtils.getToday string. Then the notice dot is hidden if
     * notices were read; otherwise the server is asked.
     */
    private void setCeshi() {
        if (SharePManager.getCachedVip() == 1) {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            ceshiLay.setVisibility(View.GONE);
            kaiVipLay.setVisibility(View.GONE);
        } else {//只能给非会员添加
            // Example: if the stored day equals today, this is skipped. On a later day the strings
            // differ, so the new day is saved first and the dialog shows once.
            if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid()) && !SharePManager.getIS_FUFEI_DAY().equals(DateUtils.getToday())) {
                SharePManager.setIS_FUFEI_DAY(DateUtils.getToday());
                showVipService();
            }
        }
        if (SharePManager.getIS_READ_NOTIFY()) {
            showWarn.setVisibility(View.GONE);
        } else {
            getNotify();
        }
    }

    /**
     * Opens CheckGuiJiActivity with the given mode in the "come" extra.
     */
    private void toIntent(String come) {
        Intent intent = new Intent(activity, CheckGuiJiActivity.class);
        intent.putExtra("come", come);
        startActivity(intent);
    }


    private void toIntent(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
    }


    /**
     * A new adapter is built on every reload, and the click listener reads from the same list
     * passed here.
     */
    private void setData(List<PersonBean> list) {
        GuiJiAdapter adapter = new GuiJiAdapter(activity, list);
        renListView.setAdapter(adapter);
        renListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry with getIs_daoqi 0 opens its detail in mode "2", with the whole
                // PersonBean as the "model" extra, which requires it to be Serializable or
                // Parcelable. Any other value sends an add request for that phone.
                if (list.get(position).getIs_daoqi() == 0) {
                    Intent intent = new Intent(activity, CheckGuiJiActivity.class);
                    intent.putExtra("come", "2");
                    intent.putExtra("model", list.get(position));
                    startActivity(intent);
                } else {
                    addPerson(list.get(position).getPhone());
                }
            }
        });
    }

    /**
     * Requests adding the phone for the current user with user_type "0". The outcome comes only
     * through onStatus: "1001" and "1002" pick the two forms of the result dialog, and anything
     * else shows a toast with the server message or a fallback text.
     */
    private void addPerson(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("phone", phone);
        map.put("user_type", "0");
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().addPersonGuiJi(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1001".equals(errorBean.getStatus())) {
                    showShenQing("1001");
                } else if ("1002".equals(errorBean.getStatus())) {
                    showShenQing("1002");
                } else {
                    if (ExampleUtil.isEmpty(errorBean.getMessage())) {
                        ToastHelper.showCenterToast("添加好友失败");
                    } else {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }
            }
        }));
    }

    /**
     * Builds a non-cancelable result dialog, so one of its three buttons must close it through
     * onClick. For "1002" the layout's default texts and invite buttons stay, and the confirm
     * button and second image are hidden. Otherwise the button row and first image are hidden and
     * fixed texts are set.
     */
    private void showShenQing(String s) {
        dialogShenQ = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_error_lay, null);
        LinearLayout btnLay = inflate.findViewById(R.id.btn_lay);
        TextView knowBtn = inflate.findViewById(R.id.know_1004_yaoqing);
        TextView warnTv1 = inflate.findViewById(R.id.user_warn_tv1);
        TextView warnTv2 = inflate.findViewById(R.id.user_warn_tv2);
        TextView warnTv3 = inflate.findViewById(R.id.user_warn_tv3);
        ImageView warnIv1 = inflate.findViewById(R.id.user_warn_iv1);
        ImageView warnIv2 = inflate.findViewById(R.id.user_warn_iv2);
        TextView weixiBtn = inflate.findViewById(R.id.weixi_yaoqing);
        TextView zhidaoleBtn = inflate.findViewById(R.id.zhidaole_btn);
        if ("1002".equals(s)) {
            knowBtn.setVisibility(View.GONE);
            warnIv2.setVisibility(View.GONE);

        } else {//申请成功
            btnLay.setVisibility(View.GONE);
            knowBtn.setVisibility(View.VISIBLE);
            warnIv2.setVisibility(View.VISIBLE);
            warnIv1.setVisibility(View.GONE);
            warnTv1.setText("申请成功");
            warnTv2.setText("对方打开 首页-消息中心");
            warnTv3.setText("点击同意后即可添加成功");
        }
        weixiBtn.setOnClickListener(this);
        zhidaoleBtn.setOnClickListener(this);
        knowBtn.setOnClickListener(this);
        dialogShenQ.setCancelable(false);
        dialogShenQ.setContentView(inflate);
        dialogShenQ.show();
    }

    /**
     * Loads the person list for the cached user. A non-empty result shows and binds the list. An
     * empty or null result, or status "1002", hides it and, for a logged-in VIP not yet prompted
     * today, shows the add-contact dialog once per day. Other statuses leave the list as it was.
     */
    private void getShouHu() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getShouHuList(map), new RxObserverListener<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> result) {
                if (result != null && !result.isEmpty()) {
                    renListView.setVisibility(View.VISIBLE);
                    setData(result);
                } else {
                    if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid()) && SharePManager.getCachedVip() == 1 && !SharePManager.getIS_GUANLIAN_DAY().equals(DateUtils.getToday())) {
                        SharePManager.setIS_GUANLIAN_DAY(DateUtils.getToday());
                        showContract();
                    }
                    renListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {
                    if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid()) && SharePManager.getCachedVip() == 1 && !SharePManager.getIS_GUANLIAN_DAY().equals(DateUtils.getToday())) {
                        SharePManager.setIS_GUANLIAN_DAY(DateUtils.getToday());
                        showContract();
                    }
                    renListView.setVisibility(View.GONE);
                }
            }
        }));
    }


    /**
     * When KbPermissionUtils says a request is needed, fine location is requested with code 100
     * and init runs only once it is granted; a cancel leaves location off. Otherwise init runs at
     * once.
     */
    private void setPermission() {
        if (KbPermissionUtils.needRequestPermission()) {
            KbPermission.with(getActivity()).requestCode(100).permission(Manifest.permission.ACCESS_FINE_LOCATION).callBack(new KbPermissionListener() {
                @Override
                public String onPermit(int requestCode, String... permission) {
                    init();
                    return null;
                }

                @Override
                public void onCancel(int requestCode, String... permission) {
                }
            }).send();
        } else {
            init();
        }
    }

    /**
     * Starts a high-accuracy client that reports to onLocationChanged every 10 s, built on the
     * application context from MyApp. Any exception is printed and swallowed, leaving the screen
     * without fixes.
     */
    private void init() {
        try {
            // Each show starts a new client, so the one before it is released first.
            if (mlocationClient != null) {
                mlocationClient.onDestroy();
            }
            mlocationClient = new AMapLocationClient(MyApp.getContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(10 * 1000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
            // The upload timer starts on the first successful setup only; later shows reuse it.
            if (!isEditAddress) {
                isEditAddress = true;
                setAddressTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fixes with a nonzero error code are ignored, keeping the previous address and coordinates. A
     * good fix updates the text, the fields setAddress uploads, and the cached address.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            if (location.getErrorCode() == 0) {
                fristAddress.setText(location.getAddress());
                fristTime.setText("更新时间:" + DateUtils.getTodays());
                address = location.getAddress();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                SharePManager.setAMBULANSE_ADDRESS(address);
            }
        }
    }

    /**
     * Polled every 30 s by the handler and also called from setCeshi. A count of exactly 1 shows
     * the red dot and posts a system notification. Other counts change nothing; a null result or
     * status "1002" hides the dot.
     */
    private void getNotify() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getNewNotify(map), new RxObserverListener<InfoBean>() {
            @Override
            public void onSuccess(InfoBean result) {
                if (result != null) {
                    if (result.getCount() == 1) {
                        showWarn.setVisibility(View.VISIBLE);
                        initShowNotify(result.getUuid(), result.getComments());
                    }
                } else {
                    showWarn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {
                    showWarn.setVisibility(View.GONE);
                }
            }
        }));
    }


    /**
     * The first tick comes 2 s after start, then every 30 s (2 s, 32 s, 62 s...). The task runs on
     * the Timer thread, so it only posts message 101 for the main-thread handler.
     */
    private void setTimer() {
        timerMsg = new Timer();
        timerMsg.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 101;
                mHandler.sendMessage(message);
            }
        }, 2 * 1000, 30 * 1000);
    }

    /**
     * The first tick comes after 11 s, then every 90 s (11 s, 101 s, 191 s...). Each tick posts
     * 102 to upload the last fix.
     */
    private void setAddressTimer() {
        timerAddress = new Timer();
        timerAddress.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 102;
                mHandler.sendMessage(message);
            }
        }, 11 * 1000, 90 * 1000);
    }

    /**
     * Posts the notice text as notification id 2, replacing any earlier one with that id, then
     * reports the uuid through commitRead. When notifications are disabled, nothing is posted and
     * commitRead is not called.
     */
    private void initShowNotify(String uuid, String msg) {
        if (NotificationUtil.isNotifyEnabled(activity)) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel "2" is created on each call; creating an existing channel again with the
                // same values has no effect.
                NotificationChannel mNotificationChannel = new NotificationChannel("2", "显示消息", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mNotificationChannel);
                builder.setChannelId("2");
            }
            RemoteViews packageView = new RemoteViews(activity.getPackageName(), R.layout.item_notifywindow);
            packageView.setTextViewText(R.id.notify_info, msg);
            builder.setContent(packageView);
            // A tap delivers the one-shot broadcast built by createIntent.
            builder.setContentIntent(createIntent());
            builder.setSmallIcon(R.mipmap.ic_logo);
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            notificationManager.notify(2, builder.build());
            commitRead(uuid);
        }

    }

    /**
     * Builds a broadcast to MyNotifyReceiver with ACTION_NOTIFY and an empty bundle. Request code
     * 0 with FLAG_ONE_SHOT makes the PendingIntent usable once.
     */
    public PendingIntent createIntent() {
        Bundle bundle = new Bundle();
        Intent undoIntent = new Intent();
        undoIntent.putExtras(bundle);
        undoIntent.setClass(activity, MyNotifyReceiver.class);
        undoIntent.setAction(MyNotifyReceiver.ACTION_NOTIFY);
        return PendingIntent.getBroadcast(activity, 0, undoIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Uploads the last fix, with jingdu carrying longitude and weidu carrying latitude. Before any
     * fix it sends "0.0" for both, since that is what String.valueOf(0.0) gives. The result is
     * ignored.
     */
    private void setAddress() {
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("jingdu", String.valueOf(longitude));
        maps.put("weidu", String.valueOf(latitude));
        maps.put("address", (StringUtil.toVoidNull(address)));
        maps.put("versions", getString(R.string.update_version));
        LogUtil.log(maps.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().editLatestAddress(maps), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }


    /**
     * Reports a shown notice by its uuid; the reply is ignored.
     */
    private void commitRead(String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().commitInfo(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * Non-cancelable, so only its add or invite button, handled in onClick, closes it.
     */
    public void showContract() {
        dialogGuanlian = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_tocontract_lay, null);
        TextView tianjiaBtn = inflate.findViewById(R.id.to_tianjia);
        TextView yaoqingBtn = inflate.findViewById(R.id.to_yaoqing);
        tianjiaBtn.setOnClickListener(this);
        yaoqingBtn.setOnClickListener(this);
        dialogGuanlian.setCancelable(false);
        dialogGuanlian.setContentView(inflate);
        dialogGuanlian.show();
    }


    /**
     * Cancelable by back press or outside touch. Its single button is handled in onClick under
     * to_jiesuo_vip.
     */
    public void showVipService() {
        dialogVip = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_tovip_lay, null);
        TextView yaoqingBtn = inflate.findViewById(R.id.to_jiesuo_vip);
        yaoqingBtn.setOnClickListener(this);
        dialogVip.setCancelable(true);
        dialogVip.setContentView(inflate);
        dialogVip.show();
    }


    /**
     * Stops both timers so no further messages reach the handler, and releases the location
     * client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerAddress != null) {
            timerAddress.cancel();
        }
        if (timerMsg != null) {
            timerMsg.cancel();
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * Turns timer ticks into work on the main thread: 101 polls notices, 102 uploads the location
     * and 103 shows the FirstUtils popup. isAdded guards the first two because they call
     * getString, which throws on a fragment that is no longer attached.
     */
    private class NoLeakHandler extends Handler {
        private WeakReference<Activity> mActivity;

        public NoLeakHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                if (isAdded()) {
                    getNotify();
                }
            } else if (msg.what == 102) {
                if (isAdded()) {
                    setAddress();
                }
            } else if (msg.what == 103) {
                new FirstUtils(activity).getPopupWindow(activity);
            }
        }
    }


}
