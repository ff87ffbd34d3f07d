/*
 * Shows a fixed guide with two actions. The back area closes the screen, and the settings button
 * opens this app's details page in the system settings, where the user can change its permissions
 * and other settings.
 */
package com.fenrolin.locationguard.activity.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;

/**
 * How to keep location running, with a button to the app's page in the system settings.
 */
public class LocalYouActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localyou);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView settingsTv = findViewById(R.id.localyou_settings_tv);
        backLay.setOnClickListener(this);
        settingsTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.localyou_settings_tv:
                // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI made from getPackageName
                // opens the details page of this app and no other.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                // The settings page opens on top of this screen, so the user comes back here when
                // leaving it.
                startActivity(intent);
                break;
        }
    }
}
