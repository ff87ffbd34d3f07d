/*
 * Shows one of three agreement texts from string resources, with the matching title, in a plain
 * TextView. The intent's "type" extra decides which pair is used, and the back area closes the
 * screen.
 */
package com.fenrolin.locationguard.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;

/**
 * The agreements: "type" "1" user agreement, "2" privacy policy, "3" membership agreement.
 */
public class XieYiActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView titleTv = findViewById(R.id.xieyi_title);
        TextView contentTv = findViewById(R.id.xieyi_content_tv);
        backLay.setOnClickListener(this);

        // A missing extra gives null, and the equals calls below are written to handle that
        // without error.
        String type = getIntent().getStringExtra("type");
        if ("2".equals(type)) {
            titleTv.setText(R.string.screens_xieyi_privacy_title);
            contentTv.setText(R.string.screens_xieyi_privacy_text);
        } else if ("3".equals(type)) {
            titleTv.setText(R.string.screens_xieyi_vip_title);
            contentTv.setText(R.string.screens_xieyi_vip_text);
        } else {
            titleTv.setText(R.string.screens_xieyi_user_title);
            contentTv.setText(R.string.screens_xieyi_user_text);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_lay) {
            finish();
        }
    }
}
