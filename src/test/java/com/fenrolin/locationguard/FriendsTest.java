/*
 * Drives the contact screens through Robolectric against the stub backend. The screens covered are
 * adding a friend, the contact picker, emergency contacts with help SMS, the message center and
 * its paging, and the list of people who guard the user. Helpers build guard requests directly on
 * the server, open the message center, and accept a request with the SMS code the backend
 * recorded. Most checks wait on toasts, dialogs or list rows, because answers arrive on network
 * threads. A second, older copy of a screen is often kept open to check how the server answers
 * actions on entries that are already gone.
 */
package com.fenrolin.locationguard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.addcontract.AddUserActivity;
import com.fenrolin.locationguard.activity.addcontract.ContractActivity;
import com.fenrolin.locationguard.activity.addcontract.NotifyActivity;
import com.fenrolin.locationguard.activity.addcontract.UserKanActivity;
import com.fenrolin.locationguard.stub.StubBackend.User;
import com.fenrolin.locationguard.utils.netutil.RequestService;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Add friend, emergency contacts, message center, who guards me; and their rules. */
public class FriendsTest extends AppTestBase {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading on-screen children. This works
     * even when the list has not been laid out.
     */
    private static String row(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list).findViewById(id));
    }

    /**
     * Remembers the latest dialog before the tap, so the wait only ends on a different dialog that
     * is showing. A dialog already open before the tap does not count.
     */
    private static Dialog nextDialog(Runnable tap) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Points the shared RetrofitManagers instance at the stub backend before fetching the service,
     * so direct calls reach the same server the screens use.
     */
    private static RequestService service() {
        RetrofitManagers.getInstance().setHEADER_URL(backend.url());
        return RetrofitManagers.getInstance().getRequestService();
    }

    /**
     * Files a request from one user to the other straight on the server, blocking until it
     * answers. No screen is involved.
     */
    private static void request(User from, User to) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", from.uuid);
        map.put("phone", to.phone);
        service().addPersonGuiJi(map).blockingFirst();
    }

    /**
     * The list counts as loaded once an adapter is set. An empty result may never set one, so this
     * waits until the timeout fails the test.
     */
    private static ListView loaded(Activity a, int id) {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The user accepts the request in the message center with the SMS code and 3 days. */
    private static NotifyActivity accept(User from, User to) {
        // The request must exist before the recipient logs in, so that it shows as row 0 when the
        // message center opens.
        request(from, to);
        loggedIn(to.phone);
        NotifyActivity a = buildActivity(NotifyActivity.class).setup().get();
        ListView list = loaded(a, R.id.notify_list);
        Dialog d = nextDialog(() -> shadowOf(list).performItemClick(0));
        d.findViewById(R.id.huoqu_yanzhengma).performClick();
        // Waiting for the sent toast ensures the backend has issued the code before lastCode reads
        // it.
        waitForToast("短信验证码已发送至" + to.phone);
        ((EditText) d.findViewById(R.id.yanzhengma_et)).setText(backend.lastCode(to.phone));
        ((Spinner) d.findViewById(R.id.add_date_spinner)).setSelection(2);
        // Spinner position 2 is the choice that messageCenterAcceptsWithCodeAndDays later reads
        // back as "有效期3天".
        d.findViewById(R.id.confirm_btn).performClick();
        // The row's accept label turns to 已同意 only once the server has taken the code and the
        // screen has reloaded.
        waitFor(() -> "已同意".equals(row(list, 0, R.id.notify_accept_tv)));
        return a;
    }

    /** The screen's pulse repeats forever: left to real view animation, it no longer keeps idle() busy. */
    static ContractActivity contracts() {
        // Real animations are on only while the screen is created. The finally block turns them
        // off again, even if setup throws, so later activities are not affected.
        ShadowView.setUseRealViewAnimations(true);
        try {
            return buildActivity(ContractActivity.class).setup().get();
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void addFriendByNumberShowsResultDialogAndInvites() {
        // The requester must be a member. Otherwise the add button leads to membership, as
        // nonMemberAddingIsSentToMembership shows.
        member(loggedIn("13900000901"));
        User friend = backend.user("13900000902");
        AddUserActivity a = buildActivity(AddUserActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phone_add_et);
        // The first number has no account on the stub backend, so the result dialog reports 对方还未注册
        // and offers an invitation.
        phone.setText("13900000999");
        Dialog d = nextDialog(() -> a.findViewById(R.id.add_person_tv).performClick());
        assertEquals("对方还未注册", text(d.findViewById(R.id.user_warn_tv1)));
        d.findViewById(R.id.weixi_yaoqing).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_popup_share_tv).performClick();
        // The share comes wrapped in a chooser, and the real share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.app_name)));
        phone.setText(friend.phone);
        d = nextDialog(() -> a.findViewById(R.id.add_person_tv).performClick());
        assertEquals("申请成功", text(d.findViewById(R.id.user_warn_tv1)));
        Map<String, String> map = Collections.singletonMap("id_user", friend.uuid);
        // Reads the friend's own message list on the server to confirm the request arrived and
        // names the requester's number.
        assertTrue(service().getNotify(map).blockingFirst()
                .getData().get(0).getComments().contains("13900000901"));
        d.findViewById(R.id.know_1004_yaoqing).performClick();
        assertTrue(a.isFinishing());
    }

    @Test // rule: numbers from the contact picker are cleaned up to 11 digits, others refused
    public void contactPickerNumberIsCleanedUp() {
        loggedIn("13900000911");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AddUserActivity a = buildActivity(AddUserActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phone_add_et);
        String[] number = new String[1];
        // The cursor has one row. Column 0 is the contact name and any other column is the number
        // held in number[0], so each case changes the picked number without a new cursor.
        shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
            int row;
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { row = 0; return true; }
            @Override public boolean moveToNext() { return ++row < 1; }
            @Override public String getString(int column) { return column == 0 ? "朋友" : number[0]; }
            @Override public void close() { }
        });
        // "-" is a picked contact that has no number.
        String[][] cases = {{"+86 138 0013 8000", "138 0013 8000", null}, {"139 0013 8001", "139 0013 8001", null},
                {"+86 10086", "139 0013 8001", "手机号不合法,请重新选择"}, {"-", "139 0013 8001", "未选择联系人,请输入手机号"},
                {null, "139 0013 8001", "未选择联系人,请输入手机号"}};
        // Each case is the picked number, the expected field text afterwards, and the expected
        // toast or null. For example, "+86 138 0013 8000" leaves the field as "138 0013 8000". A
        // refused pick such as "+86 10086" keeps the previous case's text.
        for (String[] c : cases) {
            a.findViewById(R.id.open_user_phonebook).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The "-" case stands for a contact that has no number, so the cursor returns null for
            // it.
            number[0] = "-".equals(c[0]) ? null : c[0];
            // A null case returns RESULT_OK with no data intent, meaning nothing was picked. Every
            // other case returns a contact data URI.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, c[0] == null ? null : new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
            shadowOf(getMainLooper()).idle();
            assertEquals(c[1], phone.getText().toString());
            if (c[2] != null) waitForToast(c[2]);
        }
    }

    @Test // rule: a non-member adding a friend or a contact is sent to membership
    public void nonMemberAddingIsSentToMembership() {
        // The user is logged in but not made a member, so both add buttons lead to membership.
        User user = loggedIn("13900000921");
        ActivityController<AddUserActivity> c = buildActivity(AddUserActivity.class).setup();
        AddUserActivity a = c.get();
        ((EditText) a.findViewById(R.id.phone_add_et)).setText("13900000922");
        nextDialog(() -> a.findViewById(R.id.add_person_tv).performClick()).findViewById(R.id.vip_service_open_tv).performClick();
        assertEquals(VipServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ContractActivity b = contracts();
        nextDialog(() -> b.findViewById(R.id.add_family_phone).performClick()).findViewById(R.id.vip_service_open_tv).performClick();
        assertEquals(VipServiceActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // Membership is granted only on the server. The cache still says non-member, so the label
        // changes only because the screen reloads on resume.
        backend.setMember(user.uuid, 30);
        c.pause().resume();
        waitFor(() -> "续费会员".equals(text(a.findViewById(R.id.huiyuan_showinfo))));
    }

    @Test
    public void emergencyContactsAddSendHelpAndDelete() {
        member(loggedIn("13900001001"));
        Application app = RuntimeEnvironment.getApplication();
        // Permissions for phone state, location and storage are granted so that sending for help
        // can read the position.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        // The GPS last-known fix and the geocoder result give the help message a known address to
        // check in the SMS.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市海淀区中关村大街1号");
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        ContractActivity a = contracts();
        ListView list = a.findViewById(R.id.ambulance_listview);
        // With no contacts the list is hidden, and sending for help is refused with 请先添加紧急联系人.
        waitFor(() -> list.getVisibility() == View.GONE);
        a.findViewById(R.id.send_tv).performClick();
        waitForToast("请先添加紧急联系人");
        Dialog d = nextDialog(() -> a.findViewById(R.id.add_family_phone).performClick());
        ((EditText) d.findViewById(R.id.add_ambulance_phone_et)).setText("13900001002");
        d.findViewById(R.id.add_ambulance_confirm_tv).performClick();
        waitForToast("添加联系人成功");
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("13900001002", row(list, 0, R.id.ambulance_phone_tv));
        a.findViewById(R.id.send_tv).performClick();
        waitForToast("求助信息发送成功");
        // The backend recorded the SMS to the new contact, and it must contain the geocoded
        // address.
        assertTrue(backend.lastSms("13900001002").contains("北京市海淀区中关村大街1号"));
        // Screen b loads while the contact still exists, so its list keeps the contact after
        // screen a deletes it.
        ContractActivity b = contracts();
        ListView stale = b.findViewById(R.id.ambulance_listview);
        waitFor(() -> stale.getVisibility() == View.VISIBLE);
        // Tapping a row in screen a deletes that contact. The toast and the hidden list confirm it
        // is gone.
        shadowOf(list).performItemClick(0);
        waitForToast("删除紧急联系人成功");
        waitFor(() -> list.getVisibility() == View.GONE);
        // b still lists the removed contact: the server's refusals show, not success
        b.findViewById(R.id.send_tv).performClick();
        waitForToast("请先添加紧急联系人");
        // Deleting from b's outdated list reaches the server for a contact that no longer exists.
        shadowOf(stale).performItemClick(0);
        waitForToast("联系人不存在");
    }

    @Test
    public void messageCenterAcceptsWithCodeAndDays() {
        User guard = backend.user("13900001101");
        NotifyActivity a = accept(guard, backend.user("13900001102"));
        ListView list = a.findViewById(R.id.notify_list);
        // Tapping a row that is already accepted must open no new dialog, so the dialog count
        // stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(list).performItemClick(0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The requester then sees the acceptance and its 3-day term in their own message center.
        loggedIn(guard.phone);
        ListView theirs = loaded(buildActivity(NotifyActivity.class).setup().get(), R.id.notify_list);
        assertTrue(row(theirs, 0, R.id.notify_comments_tv).contains("已同意您的守护申请，有效期3天"));
    }

    @Test // rule: accepting needs a code, and the right one
    public void acceptRefusesMissingOrWrongCode() {
        User user = backend.user("13900001112");
        request(backend.user("13900001111"), user);
        loggedIn(user.phone);
        NotifyActivity a = buildActivity(NotifyActivity.class).setup().get();
        ListView list = loaded(a, R.id.notify_list);
        Dialog d = nextDialog(() -> shadowOf(list).performItemClick(0));
        // Confirming with an empty code shows a toast and leaves the dialog open.
        d.findViewById(R.id.confirm_btn).performClick();
        waitForToast("请输入验证码");
        assertTrue(d.isShowing());
        d.findViewById(R.id.huoqu_yanzhengma).performClick();
        waitForToast("短信验证码已发送至" + user.phone);
        ((EditText) d.findViewById(R.id.yanzhengma_et)).setText("1" + backend.lastCode(user.phone));
        // Prefixing "1" makes the code wrong while keeping it numeric. The row must stay at 同意.
        d.findViewById(R.id.confirm_btn).performClick();
        waitForToast("验证码错误");
        assertEquals("同意", row(list, 0, R.id.notify_accept_tv));
    }

    @Test // rule: the message center pages by 20 and loads more
    public void messageCenterPagesByTwenty() {
        User user = loggedIn("13900001121"), other = backend.user("13900001122");
        NotifyActivity a = buildActivity(NotifyActivity.class).setup().get();
        // With no messages, the empty text shows and the list is hidden.
        waitFor(() -> a.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.notify_list).getVisibility());
        // Exactly 20 requests fill one page. Loading more then finds nothing and hides the more
        // button.
        for (int i = 0; i < 20; i++) request(other, user);
        NotifyActivity b = buildActivity(NotifyActivity.class).setup().get();
        ListView list = loaded(b, R.id.notify_list);
        // A first page shows at most 20 rows, even when more messages exist.
        assertEquals(20, list.getAdapter().getCount());
        View more = b.findViewById(R.id.add_more_tv);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.empty_tv).getVisibility());
        // A 21st request leaves one message for the second page.
        request(other, user);
        NotifyActivity c = buildActivity(NotifyActivity.class).setup().get();
        ListView list2 = loaded(c, R.id.notify_list);
        assertEquals(20, list2.getAdapter().getCount());
        c.findViewById(R.id.add_more_tv).performClick();
        waitFor(() -> list2.getAdapter().getCount() == 21);
        // After the last row loads, this case leaves the more button INVISIBLE, while the
        // full-page case above ends with it GONE.
        assertEquals(View.INVISIBLE, c.findViewById(R.id.add_more_tv).getVisibility());
    }

    @Test
    public void whoGuardsMeListsAndRemoves() {
        User guard = backend.user("13900001201");
        accept(guard, backend.user("13900001202"));
        UserKanActivity a = buildActivity(UserKanActivity.class).setup().get();
        ListView list = loaded(a, R.id.cankan_listview);
        assertEquals(guard.phone, row(list, 0, R.id.cankan_phone_tv));
        assertEquals(guard.nick, row(list, 0, R.id.cankan_name_tv));
        Dialog d = nextDialog(() -> shadowOf(list).performItemClick(0));
        // Choosing think_user_btn only closes the dialog. The guard stays listed.
        d.findViewById(R.id.think_user_btn).performClick();
        assertTrue(!d.isShowing() && list.getVisibility() == View.VISIBLE);
        // A second screen loads while the guard still exists, so it can try the removal again
        // afterwards.
        ListView stale = loaded(buildActivity(UserKanActivity.class).setup().get(), R.id.cankan_listview);
        nextDialog(() -> shadowOf(list).performItemClick(0)).findViewById(R.id.delete_user_confirm).performClick();
        waitForToast("移除成功");
        waitFor(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // Removing from the outdated screen hits the server after the entry is gone, and the
        // server refuses it.
        nextDialog(() -> shadowOf(stale).performItemClick(0)).findViewById(R.id.delete_user_confirm).performClick();
        waitForToast("联系人不存在");
    }
}
