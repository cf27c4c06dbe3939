/*
 * Tests LoginActivity and PasswordResetActivity against a backend server started for each test,
 * using helpers from User to type, tap, follow the next screen and read banners and toasts. setUp
 * does not agree to privacy or sign in; only the stale-token test does both itself. The slider
 * test counts code requests: three forgot-password taps each open the reset screen, and the fourth
 * shows VerificationCodeDialog, which must be dragged to the server's position before a new SMS
 * code is sent.
 */
package com.seltevik.smartims.ui.login;

import static com.seltevik.smartims.ui.login.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.view.VerificationCodeDialog;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The login screen: password login, its mistakes, forgotten password, slider check, session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordLoginStoresTokenBindsDeviceAndPushAndOpensMain() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, "13800000001");
        type(login, R.id.password, "123456");
        tap(login, R.id.login_btn);

        next(MainActivity.class, "登录成功");
        // A successful login stores a 32-character token along with the mobile number.
        assertEquals(32, LoginSpUtil.getToken().length());
        assertEquals("13800000001", LoginSpUtil.getUserMobile());
        // Binding the device and binding the JPush alias both finish after MainActivity opens, so
        // both flags are waited for.
        AppHost.waitFor(() -> ZlpSpUtil.get("bind_device", false) && ZlpSpUtil.get("bind_number_jpush", false));
    }

    @Test
    public void passwordMistakesShowInTheBanner() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, "13800000001");
        type(login, R.id.password, "000000");
        tapAndSee(login, R.id.login_btn, "密码错误");
        // A wrong password stores no token.
        assertEquals("", LoginSpUtil.getToken());

        // The checks run one after another on the same screen: an empty number, then the 10-digit
        // "1380000000", then a correct number with a 5-character password, which gets the same
        // banner as a wrong password.
        type(login, R.id.phone_number, "");
        tapAndSee(login, R.id.login_btn, "请输入手机号码");
        type(login, R.id.phone_number, "1380000000");
        tapAndSee(login, R.id.login_btn, "手机号码格式有误");
        type(login, R.id.phone_number, "13800000001");
        type(login, R.id.password, "12345");
        tapAndSee(login, R.id.login_btn, "密码错误");
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, "13800000001");
        tap(login, R.id.forget_password);

        PasswordResetActivity reset = next(PasswordResetActivity.class);
        // The code typed is the one the server last sent to this number.
        type(reset, R.id.sms_number, server.lastSmsCode("13800000001"));
        type(reset, R.id.password_login, "abcdef");
        type(reset, R.id.password_confirm, "abcdef");
        tap(reset, R.id.reset_btn);
        AppHost.waitFor(reset::isFinishing);
        sawOk("密码重置成功");

        // The number typed before the reset is still on the login screen, so only the new password
        // is entered.
        type(login, R.id.password, "abcdef");
        tap(login, R.id.login_btn);
        next(MainActivity.class);
    }

    @Test
    public void fourthCodeRequestNeedsTheSliderAndAWrongPositionFails() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, "13800000001");
        for (int i = 0; i < 3; i++) {
            tap(login, R.id.forget_password);
            // Each tap is awaited until the reset screen has been asked for, and that intent is
            // then taken off the queue so that the next loop sees a fresh start.
            AppHost.waitFor(() -> asked(PasswordResetActivity.class.getName()));
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The third code is kept to prove that a failed slide sends no code and a passing slide
        // sends a new one.
        String third = server.lastSmsCode("13800000001");
        tap(login, R.id.forget_password);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog);
        Dialog slider = ShadowDialog.getLatestDialog();

        slide(slider, false);
        AppHost.waitFor(() -> "验证失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(third, server.lastSmsCode("13800000001"));

        // update_btn gets a new picture, and slide then waits for the new answer before it drags.
        assertTrue(slider.findViewById(R.id.update_btn).performClick());
        slide(slider, true);
        next(PasswordResetActivity.class);
        assertEquals("验证成功!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(third, server.lastSmsCode("13800000001"));
        assertFalse(slider.isShowing());
    }

    /** Drags the slider's thumb, once a picture is there, to where the server wants it or far off. */
    private void slide(Dialog slider, boolean right) {
        View drag = slider.findViewById(R.id.dragView);
        // The drag starts once the server has an answer, which is 0 or more, and the thumb has
        // accepted ACTION_DOWN.
        AppHost.waitFor(() -> server.captchaAnswer("13800000001") >= 0 && touch(drag, MotionEvent.ACTION_DOWN, 1));
        int answer = server.captchaAnswer("13800000001");
        // A wrong position is 60 away on the side with room: for example, an answer of 120 gives
        // 60, and an answer of 40 gives 100.
        int position = right ? answer : answer > 95 ? answer - 60 : answer + 60;
        // the thumb is as wide as the piece, a sixth of the picture; 190 is the whole way
        float x = 1 + drag.getWidth() * 5 / 6f * position / 190;
        touch(drag, MotionEvent.ACTION_MOVE, x);
        touch(drag, MotionEvent.ACTION_UP, x);
    }

    private static boolean touch(View view, int action, float x) {
        // The event is placed at x on the view's bottom pixel row, and the method returns whether
        // the view consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() - 1, 0));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsClearsTheUserAndOpensLogin() throws IOException {
        AppHost.agreePrivacy();
        AppHost.signIn("13800000001", "123456");
        // the same account logs in elsewhere: the server drops this device's token
        new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "user/login")
                .post(new FormBody.Builder().add("mobile", "13800000001").add("password", "123456").build())
                .build()).execute().close();

        // The app is launched again with the old token still stored.
        AppHost.launch();
        MainActivity main = next(MainActivity.class);
        // the main screen's first requests meet the 401
        AppHost.waitFor(() -> LoginSpUtil.getToken().isEmpty());
        assertNull(LoginSpUtil.getUserInfo());
        assertFalse(LoginSpUtil.getTokenValid());
        // With the token cleared, tapping the mine icon leads to LoginActivity.
        tap(main, R.id.mine_iv);
        next(LoginActivity.class);
    }
}
