/*
 * Drives the main screen's three tabs and the screens they open through Robolectric against the
 * stub backend. Activities opened through ctl are collected in opened, and closeAll pauses, stops
 * and destroys them after each test. tap moves the looper clock past the app's fast-click guard
 * before every click. guard sets up a guard relation directly on the server: a request, an SMS
 * code and an acceptance. device fakes the location and address. waitUntil lets real time pass for
 * uploads on timers, and notice reads the message notification the app posts.
 */
package com.fenrolin.locationguard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenrolin.locationguard.activity.CheckGuiJiActivity;
import com.fenrolin.locationguard.activity.MainActivity;
import com.fenrolin.locationguard.activity.TuiKuanActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.addcontract.AddUserActivity;
import com.fenrolin.locationguard.activity.addcontract.ContractActivity;
import com.fenrolin.locationguard.activity.addcontract.NotifyActivity;
import com.fenrolin.locationguard.activity.addcontract.UserKanActivity;
import com.fenrolin.locationguard.activity.address.AddressWarnActivity;
import com.fenrolin.locationguard.activity.service.VipB2CActivity;
import com.fenrolin.locationguard.activity.set.AllH5Activity;
import com.fenrolin.locationguard.activity.set.LocalYouActivity;
import com.fenrolin.locationguard.activity.set.SetActivity;
import com.fenrolin.locationguard.stub.StubBackend.User;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.IsAvailable;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.RequestService;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests here often check what a screen started rather than opening it. Such checks read the next
 * started activity's class name through next.
 */
