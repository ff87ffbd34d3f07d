/*
 * Logs a user in with a phone number and an SMS code. The get-code button checks the number and
 * calls getCode, which sends a signed request and, on status "1001", starts a countdown on the
 * get-code label. The login button also requires the agreement checkbox (toggled by setImage) and
 * a non-empty code before toLogin sends a signed request with cached device fields. A successful
 * login stores the returned session and user fields in SharePManager and closes the screen. Both
 * requests use one shared progress dialog through main-thread posts and are registered with an
 * RxManager that onDestroy clears.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.set.XieYiActivity;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.CodeTimerUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.view.PhoneEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivTongYi;
    private Activity activity;
    private TextView getCodeTv;
    private PhoneEditText phoneEt;
    private EditText codeEt;
    private ProgressDialog waitingDialog;
    /**
     * Collects the subscription of every request started here, so onDestroy can clear them
     * together.
     */
    private RxManager manager=new RxManager();

    /**
     * Read from the inputs at click time, then reused by the request methods and by the sent-code
     * toast in the callback.
     */
    private String phoneNum,codeNum;
    /**
     * Agreement state; it is false after every onCreate, so the user must tick the checkbox again
     * each time this screen is built.
     */
    private boolean isGouXuan=false;
    private String oaidl="";//手机唯一标识
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity=this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this,true);
        initView();
    }
    private void initView() {
        RelativeLayout backLay=findViewById(R.id.back_lay);
        phoneEt=findViewById(R.id.shoujihao_et);
        codeEt=findViewById(R.id.yanzhengma_et);
        getCodeTv=findViewById(R.id.huoqu_yanzhengma);
        TextView loginBtnTv=findViewById(R.id.login_btn_tv);
        TextView userXieyiTv =findViewById(R.id.yonghuxieyi_tv);
        TextView yinsiTv =findViewById(R.id.yinsizhengce_tv);
        ivTongYi =findViewById(R.id.gouxuan_iv);

        backLay.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        loginBtnTv.setOnClickListener(this);
        userXieyiTv.setOnClickListener(this);
        yinsiTv.setOnClickListener(this);
        ivTongYi.setOnClickListener(this);
        isGouXuan=false;
    }

    /**
     * 按钮点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.huoqu_yanzhengma:
                // Spaces are removed before counting digits, so "138 1234 5678" has 13 characters
                // but passes as 11 digits; any other digit count shows the correct-number toast.
                phoneNum=phoneEt.getPhoneText();
                if(ExampleUtil.isEmpty(phoneNum)){
                    ToastHelper.showCenterToast("请输入手机号");
                }else{
                    if(phoneNum.replace(" ", "").length()!=11){
                        ToastHelper.showCenterToast("请输入正确的手机号");
                    }else{
                        getCode();
                    }
                }
                break;
            case R.id.login_btn_tv:
                phoneNum=phoneEt.getPhoneText();
                codeNum=codeEt.getText().toString();
                // Agreement is checked first, so no phone or code message appears until the box is
                // ticked.
                if(isGouXuan) {
                    if (ExampleUtil.isEmpty(phoneNum)) {
                        ToastHelper.showCenterToast("请输入手机号");
                    } else {
                        if (phoneNum.replace(" ", "").length() != 11) {
                            ToastHelper.showCenterToast("请输入正确的手机号");
                        } else {
                            if (ExampleUtil.isEmpty(codeNum)) {
                                ToastHelper.showCenterToast("请输入验证码");
                            } else {
                                toLogin();
                            }
                        }
                    }
                }else{
                    ToastHelper.showCenterToast("请先同意用户协议");
                }
                break;
            case R.id.yonghuxieyi_tv:
                // The yonghuxieyi_tv link passes "1" and the yinsizhengce_tv link passes "2" as
                // the type extra for XieYiActivity.
                toOther("1");
                break;
            case R.id.yinsizhengce_tv:
                toOther("2");
                break;
            case R.id.gouxuan_iv:
                setImage();
                break;
        }
    }

    /**
     * 跳转至协议界面
     */
    private void toOther(String type) {
        Intent intent=new Intent(activity, XieYiActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * 是否同意勾选
     */
    private void setImage(){
        // This is the only place after initView where the agreement flag changes, and the icon is
        // swapped here so it matches the current value.
        isGouXuan = !isGouXuan;
        if(isGouXuan){
            ivTongYi.setImageResource(R.mipmap.ic_choose_blue);
        }else{
            ivTongYi.setImageResource(R.mipmap.ic_choose_grey);
        }
    }
  /**
     * 获取验证码
     */
    private void getCode(){
        // The dialog is shown before the request; onError and onStatus both dismiss it.
        showDialog();
        Map<String,String> params=new HashMap<>();
        params.put("phone",phoneNum);
        params.put("versions",getString(R.string.update_version));
        // Timestamp in whole seconds: 12345678 milliseconds becomes "12345".
        params.put("date_time",System.currentTimeMillis()/1000+"");
        String data = ExampleUtil.formatUrlMap(params,true,true);
        // The key is derived from the formatted string of the three fields already in the map and
        // is then added beside them, so any field put after this line is outside the signed data.
        String key = EncryDataUtils.encryData(data,"send_verification_code");
        params.put("key",key);
        RetrofitManagers retrofitManagers=RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.service.example/jike/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getCode(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {

            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }
            @Override
            public void onStatus(ErrorBean errorBean) {
                dismissDialog();
                // Only status "1001" counts as sent and starts the countdown on the get-code
                // label; any other status shows the server message, or a retry prompt when that
                // message is empty.
                if("1001".equals(errorBean.getStatus())){
                    ToastHelper.showCenterToast("短信验证码已发送至"+phoneNum);
                    // A new timer is created on every successful send and is bound to getCodeTv.
                    CodeTimerUtil timerUtil=new CodeTimerUtil(getCodeTv,60000,1000);
                    timerUtil.start();
                }else{
                    if(ExampleUtil.isEmpty(errorBean.getMessage())){
                        ToastHelper.showCenterToast("请再次点击获取");
                    }else{
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }

            }
        }));

    }
    private void toLogin(){
         // Device fields cached earlier in SharePManager; each is passed through
         // StringUtil.toVoidNull before it goes into the request.
         String phoneModel= SharePManager.getUSER_MODEL();
         String phoneMac= SharePManager.getUSER_MAC();
         String phoneAndroidId= SharePManager.getUSER_ANDROID();
        String phoneImei= SharePManager.getUSER_IMEI();
        String phoneImei1= SharePManager.getUSER_IMEI1();
        showDialog();
        Map<String,String> params=new HashMap<>();
        params.put("phone",phoneNum);
        params.put("code",codeNum);
        params.put("versions",getString(R.string.update_version));
        params.put("date_time",(System.currentTimeMillis()/1000)+"");
        String data = ExampleUtil.formatUrlMap(params,true,true);
        // Only phone, code, versions and date_time are in the signed string; qudao, device and the
        // identifier fields below are added after the key and are not covered by it.
        String key = EncryDataUtils.encryData(data,"user_Login");
        params.put("key",key);
        params.put("qudao",getString(R.string.youmeng_channel));

        params.put("device","android");
        params.put("imei", StringUtil.toVoidNull(phoneImei));
        params.put("imei1", StringUtil.toVoidNull(phoneImei1));
        // device_id carries the same cached value as imei.
        params.put("device_id", StringUtil.toVoidNull(phoneImei));
        params.put("androidid", StringUtil.toVoidNull(phoneAndroidId));
        params.put("mac", StringUtil.toVoidNull(phoneMac));
        params.put("phone_model", StringUtil.toVoidNull(phoneModel));
        params.put("oaid", oaidl);

        RetrofitManagers retrofitManagers=RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.service.example/jike/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toLogin(params), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // A null body leaves the session untouched and the screen open. Otherwise the sid,
                // user id, phone and nick name are cached before finish, and GuideActivity later
                // reads this user id to choose MainActivity over SkipLoginActivity.
                if(userBean!=null){
                    LogUtil.log("用户id"+userBean.getUuid());
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    finish();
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
                // The status callback only dismisses the dialog and shows a toast; a null message
                // is shown as an empty toast.
                if("1001".equals(errorBean.getStatus())){
                    ToastHelper.showCenterToast("登录成功");
                }else{
                    ToastHelper.showCenterToast(errorBean.getMessage()==null?"":errorBean.getMessage());
                }
            }
        }));

    }

    /**
     * Posts to the main looper so it can be called from any thread; the Handler queue keeps show
     * and dismiss requests in the order they were posted.
     */
    private synchronized void showDialog() {
        Handler mainHandler=new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The dialog is created once and reused by later requests; it is not cancelable,
                // so the user cannot close it with back or outside taps.
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                if(waitingDialog!=null){
                    if(!waitingDialog.isShowing()){
                        // Showing a dialog for a destroyed activity fails with a window error, so
                        // the post does nothing in that case.
                        if(!activity.isDestroyed()){
                            waitingDialog.show();
                        }
                    }
                }
            }
        });
    }

    private synchronized void dismissDialog() {
        Handler mainHandler=new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a dialog that exists, is showing and belongs to a live activity;
                // otherwise the post does nothing.
                if (waitingDialog != null) {
                    if(waitingDialog.isShowing()){
                        if(!activity.isDestroyed()){
                            waitingDialog.dismiss();
                        }
                    }
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the subscriptions collected in getCode and toLogin to RxManager.clear once the
        // screen is gone.
        manager.clear();
    }
}
