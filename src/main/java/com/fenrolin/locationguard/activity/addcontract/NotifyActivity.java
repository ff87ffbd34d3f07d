/*
 * Shows the cached user's notifications one page at a time and lets a row still flagged effective
 * be confirmed with a day count and an SMS code. onCreate runs initView, which requests page 1,
 * and then fires changeNotify. Each page returned is appended to allList and the adapter is
 * rebuilt over it. Tapping an effective row stores its position and bean, then builds the
 * full-screen dialog. Confirming that dialog shows a waiting dialog and calls toGuanlian, which on
 * status "1001" clears that row's effective flag.
 */
package com.fenrolin.locationguard.activity.addcontract;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.adapter.GuanDateAdapter;
import com.fenrolin.locationguard.adapter.NotifyAdapter;
import com.fenrolin.locationguard.bean.NotifyBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.CodeTimerUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.view.CustomSpinner;
import com.fenrolin.locationguard.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private MyListView myView;
    private NotifyAdapter adapter;
    private NotifyBean notifyBean;
    /**
     * index and notifyBean are set together when an active row is tapped, and toGuanlian reads
     * both later.
     */
    private int index;
    /**
     * One-based page number sent by getNotify; load-more raises it before the request, failure
     * paths lower it again, and setView reads it to tell an empty first page from a list that has
     * run out.
     */
    private int page = 1;
    private TextView tvAdd, emptyTv;
    /**
     * Holds every page received so far in order, so list positions index straight into it;
     * toGuanlian changes entries here in place.
     */
    private List<NotifyBean> allList = new ArrayList<>();
    private Dialog dialog;
    /**
     * These four views are rebound by showAddWarn each time the dialog is built, so onClick and
     * toGuanlian can only use them after a row has opened the dialog.
     */
    EditText codeEt;
    CustomSpinner dateSpinner;
    ImageView upDownIv;
    TextView getCodeTv;
    /**
     * Day count sent by toGuanlian as a string; showAddWarn resets it to "7" and the spinner
     * listener replaces it.
     */
    private String license_days = "";
    /**
     * Created on first use inside showDialog's posted runnable and then reused for later requests.
     */
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        AppUtil.setStatusBarColor(this, R.color.bgMain);
        AppUtil.setBarTextColor(this, true);
        activity = this;
        initView();
        changeNotify();
    }

    private void initView() {
        RelativeLayout layBack = findViewById(R.id.back_lay);
        myView = findViewById(R.id.notify_list);
        tvAdd = findViewById(R.id.add_more_tv);
        emptyTv = findViewById(R.id.empty_tv);
        getNotify();
        layBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dialog buttons arrive here as well, because showAddWarn registers this activity as the
        // listener for confirm, cancel and get-code.
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.add_more_tv:
                // The page is raised before the request; getNotify's error and status handlers
                // undo it if the page does not load.
                page += 1;
                getNotify();
                break;

            case R.id.cancle_btn:
                dialog.dismiss();
                break;
            case R.id.confirm_btn:
                // An empty code only shows a prompt and keeps the dialog open; otherwise the
                // dialog closes and the waiting dialog is posted before the request, and
                // toGuanlian still reads the code from codeEt.
                if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    ToastHelper.showCenterToast("请输入验证码");
                } else {
                    dialog.dismiss();
                    showDialog();
                    toGuanlian();
                }
                break;
            case R.id.huoqu_yanzhengma:
                // The code goes to the cached phone number shown in the dialog, not to a number
                // the user types.
                getCode(SharePManager.getCachedPhone());
                break;
        }
    }

    /**
     * 获取提醒信息
     */
    private void getNotify() {
        // The base URL is set on the shared RetrofitManagers instance before its request service
        // is used, as every request in these screens does.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("page", String.valueOf(page));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getNotify(map), new RxObserverListener<List<NotifyBean>>() {
            @Override
            public void onSuccess(List<NotifyBean> data) {
                // No rows means the list has run out: setView shows the empty text only when this
                // was page 1 and hides load-more in every case.
                if (null == data || data.isEmpty()) {
                    setView();
                } else {
                    setData(data);
                }
            }

            // A failed request or another status leaves the list as it was and takes the page back,
            // so the next load-more asks for the same page again.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                page -= 1;
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status "1002" is handled like an empty page and "1001" changes nothing; any
                // other status rolls the page back, so from page 3 a load-more asks for 4, gets
                // such a status, and page returns to 3.
                if ("1002".equals(errorBean.getStatus())) {
                    setView();
                } else if (!"1001".equals(errorBean.getStatus())) {
                    page -= 1;
                }
            }
        }));
    }

    /**
     * Sends the tapped row's uuid, the cached phone, license_days and the typed code, so it
     * depends on a row tap and showAddWarn having run. The outcome is read only in onStatus and
     * onError, and both close the waiting dialog.
     */
    private void toGuanlian() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", notifyBean.getUuid());
        map.put("phone_user", SharePManager.getCachedPhone());
        map.put("license_days", license_days);
        map.put("code", codeEt.getText().toString());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("接受请求" + map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().passCommit(map), new RxObserverListener<String>() {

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
                // On "1001" the row at index gets is_effective 0, so the item listener ignores
                // later taps on it, and the adapter is given that position; any other status shows
                // the server's message.
                if ("1001".equals(errorBean.getStatus())) {
                    allList.get(index).setIs_effective(0);
                    adapter.setSelect(index);
                } else {
                    ToastHelper.showCenterToast(errorBean.getMessage());
                }
            }
        }));
    }

    /**
     * Sends the user id and version once from onCreate; both overridden callbacks are empty, so
     * the reply does not change this screen, and onError is not overridden here.
     */
    private void changeNotify() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().changeNotify(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * 显示警告提示框
     */
    private void showAddWarn() {
        // A new dialog is built on every qualifying tap, rebinding codeEt, getCodeTv, dateSpinner
        // and upDownIv to its views.
        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_adduser_lay, null);
        TextView tvPhone = view.findViewById(R.id.add_phone_tv);
        codeEt = view.findViewById(R.id.yanzhengma_et);
        TextView btnSubmit = view.findViewById(R.id.confirm_btn);
        TextView btnCancle = view.findViewById(R.id.cancle_btn);
        getCodeTv = view.findViewById(R.id.huoqu_yanzhengma);
        dateSpinner = view.findViewById(R.id.add_date_spinner);
        upDownIv = view.findViewById(R.id.show_updown_iv);
        tvPhone.setText("本人手机号:" + SharePManager.getCachedPhone());
        // Position maps straight to the day string, so position 0 is "1" and position 6 is "7".
        final List<String> days = new ArrayList<>();
        days.add("1");
        days.add("2");
        days.add("3");
        days.add("4");
        days.add("5");
        days.add("6");
        days.add("7");
        GuanDateAdapter dateAdapter = new GuanDateAdapter(this, days);
        dateSpinner.setAdapter(dateAdapter);
        // The last entry is selected and license_days is also set directly, so the default "7" is
        // in place without depending on the listener.
        dateSpinner.setSelection(6, true);
        license_days = "7";
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                license_days = days.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Swaps the arrow icon to follow whether the spinner's list is open or closed.
        dateSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                upDownIv.setImageResource(R.mipmap.ic_spinner_up);
            }

            @Override
            public void onSpinnerClosed() {
                upDownIv.setImageResource(R.mipmap.ic_spinner_down);
            }
        });
        btnSubmit.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        // Not cancelable, so only the cancel and confirm buttons in onClick close it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the window.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 获取验证码
     */
    private void getCode(final String phone) {
        ToastHelper.showCenterToast("处理中请稍候");
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("versions", getString(R.string.update_version));
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000L));
        map.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "send_verification_code"));
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getCode(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // On "1001" a CodeTimerUtil runs on the get-code view for 60000 ms in 1000 ms
                // steps, which is 60 ticks. Other statuses show the server message, or a fixed
                // prompt to tap again when the message is empty.
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("短信验证码已发送至" + phone);
                    CodeTimerUtil timerUtil = new CodeTimerUtil(getCodeTv, 60000L, 1000L);
                    timerUtil.start();
                } else {
                    if (ExampleUtil.isEmpty(errorBean.getMessage())) {
                        ToastHelper.showCenterToast("请再次点击获取");
                    } else {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }
            }
        }));
    }

    /**
     * The list is swapped for the empty text only on page 1; on later pages the rows already shown
     * stay and only load-more disappears.
     */
    private void setView() {
        if (page == 1) {
            myView.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        }
        tvAdd.setVisibility(View.GONE);
    }

    /**
     * Appends the page and rebuilds the adapter over the whole allList. A page under 20 rows is
     * taken as the last one, so 13 rows hide load-more and 20 rows keep it. INVISIBLE keeps the
     * button's space, while setView uses GONE.
     */
    private void setData(final List<NotifyBean> data) {
        allList.addAll(data);
        myView.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.GONE);
        if (data.size() < 20) {
            tvAdd.setVisibility(View.INVISIBLE);
        }
        adapter = new NotifyAdapter(activity, allList);
        myView.setAdapter(adapter);
        myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows with is_effective 1 open the dialog; index and notifyBean are saved
                // here for toGuanlian.
                if (allList.get(i).getIs_effective() == 1) {
                    index = i;
                    notifyBean = allList.get(i);
                    showAddWarn();
                }
            }
        });
    }

    /**
     * 弹出对话框
     */
    private synchronized void showDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == waitingDialog) {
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
     * Posted to the same main looper as showDialog, so it runs after a show posted earlier; it
     * does nothing if the dialog is absent, hidden or the activity destroyed.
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
