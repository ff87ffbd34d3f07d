/*
 * Lets a signed-in member add someone by phone number, either typed or picked from the phone book,
 * and sends that number to the server. Users who are not signed in are sent to one-tap login, and
 * non-members are sent to the membership screens. onClick dispatches every tap. Picking a contact
 * runs setOpen, then openBook, then onActivityResult, which fills tvPhone through
 * contactsListResult. The isShow flag makes onResume refresh membership through getIsVip, which
 * then relabels the button through setShow. One-tap login chains loginAuth, getphonebytoken and
 * toLogin, and they share one progress dialog that is shown and hidden by posts to the main
 * looper.
 */
package com.fenrolin.locationguard.activity.addcontract;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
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
import com.fenrolin.locationguard.utils.permissutil.KbPermission;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionUtils;
import com.fenrolin.locationguard.view.PhoneEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加联系人
 */
public class AddUserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Number input: onClick and addPerson read it through getPhoneText, and onActivityResult
     * writes a picked number into it with spaces removed.
     */
    private PhoneEditText tvPhone;
    private TextView tvVipShow;
    private RelativeLayout mLay;
    private FrameLayout mContainer;
    /**
     * The same object as this, kept so that anonymous callbacks can pass the activity to intents,
     * dialogs and helpers.
     */
    private Activity activity;
    /**
     * Set by openBook and cleared in onActivityResult; while it is true, a permission grant does
     * not open a second picker.
     */
    private boolean isClcik;
    /**
     * Built by showError; the three dialog-button cases in onClick dismiss it, so they rely on
     * showError having run first.
     */
    private Dialog dialog;
    /**
     * Set before leaving for a login or membership screen; onResume clears it and refreshes
     * membership once.
     */
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.baradd_blue);
        TextView tvSure = findViewById(R.id.add_person_tv);
        tvPhone = findViewById(R.id.phone_add_et);
        ImageView phoneBookIv = findViewById(R.id.open_user_phonebook);
        tvVipShow = findViewById(R.id.huiyuan_showinfo);
        mLay = findViewById(R.id.csj_adlay);
        mContainer = findViewById(R.id.csj_ad_adcontainer);
        LinearLayout shareLay = findViewById(R.id.share_add_lay);
        LinearLayout vipLay = findViewById(R.id.jiesuo_huiyuan_add);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        tvSure.setOnClickListener(this);
        backLay.setOnClickListener(this);
        shareLay.setOnClickListener(this);
        vipLay.setOnClickListener(this);
        // Runs before the first frame, so the label matches the cached membership flag from the
        // start.
        setShow();
        phoneBookIv.setOnClickListener(this);
    }

    private void setShow() {
        // Only a cached value of exactly 1 counts as a member; any other value shows the unlock
        // text.
        if (SharePManager.getCachedVip() == 1) {
            tvVipShow.setText("续费会员");
        } else {
            tvVipShow.setText("解锁黑科技");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches openBook. resultCode is not checked, so when data is null
        // contactsListResult returns null and the no-contact toast is shown.
        if (requestCode == 0) {
            // Clearing the flag lets the next phone-book tap open the picker again.
            isClcik = false;
            list = contactsListResult(data);
            if (list != null && list.size() > 1 && list.get(1) != null) {
                // contactsListResult returns name and number pairs, so index 1 is the first row's
                // phone number; no row or no number counts as no contact picked.
                String pickedPhone = list.get(1);
                // Every branch ends with the same test: the number with spaces removed must be
                // exactly 11 characters. Only a number longer than 11 characters that contains
                // "+86" has that prefix stripped first. For example, "+86 138 0000 0000" (17
                // characters) becomes " 138 0000 0000" and then 11 digits. Characters other than
                // spaces, such as hyphens, stay in and fail the test.
                if (pickedPhone.length() > 11) {
                    if (pickedPhone.contains("+86")) {
                        pickedPhone = pickedPhone.replace("+86", "");
                        if (pickedPhone.replace(" ", "").length() == 11) {
                            tvPhone.setText(pickedPhone.replace(" ", ""));
                        } else {
                            ToastHelper.showCenterToast("手机号不合法,请重新选择");
                        }
                    } else {
                        if (pickedPhone.replace(" ", "").length() == 11) {
                            tvPhone.setText(pickedPhone.replace(" ", ""));
                        } else {
                            ToastHelper.showCenterToast("手机号不合法,请重新选择");
                        }
                    }
                } else {
                    if (pickedPhone.replace(" ", "").length() == 11) {
                        tvPhone.setText(pickedPhone.replace(" ", ""));
                    } else {
                        ToastHelper.showCenterToast("手机号不合法,请重新选择");
                    }
                }
            } else {
                ToastHelper.showCenterToast("未选择联系人,请输入手机号");
            }
        }
    }

    /**
     * Holds the last picker result; each result overwrites it, and it may become null.
     */
    List<String> list = new ArrayList<>();

    /**
     * 获取联系人信息，依次为名字和电话号码
     */
    private List<String> contactsListResult(Intent data) {
        // Rows are flattened as name, number, name, number, so a pick of one phone row gives size
        // 2.
        List<String> list = new ArrayList<>();
        // A null intent gives null rather than an empty list, so callers must check for both.
        if (data == null) return null;
        //获取联系人的uri
        Uri uri = data.getData();
        if (uri != null) {
            //通过uri和contentResolver获取联系人
            ContentResolver resolver = activity.getContentResolver();
            //cursor获取联系人对应的所有信息
            Cursor phoneCursor = resolver.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // When the query returns null, the method returns null instead of an empty list.
            if (phoneCursor == null) {
                return null;
            }
            //移动到第一行
            phoneCursor.moveToFirst();
            if (phoneCursor.getCount() > 0) {
                do {
                    //获取名字
                    String contact = phoneCursor.getString(0);
                    //获取电话號码
                    String phoneNumber = phoneCursor.getString(1);
                    list.add(contact);
                    list.add(phoneNumber);
                } while (phoneCursor.moveToNext());
            }
            phoneCursor.close();
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        // The last three ids belong to views of the error dialog; showError registers this
        // activity as their listener.
        switch (view.getId()) {
            case R.id.jiesuo_huiyuan_add:
                isShow = true;
                startActivity(new Intent(activity, VipServiceActivity.class));
                break;
            case R.id.back_lay:
                finish();
                break;
            case R.id.share_add_lay:
                new ShareUtils(activity).getPopupWindow(activity, "", "");
                break;
            case R.id.open_user_phonebook:
                setOpen();
                break;
            case R.id.add_person_tv:
                // Checks run in this order: without a cached user id, go to one-tap login; a
                // non-member gets the membership sheet; then the number must be non-empty and 11
                // digits with spaces removed. A member with no cached phone is also sent to login
                // before addPerson can run.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    isShow = true;
                    loginAuth();
                } else {
                    if (SharePManager.getCachedVip() == 1) {
                        if (!ExampleUtil.isEmpty(tvPhone.getPhoneText())) {
                            if (tvPhone.getPhoneText().replace(" ", "").length() == 11) {
                                if (ExampleUtil.isEmpty(SharePManager.getCachedPhone())) {
                                    loginAuth();
                                } else {
                                    addPerson();
                                }
                            } else {
                                ToastHelper.showCenterToast("请输入正确的手机号");
                            }
                        } else {
                            ToastHelper.showCenterToast("请填写手机号");
                        }
                    } else {
                        // Marks the detour so that returning from the membership sheet refreshes
                        // the cached flag.
                        isShow = true;
                        new VipServiceUtil(activity).showVipService();
                    }
                }
                break;
            case R.id.zhidaole_btn:
                dialog.dismiss();
                break;
            case R.id.know_1004_yaoqing:
                dialog.dismiss();
                // This button only appears in the non-"1002" dialog, and it closes the screen as
                // well as the dialog.
                finish();
                break;
            case R.id.weixi_yaoqing:
                dialog.dismiss();
                new ShareUtils(activity).getPopupWindow(activity, "", "");
                break;
        }
    }

    private void setOpen() {
        // Asks for both contact permissions with request code 100; the answer reaches the listener
        // through onRequestPermissionsResult. onCancel does nothing, so a denial leaves the picker
        // closed.
        if (KbPermissionUtils.needRequestPermission()) {
            KbPermission.with(this).requestCode(100).permission(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS).callBack(new KbPermissionListener() {
                @Override
                public String onPermit(int requestCode, String... permission) {
                    LogUtil.log("onPermit");
                    if (!isClcik)
                        openBook();
                    return null;
                }

                @Override
                public void onCancel(int requestCode, String... permission) {

                }
            }).send();
        } else {
            openBook();
        }
    }

    /**
     * 打开通讯录
     */
    private void openBook() {
        // Set before launching, so a repeated permission grant cannot stack a second picker.
        isClcik = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(Uri.parse("content://contacts"));
        // Intent.setType clears the data set on the line before, so the picker is chosen by the
        // phone-row MIME type alone; the returned URI is then queried for name and number.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, 0);
    }

    /**
     * 添加轨迹好友
     */
    private void addPerson() {
        // The body holds the cached user id, the number as getPhoneText returns it, a fixed
        // user_type "0" and the app version string.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("phone", tvPhone.getPhoneText());
        map.put("user_type", "0");
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before every request in this
        // class.
        managers.setHEADER_URL("https://api.example/service/");
        mRxManager.addObserver(managers.doRequest(managers.getRequestService().addPersonGuiJi(map), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
                // Statuses "1001" and "1002" open the two forms of the error dialog. Any other
                // status shows the server message, or a generic failure text when the message is
                // empty. onSuccess is empty, so a success with no status shows nothing.
                if ("1001".equals(errorBean.getStatus())) {
                    showError("1001");
                } else if ("1002".equals(errorBean.getStatus())) {
                    showError("1002");
                } else {
                    if (ExampleUtil.isEmpty(errorBean.getMessage()))
                        ToastHelper.showCenterToast("添加好友失败");
                    else
                        ToastHelper.showCenterToast(errorBean.getMessage());
                }

            }

            @Override
            public void onSuccess(String s) {

            }
        }));
    }

    private void showError(String status) {
        // Each call builds a new dialog and stores it in the field, so onClick dismisses the most
        // recent one.
        dialog = new Dialog(activity, R.style.Dialog);
        View myView = View.inflate(activity, R.layout.dialog_error_lay, null);
        LinearLayout btnLay = myView.findViewById(R.id.btn_lay);
        TextView know1004Tv = myView.findViewById(R.id.know_1004_yaoqing);
        TextView waringTv1 = myView.findViewById(R.id.user_warn_tv1);
        TextView waringTv2 = myView.findViewById(R.id.user_warn_tv2);
        TextView waringTv3 = myView.findViewById(R.id.user_warn_tv3);
        ImageView waringIv1 = myView.findViewById(R.id.user_warn_iv1);
        ImageView waringIv2 = myView.findViewById(R.id.user_warn_iv2);
        TextView weixinTv = myView.findViewById(R.id.weixi_yaoqing);
        TextView zhidaoleTv = myView.findViewById(R.id.zhidaole_btn);
        // For "1002" the layout's own texts and button row stay, and the single close button is
        // hidden. Otherwise the button row is hidden and the texts change to the request-sent
        // message, leaving only the button that also finishes the activity.
        if ("1002".equals(status)) {
            know1004Tv.setVisibility(View.GONE);
            waringIv2.setVisibility(View.GONE);
        } else {
            btnLay.setVisibility(View.GONE);
            know1004Tv.setVisibility(View.VISIBLE);
            waringIv2.setVisibility(View.VISIBLE);
            waringIv1.setVisibility(View.GONE);
            waringTv1.setText("申请成功");
            waringTv2.setText("对方打开 首页-消息中心");
            waringTv3.setText("点击同意后即可添加成功");
        }
        weixinTv.setOnClickListener(this);
        zhidaoleTv.setOnClickListener(this);
        know1004Tv.setOnClickListener(this);
        // Back cannot close the dialog, so only the buttons routed to onClick dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(myView);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, KbPermission never calls onPermit or onCancel.
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so later resumes do not repeat it.
        if (isShow) {
            isShow = false;
            getIsVip();
        }
    }

    /**
     * 一键登录
     */
    private void loginAuth() {
        // When getOperatorType returns 5, the SDK flow is skipped and LoginActivity replaces this
        // screen. Otherwise the number is prefetched, onePass yields tokens for getphonebytoken,
        // and either SDK error also falls back to LoginActivity and finishes.
        if (MyApp.quickLogin.getOperatorType(activity) == 5) {
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        } else {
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
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public boolean onExtendMsg(JSONObject jsonObject) {

                    // Shows the extension JSON in a toast, then returns the listener's default
                    // result.
                    ToastHelper.showCenterToast("获取的扩展字段内容为:" + jsonObject.toString());
                    return super.onExtendMsg(jsonObject);
                }
            });
        }
    }

    /**
     * 一键登录：用token换取手机号
     */
    private void getphonebytoken(String YDToken, String accessToken) {
        // The progress dialog stays up through toLogin, which dismisses it on a request error or a
        // status reply; without a number it is dismissed here.
        showDialog();
        Map<String, String> map = new HashMap<>();
        // The body holds the version, the channel string and both SDK tokens.
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", YDToken);
        map.put("accessToken", accessToken);

        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/service/");
        mRxManager.addObserver(managers.doRequest(managers.getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
                // Any status except "1001" closes the progress dialog; "1002" also asks the user
                // to log in another way.
                if (!"1001".equals(errorBean.getStatus())) {
                    dismissDialog();
                }
                if ("1002".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }

            @Override
            public void onSuccess(String phone) {
                // A non-null phone moves on to toLogin with the dialog still showing; null ends
                // the flow here.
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


        }));

    }

    /**
     * 用一键登录得到的手机号登录
     */
    private void toLogin(String phone) {

        // Device identifiers are read first; getIMEI is called for slot 0 and slot 1.
        String deviceBrand = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidid = UUIDUtils.getAndroidId(activity);
        String imeiForOne = UUIDUtils.getIMEI(activity, 0);
        String imeiForSec = UUIDUtils.getIMEI(activity, 1);

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", "");
        map.put("login_method", "2");
        map.put("versions", getString(R.string.update_version));
        // Seconds since the epoch, from integer division: 123456789012 ms gives "123456789".
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // Order matters: the key covers only the five fields put so far, passed through
        // formatUrlMap and EncryDataUtils with "user_Login". Fields put after this line are not
        // part of it, and moving a put above it changes the key.
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "user_Login");
        map.put("key", key);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imeiForOne));
        map.put("imei1", StringUtil.toVoidNull(imeiForSec));
        map.put("device_id", StringUtil.toVoidNull(imeiForOne));
        map.put("androidid", StringUtil.toVoidNull(androidid));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(deviceBrand));
        // oaid is always sent empty.
        map.put("oaid", "");

        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/service/");

        mRxManager.addObserver(managers.doRequest(managers.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onSuccess(UserBean userBean) {
                // Caches sid, user id, phone and nickname, the values onClick checks before
                // adding, then closes the SDK login activity. This branch does not dismiss the
                // progress dialog.
                if (userBean != null) {
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    MyApp.quickLogin.quitActivity();
                } else {
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                dismissDialog();
                // Status "1001" shows the login-success text; any other status shows the server
                // message, or an empty toast when it is null.
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");

                } else {
                    ToastHelper.showCenterToast(errorBean.getMessage() == null ? "" : errorBean.getMessage());
                }

            }

        }));
    }

    /**
     * 是否是vip
     */
    private void getIsVip() {
        // Sends the cached user id and version. onStatus is empty, so a failure keeps the old
        // cached flag; a bean updates the flag and the label.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/service/");
        mRxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(VipBean bean) {
                if (bean != null) {
                    SharePManager.setCachedVip(bean.getIs_member());
                    setShow();
                }
            }
        }));
    }

    /**
     * Shared by showDialog and dismissDialog; it is created once on first show and reused.
     */
    private ProgressDialog waitingDialog;

    /**
     * 显示进度条
     */
    private synchronized void showDialog() {
        //创建一个Handler
        Handler mainHandler = new Handler(activity.getMainLooper());
        // Work is posted to the main looper, so both methods can be called from network callbacks.
        // The runnables run in post order, so a show followed by a dismiss ends hidden.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    // The dialog is not shown once the activity is destroyed, since its window
                    // would be gone.
                    if (!activity.isDestroyed()) {
                        waitingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 销毁进度条
     */
    private synchronized void dismissDialog() {
        //创建一个Handler
        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a showing dialog of a live activity; after destruction the dialog
                // is left untouched.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    if (!activity.isDestroyed()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        });
    }
}
