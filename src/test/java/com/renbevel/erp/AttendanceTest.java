/*
 * Robolectric tests that drive the attendance screens against a running test server. A test opens
 * a user's home screen and feeds location updates straight into the screen's own listener. It can
 * also set the connected access point's BSSID and complete the camera screen when a photo is
 * needed. It then checks toasts, views and the server's records, read back over HTTP with the
 * session token. The private helpers at the end build these inputs: listener calls by reflection,
 * punches made through the API, calendar taps at computed cell positions, collection of visible
 * texts and plain API reads.
 */
package com.renbevel.erp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ldf.calendar.view.MonthPager;
import com.renbevel.erp.activity.manager.AttMapActivity;
import com.renbevel.erp.activity.manager.AttendanceActivity;
import com.renbevel.erp.activity.manager.InputFaceActivity;
import com.renbevel.erp.activity.manager.MacManagerActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.MySchedulingActivity;
import com.renbevel.erp.activity.manager.SchedulingActivity;
import com.renbevel.erp.activity.manager.SchedulingEditActivity;
import com.renbevel.erp.activity.manager.SigniinStatiActivity;
import com.renbevel.erp.activity.manager.SigninActivity;
import com.renbevel.erp.activity.manager.TeamSigninActivity;
import com.renbevel.erp.activity.user.UserFragment;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertAddDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import win.smartown.android.library.certificateCamera.CameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance jobs: punching, face enrolment, calendars, statistics, schedules and Wi-Fi MACs. */
public class AttendanceTest extends ServerTest {
    /** A point inside branch 1's punch area (seed: 116.300..116.320 E, 39.900..39.920 N) and one outside. */
    private static final double[] INSIDE = {39.910, 116.310}, OUTSIDE = {39.950, 116.400};

    /**
     * Runs before every test, so the screens' permission checks pass without a dialog; one test
     * denies the phone-state permission itself.
     */
    @Before
    public void grantDevicePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void managerPunchesInsideTheAreaWithAFacePhoto() throws Exception {
        // The cast relies on this account opening MainActivity; the staff accounts below open
        // UserMainActivity.
        MainActivity main = (MainActivity) home("13800000001");
        fix(main, OUTSIDE, "北京市海淀区中关村大街1号"); // the first fix, before the punch area is known
        SigninActivity signin = tapToOpen(main, R.id.signin, SigninActivity.class);
        LinearLayout rows = signin.findViewById(R.id.rl01);
        // Waiting for the rows makes the next location arrive after the screen has loaded its
        // data.
        waitFor(() -> rows.getChildCount() > 0);
        fix(main, INSIDE, "北京市海淀区北四环西路9号");

        // With an in-range location the tap opens the camera, and takePhoto completes it.
        signin.findViewById(R.id.rlDaka).performClick();
        takePhoto(signin);
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView daka = signin.findViewById(R.id.daka);
        // After the punch the button text changes to its waiting state, the same cooldown the
        // Wi-Fi test checks with a second tap.
        waitFor(() -> daka.getText().toString().startsWith("打卡等待"));
        // The server must now hold a punch time for today.
        assertFalse(today().getString("offPunch").isEmpty());
        assertEquals("北京市海淀区北四环西路9号", text(signin, R.id.dwtext)); // the in-range fix's address, sent as punchLocation
    }

