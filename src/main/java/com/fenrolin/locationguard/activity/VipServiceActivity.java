/*
 * Shows the user's membership status and a list of plans to buy, and runs a WeChat Pay purchase
 * for the plan the user picks. On create it loads the plans and the membership state from the
 * backend, and it queries membership again on every resume; click listeners are only attached once
 * a membership response arrives. Paying is a chain of steps: a cached phone must exist (otherwise
 * one-tap login starts), the agreement checkbox must be checked and a plan chosen, then the WeChat
 * merchant config is fetched, a prepay order is requested and the order goes to WXPayUtils. The
 * payment outcome comes back as a CacheShare value under "pay"/"payres", which onResume reads and
 * resets. One-tap login trades an SDK token for a phone number, logs in with signed device data,
 * caches the session and queries membership again.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.set.XieYiActivity;
import com.fenrolin.locationguard.adapter.PayGuiGeAdapter;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.PayBean;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.utils.CacheShare;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringReplaceUtil;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.view.MyListView;
import com.fenrolin.locationguard.wxpay.PrepayIdInfo;
import com.fenrolin.locationguard.wxpay.WXPayUtils;
import com.fenrolin.locationguard.wxpay.WeiXinConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the one click listener for six views; onClick picks the action by view id.
 */
public class VipServiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept so the anonymous listeners and the posted runnables can use this activity as their
     * Context.
     */
    private Activity activity;
    private RelativeLayout backLay;
    private RelativeLayout infoLay;
    private RelativeLayout clickLay;
    private LinearLayout payLay;
    private TextView tvPhone;
    private TextView tvVip;
    private ImageView ivGou;
    private TextView tvYong;
    private TextView tvVipXie;
    /**
     * Agreement checkbox state. It starts true, so payment is allowed without a tap on the
     * checkbox; setImage flips it.
     */
    private boolean isGouXuan = true;
    /**
     * The plan currently selected in the list. It stays null until getPayGuiGe returns a non-empty
     * list, and while it is null payment is blocked with a toast.
     */
    private PayBean chooseBean;
    /**
     * Created lazily by the first showDialog call and reused after that.
     */
    private ProgressDialog waitingDialog;
    private MyListView myView;
    /**
     * Order number from the last prepay response; here it only appears in getWxConfig's log
     * messages.
     */
    private String orderNum="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_service);
        AppUtil.setStatusBarColor(this,R.color.gray);
        activity=this;
        initView();
        // Plans are fetched once per creation. Membership is queried in initView and again in
        // onResume, so a fresh start sends two membership requests.
        getPayGuiGe();
    }

    private void initView() {
        clickLay=findViewById(R.id.click_check_lay);
        infoLay=findViewById(R.id.show_info_lay);
        backLay=findViewById(R.id.back_lay);
        payLay=findViewById(R.id.bottom_lay);
        tvPhone=findViewById(R.id.vip_phone);
        tvVip=findViewById(R.id.vip_is_open);
        ivGou=findViewById(R.id.gouxuan_iv);
        tvYong=findViewById(R.id.yonghuxieyi_tv);
        tvVipXie=findViewById(R.id.dingwei_vip_tv);
        myView=findViewById(R.id.pay_guige_list);
        // No click listeners are set here. setInfo attaches them when the membership response
        // succeeds, so until then taps do nothing.
        getIsVip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.click_check_lay:
                setImage();
                break;
            case R.id.yonghuxieyi_tv:
                toIntent("1");
                break;
            case R.id.dingwei_vip_tv:
                toIntent("3");
                break;
            case R.id.bottom_lay:
                // An empty cached phone means the user is not logged in, so the pay button starts
                // login instead of paying.
                if (ExampleUtil.isEmpty(SharePManager.getCachedPhone())){
                    loginAuth();
                }else {
                    // The checks run in this order: agreement checkbox first, then plan selection,
                    // then the WeChat config request, whose success leads into toPayPre.
                    if (isGouXuan){
                        if (chooseBean != null){
                            getWxConfig();
                        }else {
                            ToastHelper.showCenterToast("请选择服务类型");
                        }
                    }else {
                        ToastHelper.showCenterToast("请点击勾选并阅读相关服务协议");
                    }
                }
                break;
            // Tapping the info area only does something when logged out; when logged in it is a
            // no-op.
            case R.id.show_info_lay:
                if (ExampleUtil.isEmpty(SharePManager.getCachedPhone())){
                    loginAuth();
                }
                break;
        }
    }

    private void setImage(){
        // Flips the flag and shows it in the icon: blue when checked, grey when not.
        isGouXuan=!isGouXuan;
        if (isGouXuan){
            ivGou.setImageResource(R.mipmap.ic_choose_blue);
        }else {
            ivGou.setImageResource(R.mipmap.ic_choose_grey);
        }
    }

    /**
     * Opens XieYiActivity with the given code as the "type" extra: "1" from the user-agreement
     * link and "3" from the VIP-agreement link.
     */
    private void toIntent(String type){
        Intent intent=new Intent(activity, XieYiActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the payment result from store "pay", key "payres". A missing value reads as
        // "error", which matches no branch and shows nothing.
        String res = CacheShare.getValue(activity, "pay", "payres", "error");
        // Each recognised result shows a toast once and is then reset to "error", so coming back
        // to the screen does not repeat it. The compared strings must match the stored values
        // exactly.
        if ("succesful".equals(res)) {
            ToastHelper.showCenterToast("支付成功");
            CacheShare.putValue(activity, "pay", "payres", "error");
        } else if ("fail".equals(res)) {
            ToastHelper.showCenterToast("支付失败");
            CacheShare.putValue(activity, "pay", "payres", "error");
        } else if ("cancle".equals(res)) {
            ToastHelper.showCenterToast("取消支付");
            CacheShare.putValue(activity, "pay", "payres", "error");
        }
        // Membership is queried again on each resume, so a finished payment or login shows in the
        // header.
        getIsVip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending result so a later instance does not show a stale outcome.
        CacheShare.putValue(activity, "pay", "payres", "error");
    }

    /**
     * Requests the plan list for this user, channel and app version. A null or empty list and any
     * error status are ignored, which leaves chooseBean null and payment blocked.
     */
    private void getPayGuiGe(){
        Map<String,String> map=new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao",getString(R.string.youmeng_channel));
        map.put("versions",getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Each request sets the base URL on the RetrofitManagers singleton before it builds the
        // service, so the call does not depend on the URL an earlier caller left there.
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getPayGuiGe(map),
                new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> payBeans) {
                if (payBeans != null && !payBeans.isEmpty()){
                    setData(payBeans);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * Second payment step: asks for a prepay order for the chosen plan under the config id that
     * getWxConfig returned. A non-null response stores its order number in orderNum, then passes
     * that number and the nonce to WXPayUtils.Pay; the result is picked up later in onResume.
     */
    private void toPayPre(String id_sys_wx_config){
        Map<String,String> map=new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        // When no plan is selected, an empty plan name is sent.
        if (chooseBean != null){
            map.put("guige_name",chooseBean.getGuige_name());
        }else {
            map.put("guige_name","");
        }
        map.put("id_sys_wx_config",id_sys_wx_config);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device","android");
        map.put("versions",getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().toPrePay(map),
                new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo prepayIdInfo) {
                if (prepayIdInfo != null){
                    orderNum=prepayIdInfo.getOrderNo();
                    WXPayUtils.Pay(prepayIdInfo.getOrderNo(),prepayIdInfo.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // The status only produces a log line here; a failed prepay shows the user
                // nothing.
                if ("1001".equals(errorBean.getStatus())){
                    LogUtil.log("预支付成功");
                }else {
                    LogUtil.log("预支付失败");
                }
            }
        }));
    }

    /**
     * Queries membership. On a non-null response it caches the is_member value in SharePManager
     * and passes the bean to setInfo.
     */
    private void getIsVip(){
        Map<String,String> map=new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions",getString(R.string.update_version));
        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().isVip(map),
                new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null){
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    setInfo(vipBean);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * Login state comes from the cached phone, not from the response. With no phone, both texts
     * show the logged-out strings even if the response reports a member.
     */
    private void setInfo(VipBean vipBean){
        if (ExampleUtil.isEmpty(SharePManager.getCachedPhone())){
            tvPhone.setText(getString(R.string.service_unlogin_phone));
            tvVip.setText(getString(R.string.service_unlogin_vip));
        }else {
            // An is_member value of 1 shows the expiry taken from time_to. Any other value shows
            // the same text as the logged-out state.
            if (vipBean.getIs_member() ==1 ){
                tvVip.setText("会员有效期至:"+vipBean.getTime_to()
                        +"\n续费后有效期延长");
            }else {
                tvVip.setText(getString(R.string.service_unlogin_vip));
            }
            tvPhone.setText(StringReplaceUtil.replace(SharePManager.getCachedPhone(),3,4));
        }
        // This runs on every successful membership response. setOnClickListener replaces the
        // previous listener, so repeated calls do not stack.
        backLay.setOnClickListener(this);
        infoLay.setOnClickListener(this);
        payLay.setOnClickListener(this);
        clickLay.setOnClickListener(this);
        tvYong.setOnClickListener(this);
        tvVipXie.setOnClickListener(this);
    }

    /**
     * Caller passes a non-empty list. The first plan is preselected both in the adapter and in
     * chooseBean, so once a list arrives a plan is always chosen.
     */
    private void setData(List<PayBean> list){
        PayGuiGeAdapter adapter=new PayGuiGeAdapter(activity,list);
        adapter.setSelect(0);
        myView.setAdapter(adapter);
        chooseBean = list.get(0);
        // Keeps the adapter highlight and chooseBean in step; notifyDataSetChanged redraws the
        // rows so the highlight moves to the tapped position.
        myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                chooseBean = list.get(position);
            }
        });
    }

    /**
     * First payment step: fetches the merchant config for the chosen plan. It caches the app id,
     * merchant id and key in SharePManager, then calls toPayPre with the config id.
     */
    private void getWxConfig(){
        Map<String,String> map=new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        if (chooseBean != null){
            map.put("guige_name",chooseBean.getGuige_name());
        }else {
            map.put("guige_name","");
        }
        map.put("versions",getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getWxConfig(map),
                new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig weiXinConfig) {
                if (weiXinConfig != null){
                    SharePManager.setWX_APP_ID(weiXinConfig.getAppid());
                    SharePManager.setWX_SHANGHU_ID(weiXinConfig.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(weiXinConfig.getKey());
                    toPayPre(weiXinConfig.getId_sys_wx_config());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // On status "1002" the same request is sent again, but only while
                // AppUtil.isDismiss(activity) returns true. Each retry comes back to this handler,
                // so it repeats until that check fails or another status arrives.
                if ("1002".equals(errorBean.getStatus())){
                    LogUtil.log("微信配置接口失败"+orderNum);
                    if (AppUtil.isDismiss(activity)){
                        getWxConfig();
                    }
                }else {
                    LogUtil.log("微信配置接口成功"+orderNum);
                }
            }
        }));
    }

    //调用一键登录授权页面
    private void loginAuth(){
        // When getOperatorType returns 5, the user is sent to LoginActivity and this screen
        // closes; any other value goes through one-tap login.
        if (MyApp.quickLogin.getOperatorType(activity) == 5){
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        }else {
            QuickLoginUiConfig.activity=activity;
            // Two async steps: prefetch the number, then onePass for the token pair, which goes to
            // getphonebytoken. If prefetch fails, LoginActivity opens and this screen closes; if
            // the token step fails, the screen only closes.
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String gwAuth, String maskNumber) {
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken,String accessToken) {
                            getphonebytoken(YDToken,accessToken);

                        }

                        @Override
                        public void onGetTokenError(String YDToken, String errorMsg) {
                            VipServiceActivity.this.finish();

                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String errorMsg) {
                    Intent intent=new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    VipServiceActivity.this.finish();
                }

                @Override
                public boolean onExtendMsg(JSONObject jsonObject) {
                    return super.onExtendMsg(jsonObject);
                }
            });
        }
    }

    /**
     * Exchanges the SDK token pair for a phone number. The waiting dialog stays up for a non-null
     * phone and is later closed by toLogin's error or status callbacks; a null phone closes it
     * right away.
     */
    private void getphonebytoken(final String token, final String accessToken) {
        showDialog();
        Map<String,String> map=new HashMap<>();
        map.put("versions",getString(R.string.update_version));
        map.put("qudao",getString(R.string.youmeng_channel));
        map.put("token",token);
        map.put("accessToken",accessToken);
        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getphonebytoken(map),
                new RxObserverListener<String>() {
            @Override
            public void onSuccess(String phone) {
                if (phone != null){
                    toLogin(phone);
                }else {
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
                // Any status other than "1001" closes the dialog; "1002" also shows a toast asking
                // the user to log in another way.
                if (!"1001".equals(errorBean.getStatus())){
                    dismissDialog();
                }
                if ("1002".equals(errorBean.getStatus())){
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }
        }));
    }

    /**
     * Logs in with the phone number. Only phone, code, login_method, versions and date_time are
     * formatted by ExampleUtil.formatUrlMap and signed by EncryDataUtils.encryData under the
     * "user_Login" tag, and the result goes in "key". Fields added after that call are not signed,
     * so a field added before the formatUrlMap call changes the signature.
     */
    private void toLogin(String phone){
        String phoneModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();

        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        String imei = UUIDUtils.getIMEI(activity,0);
        String imei1 = UUIDUtils.getIMEI(activity,1);
        Map<String,String> map=new HashMap<>();
        map.put("phone",phone);
        map.put("code","");
        map.put("login_method","2");
        map.put("versions",getString(R.string.update_version));
        // Seconds rather than milliseconds, for example 12345678 ms becomes "12345".
        String time= String.valueOf(System.currentTimeMillis()/1000);
        map.put("date_time",time);
        String urlMap = ExampleUtil.formatUrlMap(map, true, true);
        String encryData = EncryDataUtils.encryData(urlMap, "user_Login");
        map.put("key", encryData);
        map.put("qudao",getString(R.string.youmeng_channel));
        map.put("device","android");
        // Each identifier passes through StringUtil.toVoidNull before it goes in the map;
        // device_id reuses the slot-0 IMEI.
        map.put("imei", StringUtil.toVoidNull(imei));
        map.put("imei1", StringUtil.toVoidNull(imei1));
        map.put("device_id", StringUtil.toVoidNull(imei));
        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(phoneModel));
        map.put("oaid","");

        RxManager manager=new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().toLogin(map),
                new RxObserverListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        // Caches the session id, user id, phone and nick name. The cached phone is
                        // what onClick and setInfo check for login, and getIsVip then refreshes
                        // the header and attaches the listeners.
                        if (userBean != null){
                            SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                            SharePManager.setCachedUserid(userBean.getUuid());
                            SharePManager.setCachedPhone(userBean.getPhone());
                            SharePManager.setCachedUserName(userBean.getNick_name());
                            MyApp.quickLogin.quitActivity();
                            getIsVip();
                        }else {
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
                        // The dialog closes on every status. "1001" shows a success toast; any
                        // other status shows the server message, or an empty toast when the
                        // message is null.
                        dismissDialog();
                        if ("1001".equals(errorBean.getStatus())){
                            ToastHelper.showCenterToast("登录成功");
                        }else {
                            ToastHelper.showCenterToast(errorBean.getMessage()==null?"":errorBean.getMessage());
                        }
                    }
                }));
    }

    /**
     * Posts to the main looper so callers on any thread can use it. synchronized only covers the
     * posting; the dialog work runs later on the main thread.
     */
    private synchronized void showDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                // Skips showing when the dialog is already showing or the activity is destroyed.
                if (waitingDialog != null && !waitingDialog.isShowing() && !activity.isDestroyed()){
                    waitingDialog.show();
                }
            }
        });
    }

    /**
     * Also posted to the main looper, so it runs after any show posted earlier on the same looper.
     * Nothing happens if the dialog was never created or is already hidden.
     */
    private synchronized void dismissDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing() && !activity.isDestroyed()){
                    waitingDialog.dismiss();
                }
            }
        });

    }
}
