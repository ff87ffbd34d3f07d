/*
 * Runs a feedback form that takes a phone number and up to 100 characters of filtered text, then
 * shows a waiting dialog and closes itself after a fixed delay. A TextWatcher strips characters
 * outside the allowed set and sends message 1 to mHandler, which caps the text at 100 characters
 * and updates the counter. On submit, onClick checks the phone and content, shows the dialog and
 * starts a Timer. The Timer sends message 101 back through mHandler, which dismisses the dialog,
 * cancels the timer and finishes the activity.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.view.PhoneEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * @description 退款反馈页面
 */
public class TuiContentActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backLay;
    private TextView commitTv;
    private EditText inputEt;
    private String inputStr;
    /**
     * Set only by setTimerCancle on a valid submit, so it stays null until then; the 101 branch
     * checks for null before cancelling.
     */
    private Timer timerKill;
    private Activity activity;//上下文
    private ProgressDialog waitingDialog = null;
    private TextView tvCount;
    private String phoneNum;
    /**
     * Created with no explicit looper while the activity is being constructed, so it binds to the
     * main thread; this lets the Timer thread reach the views only through sendMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from the TextWatcher after every change and keeps the counter in
            // step with the text length.
            if (1 == msg.what) {
                if (!ExampleUtil.isEmpty(inputEt.getText().toString())) {
                    // With 105 characters, the first 100 are kept, the cursor goes to position 100
                    // and the counter shows "100". The setText call fires the watcher again, which
                    // sends another message 1 that now takes the else branch.
                    if (inputEt.getText().toString().length() > 100) {
                        ToastHelper.showCenterToast("输入内容不能超过100字");
                        String str = inputEt.getText().toString().substring(0, 100);
                        inputEt.setText(str);
                        inputEt.setSelection(100);
                        tvCount.setText("100");
                    } else {
                        tvCount.setText(String.valueOf(inputEt.getText().toString().length()));
                    }
                } else {
                    tvCount.setText("0");
                }
            } else if (101 == msg.what) {
                dismissDialog();
                if (timerKill != null) {
                    timerKill.cancel();
                }
                ToastHelper.showCenterToast("提交成功，请耐心等待！");
                finish();
            }
        }
    };
    private PhoneEditText phoneEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuicontent);
        AppUtil.setBarTextColor(this, true);
        activity = this;
        initView();
    }

    private void initView() {
        phoneEt = findViewById(R.id.phonenum_et);
        inputEt = findViewById(R.id.tuikuan_edit);
        backLay = findViewById(R.id.back_lay);
        tvCount = findViewById(R.id.editcount_tui_tv);
        commitTv = findViewById(R.id.commit_btn_tv);
        backLay.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        controlContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.commit_btn_tv:
                phoneNum = phoneEt.getPhoneText();
                inputStr = inputEt.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastHelper.showCenterToast("请输入手机号");
                } else if (phoneNum.replace(" ", "").length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                } else if (TextUtils.isEmpty(inputStr)) {
                    ToastHelper.showCenterToast("请输入反馈内容");
                } else {
                    // The dialog is posted first and the timer started second, so the dismiss in
                    // the 101 branch always follows the show on the main queue.
                    showDialog();
                    setTimerCancle();
                }
                break;
        }
    }

    private void setTimerCancle() {
        // A new Timer is made on each valid submit; because the dialog cannot be cancelled while
        // it shows, the button cannot be pressed again during the delay.
        timerKill = new Timer();
        timerKill.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 101;
                mHandler.sendMessage(message);
            }
        }, 3000);
    }

    /**
     * Attaches the filter-and-count watcher; it is called once from initView after inputEt is
     * bound.
     */
    private void controlContent() {
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = inputEt.getText().toString();
                String result = stringFilter(str);
                // Replacing the text calls onTextChanged again, but the second pass finds nothing
                // to strip, so it goes to the else branch and does not loop.
                if (!str.equals(result)) {
                    inputEt.setText(result);
                    //设置新的光标所在位置
                    inputEt.setSelection(result.length());
                    ToastHelper.showToast("只能输入汉字字母数字及常用标点");
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Deletes every character outside letters, digits, CJK ideographs and the listed punctuation,
     * then trims; for example "ab #c" becomes "abc", because both the space and "#" are removed.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\\u4E00-\\u9FA5\\，。“”,./<>?？!！（）();；‘：:’《》……]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * Posts to the main looper so it can be called from any thread; it creates the dialog once,
     * makes it non-cancellable and shows it only if the activity has not been destroyed.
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
     * Posted to the main queue after any pending show, so a show-then-dismiss pair runs in that
     * order.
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
