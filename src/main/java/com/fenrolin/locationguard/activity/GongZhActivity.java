/*
 * Small screen with two tappable rows. The back row closes the activity. The copy row puts a fixed
 * account string on the clipboard through StringUtil.copyStr and then shows a centered
 * confirmation toast. This activity is the click listener for both rows, and onClick picks the
 * action by view id.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;

public class GongZhActivity extends AppCompatActivity implements View.OnClickListener{
    private Activity activity;
    private RelativeLayout backLay;
    private LinearLayout copyLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongzh);
        activity=this;
        AppUtil.setStatusBarColor(this,R.color.white);
        AppUtil.setBarTextColor(this,true);

        backLay=findViewById(R.id.back_lay);
        copyLay=findViewById(R.id.copy_lay);

        copyLay.setOnClickListener(this);
        backLay.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.copy_lay:
                // The copied text is a fixed literal, not read from any view, so changing what
                // users copy means editing this argument; the toast is shown right after the call
                // with no check in between.
                StringUtil.copyStr(activity,"示例账号");
                ToastHelper.showCenterToast("公众号已复制成功！");
                break;
        }
    }
}
