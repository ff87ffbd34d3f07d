/*
 * Offers one action besides going back: logging out. Logging out overwrites five cached login
 * values, shows a toast and closes the screen.
 */
package com.fenrolin.locationguard.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;

/**
 * Settings: log out clears the cached user id, sid, phone, name and membership, then closes.
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView logoutTv = findViewById(R.id.set_logout_tv);
        backLay.setOnClickListener(this);
        logoutTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.set_logout_tv:
                // The values are overwritten with "" and 0, not removed. Screens that read the
                // cache, such as CheckGuiJiActivity's own-track mode, then get these empty values.
                SharePManager.setCachedUserid("");
                SharePManager.setCachedSid(0);
                SharePManager.setCachedPhone("");
                SharePManager.setCachedUserName("");
                // Membership is reset together with the login, so the next account starts without
                // it.
                SharePManager.setCachedVip(0);
                ToastHelper.showCenterToast("已退出登录");
                // Closes only this screen; whatever screen was below it shows next.
                finish();
                break;
        }
    }
}
