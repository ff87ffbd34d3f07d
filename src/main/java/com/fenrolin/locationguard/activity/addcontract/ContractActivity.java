/*
 * Manages a user's emergency contacts: it lists them, adds and deletes them through the server,
 * and sends a help request that carries the device's last known address. onCreate builds the
 * views, loads the contact list and starts a one-shot location fix once permissions allow. The
 * list state drives the UI: setInfo fills the list and keeps amData, which item clicks index into
 * for deletion, and a visible list is what allows the send button to call the server. Adding a
 * contact needs a cached VIP flag and a cached phone number; without the phone number, a one-tap
 * phone login runs first and caches the user's details on success. Every request builds its
 * parameters in a map, sets the base address on the shared RetrofitManagers instance, and reacts
 * mainly in onStatus, where status "1001" leads to the success path.
 */
package com.fenrolin.locationguard.activity.addcontract;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.adapter.AmbulanceAdapter;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.dialogutil.AddAmbulanceUtil;
import com.fenrolin.locationguard.utils.dialogutil.VipServiceUtil;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermission;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both the click handler for its own buttons and the location listener, so this one
 * instance receives taps and location results.
 */
public class ContractActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Holds this screen so that anonymous listeners and helper dialogs can use it as their
     * Context.
     */
    private Activity activity;

    private TextView tvAdd;//添加急救人
    /**
     * Its visibility doubles as the "has contacts" flag that onClick checks before sending a help
     * request.
     */
    private ListView myView;

    /**
     * Both animations are kept as fields only so onDestroy can cancel them; they run forever once
     * started.
     */
    private AlphaAnimation alphaAnimation;
    private ScaleAnimation scaleAnimation;

    /**
     * Stays null until the first non-empty list reaches setInfo; list positions from item clicks
     * index into it.
     */
    private List<PersonBean> amData;
    /**
     * Created lazily on the first showDialog call and then reused for the rest of the login flow.
     */
    private ProgressDialog waitingDialog;

    /**
     * Filled only by a successful location callback; callContracts falls back to the cached
     * address while it is empty.
     */
    private String address;//定位信息

    //定位相关
    public AMapLocationClient mlocationClient;
    /**
     * Both location objects stay null if permission is refused or init throws, which is why
     * onDestroy checks for null.
     */
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.bgMain);
        AppUtil.setBarTextColor(this, true);

        // Views must exist before getContracts, because its callbacks change their visibility.
        initView();
        getContracts();
        setPermission();
    }

    private void initView() {
        myView = findViewById(R.id.ambulance_listview);
        tvAdd = findViewById(R.id.add_family_phone);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView sendTv = findViewById(R.id.send_tv);
        ImageView show = findViewById(R.id.image_show);

        tvAdd.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        backLay.setOnClickListener(this);

        // Any tap on a row deletes that contact at once, with no confirmation step; the position
        // must match amData, which setInfo sets together with the adapter.
        myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //删除联系人
                deleteContracts(amData.get(position).getUuid());
            }
        });

        // Passing true makes the set share one interpolator, so the LinearInterpolator set below
        // applies to both child animations.
        AnimationSet animationSet = new AnimationSet(true);

        // Fades from fully opaque to transparent over 1500 ms, repeating without end.
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // Grows the image from 1x to 2.3x around its own centre (0.5, 0.5) over the same 1500 ms,
        // so the fade and the growth end together and give a pulsing ring.
        scaleAnimation = new ScaleAnimation(1, 2.3f, 1, 2.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new LinearInterpolator());

        show.startAnimation(animationSet);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the three views registered in initView.
        switch (v.getId()) {
            case R.id.add_family_phone://添加联系人
                // Only a cached VIP value of exactly 1 allows adding a contact; any other value
                // opens the VIP service dialog.
                if (SharePManager.getCachedVip() == 1) {
                    // A missing cached phone number means no login yet, so the one-tap login runs
                    // instead of the add dialog.
                    if (ExampleUtil.isEmpty(SharePManager.getCachedPhone())) {
                        loginAuth();
                    } else {
                        AddAmbulanceUtil amUtil = new AddAmbulanceUtil(activity);
                        amUtil.showAmbulance();
                        // The dialog reports back in one of two ways: a typed phone number goes to
                        // addPerson, and addOther only reloads the list from the server.
                        amUtil.setCallListener(new AddAmbulanceUtil.CallListener() {
                            @Override
                            public void addPhone(String string) {
                                addPerson(string);
                            }

                            @Override
                            public void addOther() {
                                getContracts();
                            }
                        });
                    }
                } else {
                    VipServiceUtil vipUtils = new VipServiceUtil(activity);
                    vipUtils.showVipService();
                }
                break;
            case R.id.back_lay:
                this.finish();
                break;
            case R.id.send_tv:
                //发送紧急联系人信息
                if (myView.getVisibility() == View.VISIBLE) {
                    // The address sent is whatever is known at the time of the tap; a location fix
                    // that arrives later is not resent.
                    callContracts();
                } else {
                    ToastHelper.showCenterToast("请先添加紧急联系人");
                }
                break;
        }
    }

    /**
     * 添加急救电话
     */
    private void addPerson(String phone) {
        // Sends the user id, the new phone number, a user_type of "1" and the app version.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("phone", phone);
        params.put("user_type", "1");
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");
        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().addPerson(params),
                new RxObserverListener<String>() {
                    // Left empty because the outcome is handled from the status in onStatus.
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onStatus(ErrorBean status) {
                        // Only status "1001" reloads the list; any other status shows the server
                        // message, or a default text when the message is empty.
                        if ("1001".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("添加联系人成功");
                            getContracts();
                        } else {
                            if (ExampleUtil.isEmpty(status.getMessage())) {
                                ToastHelper.showCenterToast("添加联系人失败");
                            } else {
                                ToastHelper.showCenterToast(status.getMessage());
                            }

                        }
                    }
                }));
    }

    //**********************************定位***********************************//
    private void setPermission() {
        // Permissions are only requested when KbPermissionUtils says the platform needs it;
        // otherwise location starts at once.
        if (KbPermissionUtils.needRequestPermission()) {
            // The request code 100 is matched back through onRequestPermissionsResult, which hands
            // the result to KbPermission.
            KbPermission.with(this).requestCode(100)
                    .permission(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .callBack(new KbPermissionListener() {
                        @Override
                        public String onPermit(int requestCode, String... permission) {
                            // Location starts only after the permissions are granted; returning
                            // null adds nothing to the callback.
                            init();
                            return null;
                        }

                        // On refusal nothing starts, so address stays empty and callContracts uses
                        // the cached address.
                        @Override
                        public void onCancel(int requestCode, String... permission) {
                        }
                    })
                    .send();
        } else {
            init();
        }
    }

    /**
     * Sets up a single high-accuracy fix with this activity as the listener; any exception is
     * printed and leaves the client null or not started.
     */
    private void init() {
        try {
            // Uses the application context, so the client holds the app context rather than this
            // screen as its Context.
            mlocationClient = new AMapLocationClient(MyApp.getContext());
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 只是为了获取当前位置，所以设置为单次定位
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);	        // 高精度定位模式
            mLocationOption.setInterval(1000);	        // 定位间隔
            mlocationClient.setLocationOption(mLocationOption);	        // 设置定位参数
            // The result arrives asynchronously in onLocationChanged.
            mlocationClient.startLocation();// 启动定位
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a usable fix; on failure the previous address is kept and
            // only the error text is logged.
            if (aMapLocation.getErrorCode() == 0) {
                address = aMapLocation.getAddress();
            } else {
                //定位失败
                Log.i("denies", aMapLocation.getErrorInfo());
            }
        } else {
            Log.i("denies", "location为空");
        }
    }

    /**
     * 获取紧急联系信息
     */
    private void getContracts() {
        // Sends only the user id and the app version; the reply is a list of PersonBean.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");

        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().getContracts(params),
                new RxObserverListener<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> amb) {
                        // A null or empty list hides the list and shows the add button, which also
                        // makes the send button refuse to send.
                        if (amb != null && !amb.isEmpty()) {
                            setInfo(amb);
                        } else {
                            myView.setVisibility(View.GONE);
                            tvAdd.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean status) {
                        // Status "1002" is handled as "no contacts"; other statuses leave the
                        // views as they were.
                        if ("1002".equals(status.getStatus())) {
                            myView.setVisibility(View.GONE);
                            tvAdd.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /**
     * 删除联系人
     */
    private void deleteContracts(String uuid) {
        // Identifies the contact by its uuid alone, together with the app version.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");

        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().deleteContracts(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String str) {

                    }

                    @Override
                    public void onStatus(ErrorBean status) {
                        // The toast depends on the status, but the list is reloaded in every case
                        // so the screen matches the server.
                        if ("1001".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("删除紧急联系人成功");
                        } else {
                            ToastHelper.showCenterToast(ExampleUtil.isEmpty(status.getMessage()) ? "删除紧急联系人失败" : status.getMessage());
                        }
                        getContracts();
                    }
                }));
    }

    /**
     * 发送请求
     */
    private void callContracts() {
        // Falls back to the address cached in SharePManager when no fix has arrived yet or the fix
        // failed.
        if (ExampleUtil.isEmpty(address)) {
            address = SharePManager.getAMBULANSE_ADDRESS();
        }
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        // If the cache is also null, an empty string is sent, so the map never holds a null value.
        params.put("address", address == null ? "" : address);
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");

        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().callContracts(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String str) {

                    }

                    @Override
                    public void onStatus(ErrorBean status) {
                        if ("1001".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("求助信息发送成功");
                        } else {
                            ToastHelper.showCenterToast(ExampleUtil.isEmpty(status.getMessage()) ? "求助信息发送失败" : status.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed so that KbPermission can run the onPermit or onCancel callback set up in
        // setPermission.
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 联系人设置
     *
     * @param alist
     */
    private void setInfo(List<PersonBean> alist) {
        // Repeats the empty check that getContracts already makes, so this method also handles a
        // null or empty list itself.
        if (alist == null || alist.isEmpty()) {
            myView.setVisibility(View.GONE);
            tvAdd.setVisibility(View.VISIBLE);
        } else {
            // amData is replaced here together with a new adapter, which keeps row positions and
            // the data in step.
            amData = alist;
            //设置data
            myView.setVisibility(View.VISIBLE);
            // The add button stays visible for up to three contacts; with four or more, for
            // example a list of 4, it is hidden.
            if (alist.size() > 3) {
                tvAdd.setVisibility(View.GONE);
            } else {
                tvAdd.setVisibility(View.VISIBLE);
            }
            // A new adapter is made on each reload, not updated in place.
            AmbulanceAdapter adapter = new AmbulanceAdapter(activity, alist);
            myView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each animation is cancelled and released so its infinite repeat ends when the screen
        // goes away.
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
            alphaAnimation = null;
        }

        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }
        // The location client holds this screen as its listener until it is destroyed.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    //**********************************登录***********************************//

    //一键登录
    private void loginAuth() {
        // When getOperatorType returns 5, the one-tap flow is skipped: the regular LoginActivity
        // opens and this screen closes.
        if (MyApp.quickLogin.getOperatorType(activity) == 5) {
            startActivity(new Intent(activity, LoginActivity.class));
            this.finish();
        } else {
            // The static QuickLoginUiConfig.activity field is pointed at this screen before the
            // prefetch starts.
            QuickLoginUiConfig.activity = activity;
            // Two steps run in a chain: prefetching the masked number must succeed before onePass
            // is asked for a token.
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                //获取隐藏手机号码脱敏接口调用成功时会走此回调。
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    // A token from onePass goes on to getphonebytoken, which trades it for the
                    // real phone number.
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessToken) {
                            getphonebytoken(YDToken, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String YDToken, String msg) {
                            //启动一键登录失败走此回调
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            // Any failure in the chain ends in the same way: it opens
                            // LoginActivity and finishes this screen.
                            startActivity(loginIntent);
                            finish();
                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    //获取隐藏手机号码脱敏接口调用失败时会走此回调。
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }

                @Override
                public boolean onExtendMsg(JSONObject tokenReturn) {
                    // Shows the raw JSON of the extra fields as a toast, then keeps the default
                    // handling by calling super.
                    ToastHelper.showCenterToast("获取的扩展字段内容为:" + tokenReturn.toString());
                    return super.onExtendMsg(tokenReturn);
                }
            });
        }
    }

    //由一键登录功能获取的起码结果换取手机号
    private void getphonebytoken(String token, String accessToken) {
        // Shown before the token exchange. It is dismissed from toLogin's onStatus or onError, or
        // here when no number comes back.
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("versions", getString(R.string.update_version));
        // Sends the app version, the channel string, and the two tokens from onePass.
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("token", token);
        params.put("accessToken", accessToken);
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");

        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().getphonebytoken(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String phone) {
                        // A non-null phone number continues the flow in toLogin, which leaves the
                        // dialog showing until its own callbacks end; a null number closes it
                        // here.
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
                    public void onStatus(ErrorBean status) {
                        // Any status other than "1001" ends the flow, so the dialog is closed;
                        // "1002" also shows a message that suggests another login method.
                        if (!"1001".equals(status.getStatus())) {
                            dismissDialog();
                        }
                        if ("1002".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                        }
                    }
                }));
    }

    private void toLogin(String phone) {
        // Collects brand, model, MAC, Android id and the IMEI of slots 0 and 1, which are sent
        // with the login.
        String phoneModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei1 = UUIDUtils.getIMEI(activity, 1);

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", "");
        params.put("login_method", "2");//使用本机登录
        params.put("versions", getString(R.string.update_version));
        // Seconds since the epoch, from integer division of milliseconds; for example 12345678 ms
        // becomes "12345".
        params.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // Order matters: the key is built from the map as it is at this point, so it covers phone,
        // code, login_method, versions and date_time, and none of the fields added after it.
        params.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(params, true, true),
                "user_Login"));
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("device", "android");
        params.put("imei", StringUtil.toVoidNull(imei));
        params.put("imei1", StringUtil.toVoidNull(imei1));
        // device_id reuses the slot-0 IMEI, so it always equals the imei field.
        params.put("device_id", StringUtil.toVoidNull(imei));
        params.put("androidid", StringUtil.toVoidNull(androidId));
        params.put("mac", StringUtil.toVoidNull(mac));
        params.put("phone_model", StringUtil.toVoidNull(phoneModel));
        params.put("oaid", "");

        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.example/jike/");

        manager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance()
                        .getRequestService().toLogin(params),
                new RxObserverListener<UserBean>() {

                    @Override
                    public void onSuccess(UserBean data) {
                        // A returned user is cached (sid, uuid, phone, nickname), so the next tap
                        // on add sees a phone number and opens the add dialog; quitActivity is
                        // then called on quickLogin.
                        if (data != null) {
                            SharePManager.setCachedSid(data.getGd_web_api_sid());
                            SharePManager.setCachedUserid(data.getUuid());
                            SharePManager.setCachedPhone(data.getPhone());
                            SharePManager.setCachedUserName(data.getNick_name());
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
                    public void onStatus(ErrorBean status) {
                        //1001 success
                        dismissDialog();
                        // The dialog is closed before the toast for every status, so this callback
                        // and onError are the ones that close it on this path.
                        if ("1001".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("登录成功");
                        } else {
                            String meg = status.getMessage() == null ? "" : status.getMessage();
                            ToastHelper.showCenterToast(meg);
                        }
                    }
                }));
    }

    /**
     * Posts to the main looper, so network callbacks can call it from any thread; synchronized
     * covers only the posting.
     */
    private synchronized void showDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled by the user, so only dismissDialog closes it.
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }

                // Skips showing when the screen is already destroyed, since a dialog cannot be
                // attached to a destroyed activity's window.
                if (waitingDialog != null && !waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.show();
                }
            }
        });
    }

    /**
     * Also posts to the main thread; it does nothing when the dialog was never created, is not
     * showing, or the screen is destroyed.
     */
    private synchronized void dismissDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }
}
