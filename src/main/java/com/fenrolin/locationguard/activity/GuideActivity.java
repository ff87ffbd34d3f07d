/*
 * Runs a three-page swipeable introduction. initData fills a ViewPager with ImageFragment pages 0
 * to 2 and builds one indicator dot per page. currentPage is shared by the page-change listener
 * and the next button, so swiping and tapping move through the same position. Tapping next on the
 * last page, or tapping skip, calls goToMainActivity, which sets the first-run flag and opens a
 * login or main screen depending on whether a user id is cached.
 */
package com.fenrolin.locationguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.adapter.ImageFragmentAdapter;
import com.fenrolin.locationguard.fragment.ImageFragment;
import com.fenrolin.locationguard.utils.app.AppStatusManager;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：新手引导界面activity
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout indicator;
    private List<Fragment> imageFragmentList;
    private Activity activity;
    //下一页
    private TextView nextTv;
    //当前位置
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);

        initId();
        initData();
    }

    private void initId() {
        viewPager = findViewById(R.id.viewPage);
        indicator = findViewById(R.id.indicator);
        nextTv = findViewById(R.id.next_click_tv);
        TextView tiaoGuoTv = findViewById(R.id.skip_tv);

        tiaoGuoTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_tv:
                goToMainActivity();
                break;
            case R.id.next_click_tv:
                // Pages are 0, 1 and 2: from page 0 or 1 next advances (for example 1 becomes 2),
                // while on page 2 the guide ends.
                if (currentPage < 2) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                } else {
                    goToMainActivity();
                }
                break;
        }
    }

    private void goToMainActivity() {
        // Sets the first-run flag to 1 before the destination is chosen.
        SharePManager.setCACHE_IS_FIRSET(1);
        Intent intent = new Intent();
        if (SharePManager.getCACHE_IS_FIRSET() == 1) {
            // With no cached user id the user goes to SkipLoginActivity; once LoginActivity has
            // cached a user id, MainActivity opens instead.
            if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                intent.setClass(activity, SkipLoginActivity.class);
            } else {
                intent.setClass(activity, MainActivity.class);
            }
        } else {
            intent.setClass(activity, GuideActivity.class);
        }
        AppStatusManager.getInstance().setAppStatus(1);
        startActivity(intent);
        // Finishing removes the guide, so pressing back on the next screen does not return here.
        finish();
    }

    private void initData() {
        imageFragmentList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            imageFragmentList.add(ImageFragment.newInstance(i));
        }
        currentPage = 0;
        viewPager.setAdapter(new ImageFragmentAdapter(
                getSupportFragmentManager(), imageFragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    indicator.getChildAt(i).setBackgroundResource(
                            (i == position) ? R.drawable.dot_focus_line : R.drawable.dot_normal_line);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Dots are built after the adapter and listener are set; onPageSelected only fires on a
        // later page change, by which time the dots exist.
        initIndicator();
    }

    private void initIndicator() {
        // 指示器间距10dp
        int padding10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());

        // One LayoutParams object is shared by every dot: 26 by 26 pixels with weight 1, plus 10dp
        // on each side. For example, at a density of 3 that is 30 pixels per side and 60 pixels
        // between neighbouring dots.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(26, 26, 1);
        layoutParams.rightMargin = padding10dp;
        layoutParams.leftMargin = padding10dp;

        for (int i = 0; i < imageFragmentList.size(); i++) {
            View view = new View(this);
            // Only dot 0 starts focused, matching currentPage 0; onPageSelected recolors the dots
            // later.
            view.setBackgroundResource(i == 0 ? R.drawable.dot_focus_line : R.drawable.dot_normal_line);
            view.setLayoutParams(layoutParams);
            indicator.addView(view);
        }
    }
}
