/*
 * Drives the track tab of MainActivity under Robolectric against the in-process backend. A test
 * opens the activity with location permissions granted and taps the track tab. It then sets the
 * start and end through the picker dialog, picks a person from the chooser dialog and taps the
 * query button. Finally it checks the times shown, the toasts and dialogs, the next started
 * activity and what the map draws. Times are built with at and read back with shown, both whole
 * minutes, so they compare exactly.
 */
package com.fenrolin.locationguard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenrolin.locationguard.activity.MainActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.set.AllH5Activity;
import com.fenrolin.locationguard.stub.StubBackend.User;
import com.fenrolin.locationguard.utils.netutil.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.fenrolin.locationguard.HomeTabsTest.guard;
import static com.fenrolin.locationguard.HomeTabsTest.map;
import static com.fenrolin.locationguard.HomeTabsTest.next;
import static com.fenrolin.locationguard.HomeTabsTest.open;
import static com.fenrolin.locationguard.HomeTabsTest.tap;
import static com.fenrolin.locationguard.HomeTabsTest.txt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackTest extends AppTestBase {
    /**
     * Millisecond units: MIN is 60,000 and DAY is 1,440 of them, 86,400,000, which at and track
     * add to epoch times.
     */
    private static final long MIN = 60000, DAY = 24 * 60 * MIN;

    @After
    public void close() {
        HomeTabsTest.closeAll();
    }

    private static MainActivity trackTab() {
        // Both permissions are granted before open is called, so they are already held when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        MainActivity m = open(MainActivity.class, null);
        tap(m, R.id.main_tab_track);
        return m;
    }

    /** Today at h:mm plus the given days, as epoch ms. */
    private static long at(int days, int h, int mm) {
        // Uses the default time zone, so at(-1, 10, 0) is today's 10:00 minus 86,400,000 ms, and
        // at(0, 23, 59) is today at 23:59:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, mm);
        // The pickers only reach the minute, so seconds and milliseconds must be zero for the
        // exact assertEquals checks against shown to hold.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + days * DAY;
    }

    /** Taps the start or end field and picks the time in the picker dialog. */
    private static void pick(Activity m, int field, long time) {
        tap(m, field);
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        ((DatePicker) d.findViewById(R.id.pickerview_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = d.findViewById(R.id.pickerview_time);
        // HOUR_OF_DAY is 0 to 23, matching the 24-hour value setHour takes.
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
        d.findViewById(R.id.pickerview_confirm).performClick();
        // Idling the main looper runs work posted by the confirm click before the caller reads the
        // fields or the latest toast.
        shadowOf(getMainLooper()).idle();
    }

    private static long shown(Activity m, int id) {
        // Turns the field's text back into epoch ms with DateUtils.getSysTime, so it can be
        // compared with values from at.
        return DateUtils.getSysTime(txt(m, id));
    }

    private static void choose(Activity m, int row) {
        tap(m, R.id.choose_lay);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.choose_user_list);
        // The list fills asynchronously, so the click waits until the adapter holds exactly two
        // rows; in the first test, row 1 then sets the name to b's nick.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Passes no view, with the row used as both position and id.
        list.performItemClick(null, row, row);
    }

    private static List<LatLng> track(User b) {
        long now = System.currentTimeMillis();
        List<LatLng> points = new ArrayList<>();
        for (int i = 3; i > 0; i--) {
            // Divides by 100.0, not 100, so that i adds 0.03, 0.02 and 0.01 rather than integer
            // zero.
            points.add(new LatLng(30 + i / 100.0, 120 + i / 100.0));
            // i runs 3, 2, 1, so the oldest position, three minutes back, is 30.03/120.03 and the
            // newest is 30.01/120.01; the stub backend keeps positions in time order, matching the
            // order of the returned list.
            backend.addPosition(b.uuid, 30 + i / 100.0, 120 + i / 100.0, now - i * MIN, "路" + i);
        }
        return points;
    }

    private static void drawn(AMap map, List<LatLng> points) {
        // Waits for exactly one polyline, since the drawing arrives after the query answers.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(points, map.getPolylines().get(0).getPoints());
        List<String> marks = new ArrayList<>();
        // Each marker becomes its title followed by its latitude, e.g. "开始30.03", so title and
        // place are checked together and the full list appears in a failure message.
        for (Marker k : map.getMarkers()) marks.add(k.getTitle() + k.getPosition().latitude);
        assertTrue(marks.toString(), marks.contains("开始" + points.get(0).latitude));
        // Index 2 is the last of the three points track always returns, so the end marker must sit
        // on the newest position.
        assertTrue(marks.toString(), marks.contains("结束" + points.get(2).latitude));
    }

    @Test
    public void memberChoosesPersonPicksTimesAndSeesTheTrack() {
        User a = loggedIn("13900000701"), b = backend.user("13900000702");
        member(a);
        guard(a, b);
        List<LatLng> points = track(b);
        MainActivity m = trackTab();
        choose(m, 1);
        assertEquals(b.nick, txt(m, R.id.check_name_tv));
        pick(m, R.id.start_guiji_lay, at(0, 0, 0));
        // Picking only the start at midnight also moves the end, to 23:59 of that same day.
        assertEquals(at(0, 0, 0), shown(m, R.id.guiji_start_time));
        assertEquals(at(0, 23, 59), shown(m, R.id.guiji_end_time));
        tap(m, R.id.open_huiyuan_vip);
        drawn(map(m, R.id.second_map), points);
        // Leaving and coming back reloads the list and goes back to the own track, header and all.
        HomeTabsTest.opened.get(0).pause().resume();
        waitFor(() -> "我自己".equals(txt(m, R.id.check_name_tv)));
    }

    @Test // No track gives the error dialog with its tutorial; the help page; then another person's track
    public void noTrackShowsErrorDialogTutorialAndHelp() {
        User a = loggedIn("13900000711"), b = backend.user("13900000712");
        member(a);
        guard(a, b);
        List<LatLng> points = track(b);
        MainActivity m = trackTab();
        tap(m, R.id.open_huiyuan_vip);
        // The empty answer comes back asynchronously, so the test waits for a dialog before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.check_usersec_jiaocheng).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        // Joins class name and type extra so one assertion checks both the target activity and the
        // "1" passed to it.
        assertEquals(AllH5Activity.class.getName() + "1", i.getComponent().getClassName() + i.getStringExtra("type"));
        // The tutorial click must also close the error dialog.
        assertFalse(d.isShowing());
        tap(m, R.id.kefu_info);
        i = shadowOf(m).getNextStartedActivity();
        assertEquals(AllH5Activity.class.getName() + "2", i.getComponent().getClassName() + i.getStringExtra("type"));
        // The same query again, once there is a track, starts from its first page.
        List<LatLng> own = track(a);
        tap(m, R.id.open_huiyuan_vip);
        drawn(map(m, R.id.second_map), own);
        choose(m, 1);
        tap(m, R.id.open_huiyuan_vip);
        drawn(map(m, R.id.second_map), points);
    }

    @Test // rules: the end stays on the start's day, and neither time lies in the future
    public void trackTimesStayOnOneDayAndNotInTheFuture() {
        MainActivity m = trackTab();
        long start = at(-1, 10, 0), endOfDay = at(-1, 23, 59);
        pick(m, R.id.start_guiji_lay, start);
        assertEquals(start, shown(m, R.id.guiji_start_time));
        // Picking a start fills the end with 23:59 of the start's day.
        assertEquals(endOfDay, shown(m, R.id.guiji_end_time));
        // 10:00 plus 3 × 60 × 60,000 ms is 13:00 on the same day, so this end is accepted as
        // picked.
        pick(m, R.id.end_guiji_lay, start + 3 * 60 * MIN);
        assertEquals(start + 3 * 60 * MIN, shown(m, R.id.guiji_end_time));
        pick(m, R.id.end_guiji_lay, at(0, 8, 0));
        assertEquals("开始时间和结束时间要在同一天内", ShadowToast.getTextOfLatestToast());
        // A rejected end is not just left unchanged: the earlier 13:00 is replaced by the end of
        // the start's day.
        assertEquals(endOfDay, shown(m, R.id.guiji_end_time));
        pick(m, R.id.end_guiji_lay, at(-3, 8, 0));
        assertEquals(endOfDay, shown(m, R.id.guiji_end_time));
        pick(m, R.id.start_guiji_lay, at(1, 10, 0));
        long now = System.currentTimeMillis();
        // Picking tomorrow's start gives the current time instead; the 5,000 ms allowance covers
        // the time that passes between the pick and reading now.
        assertTrue(Math.abs(shown(m, R.id.guiji_start_time) - now) < 5000);
        pick(m, R.id.end_guiji_lay, at(0, 23, 58));
        // Today's 23:58 is reduced to whichever is earlier, now or 23:58, within the same
        // allowance.
        assertTrue(Math.abs(shown(m, R.id.guiji_end_time) - Math.min(now, at(0, 23, 58))) < 5000);
    }

    @Test // rules: non-members go to membership; a start not before the end queries nothing
    public void queryNeedsMembershipAndStartBeforeEnd() {
        User a = loggedIn("13900000721");
        MainActivity m = trackTab();
        tap(m, R.id.open_huiyuan_vip);
        assertEquals(VipServiceActivity.class.getName(), next(m));
        member(a);
        pick(m, R.id.start_guiji_lay, at(-1, 10, 0));
        pick(m, R.id.end_guiji_lay, at(-1, 9, 0));
        tap(m, R.id.open_huiyuan_vip);
        assertEquals("所选开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        // Picking the start sets the end to 23:59 of the same day, as the previous test shows, so
        // start and end become equal and the query is refused again.
        pick(m, R.id.start_guiji_lay, at(-1, 23, 59));
        // Clearing earlier toasts makes the next assertion prove that a new toast was shown, not
        // the one from the first refusal.
        ShadowToast.reset();
        tap(m, R.id.open_huiyuan_vip);
        assertEquals("所选开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
    }
}
