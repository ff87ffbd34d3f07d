/*
 * Acts as a launch gate before the app moves on. Until the agreement flag is stored, it shows the
 * agreement dialogs, then a permission explanation, then the fine-location request, and it moves
 * on only on grant or when no runtime request is needed. On later launches it goes straight on if
 * the fine-location app-op is allowed, and otherwise shows the permission dialog again.
 * goToMainActivity picks the next screen: GuideActivity until the first-use value equals 1, then
 * SkipLoginActivity when no user id is cached, or MainActivity when one is.
 */
package com.fenrolin.locationguard.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.app.AppStatusManager;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.ScreenTools;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.dialogutil.DialogPermisiion;
import com.fenrolin.locationguard.utils.dialogutil.DialogYinSiConfirm;
import com.fenrolin.locationguard.utils.dialogutil.DialogYinSiZhCe;
import com.fenrolin.locationguard.utils.permissutil.KbPermission;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionUtils;

public class SplashActivity extends AppCompatActivity {

    private Activity activity;
    private FrameLayout mSplashContainer;
    private RelativeLayout splashLay;
    String oaidl;
    private static final int AD_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //避免从桌面启动程序后，会重新实例化入口类的activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        activity = this;
        if (ScreenTools.hasNavBar(SplashActivity.this)) {
            ScreenTools.hideBottomUIMenu(SplashActivity.this);
        }
        splashLay = findViewById(R.id.all_lay);
        mSplashContainer = findViewById(R.id.splash_container);
        // The agreement flag is only stored in goToMainActivity, so a user who leaves during the
        // dialogs sees the agreement dialog again on the next launch.
        if (SharePManager.getIS_READ_XIEYI()) {
            if (isAllow()) {//是否允许位置获取
                goToMainActivity();
            } else {
                showQuanXian();
            }

        } else {
            showXieYi();
        }
    }
    /**
     * 申请定位
     */
    private void initquanxian() {
        // When KbPermissionUtils reports that no runtime request is needed, the app continues with
        // no prompt. Otherwise the result arrives through onRequestPermissionsResult, which
        // forwards it to KbPermission.
        if (KbPermissionUtils.needRequestPermission()) {
            KbPermission.with(SplashActivity.this)
                    .requestCode(100)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .callBack(new KbPermissionListener() {
                        @Override
                        public String onPermit(int requestCode, String... permission) {
                            goToMainActivity();
                            return null;
                        }

                        @Override
                        public void onCancel(int requestCode, String... permission) {
                            // goToMainActivity is reached only on grant, so a denial asks
                            // again; the dialog's close leads to the exit.
                            ToastHelper.showCenterToast("权限已拒绝，无法使用即刻定位服务");
                            showQuanXian();
                        }
                    })
                    .send();
        } else {
            goToMainActivity();
        }

    }

    private boolean isAllow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the app-op mode for fine location, and hasNonZero treats any non-zero mode as
            // not allowed. Below API level M, location is always treated as allowed.
            int[] modes = {AppUtil.checkOp(activity, AppOpsManager.OPSTR_FINE_LOCATION)};
            return !hasNonZero(modes);
        } else {
            return true;
        }
    }

    /**
     * Returns true if any entry is non-zero, and false for an empty array. For example, {0} gives
     * false, so isAllow returns true.
     */
    public boolean hasNonZero(int[] modes) {
        boolean nonZero = false;
        for (int mode : modes) {
            if (mode != 0) {
                nonZero = true;
            }
        }
        return nonZero;
    }


    private void goToMainActivity() {
        // Set before navigating, so later launches skip the agreement dialogs.
        SharePManager.setIS_READ_XIEYI(true);
        Intent intent = new Intent();
        if (SharePManager.getCACHE_IS_FIRSET() == 1) {
            if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                intent.setClass(this, SkipLoginActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
            }
        } else {
            intent.setClass(this, GuideActivity.class);
        }
        AppStatusManager.getInstance()
                .setAppStatus(1);
        startActivity(intent);
        finish();
    }

    private void showXieYi() {
        // The agreement step has two stages. Accepting opens the permission dialog. Declining
        // opens DialogYinSiConfirm, where continuing also opens the permission dialog and exiting
        // finishes the activity.
        DialogYinSiZhCe dialog = new DialogYinSiZhCe(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogYinSiZhCe.OnClick() {
            @Override
            public void onToMain() {
                showQuanXian();
            }

            @Override
            public void onShowNext() {
                DialogYinSiConfirm confirm = new DialogYinSiConfirm(activity);
                confirm.showWarn();
                confirm.setOnClick(new DialogYinSiConfirm.OnClick() {
                    @Override
                    public void onToMain() {
                        showQuanXian();
                    }

                    @Override
                    public void onExit() {
                        finish();
                    }
                });
            }

        });
    }

    private void showQuanXian() {
        DialogPermisiion permisiion = new DialogPermisiion(activity);
        permisiion.showPermissionDialog();
        permisiion.setOnClick(new DialogPermisiion.OnClick() {
            // Closing the permission dialog opens the same confirm dialog. Choosing to continue
            // shows the permission dialog again, so the loop ends only on agree or exit.
            @Override
            public void onClose() {
                DialogYinSiConfirm confirm = new DialogYinSiConfirm(activity);
                confirm.showWarn();
                confirm.setOnClick(new DialogYinSiConfirm.OnClick() {
                    @Override
                    public void onToMain() {
                        showQuanXian();
                    }

                    @Override
                    public void onExit() {
                        finish();
                    }
                });
            }

            @Override
            public void onAgree() {
                initquanxian();
            }
        });
    }

    /**
     * 权限申请返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //防止导航栏和返回键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a garbage collection; the runtime may ignore the request.
        System.gc();
    }
}
