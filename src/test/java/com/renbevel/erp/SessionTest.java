/*
 * Drives the app's session and home-screen jobs end to end against the local server that
 * ServerTest starts. Each test logs an account in through the login screen. It then sets off the
 * event under test: a server restart, a profile change, a published version, a push intent, back
 * presses or a settings form. Finally it checks the screen started next, the login preferences,
 * toasts and the app's statics. Some tests also call the server directly through api and token,
 * acting as another device, to create approval tasks or change a profile without the app knowing.
 */
package com.renbevel.erp;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renbevel.erp.activity.manager.DefaultFragment;
import com.renbevel.erp.activity.manager.EditPwdActivity;
import com.renbevel.erp.activity.manager.LoginActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.SettingActivity;
import com.renbevel.erp.activity.user.UserFragment;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.receiver.MyMessageIntentService;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.time.LocalDate;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session and app jobs: forced logout, logout, version check, push, leaving, home, profile, password. */
public class SessionTest extends ServerTest {
    /**
     * Phone numbers of seeded accounts: MANAGER's home is MainActivity and STAFF's is the
     * user-mode home; SEED is the data file ServerTest's startServer also loads, so a restart
     * returns to the same state.
     */
    private static final String MANAGER = "13800000001", STAFF = "13800000002", SEED = "stubs/server/seed.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bannerAnswering401LogsOut() throws Exception {
        ActivityController<MainActivity> main = homeController(MANAGER);
        assertTrue(app.getSharedPreferences("push_stand_in", 0).contains("account"));
        // Starting a new server on the old port keeps the app's server_url valid while dropping
        // every token, so the app's saved token is refused on its next request.
        int port = server.port();
        server.stop();
        server = Server.start(port, SEED); // the server forgot every session
        // Cycling the screen through stop and resume makes the home screen send its requests again
        // with the old token.
        main.pause().stop().restart().resume();
        assertEquals(LoginActivity.class.getName(), nextScreen(main.get()).getComponent().getClassName());
        // The account entry in push_stand_in is removed after an answer arrives, so this waits for
        // it instead of asserting at once.
        waitFor(() -> !app.getSharedPreferences("push_stand_in", 0).contains("account"));
        assertFalse(app.getSharedPreferences("login", 0).contains("currentuser"));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void profileCheckLogsOutOnModeChangeOrNoServer() throws Exception {
        ActivityController<MainActivity> main = homeController(MANAGER);
        // Changes the logged-in account's mode behind the app's back, using the app's own token
        // taken from Okhttp3.
        api("/api/org/saveUserInformation", "{\"userId\":\"1\",\"appModel\":\"1\"}", Okhttp3.token);
        main.pause().stop().restart().resume();
        assertEquals(LoginActivity.class.getName(), nextScreen(main.get()).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("login", 0).contains("currentuser"));
        assertEquals("", Okhttp3.token);
        assertNull(DefaultFragment.arrUser);
        assertTrue(main.get().isFinishing());

        // A third seeded account logs in again after the forced logout, because the first one's
        // session was just cleared.
        main = homeController("13800000003");
        int port = server.port();
        server.stop();
        main.pause().stop().restart().resume();
        Intent next = nextScreen(main.get());
        // The server comes back before the checks, so the server field holds a running one for
        // teardown whatever the assertions find.
        server = Server.start(port, SEED);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void logOutFromMeAndFromSettings() throws Exception {
        MainActivity main = home(MANAGER);
        tap(main, "我的");
        main.findViewById(R.id.outlogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("login", 0).contains("currentuser"));
        assertEquals("", Okhttp3.token);
        assertTrue(main.isFinishing());

        SettingActivity setting = settings(home(MANAGER));
        setting.findViewById(R.id.outlogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(setting).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("login", 0).contains("currentuser"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateAndSkipLastsForTheProcess() throws Exception {
        // With this second argument the dialog offers 跳过更新; forcedUpdateCannotBeSkipped publishes
        // with "2" and that choice is absent.
        server.publishVersion("2", "1");
        ActivityController<MainActivity> main = homeController(MANAGER);
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertNotNull(textView(dialog.getWindow().getDecorView(), "立即更新"));
        tap(dialog.getWindow().getDecorView(), "跳过更新");
        assertFalse(dialog.isShowing());
        // checkAlert stays false for the rest of the process; freshProcess sets it back to true
        // before each test.
        assertFalse(MainActivity.checkAlert);

        main.pause().stop().restart().resume();
        TextView notice = main.get().findViewById(R.id.notice);
        // Clearing the count first means the wait below can only succeed once the reloaded home
        // data has been written again.
        notice.setText("");
        waitFor(() -> notice.getText().toString().equals("1条")); // the home data came again
        // Gives a late version answer half a second of wall-clock time to show a dialog before
        // checking that none appeared.
        idle(500);
        assertNull(updateDialog());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        server.publishVersion("2", "2");
        home(MANAGER);
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertNotNull(textView(dialog.getWindow().getDecorView(), "立即更新"));
        assertNull(textView(dialog.getWindow().getDecorView(), "跳过更新"));
        // Back on the forced dialog must leave it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pushReloadsPendingListAndOpensHome() throws Exception {
        // Each submitLeave call below adds one task to the manager's pending list, so the row
        // count should rise by exactly one per push.
        String staff = token(STAFF);
        submitLeave(staff);
        MainActivity main = home(MANAGER);
        XRecyclerView pending = main.findViewById(R.id.recyclerview);
        waitFor(() -> pending.getAdapter() != null);
        int rows = pending.getAdapter().getItemCount();

        submitLeave(staff);
        // A notification push whose extra map has action 2 makes the receiver reload the manager's
        // pending list.
        app.sendBroadcast(push(MessageReceiver.ACTION_NOTIFICATION, "{\"action\":\"2\"}"));
        waitFor(() -> pending.getAdapter().getItemCount() == rows + 1);

        submitLeave(staff);
        // The same reload arrives through the intent service for in-app notifications, where the
        // extra map uses the key type and not action.
        Robolectric.buildIntentService(MyMessageIntentService.class,
                push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED_IN_APP, "{\"type\":\"2\"}")).create().handleIntent();
        waitFor(() -> pending.getAdapter().getItemCount() == rows + 2);

        app.sendBroadcast(push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"action\":\"2\"}"));
        // A single idle delivers the broadcast; the receiver starts MainActivity with no network
        // round trip, so no waitFor is needed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("action"));
    }

    @Test
    public void pushRefreshesUserPunchSettingsAndOpensUserHome() throws Exception { // user mode
        home(STAFF);
        // Waits for the user home's first load, then clears the value so that only the push's
        // refresh can fill it again.
        waitFor(() -> !UserFragment.branchLocation.isEmpty());
        UserFragment.branchLocation = "";
        app.sendBroadcast(push(MessageReceiver.ACTION_NOTIFICATION, "{\"action\":\"1\"}"));
        waitFor(() -> !UserFragment.branchLocation.isEmpty());

        app.sendBroadcast(push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"action\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Action 1 routes the opened notification to the user-mode home, while action 2 routed it
        // to MainActivity.
        assertEquals(UserMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity main = home(MANAGER);
        // The first press only shows the toast and arms the two-second window.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // too late for a second press
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second toast, with the screen still open, shows that the late press counted as a first
        // press again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        Integer[] exit = new Integer[1];
        // The app's third press, inside the window, calls System.exit; this manager allows every
        // other check, records the exit status and throws so the JVM keeps running the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally restores normal exits even when the key press throws
            // something else.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), exit[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsBannerUnreadCountsBacklogAndDate() throws Exception {
        submitLeave(token(STAFF));
        MainActivity main = home(MANAGER);
        TextView notice = main.findViewById(R.id.notice), badge = main.findViewById(R.id.mes01);
        // The backlog badge has no id, so it is reached by position: the second child of the
        // navigation bar's second child.
        View backlog = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(1)).getChildAt(1);
        waitFor(() -> notice.getText().toString().equals("2条")); // the seed's message and the approval's
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        waitFor(() -> backlog.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) backlog).getText().toString());
        LocalDate today = LocalDate.now();
        // getDayOfWeek runs from Monday = 1 to Sunday = 7, and % 7 maps Sunday to index 0; a
        // Wednesday gives 3, so the expected text ends in 星期三.
        assertEquals(today + " 星期" + "日一二三四五六".charAt(today.getDayOfWeek().getValue() % 7),
                ((TextView) main.findViewById(R.id.systime)).getText().toString());
        ViewPager slides = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> slides.getAdapter() != null);
        assertEquals(2, slides.getAdapter().getCount()); // the seed's two slides
        // The slide's drawable is set only after its image has loaded, so this waits for the first
        // slide to show one.
        waitFor(() -> slides.getChildCount() > 0 && ((ImageView) slides.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void meShowsMyProfile() throws Exception {
        MainActivity main = home(MANAGER);
        tap(main, "我的");
        TextView name = main.findViewById(R.id.m_name);
        waitFor(() -> name.getText().toString().equals("姓名：王经理"));
        assertEquals("职位：总经理", ((TextView) main.findViewById(R.id.m_unit)).getText().toString());
        assertEquals("部门：瑞本集团", ((TextView) main.findViewById(R.id.m_department)).getText().toString());
        // Opening 我的 also stores the loaded profile in DefaultFragment.objUser.
        assertEquals("王经理", DefaultFragment.objUser.getString("label"));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        EditPwdActivity edit = editPassword();
        type(edit, R.id.password, "654321");
        type(edit, R.id.password2, "654321");
        edit.findViewById(R.id.login_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Reaching MainActivity with the new password shows that the server stored the change.
        assertEquals(MainActivity.class.getName(), nextScreen(logIn(MANAGER, "654321")).getComponent().getClassName());
    }

    @Test
    public void passwordChecksSendNothing() throws Exception {
        EditPwdActivity edit = editPassword();
        EditText password2 = edit.findViewById(R.id.password2);
        password2.setText("654321");
        // Only the confirmation field is filled here, so the form stops at the empty new password.
        edit.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.password, "654322");
        edit.findViewById(R.id.login_btn).performClick();
        assertEquals("密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        // On a mismatch the form shows a toast and clears the confirmation field.
        assertEquals("", password2.getText().toString());
        // Leaves 300 ms of wall-clock time for any request the taps might have sent before
        // checking that the form is still open.
        idle(300);
        assertFalse(edit.isFinishing());
        // The old password still logs in, so neither tap changed it on the server.
        assertEquals(MainActivity.class.getName(), nextScreen(logIn(MANAGER, "123456")).getComponent().getClassName());
    }

    /**
     * Opens 我的 on the home screen, then its settings entry, and returns the started
     * SettingActivity.
     */
    private static SettingActivity settings(MainActivity main) throws Exception {
        tap(main, "我的");
        main.findViewById(R.id.setting).performClick();
        return open(main, SettingActivity.class);
    }

    private static EditPwdActivity editPassword() throws Exception {
        SettingActivity setting = settings(home(MANAGER));
        setting.findViewById(R.id.editpwd).performClick();
        return open(setting, EditPwdActivity.class);
    }

    /** A push as the push service delivers it: the action and the extra map (JSON). */
    private Intent push(String action, String extraMap) {
        // EXTRA_TITLE and EXTRA_EXTRA_MAP are the library's extra keys; the package restricts the
        // broadcast to this app's receivers.
        return new Intent(action).setPackage(app.getPackageName()).putExtra(MessageReceiver.EXTRA_TITLE, "审批提醒")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap);
    }

    private static Dialog updateDialog() {
        // getShownDialogs can also hold dialogs that were shown and later dismissed, so only the
        // one still showing, with the 版本更新 title, counts; otherwise the result is null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && textView(d.getWindow().getDecorView(), "版本更新") != null) return d;
        return null;
    }

    private static void idle(long ms) throws Exception {
        // Idles the main looper every 25 ms until the given wall-clock time has passed, so answers
        // from the server threads get handled meanwhile.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(25))
            idle();
    }

    private void submitLeave(String token) throws Exception {
        // datas is itself a JSON string nested inside the body, hence the escaped quotes; the
        // whole answer is the assertion message, so a failure shows what the server said.
        String answer = api("/api/process/service/start", "{\"tableType\":\"TABLE_QJD\",\"datas\":\"{\\\"cause\\\":\\\"事假\\\"}\"}", token);
        assertEquals(answer, "200", new JSONObject(answer).getString("code"));
    }
}
