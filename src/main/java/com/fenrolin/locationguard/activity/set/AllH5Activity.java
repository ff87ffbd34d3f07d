/*
 * Loads one of two bundled HTML pages from the app's assets into a WebView and sets the matching
 * title. The intent's "type" extra chooses the page, and the back area closes the screen.
 */
package com.fenrolin.locationguard.activity.set;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;

/**
 * The help pages from the app's assets: "type" "1" usage tutorial, "2" help when no track shows.
 */
public class AllH5Activity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allh5);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView titleTv = findViewById(R.id.allh5_title);
        WebView webView = findViewById(R.id.allh5_webview);
        backLay.setOnClickListener(this);

        // Only "2" chooses the track help page. Any other value, or no extra at all, loads the
        // tutorial.
        if ("2".equals(getIntent().getStringExtra("type"))) {
            titleTv.setText("看不到轨迹怎么办");
            webView.loadUrl("file:///android_asset/help_track.html");
        } else {
            titleTv.setText("使用教程");
            webView.loadUrl("file:///android_asset/help_tutorial.html");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_lay) {
            finish();
        }
    }
}
