/*
 * Drives the app's login screens under Robolectric against the base class's stub backend. It
 * covers SMS-code login, one-tap login from the SIM's number, skipping, input checks, the waiting
 * dialog when the server fails, and the request signature. Small helpers open an activity through
 * its whole lifecycle, click a view and let the main looper run for a second, type into a field,
 * and read the newest toast or started intent. The tests share the backend's recorded codes and
 * users and the ids cached in SharePManager. One test points the app at a local failing HTTP
 * server through the locationguard.server system property and restores the backend's address in a
 * finally block.
 */
package com.fenrolin.locationguard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.MainActivity;
import com.fenrolin.locationguard.activity.SkipLoginActivity;
import com.fenrolin.locationguard.activity.TuiKuanActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.addcontract.AddUserActivity;
import com.fenrolin.locationguard.activity.addcontract.ContractActivity;
import com.fenrolin.locationguard.activity.set.XieYiActivity;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class LoginFlowTest extends AppTestBase {

    /**
     * setup() runs create, start, resume and visible, so the views and click listeners set up
     * during creation are ready before a test touches them.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advancing the main looper's clock by one second lets runnables and delayed callbacks
        // that the click posted run before the caller asserts. A bare performClick would leave
        // them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Taps first and then compares the newest toast. A tap that shows no toast therefore leaves an
     * earlier toast in place, and the assertion is made against that text.
     */
    private static void toast(Activity a, int id, String text) {
        tap(a, id);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void assertStarted(Activity a, Class<?> c) {
        waitFor(a::isFinishing);
        // Waits until the screen finishes, then skips started intents that carry no component
        // (implicit ones). It compares the class of the first explicit target.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /** Types the phone (grouped as typed), asks for the code, then logs in with the code the server sent. */
    private static void smsLogin(Activity a, String phone, boolean rightCode) {
        // Inserts a space after the first three digits, so the screen has to cope with spaces. For
        // 13800138001 the field reads "138 00138001", yet the toast checked next shows the bare
        // number.
        type(a, R.id.shoujihao_et, phone.substring(0, 3) + " " + phone.substring(3));
        tap(a, R.id.huoqu_yanzhengma);
        waitForToast("短信验证码已发送至" + phone);
        // The code button stays disabled while its countdown runs after a successful send.
        assertFalse(a.findViewById(R.id.huoqu_yanzhengma).isEnabled());
        String sent = backend.lastCode(phone);
        // The wrong code is built so it always differs from the one sent: it is "000000", unless
        // the sent code is itself "000000", in which case it is "111111".
        type(a, R.id.yanzhengma_et, rightCode ? sent : sent.equals("000000") ? "111111" : "000000");
        // Ticks the agreement box, since login is refused while it is unticked.
        tap(a, R.id.gouxuan_iv);
        tap(a, R.id.login_btn_tv);
    }

    // Agreement links, SMS login to a cached user and the main screen, skip.
    @Test
    public void skipLoginSmsSkipAndLinks() {
        SkipLoginActivity a = open(SkipLoginActivity.class);
        tap(a, R.id.yonghuxieyi_tv);
        // The user agreement link passes type "1" and the privacy link passes type "2", both to
        // XieYiActivity.
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
        tap(a, R.id.yinsizhengce_tv);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(XieYiActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("2", link.getStringExtra("type"));
        smsLogin(a, "13800138001", true);
        assertStarted(a, MainActivity.class);
        // After login, the cached user id must equal the backend's uuid for this phone.
        assertEquals(backend.user("13800138001").uuid, SharePManager.getCachedUserid());
        // This fresh screen opens with the user still cached, and skip still leads to
        // MainActivity.
        SkipLoginActivity b = open(SkipLoginActivity.class);
        tap(b, R.id.skiplogin_text);
        assertStarted(b, MainActivity.class);
    }

    // A wrong code shows the server's message and keeps the screen; the right one logs in.
    @Test
    public void loginWrongThenRightCode() {
        LoginActivity a = open(LoginActivity.class);
        smsLogin(a, "13800138002", false);
        waitForToast("验证码错误");
        // The wrong code leaves the screen open and caches no user id.
        assertFalse(a.isFinishing());
        assertTrue(ExampleUtil.isEmpty(SharePManager.getCachedUserid()));
        // Only the code is retyped, because the phone number and the tick from smsLogin are still
        // on screen.
        type(a, R.id.yanzhengma_et, backend.lastCode("13800138002"));
        tap(a, R.id.login_btn_tv);
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.user("13800138002").uuid, SharePManager.getCachedUserid());
        // Both the uuid and the sid are taken from the login reply and cached.
        assertEquals(backend.user("13800138002").sid, SharePManager.getCachedSid());
    }

    // One tap with the SIM's number logs in and caches it; no operator hides it, no number falls back to main.
    @Test
    public void oneTapLoginAndFallback() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // With no SIM operator set, the one-tap row is hidden.
        assertEquals(View.GONE, open(SkipLoginActivity.class).findViewById(R.id.phone_clicklogin_lay).getVisibility());
        // Once an operator is set, the row shows. With no line number, a tap still reaches
        // MainActivity but caches no user.
        tm.setSimOperator("46000");
        SkipLoginActivity a = open(SkipLoginActivity.class);
        tap(a, R.id.phone_clicklogin_lay);
        assertStarted(a, MainActivity.class);
        assertTrue(ExampleUtil.isEmpty(SharePManager.getCachedUserid()));
        // With a number on the SIM, one tap logs in as that number and caches both the user id and
        // the phone.
        tm.setLine1Number("13900139000");
        SkipLoginActivity b = open(SkipLoginActivity.class);
        tap(b, R.id.phone_clicklogin_lay);
        assertStarted(b, MainActivity.class);
        assertEquals(backend.user("13900139000").uuid, SharePManager.getCachedUserid());
        assertEquals("13900139000", SharePManager.getCachedPhone());
    }

    /** Taps, then waits until the screen's new waiting dialog has shown and closed again. */
    private static void dialogCloses(Runnable tap) {
        // Remembers the dialog that was newest before the tap, so an older, already closed dialog
        // cannot end the wait. Only a new ProgressDialog that is no longer showing does.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    // A failing server closes the waiting dialog of the code request and of one-tap login on every screen.
    @Test
    public void waitingDialogClosesWhenTheServerFails() throws Exception {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // Gives the one-tap paths an operator and a number, so they go on to make network
        // requests.
        tm.setSimOperator("46000");
        tm.setLine1Number("13900139005");
        // The operator gateway hands out a token pair; every request of the app's own gets HTTP 500.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 binds a free loopback port. Paths ending in quicklogin/token get the JSON token
        // reply with status 200; every other path gets 500.
        down.createContext("/", x -> {
            byte[] token = "{\"status\":\"1001\",\"data\":{\"token\":\"t\",\"accessToken\":\"a\"}}".getBytes();
            boolean gateway = x.getRequestURI().getPath().endsWith("quicklogin/token");
            // A length of -1 tells HttpServer to send no body, which matches the 500 replies that
            // write nothing.
            x.sendResponseHeaders(gateway ? 200 : 500, gateway ? token.length : -1);
            if (gateway) x.getResponseBody().write(token);
            x.close();
        });
        down.start();
        // The membership screen is opened while the normal backend still answers, so its click
        // listener is set before the server is swapped.
        VipServiceActivity vip = open(VipServiceActivity.class);
        waitFor(() -> vip.findViewById(R.id.bottom_lay).hasOnClickListeners()); // set once membership is known
        InetSocketAddress at = down.getAddress();
        // Points the locationguard.server property at the local server for the rest of the test;
        // the finally block restores the backend's URL.
        System.setProperty("locationguard.server", "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/");
        try {
            // Both SMS screens get an 11-digit number so that the code request passes the input
            // checks and is sent.
            for (Class<? extends Activity> c : Arrays.asList(LoginActivity.class, SkipLoginActivity.class)) {
                Activity a = open(c);
                type(a, R.id.shoujihao_et, "13800138005");
                dialogCloses(() -> tap(a, R.id.huoqu_yanzhengma));
            }
            dialogCloses(() -> tap(vip, R.id.bottom_lay));
            // Each pair is a screen and the view whose tap starts that screen's one-tap flow.
            Object[][] oneTap = {{SkipLoginActivity.class, R.id.phone_clicklogin_lay}, {TuiKuanActivity.class, R.id.online_kefu_img},
                    {AddUserActivity.class, R.id.add_person_tv}};
            for (Object[] c : oneTap) {
                Activity a = open((Class<? extends Activity>) c[0]);
                dialogCloses(() -> tap(a, (Integer) c[1]));
            }
            // Sets the cached membership to 1 before FriendsTest builds the contracts screen.
            SharePManager.setCachedVip(1);
            ContractActivity contracts = FriendsTest.contracts();
            dialogCloses(() -> contracts.findViewById(R.id.add_family_phone).performClick());
            MainActivity m = HomeTabsTest.open(MainActivity.class, null);
            // Each pair is a main-screen tab and the button on it whose tap must show, and then
            // close, a waiting dialog.
            int[][] tabs = {{R.id.main_tab_home, R.id.jiesuo_huiyuan_first}, {R.id.main_tab_track, R.id.open_huiyuan_vip},
                    {R.id.main_tab_me, R.id.zaixian_kefu}};
            for (int[] t : tabs) {
                HomeTabsTest.tap(m, t[0]);
                dialogCloses(() -> HomeTabsTest.tap(m, t[1]));
            }
        } finally {
            // Runs even when an assertion fails: it restores the backend's address, stops the
            // server without delay and closes the main screens, so later tests see the normal
            // setup.
            System.setProperty("locationguard.server", backend.url());
            down.stop(0);
            HomeTabsTest.closeAll();
        }
    }

    // Phone checks (empty, not 11 digits) and the agreement tick (unticked wins) on both login screens; nothing is sent.
    @Test
    public void phoneAndAgreementChecks() {
        // The same sequence runs on both login screens.
        for (Class<? extends Activity> c : Arrays.asList(SkipLoginActivity.class, LoginActivity.class)) {
            Activity a = open(c);
            toast(a, R.id.huoqu_yanzhengma, "请输入手机号");
            type(a, R.id.shoujihao_et, "1380013800");
            toast(a, R.id.huoqu_yanzhengma, "请输入正确的手机号");
            // The ordering shows precedence: on the code button an empty phone is reported before
            // a short one, and on login the unticked agreement is reported before the phone and
            // code checks.
            toast(a, R.id.login_btn_tv, "请先同意用户协议");
            tap(a, R.id.gouxuan_iv);
            toast(a, R.id.login_btn_tv, "请输入正确的手机号");
            type(a, R.id.shoujihao_et, "");
            toast(a, R.id.login_btn_tv, "请输入手机号");
            type(a, R.id.shoujihao_et, "13800138003");
            toast(a, R.id.login_btn_tv, "请输入验证码");
            type(a, R.id.yanzhengma_et, "123456");
            // This second tap unticks the box, so the agreement message wins even though the phone
            // and code are valid.
            tap(a, R.id.gouxuan_iv);
            toast(a, R.id.login_btn_tv, "请先同意用户协议");
            assertFalse(a.isFinishing());
        }
        // No code was ever stored for the 10-digit number, so none of the checks reached the
        // backend.
        assertNull(backend.lastCode("1380013800"));
        assertTrue(ExampleUtil.isEmpty(SharePManager.getCachedUserid()));
    }

    @ForType(ExampleUtil.class)
    interface RealFormat {
        @Static @Direct
        String formatUrlMap(Map<String, String> map, boolean urlEncode, boolean keyToLower);
    }

    /** Tampers the field string the app signs on the main thread; the server side stays untouched. */
    @Implements(ExampleUtil.class)
    public static class TamperedFormat {
        @Implementation
        protected static String formatUrlMap(Map<String, String> map, boolean urlEncode, boolean keyToLower) {
            String s = reflector(RealFormat.class).formatUrlMap(map, urlEncode, keyToLower);
            // Appends an extra field only when called on the main thread. Calls from any other
            // thread get the real string, so a key computed on the main thread no longer matches
            // the fields checked elsewhere.
            return Looper.getMainLooper().isCurrentThread() ? s + "&x=1" : s;
        }
    }

    // The request key: fields sorted, keys lower-cased, values encoded, MD5 with the method; a wrong key is refused on screen.
    @Test
    @Config(instrumentedPackages = "com.fenrolin.locationguard.utils.commonutil", shadows = TamperedFormat.class)
    public void requestKeyIsCheckedByServer() {
        // Instrumenting the commonutil package lets the shadow replace ExampleUtil's static
        // method. TreeMap puts "Phone" before "versions" because upper case sorts first. The
        // expected string shows the keys lower-cased, the space encoded as + and & as %26.
        Map<String, String> m = new TreeMap<>();
        m.put("versions", "1.0");
        m.put("Phone", "138 0&1");
        String data = reflector(RealFormat.class).formatUrlMap(m, true, true);
        assertEquals("phone=138+0%261&versions=1.0", data);
        // A fixed expected digest for the data "a=1" with the method "m".
        assertEquals("01f3086d7fae711d327a49d4f689aaf4", EncryDataUtils.encryData("a=1", "m"));
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.shoujihao_et, "13800138004");
        tap(a, R.id.huoqu_yanzhengma);
        // The tampered key is refused and its message is toasted. No code is stored, and the
        // button stays enabled because no countdown started.
        waitForToast("签名校验失败");
        assertNull(backend.lastCode("13800138004"));
        assertTrue(a.findViewById(R.id.huoqu_yanzhengma).isEnabled());
    }
}
