/*
 * Hosts three tab fragments in one container and switches between them with showTab. Each switch
 * is one transaction: it hides the tab that was shown, then adds the target the first time or
 * shows it again, and commits at once. Only then do the current index and the tab text colours
 * change. Permission results arriving at the activity are passed to KbPermission.
 */
package com.fenrolin.locationguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.fragment.FirstsFragment;
import com.fenrolin.locationguard.fragment.SecondsFragment;
import com.fenrolin.locationguard.fragment.ThirdsFragment;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.permissutil.KbPermission;

/**
 * Three tabs (home, track, me) in one container. Each fragment is added the first time its tab is
 * chosen and afterwards only shown or hidden, so it refreshes in onHiddenChanged.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created lazily; index i belongs to tabs[i], in the order home, track, me.
     */
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    /**
     * -1 means no fragment is shown yet, so the first showTab(0) has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);
        tabs = new TextView[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_track), findViewById(R.id.main_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped tab by identity; its index picks the fragment.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // A tap on the tab already shown does nothing: there is no transaction and no recolouring.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            // Index 0 makes a FirstsFragment, 1 a SecondsFragment, and any other index a
            // ThirdsFragment.
            fragments[index] = index == 0 ? new FirstsFragment() : index == 1 ? new SecondsFragment() : new ThirdsFragment();
            transaction.add(R.id.main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commitNow applies the hide, add or show before current changes, so current always names
        // a fragment that is already in place.
        transaction.commitNow();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab turns blue and the other two turn grey.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.baradd_blue : R.color.gray));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to KbPermission after the normal handling.
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