    @Test
    public void staffPunchesOnTheBranchWifi() throws Exception {
        wifi("02:00:00:00:00:01"); // the seed's MAC of branch 1, the parent of 张三's branch
        UserMainActivity home = (UserMainActivity) home("13800000002");
        // The location is out of range, so this punch rests on the BSSID match.
        fix(home, OUTSIDE, "北京市朝阳区建国路88号");
        // UserFragment.status is a static field; it reads "1" here and "0" for the user without a
        // face photo in the refusal test.
        waitFor(() -> UserFragment.status.equals("1"));

        home.findViewById(R.id.daka).performClick();
        takePhoto(home);
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(today().getString("offPunch").isEmpty());
        home.findViewById(R.id.daka).performClick(); // during the cooldown
        assertEquals("正在计算，请等待。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffPunchesInsideTheAreaOnAnotherWifi() throws Exception {
        wifi("02:00:00:00:00:09"); // no MAC of 张三's branches
        UserMainActivity home = (UserMainActivity) home("13800000002");
        waitFor(() -> UserFragment.status.equals("1"));
        // The BSSID does not match here, so the in-range location is what allows the punch. It
        // arrives after the status is known, the reverse of the previous test's order.
        fix(home, INSIDE, "北京市海淀区北四环西路9号");

        home.findViewById(R.id.daka).performClick();
        takePhoto(home);
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(today().getString("offPunch").isEmpty());
    }

    @Test
    public void punchIsRefusedOutOfRangeOrWithoutFace() throws Exception {
        MainActivity main = (MainActivity) home("13800000001"); // no Wi-Fi connected
        SigninActivity signin = tapToOpen(main, R.id.signin, SigninActivity.class);
        waitFor(() -> ((LinearLayout) signin.findViewById(R.id.rl01)).getChildCount() > 0);
        // Delivered after the rows have loaded, so the range check uses this location.
        fix(main, OUTSIDE, "北京市朝阳区建国路88号");
        View daka = signin.findViewById(R.id.rlDaka);
        daka.performClick();
        assertEquals("不在打卡范围", ShadowToast.getTextOfLatestToast());
        // An out-of-range tap must not start the camera.
        assertNull(shadowOf(signin).getNextStartedActivity());
        // The button is disabled right after the refused tap and enabled again within two seconds
        // of main-looper time.
        assertFalse(daka.isEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(daka.isEnabled());

        UserMainActivity home = (UserMainActivity) home("13800000004"); // 赵六 has no face photo
        waitFor(() -> UserFragment.status.equals("0"));
        home.findViewById(R.id.daka).performClick();
        // A user without a face photo gets this dialog instead of the camera, and confirming it
        // leads to face enrolment.
        assertNotNull(textView(dialogView(), "请配置人脸识别功能"));
        tap(dialogView(), "确认");
        assertEquals(InputFaceActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void managerWithoutFaceEnrolsOne() throws Exception {
        // This manager account has no face photo, so its punch tap shows the enrolment dialog.
        MainActivity main = (MainActivity) home("13800000003");
        SigninActivity signin = tapToOpen(main, R.id.signin, SigninActivity.class);
        waitFor(() -> ((LinearLayout) signin.findViewById(R.id.rl01)).getChildCount() > 0);
        signin.findViewById(R.id.rlDaka).performClick();
        assertNotNull(textView(dialogView(), "请配置人脸识别功能"));
        tap(dialogView(), "确认");
        InputFaceActivity face = open(signin, InputFaceActivity.class);
        EditText reason = face.findViewById(R.id.dep);
        // The reason field fills with the first-enrolment choice once the screen's own request has
        // returned.
        waitFor(() -> reason.getText().toString().equals("首次录入"));
        // Submitting before any photo is taken is refused with a toast.
        face.findViewById(R.id.login_btn).performClick();
        assertEquals("人脸照片不可为空", ShadowToast.getTextOfLatestToast());

        // A different reason is picked from the field's choices and shown at once.
        chooseItem(reason, "更新照片");
        assertEquals("更新照片", reason.getText().toString());
        face.findViewById(R.id.inputface).performClick();
        takePhoto(face);
        waitFor(() -> !privateField(face, "faceUrl").isEmpty()); // the upload to the object store has finished
        face.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "人脸录入成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save finishes the screen.
        assertTrue(face.isFinishing());

        // The response's data value is itself a JSON string, hence the second parse.
        JSONObject data = new JSONObject(new JSONObject(get("/api/ade/v2/punchAttendances")).getString("data"));
        assertEquals("1", data.getString("status"));
        assertEquals(privateField(face, "faceUrl"), data.getString("faceUrl"));
        // The stored URL is cut from "/oss/" on and fetched from the test server, so the uploaded
        // file must really be there.
        assertTrue(get(data.getString("faceUrl").substring(data.getString("faceUrl").indexOf("/oss/"))).length() > 0);
    }

    @Test
    public void faceEnrolmentLoadsOnceThePhoneStatePermissionIsGranted() throws Exception {
        // The call only logs the manager in; the screen it returns is not used.
        home("13800000003");
        // With phone-state denied when the screen is created, nothing loads. The permission is
        // then granted and the result is delivered by hand, as the system would after its dialog.
        // The reason field filling shows the load ran.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        InputFaceActivity face = Robolectric.buildActivity(InputFaceActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        face.onRequestPermissionsResult(18, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        EditText reason = face.findViewById(R.id.dep);
        waitFor(() -> reason.getText().toString().equals("首次录入"));
    }

    @Test
    public void managerRecordsAnOutsidePunch() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        // The location is outside the area, and the outside-punch screen opened from dwtext2 sends
        // its address as the place.
        fix(main, OUTSIDE, "北京市朝阳区建国路88号");
        SigninActivity signin = tapToOpen(main, R.id.signin, SigninActivity.class);
        waitFor(() -> ((LinearLayout) signin.findViewById(R.id.rl01)).getChildCount() > 0);
        AttMapActivity map = tapToOpen(signin, R.id.dwtext2, AttMapActivity.class);
        map.findViewById(R.id.login_btn).performClick();
        // Submitting with an empty reason is refused with a toast.
        assertEquals("请输入外出事由", ShadowToast.getTextOfLatestToast());

        EditText remark = map.findViewById(R.id.remark);
        remark.setText("拜访客户");
        // With a reason filled in, submitting opens the camera; the cleared remark field marks the
        // form as sent.
        map.findViewById(R.id.login_btn).performClick();
        takePhoto(map);
        waitFor(() -> remark.getText().toString().isEmpty());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The newest sent item is read at index 0, and its location must be the address of the
        // last location update.
        JSONArray sent = new JSONObject(get("/api/process/service/alreadyissued?page=1&size=10")).getJSONArray("list");
        assertEquals("TABLE_WCKQD", sent.getJSONObject(0).getString("tableType"));
        assertEquals("拜访客户", sent.getJSONObject(0).getString("remark"));
        assertEquals("北京市朝阳区建国路88号", sent.getJSONObject(0).getString("punchLocation"));
    }

    @Test
    public void myCalendarShowsThePunchesOfThePickedDay() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        // A punch made through the API, so the calendar has today's time to show.
        String punched = punch();
        SigninActivity signin = tapToOpen(main, R.id.signin, SigninActivity.class);
        MySchedulingActivity calendar = tapToOpen(signin, R.id.mykaoqin, MySchedulingActivity.class);
        LinearLayout day = calendar.findViewById(R.id.rl01);
        waitFor(() -> day.getChildCount() == 1); // today is picked at first
        assertEquals(punched, ((TextView) day.getChildAt(0).findViewById(R.id.tv01)).getText().toString());

        // Another day of this month without a punch: the 1st, or the 2nd when today is the 1st; on
        // the 15th it taps the 1st.
        LocalDate other = LocalDate.now().getDayOfMonth() == 1 ? LocalDate.now().plusDays(1) : LocalDate.now().withDayOfMonth(1);
        tapDay(calendar.findViewById(R.id.calendar_view), other);
        // The other day still gives one row, but its time text is empty.
        waitFor(() -> day.getChildCount() == 1 && ((TextView) day.getChildAt(0).findViewById(R.id.tv01)).getText().toString().isEmpty());
    }

    @Test
    public void monthlySummaryCountsThePunchAndFollowsTheMonthPicker() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        punch();
        AttendanceActivity summary = tapToOpen(main, R.id.mysignin, AttendanceActivity.class);
        TextView punches = summary.findViewById(R.id.tv04);
        // One punch this month is counted.
        waitFor(() -> punches.getText().toString().equals("1次"));

        LocalDate last = LocalDate.now().minusMonths(1);
        // The field shows the picked month as year and zero-padded month, so month 3 is printed as
        // 03.
        pickDate(summary.findViewById(R.id.time), last);
        assertEquals(String.format("%d-%02d", last.getYear(), last.getMonthValue()), ((TextView) summary.findViewById(R.id.time)).getText().toString());
        // Last month has no punches, so the count drops to zero.
        waitFor(() -> punches.getText().toString().equals("0次"));
    }

    @Test
    public void teamDayListsTheBranchPickedInSelectDep() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        String punched = punch();
        TeamSigninActivity team = tapToOpen(main, R.id.team, TeamSigninActivity.class);
        View list = team.findViewById(R.id.recyclerview);
        // The list starts on the manager's own branch. A person with one punch shows its time
        // followed by " / --".
        waitFor(() -> shown(list).contains("王经理") && shown(list).contains("张三"));
        assertTrue(shown(list).contains(punched + " / --"));

        // Picking another branch replaces the list with that branch's people.
        pickBranch(team, team.findViewById(R.id.depll), "瑞本集团", "第二项目部");
        waitFor(() -> !shown(list).contains("王经理"));
        assertTrue(shown(list).contains("钱七"));
        assertFalse(shown(list).contains("张三"));
    }

