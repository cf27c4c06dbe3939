package com.seltevik.smartims;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The start command (see README): the server stand-in, then the app as a device starts it, its
 * first screen saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer server = AppHost.startServer();
        try {
            Activity first = AppHost.launch();
            AppHost.idle(1500);
            AppHost.screenshot(first, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }
}
