package com.renbevel.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renbevel.erp.activity.manager.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend replacement, listening where the app's server_url setting points. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Server server;

    @Before
    public void startServer() throws IOException {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = Server.start(port, "stubs/server/seed.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the phone number and password into the login screen and taps login_btn. */
    protected static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Waits for the screen that the activity starts next and returns its intent. */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    protected static Activity home(String phone) throws Exception {
        Intent next = nextScreen(logIn(phone, "123456"));
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName(), true,
                ServerTest.class.getClassLoader()).asSubclass(Activity.class), next).setup().get();
    }

    /** Network answers arrive on the main looper: idle it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