public class HomeTabsTest extends AppTestBase {
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        closeAll();
    }

    static void closeAll() {
        // Each controller is paused, stopped and destroyed in that order. The list is then
        // cleared, so the next test starts with no open screens.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /**
     * Runs setup on the activity and drains the main looper, so the first posted work is done
     * before the test reads views.
     */
    static <T extends Activity> ActivityController<T> ctl(Class<T> c, Intent i) {
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        opened.add(a);
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return ctl(c, i).get();
    }

    /**
     * Advances the main looper's clock by the given time, running anything that becomes due. Real
     * time does not change.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap; IsAvailable keeps its last tap across tests, so the clock first moves past it. */
    static void tap(Activity a, int id) {
        while (!IsAvailable.isNotFastClick()) idle(1000);
        // The second idle second after the guard passes leaves extra room before the click.
        idle(1000);
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String txt(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Unlike idle, this waits on the wall clock with 20 ms sleeps, draining the looper each time.
     * Work that runs on real time, such as the delayed upload, gets to run.
     */
    static void waitUntil(long realTime) throws InterruptedException {
        while (System.currentTimeMillis() < realTime) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static AMap map(Activity a, int id) {
        return ((MapView) a.findViewById(id)).getMap();
    }

    /** The device's position and its address, with the location permission granted. */
    static void device(double lat, double lng, String address) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time, so it is fresh when it is read.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, address);
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
    }

    /**
     * Reads arguments as key, value pairs. An odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Setup on the server: a asks to guard b, b accepts with the SMS code for 30 days. */
    static void guard(User a, User b) {
        RetrofitManagers r = RetrofitManagers.getInstance();
        r.setHEADER_URL(backend.url());
        RequestService s = r.getRequestService();
        s.addPersonGuiJi(form("id_user", a.uuid, "phone", b.phone, "user_type", "0")).blockingFirst();
        // The acceptance needs the uuid of the request message, which is the first entry in b's
        // message list.
        String msg = s.getNotify(form("id_user", b.uuid)).blockingFirst().getData().get(0).getUuid();
        // The code request carries a key produced by EncryDataUtils from the formatted phone
        // parameter and the action name "send_verification_code".
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(form("phone", b.phone), true, true), "send_verification_code");
        s.getCode(form("phone", b.phone, "key", key)).blockingFirst();
        // The code is the one the backend just recorded for b's phone, and the term is 30 days.
        s.passCommit(form("uuid", msg, "phone_user", b.phone, "code", backend.lastCode(b.phone), "license_days", "30")).blockingFirst();
    }

    /** The text of the app's message notification (id 2), or null. */
    static Notification notification() {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null while no notification with id 2 is posted, and the callers poll on that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    static String notice() {
        Notification n = notification();
        // The notification's RemoteViews are inflated to read the text in notify_info.
        return n == null ? null : ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null)
                .findViewById(R.id.notify_info)).getText().toString();
    }

    @Test
    public void tabsSwitchBetweenHomeTrackAndMe() {
        MainActivity m = open(MainActivity.class, null);
        int[] tabs = {R.id.main_tab_track, R.id.main_tab_me, R.id.main_tab_home};
        // Each tab's marker view sits at the same index as the tab in tabs, as in track with
        // chakan_guiji.
        int[] marks = {R.id.chakan_guiji, R.id.text_login, R.id.first_dingwei_address};
        assertTrue(m.findViewById(R.id.first_dingwei_address).isShown());
        for (int i = 0; i < 3; i++) {
            tap(m, tabs[i]);
            for (int j = 0; j < 3; j++) {
                View v = m.findViewById(marks[j]);
                // After tapping tab i, only marker i may be shown. A marker that is missing or
                // hidden counts as not shown.
                assertEquals(i == j, v != null && v.isShown());
                // The selected tab's text is 0xFF2D7BF6 and every other tab's text is 0xFF999999.
                assertEquals(i == j ? 0xFF2D7BF6 : 0xFF999999, ((TextView) m.findViewById(tabs[j])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void homeShowsAndUploadsPositionListsGuardedAndNotifies() throws Exception {
        User a = loggedIn("13800000601"), b = backend.user("13800000602");
        guard(a, b);
        device(31.23, 121.47, "上海市浦东新区世纪大道100号");
        // t0 is the start of the clock for the delayed upload waited for below.
        long t0 = System.currentTimeMillis();
        MainActivity m = open(MainActivity.class, null);
        assertEquals("上海市浦东新区世纪大道100号", txt(m, R.id.first_dingwei_address));
        assertTrue(txt(m, R.id.first_user_time).startsWith("更新时间:20"));
        ListView list = m.findViewById(R.id.guiji_haoyou_view);
        waitFor(() -> list.getAdapter() != null && list.isShown());
        assertEquals(b.nick, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.guiji_name_tv)).getText().toString());
        // The acceptance from b reaches a as notification text, and it also shows a red mark on
        // the home screen.
        waitFor(() -> notice() != null);
        assertTrue(notice().contains("已同意您的守护申请"));
        assertTrue(m.findViewById(R.id.show_notify_redwarn).isShown());
        // Each entry in ids must start the activity at the same index in to.
        int[] ids = {R.id.add_person_btntv, R.id.click_to_help, R.id.notify_warn_lay, R.id.jiesuo_huiyuan_first};
        Class<?>[] to = {AddUserActivity.class, ContractActivity.class, NotifyActivity.class, VipServiceActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tap(m, ids[i]);
            assertEquals(to[i].getName(), next(m));
        }
        tap(m, R.id.self_lay);
        Intent own = shadowOf(m).getNextStartedActivity();
        // Tapping one's own entry opens the track screen with "come" set to "1".
        assertEquals("1", own.getStringExtra("come"));
        waitUntil(t0 + 12500); // the position goes up 11 s after the tab starts
        CheckGuiJiActivity g = open(CheckGuiJiActivity.class, own);
        // The track shows a single line whose first point is the uploaded position.
        waitFor(() -> map(g, R.id.checkguiji_map).getPolylines().size() == 1);
        assertEquals(new LatLng(31.23, 121.47), map(g, R.id.checkguiji_map).getPolylines().get(0).getPoints().get(0));
    }

    @Test
    public void meTabShowsMemberRenamesAndOpensItsEntries() {
        User a = loggedIn("13800000801");
        backend.setMember(a.uuid, 30);
        MainActivity m = open(MainActivity.class, null);
        tap(m, R.id.main_tab_me);
        assertEquals(a.nick, txt(m, R.id.login_name_tv));
        assertFalse(m.findViewById(R.id.text_login).isShown());
        // The expiry date appears after a server answer, in the form yyyy-MM-dd.
        waitFor(() -> txt(m, R.id.show_dead_time).matches("会员有效期至:\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("续费会员", txt(m, R.id.jiesuo_thirdtv));
        tap(m, R.id.edit_lay);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.user_name_et)).setText("小王");
        d.findViewById(R.id.queren_user_xiugai).performClick();
        waitForToast("修改成功");
        // The rename is checked both on the server record and on the screen.
        assertEquals("小王", backend.user(a.phone).nick);
        assertEquals("小王", txt(m, R.id.login_name_tv));
        int[] ids = {R.id.daoda_didian_warn, R.id.zaixian_kan, R.id.zaixian_kefu, R.id.self_kefu, R.id.shiyong_jiaocheng,
                R.id.dingwei_youhua, R.id.jiesuo_huiyuan_third, R.id.shezhi_my_lay};
        Class<?>[] to = {AddressWarnActivity.class, UserKanActivity.class, TuiKuanActivity.class, VipB2CActivity.class,
                AllH5Activity.class, LocalYouActivity.class, VipServiceActivity.class, SetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tap(m, ids[i]);
            assertEquals(to[i].getName(), next(m));
        }
    }

    @Test
    public void logOutReturnsMeTabToLoggedOut() {
        loggedIn("13800001901");
        ActivityController<MainActivity> c = ctl(MainActivity.class, null);
        MainActivity m = c.get();
        tap(m, R.id.main_tab_me);
        tap(m, R.id.shezhi_my_lay);
        SetActivity s = open(SetActivity.class, shadowOf(m).getNextStartedActivity());
        tap(s, R.id.set_logout_tv);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        // Resuming the main screen makes it re-read the cleared login.
        c.pause().resume();
        assertTrue(m.findViewById(R.id.text_login).isShown());
        assertFalse(m.findViewById(R.id.login_info_lay).isShown());
        // After logout the cached user id is an empty string.
        assertEquals("", SharePManager.getCachedUserid());
    }

    @Test
    public void placeAlertReachesTheMemberAsNotification() throws Exception {
        User a = loggedIn("13800002201"), b = backend.user("13800002202");
        member(a);
        guard(a, b);
        AddressWarnActivity w = open(AddressWarnActivity.class, null);
        Spinner sp = w.findViewById(R.id.addresswarn_person_spinner);
        // The spinner lists the one person a guards, once the server answers.
        waitFor(() -> sp.getCount() == 1);
        ((EditText) w.findViewById(R.id.addresswarn_address_et)).setText("世纪大道");
        tap(w, R.id.addresswarn_save_tv);
        waitForToast("设置成功");
        loggedIn(b.phone);
        // b's device is placed at an address that contains the alert text 世纪大道.
        device(31.2, 121.5, "上海市浦东新区世纪大道88号");
        long t0 = System.currentTimeMillis();
        ActivityController<MainActivity> home = ctl(MainActivity.class, null);
        waitUntil(t0 + 12500);
        // Destroyed here, and removed from opened so closeAll does not destroy it a second time.
        home.pause().stop().destroy();
        opened.remove(home);
        // b, the one who arrived, gets no arrival notification.
        assertEquals(null, notice());
        loggedIn(a.phone);
        open(MainActivity.class, null);
        waitFor(() -> notice() != null);
        // The alert reaches a when a's home screen opens next. The message holds b's nick, phone
        // and the place text.
        assertTrue(notice(), notice().contains(b.nick + "(" + b.phone + ")已到达世纪大道"));
    }

    @Test
    public void tappingAGuardedPersonShowsTheirTrack() {
        User a = loggedIn("13800002301"), b = backend.user("13800002302");
        guard(a, b);
        long now = System.currentTimeMillis();
        // Two positions, 2 minutes and 1 minute old, give a line with a start marker and an end
        // marker.
        backend.addPosition(b.uuid, 30.1, 120.1, now - 120000, "甲");
        backend.addPosition(b.uuid, 30.2, 120.2, now - 60000, "乙");
        MainActivity m = open(MainActivity.class, null);
        ListView list = m.findViewById(R.id.guiji_haoyou_view);
        waitFor(() -> list.getAdapter() != null);
        // The click goes straight to the ListView with no row view, and the main screen then
        // starts the track screen.
        list.performItemClick(null, 0, 0);
        CheckGuiJiActivity g = open(CheckGuiJiActivity.class, shadowOf(m).getNextStartedActivity());
        assertEquals(b.nick + "的今日轨迹", txt(g, R.id.checkguiji_title));
        AMap map = map(g, R.id.checkguiji_map);
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        List<Marker> marks = map.getMarkers();
        assertEquals("开始", marks.get(0).getTitle());
        assertEquals(new LatLng(30.1, 120.1), marks.get(0).getPosition());
        assertEquals("结束", marks.get(1).getTitle());
        assertEquals(new LatLng(30.2, 120.2), marks.get(1).getPosition());
    }

    @Test
    public void tappingTheNotificationOpensTheMessageCenter() throws Exception {
        User a = loggedIn("13800002401");
        guard(a, backend.user("13800002402"));
        open(MainActivity.class, null);
        waitFor(() -> notification() != null);
        // Sending the notification's PendingIntent must start the message center.
        notification().contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), i.getComponent().getClassName());
    }
}
