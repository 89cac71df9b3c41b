package com.renbevel.erp;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

    /** Network answers arrive on the main looper: idle it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
