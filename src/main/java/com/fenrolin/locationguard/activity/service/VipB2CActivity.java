/*
 * Shows a fixed help page from the activity_vipb2c layout, with the status bar white and dark bar
 * text. Its only handled action is the back area, which closes the screen.
 */
package com.fenrolin.locationguard.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;

/**
 * Self-service answers to common questions on membership and refunds.
 */
public class VipB2CActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipb2c);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        backLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Closes on the back area; other clicks are ignored.
        if (view.getId() == R.id.back_lay) {
            finish();
        }
    }
}
