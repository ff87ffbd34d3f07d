/*
 * Walks the splash screen's agreement, confirm and location-permission dialogs, its routing, and
 * the guide pager, under Robolectric. Taps go to views inside the newest dialog, so each step must
 * follow the dialog the previous one opened. started() drains the screen's started intents and
 * returns the first one with an explicit component, or null. Routing depends on flags kept in
 * SharePManager: agreement read, first run and a cached user. Tests set these directly or through
 * loggedIn.
 */
package com.fenrolin.locationguard;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenrolin.locationguard.activity.GuideActivity;
import com.fenrolin.locationguard.activity.MainActivity;
import com.fenrolin.locationguard.activity.SkipLoginActivity;
import com.fenrolin.locationguard.activity.SplashActivity;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashGuideTest extends AppTestBase {
    /**
     * Only fine location is requested; the tests compare the requested array and the granted set
     * against this.
     */
    private static final String[] FINE = {ACCESS_FINE_LOCATION};

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void dialogTap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String started(Activity a) {
        // Skips implicit intents, and returns null once the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }

    private static void assertStarted(Activity a, Class<?> c) {
        assertEquals(c.getName(), started(a));
    }

    // Agreement declined, confirm agreed, permission explained and granted -> guide on first run.
    @Test
    public void splashAgreementPermissionToGuide() {
        SplashActivity a = splash();
        // Declining opens the confirm dialog, and agreeing there brings up the permission
        // explanation. Agreeing in that dialog requests FINE.
        dialogTap(R.id.yinsi_zhce_decline_tv);
        dialogTap(R.id.yinsi_confirm_agree_tv);
        dialogTap(R.id.permisiion_agree_tv);
        assertArrayEquals(FINE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Grants the permission before delivering the result, so any later check agrees with it.
        // The code 100 is passed back as the request code, and 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        a.onRequestPermissionsResult(100, FINE, new int[]{0});
        assertStarted(a, GuideActivity.class);
        // On a first run the splash leads to GuideActivity, and the grant marks the agreement
        // read.
        assertTrue(a.isFinishing() && SharePManager.getIS_READ_XIEYI());
    }

    // Denial keeps the splash with a toast and the agreement unread, and asks again; exit from the confirm dialog leaves.
    @Test
    public void splashDenialAndExit() {
        SplashActivity a = splash();
        dialogTap(R.id.yinsi_zhce_agree_tv);
        dialogTap(R.id.permisiion_agree_tv);
        // -1 is PERMISSION_DENIED.
        a.onRequestPermissionsResult(100, FINE, new int[]{-1});
        assertEquals("权限已拒绝，无法使用即刻定位服务", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        assertFalse(a.isFinishing() || SharePManager.getIS_READ_XIEYI());
        // After the denial, the permission dialog is shown again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogTap(R.id.permisiion_close_tv);
        // Closing the permission dialog leads to the confirm dialog, whose exit finishes the
        // splash.
        dialogTap(R.id.yinsi_confirm_exit_tv);
        assertTrue(a.isFinishing());
        SplashActivity b = splash();
        dialogTap(R.id.yinsi_zhce_decline_tv);
        dialogTap(R.id.yinsi_confirm_exit_tv);
        assertTrue(b.isFinishing());
        assertNull(started(b));
    }

    // Once read: allowed location routes by first-run flag and cached user; denied location asks again.
    @Test
    public void splashRoutesAfterAgreement() {
        // With the agreement read and the first-run flag at 1, no dialog appears: routing goes to
        // SkipLoginActivity without a cached user and to MainActivity with one.
        SharePManager.setIS_READ_XIEYI(true);
        SharePManager.setCACHE_IS_FIRSET(1);
        assertStarted(splash(), SkipLoginActivity.class);
        loggedIn("13800000011");
        assertStarted(splash(), MainActivity.class);
        Context ctx = RuntimeEnvironment.getApplication();
        // Setting the fine-location app op to ignored makes the splash stop and show its
        // permission dialog instead of routing.
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        SplashActivity a = splash();
        assertNull(started(a));
        dialogTap(R.id.permisiion_close_tv);
        dialogTap(R.id.yinsi_confirm_agree_tv);
        // With the permission now granted, agreeing routes straight to MainActivity for the cached
        // user, without a permission result being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        dialogTap(R.id.permisiion_agree_tv);
        assertStarted(a, MainActivity.class);
    }

    // Three pages, next pages on (following swipes) and leaves on the last; skip leaves at once.
    @Test
    public void guidePagesNextAndSkip() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.viewPage);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
        a.findViewById(R.id.next_click_tv).performClick();
        // Next moves forward by one page.
        assertEquals(1, vp.getCurrentItem());
        // A swipe to the last page starts nothing. Next on that page leads to SkipLoginActivity
        // and sets the first-run flag to 1.
        vp.setCurrentItem(2);
        assertNull(started(a));
        a.findViewById(R.id.next_click_tv).performClick();
        assertStarted(a, SkipLoginActivity.class);
        assertEquals(1, SharePManager.getCACHE_IS_FIRSET());
        loggedIn("13800000012");
        GuideActivity b = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // With a cached user, skip goes straight to MainActivity and finishes the guide.
        b.findViewById(R.id.skip_tv).performClick();
        assertStarted(b, MainActivity.class);
        assertTrue(b.isFinishing());
    }
}
