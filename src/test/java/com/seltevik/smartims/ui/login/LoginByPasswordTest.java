package com.seltevik.smartims.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.util.LoginSpUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * Password login through LoginPresenter against the server stand-in, run in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByPasswordTest {

    private BackendServer server;
    private final LoginScreen screen = new LoginScreen();
    private final LoginPresenter presenter = new LoginPresenter();

    static class LoginScreen implements LoginContract.Login {
        String success, failure;

        @Override
        public void onSuccess(String data) {
            success = data;
        }

        @Override
        public void onFailed(String errorInfo) {
            failure = errorInfo;
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        ApiController.setBaseUrl(server.getBaseUrl());
        ((BasePresenter) presenter).attach(screen);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresTheTokenAndBindsTheDeviceWithIt() {
        presenter.loginByPassword("13800000001", "123456");

        waitFor(() -> screen.success != null || screen.failure != null);
        assertEquals("登录成功", screen.success);
        assertEquals(32, LoginSpUtil.getToken().length());
        // bindDevice follows the login; the server accepts it only with the new token
        waitFor(() -> ZlpSpUtil.get("bind_device", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNoToken() {
        LoginSpUtil.saveToken("");
        presenter.loginByPassword("13800000001", "000000");

        waitFor(() -> screen.success != null || screen.failure != null);
        assertEquals("密码错误", screen.failure);
        assertEquals("", LoginSpUtil.getToken());
    }

    /** Runs the main looper (where replies arrive) until condition holds, for up to 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
