/*
 * Checks the membership, customer service, complaint, account copy, agreement, help, location tips
 * and self-service screens under Robolectric against the shared stub backend. Helpers read a
 * TextView's text, the class of the next started activity and the first clipboard item. They also
 * build the membership screen and wait until its tier list has an adapter and the masked phone is
 * shown. Users are logged in, and made members, through the base class. The payment test follows
 * the backend's newest order number into the payment request and back through a pause and resume
 * of the screen.
 */
package com.fenrolin.locationguard;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolin.locationguard.activity.GongZhActivity;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.TuiContentActivity;
import com.fenrolin.locationguard.activity.TuiKuanActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.service.VipB2CActivity;
import com.fenrolin.locationguard.activity.set.AllH5Activity;
import com.fenrolin.locationguard.activity.set.LocalYouActivity;
import com.fenrolin.locationguard.activity.set.XieYiActivity;
import com.fenrolin.locationguard.stub.StubBackend.User;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Membership, customer service, complaint form, copies, agreements, help, tips, answers. */
public class MembershipServiceTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Takes the first item of the primary clip, which each copy action on these screens replaces.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static ActivityController<VipServiceActivity> vip(String phone) {
        ActivityController<VipServiceActivity> c = buildActivity(VipServiceActivity.class).setup();
        ListView tiers = c.get().findViewById(R.id.pay_guige_list);
        // Masks the fourth to seventh digits: for 13900001301 the label must read 139****1301.
        // Waiting for both the adapter and the label means both replies have been applied.
        waitFor(() -> tiers.getAdapter() != null && text(c.get(), R.id.vip_phone).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
        return c;
    }

    private static XieYiActivity agreement(Intent intent) {
        return buildActivity(XieYiActivity.class, intent).setup().get();
    }

