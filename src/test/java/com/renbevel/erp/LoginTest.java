/*
 * Tests of the login screen against the test server. They check which home screen each role
 * reaches, what a successful login stores, and how a wrong password or an empty phone is handled.
 * nextScreen reports the screen that the login tried to start, and the tests build that screen
 * from the same intent.
 */
package com.renbevel.erp;

import android.content.Intent;
import android.widget.TextView;

import com.renbevel.erp.activity.manager.LoginActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.user.UserFragment;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    @Test
    public void managerLogsInAndSeesHomeData() throws Exception {
        LoginActivity login = logIn("13800000001", "123456");
        Intent next = nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The token is saved in preferences and is also copied into the HTTP client's static field
        // used for later requests.
        String token = SPUtils.get(login, "access_token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, Okhttp3.token);
        // written only once the push account is bound
        assertEquals("1", login.getSharedPreferences("login", 0).getString("currentuser", ""));

        // The screen is built from the login's own intent, so it receives whatever extras the
        // login passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView notice = main.findViewById(R.id.notice);
        waitFor(() -> notice.getText().toString().equals("1条")); // the seed's one unread message
    }

    @Test
    public void staffLogsInToUserHome() throws Exception {
        Intent next = nextScreen(logIn("13800000002", "123456"));
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());

        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class, next).setup().get();
        // The first fragment must be the staff home, and it must be visible at once.
        Fragment shown = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof UserFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = logIn("13800000001", "wrong");
        // The reply is asynchronous, so the test waits for the toast before reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPhoneSendsNothing() throws Exception {
        // The empty phone is caught at once, so the toast is read without waiting.
        LoginActivity login = logIn("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull("no request went out, so no progress dialog", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