    @Test
    public void branchStatisticsListEveryone() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        punch();
        tapTile(main, "应用", "考勤统计");
        SigniinStatiActivity stats = open(main, SigniinStatiActivity.class);
        View list = stats.findViewById(R.id.recyclerview);
        // Every person of the branch tree must be listed.
        waitFor(() -> shown(list).containsAll(java.util.Arrays.asList("王经理", "张三", "李人事", "赵六", "钱七")));

        // The server is stopped before the refresh and restarted only after the pending requests
        // end, so the refresh fails. The refreshing header text must not remain.
        stopServer();
        ((XRecyclerView) list).refresh(); // a pull to refresh that the network fails
        waitForRequests();
        startServer();
        assertFalse(shown(list).contains("正在刷新..."));
    }

    @Test
    public void managerSetsARestDayInAnEmployeesSchedule() throws Exception {
        MainActivity main = (MainActivity) home("13800000001");
        tapTile(main, "应用", "排班管理");
        SchedulingActivity staff = open(main, SchedulingActivity.class);
        pickBranch(staff, staff.findViewById(R.id.name), "瑞本集团", "第一项目部"); // a branch with a sub-branch
        View list = staff.findViewById(R.id.recyclerview);
        // The picked branch's people, including its sub-branch's, are listed; picking the second
        // branch then replaces them.
        waitFor(() -> shown(list).contains("张三") && shown(list).contains("赵六"));
        pickBranch(staff, staff.findViewById(R.id.name), "瑞本集团", "第二项目部");
        waitFor(() -> shown(list).contains("钱七") && !shown(list).contains("张三"));
        tap(list, "钱七");
        SchedulingEditActivity edit = open(staff, SchedulingEditActivity.class);
        waitFor(() -> ((TextView) edit.findViewById(R.id.name)).getText().toString().equals("钱七"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the month's schedule has loaded

        // Starts at the 1st and skips Saturday and Sunday (values 6 and 7); a month starting on a
        // Saturday picks the 3rd.
        LocalDate day = LocalDate.now().withDayOfMonth(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1); // a work day
        tapDay(edit.findViewById(R.id.calendar_view), day);
        // A work day offers its shift in a dialog, and choosing the rest item saves the change.
        assertNotNull(textView(dialogView(), "上班(09:00~18:00)"));
        tap(dialogView(), "休息");
        waitFor(() -> "排班修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The month is sent without zero padding, the same way today() builds its query.
        JSONArray month = new JSONObject(api("/api/ade/schedulingByUserIdAndDate/v2",
                "{\"userId\":\"5\",\"date\":\"" + day.getYear() + "-" + day.getMonthValue() + "\"}", Okhttp3.token)).getJSONArray("list");
        // The list has one entry per day, so day n sits at index n - 1, and a rest day is stored
        // with type "0".
        assertEquals("0", month.getJSONObject(day.getDayOfMonth() - 1).getString("type"));
    }

    @Test
    public void managerAddsAndDeletesABranchWifi() throws Exception {
        // This BSSID is the one the add dialog must prefill.
        wifi("02:00:00:00:00:09");
        MainActivity main = (MainActivity) home("13800000001");
        tapTile(main, "应用", "MAC管理");
        MacManagerActivity macs = open(main, MacManagerActivity.class);
        // Adding before any branch is picked is refused with a toast.
        macs.findViewById(R.id.login_btn).performClick();
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
        pickBranch(macs, macs.findViewById(R.id.name), "瑞本集团", "人事行政部");
        macs.findViewById(R.id.login_btn).performClick();
        assertNotNull(textView(dialogView(), "部门：人事行政部"));
        assertEquals("02:00:00:00:00:09", AlertAddDialog.edit_mac.getText().toString());
        tap(dialogView(), "保存");
        // Saving with an empty name is refused.
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());

        // The dialog's fields are static on AlertAddDialog, so after reopening it the name is set
        // directly.
        macs.findViewById(R.id.login_btn).performClick();
        AlertAddDialog.edit_msg.setText("HR-WiFi");
        tap(dialogView(), "保存");
        // A saved entry finishes the screen, which is then opened again to check the list.
        waitFor(macs::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        tapTile(main, "应用", "MAC管理");
        macs = open(main, MacManagerActivity.class);
        // The root branch lists its own entry; the new entry only shows under the branch it was
        // added to.
        pickBranch(macs, macs.findViewById(R.id.name), "瑞本集团"); // the root
        View list = macs.findViewById(R.id.recyclerview);
        waitFor(() -> shown(list).contains("RB-Office"));
        pickBranch(macs, macs.findViewById(R.id.name), "瑞本集团", "人事行政部");
        waitFor(() -> shown(list).contains("HR-WiFi") && shown(list).contains("02:00:00:00:00:09"));
        // Tapping an entry asks for confirmation, and confirming deletes it.
        tap(list, "HR-WiFi");
        assertNotNull(textView(dialogView(), "确定操作吗？"));
        tap(dialogView(), "确认");
        waitFor(() -> !shown(list).contains("HR-WiFi"));
    }

    @Test
    public void staffSeesTodaysShift() throws Exception {
        UserMainActivity home = (UserMainActivity) home("13800000002");
        // The expected rows come from the same endpoint as the screen's data, so the test holds
        // whatever shift the server has.
        JSONArray shift = new JSONObject(get("/api/ade/punchAttendancesByDay")).getJSONArray("list");
        LinearLayout rows = home.findViewById(R.id.outLL);
        waitFor(() -> rows.getChildCount() == shift.length());
        for (int i = 0; i < shift.length(); i++)
            assertEquals(shift.getJSONObject(i).getString("remark") + " " + shift.getJSONObject(i).getString("punchType"),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.qita)).getText().toString());
        // systime must begin with today's ISO date.
        assertTrue(((TextView) home.findViewById(R.id.systime)).getText().toString().startsWith(LocalDate.now().toString()));
    }

    // ---- helpers ----

    /** Hands the activity's own AMap location listener a fix, as the location client delivers it. */
    private static void fix(Activity host, double[] latLon, String address) throws Exception {
        // locationListener is a private field of the activity. It is read by reflection and called
        // directly, so no location client is needed.
        Field f = host.getClass().getDeclaredField("locationListener");
        f.setAccessible(true);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        location.setAddress(address);
        // Error code 0 marks the location as valid for the listener.
        location.setErrorCode(0);
        ((AMapLocationListener) f.get(host)).onLocationChanged(location);
    }

    /** A punch of the logged-in user made through the server's HTTP API; returns its time (HH:mm). */
    private static String punch() throws Exception {
        // A multipart form with a location text and a three-byte file as the face photo.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("punchLocation", "北京市")
                .addFormDataPart("faceUrl", "face.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3})).build();
        assertTrue(call(new Request.Builder().url(url("/api/ade/savePunch")).post(body)).contains("打卡成功"));
        // The returned time is today's offPunch as the server stored it.
        return today().getString("offPunch");
    }

    /** Taps a day of the month shown by the calendar pager. */
    private static void tapDay(MonthPager pager, LocalDate day) {
        com.ldf.calendar.view.Calendar page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            com.ldf.calendar.view.Calendar c = (com.ldf.calendar.view.Calendar) pager.getChildAt(i);
            // The pager holds several month pages; the one whose seed date has the day's year and
            // month is tapped.
            if (c.getSeedDate().year == day.getYear() && c.getSeedDate().month == day.getMonthValue()) page = c;
        }
        assertNotNull(page);
        // Cells count from Monday in column 0, offset by the weekday of the 1st. For a month
        // starting on a Wednesday (value 3), the 10th is cell 2 + 9 = 11, which is row 1, column
        // 4.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + day.getDayOfMonth() - 1;
        // The tap lands in the centre of its cell on a 7 by 6 grid: x = (column + 0.5) × width / 7
        // and y = (row + 0.5) × height / 6.
        float x = (cell % 7 + 0.5f) * page.getWidth() / 7, y = (cell / 7 + 0.5f) * page.getHeight() / 6;
        // A down and an up at the same point, 10 ms apart, make a click.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the visible text views under the root. */
    private static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // Anything not VISIBLE skips its whole subtree, so hidden texts never count.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Depth-first, so texts come in child order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The device is connected to the access point with this BSSID. */
    private static void wifi(String bssid) {
        // The shadow WifiManager returns this info from getConnectionInfo, which is where
        // DeviceInfo.getConnectedWifiMacAddress reads the BSSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Takes a photo with the camera the activity opened and hands the result back to it. */
    private static void takePhoto(Activity activity) throws Exception {
        CameraActivity camera = open(activity, CameraActivity.class);
        // Shutter, then confirm, on the camera screen; handBack delivers the result to the
        // activity that opened it.
        camera.findViewById(win.smartown.android.library.certificateCamera.R.id.camera_take).performClick();
        camera.findViewById(win.smartown.android.library.certificateCamera.R.id.camera_result_ok).performClick();
        handBack(activity, camera);
    }

    /** Today's entry of the logged-in user's month, read through the server's HTTP API. */
    private static JSONObject today() throws Exception {
        LocalDate d = LocalDate.now();
        // The month number is not zero-padded in the query.
        JSONArray days = new JSONObject(get("/api/ade/punchAttendancesByMrDate?mrDate=" + d.getYear() + "-" + d.getMonthValue()))
                .getJSONArray("list");
        // One entry per day of the month, so day n is at index n - 1.
        return days.getJSONObject(d.getDayOfMonth() - 1);
    }

    private static String get(String path) throws Exception {
        return call(new Request.Builder().url(url(path)));
    }

    private static String url(String path) {
        // Every helper request goes to the base address in the server_url resource.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url) + path;
    }

    private static String call(Request.Builder request) throws Exception {
        // Each call uses a new client and the session token in Okhttp3.token; the response is
        // closed once its body has been read.
        try (Response r = new OkHttpClient().newCall(request.header("Authorization", "Bearer " + Okhttp3.token).build()).execute()) {
            return r.body().string();
        }
    }
}