    @Test
    public void membershipShowsTiersAndPaymentComesBackUnpaid() {
        User user = loggedIn("13900001301");
        ActivityController<VipServiceActivity> c = vip(user.phone);
        VipServiceActivity a = c.get();
        // For a logged-in user who is not a member, the status line shows the not-member text.
        assertEquals(a.getString(R.string.service_unlogin_vip), text(a, R.id.vip_is_open));
        ListView tiers = a.findViewById(R.id.pay_guige_list);
        assertEquals(3, tiers.getAdapter().getCount());
        // Builds the second row directly from the adapter to check its name and price text.
        View second = tiers.getAdapter().getView(1, null, tiers);
        assertEquals("季度会员", ((TextView) second.findViewById(R.id.guige_name_tv)).getText().toString());
        assertEquals("¥68.00", ((TextView) second.findViewById(R.id.guige_price_tv)).getText().toString());
        // Selects the second tier before tapping pay.
        shadowOf(tiers).performItemClick(1);
        a.findViewById(R.id.bottom_lay).performClick();
        Intent[] pay = new Intent[1];
        // The payment entry is started from the application rather than the screen, so the
        // application's started-intent queue is polled until it appears.
        waitFor(() -> (pay[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // The payment request's prepayId must be the order number the backend just created.
        assertEquals(backend.lastOrderNo(), ((PayReq) WXAPIFactory.getLastRequestForTests()).prepayId);
        // The payment entry activity finishes right after creation.
        assertTrue(buildActivity(WXPayEntryActivity.class, pay[0]).setup().get().isFinishing());
        // Pausing and resuming the membership screen is what makes it re-check the order. The
        // payment comes back unpaid, so the cancel toast appears and the cached membership stays
        // 0.
        c.pause().resume();
        waitForToast("取消支付");
        waitFor(() -> SharePManager.getCachedVip() == 0 && text(a, R.id.vip_is_open).equals(a.getString(R.string.service_unlogin_vip)));
    }

    @Test // rule: a member sees the expiry; paying needs the agreement tick
    public void memberSeesExpiryAndPayNeedsTheTick() {
        User user = loggedIn("13900001311");
        member(user);
        // member(user) leaves an order behind. Its number is kept to show later that the refused
        // tap creates no new one.
        String order = backend.lastOrderNo();
        VipServiceActivity a = vip(user.phone).get();
        // The expected expiry is now plus 30 days of 86,400,000 ms, formatted as yyyy-MM-dd.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000));
        assertEquals("会员有效期至:" + day + "\n续费后有效期延长", text(a, R.id.vip_is_open));
        // Starting from the ticked state, this tap unticks the agreement, so pay is refused with
        // the tick message.
        a.findViewById(R.id.click_check_lay).performClick();
        a.findViewById(R.id.bottom_lay).performClick();
        waitForToast("请点击勾选并阅读相关服务协议");
        // The backend's newest order is unchanged, so no order was placed.
        assertEquals(order, backend.lastOrderNo());
    }

    @Test // Agreement links of the membership screen, and the privacy policy
    public void agreementsShowTheirTexts() {
        VipServiceActivity a = vip(loggedIn("13900001701").phone).get();
        a.findViewById(R.id.yonghuxieyi_tv).performClick();
        // Each link's intent is fed to a fresh XieYiActivity, which picks its title and text from
        // the type extra.
        XieYiActivity x = agreement(shadowOf(a).getNextStartedActivity());
        assertEquals("用户协议", text(x, R.id.xieyi_title));
        assertEquals(x.getString(R.string.screens_xieyi_user_text), text(x, R.id.xieyi_content_tv));
        a.findViewById(R.id.dingwei_vip_tv).performClick();
        x = agreement(shadowOf(a).getNextStartedActivity());
        assertEquals("会员服务协议", text(x, R.id.xieyi_title));
        assertEquals(x.getString(R.string.screens_xieyi_vip_text), text(x, R.id.xieyi_content_tv));
        // Type "2" opens the privacy policy, reached here without any link.
        x = agreement(new Intent().putExtra("type", "2"));
        assertEquals("隐私政策", text(x, R.id.xieyi_title));
        assertEquals(x.getString(R.string.screens_xieyi_privacy_text), text(x, R.id.xieyi_content_tv));
        x.findViewById(R.id.back_lay).performClick();
        assertTrue(x.isFinishing());
    }

    @Test
    public void customerServiceCopiesMailAndOpensPages() {
        TuiKuanActivity a = buildActivity(TuiKuanActivity.class).setup().get();
        a.findViewById(R.id.mail_kefu_lay).performClick();
        // Copying the mail address puts it on the clipboard and toasts a confirmation.
        assertEquals("service@support.example", clip());
        assertEquals("邮箱已复制成功！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tuikuan_kefu_lay).performClick();
        assertEquals(GongZhActivity.class.getName(), started(a));
        // Before anyone is logged in, the complaint entry leads to LoginActivity; after loggedIn,
        // the same tap opens the complaint form.
        a.findViewById(R.id.tousu_lay).performClick();
        assertEquals(LoginActivity.class.getName(), started(a));
        loggedIn("13900001401");
        a.findViewById(R.id.tousu_lay).performClick();
        assertEquals(TuiContentActivity.class.getName(), started(a));
    }

    @Test
    public void accountNameIsCopied() {
        GongZhActivity a = buildActivity(GongZhActivity.class).setup().get();
        a.findViewById(R.id.copy_lay).performClick();
        assertEquals("示例账号", clip());
        assertEquals("公众号已复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintIsSubmittedAndTheFormCloses() {
        TuiContentActivity a = buildActivity(TuiContentActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phonenum_et)).setText("13900001501");
        ((EditText) a.findViewById(R.id.tuikuan_edit)).setText("定位不准，请处理");
        // Idling lets the text watcher update the counter: "定位不准，请处理" has 8 characters, the
        // full-width comma included.
        shadowOf(getMainLooper()).idle();
        assertEquals("8", text(a, R.id.editcount_tui_tv));
        a.findViewById(R.id.commit_btn_tv).performClick();
        shadowOf(getMainLooper()).idle();
        // A dialog shows while the submission runs; then the success toast arrives and the form
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("提交成功，请耐心等待！");
        assertTrue(a.isFinishing());
    }

    @Test // rule: the complaint form checks its fields, filters characters and caps at 100
    public void complaintFormChecksFiltersAndCaps() {
        TuiContentActivity a = buildActivity(TuiContentActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phonenum_et), content = a.findViewById(R.id.tuikuan_edit);
        // Each row holds a phone, a content text and the expected toast. An empty phone is
        // reported before a short one, and a valid phone with empty content gets the content
        // message.
        String[][] cases = {{"", "好", "请输入手机号"}, {"1390000", "好", "请输入正确的手机号"}, {"13900001511", "", "请输入反馈内容"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            content.setText(c[1]);
            a.findViewById(R.id.commit_btn_tv).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        content.setText("ab @中#,!");
        // The filter drops the space, @ and #, leaving "ab中,!", which is 5 characters, and toasts
        // the allowed-characters rule.
        shadowOf(getMainLooper()).idle();
        assertEquals("ab中,!", content.getText().toString());
        assertEquals("只能输入汉字字母数字及常用标点", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(a, R.id.editcount_tui_tv));
        // Builds 101 copies of one character; the field keeps 100, the counter shows 100 and the
        // limit is toasted.
        content.setText(new String(new char[101]).replace('\0', '好'));
        shadowOf(getMainLooper()).idle();
        assertEquals(100, content.getText().length());
        assertEquals("100", text(a, R.id.editcount_tui_tv));
        assertEquals("输入内容不能超过100字", ShadowToast.getTextOfLatestToast());
        // None of the refused submits opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpPagesLoadTheirAssets() throws Exception {
        // Each row holds the type extra, the expected title and the asset file. The WebView must
        // load that asset, and the file's <title> must equal the screen title.
        String[][] pages = {{"1", "使用教程", "help_tutorial.html"}, {"2", "看不到轨迹怎么办", "help_track.html"}};
        for (String[] p : pages) {
            AllH5Activity a = buildActivity(AllH5Activity.class, new Intent().putExtra("type", p[0])).setup().get();
            assertEquals(p[1], text(a, R.id.allh5_title));
            assertEquals("file:///android_asset/" + p[2], shadowOf((WebView) a.findViewById(R.id.allh5_webview)).getLastLoadedUrl());
            try (InputStream in = a.getAssets().open(p[2])) {
                // The \A delimiter makes the Scanner return the whole stream as one token.
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<title>" + p[1] + "</title>"));
            }
        }
    }

    @Test
    public void locationTipsOpenTheAppSettings() {
        LocalYouActivity a = buildActivity(LocalYouActivity.class).setup().get();
        assertEquals(a.getString(R.string.screens_localyou_text), text(a, R.id.localyou_content_tv));
        a.findViewById(R.id.localyou_settings_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The settings intent opens this app's details page through a package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.fenrolin.locationguard", intent.getDataString());
    }

    @Test
    public void selfServiceShowsAnswers() {
        VipB2CActivity a = buildActivity(VipB2CActivity.class).setup().get();
        assertEquals("自助服务", text(a, R.id.vipb2c_title));
        android.view.ViewGroup list = a.findViewById(R.id.vipb2c_list_lay);
        // The ten children pair questions with answers, so index 6 is the fourth question and
        // index 7 is its answer, string a4.
        assertEquals(10, list.getChildCount());
        assertEquals("可以退款吗？", ((TextView) list.getChildAt(6)).getText().toString());
        assertEquals(a.getString(R.string.screens_vipb2c_a4), ((TextView) list.getChildAt(7)).getText().toString());
        a.findViewById(R.id.back_lay).performClick();
        assertTrue(a.isFinishing());
    }
}
