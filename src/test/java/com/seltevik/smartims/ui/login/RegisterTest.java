/*
 * Drives phone registration through the screens with the User helpers, against a BackendServer
 * started before each test and stopped after it. The main test goes from LoginActivity to
 * RegisterActivity, then RegisterInActivity, then MainActivity, and checks each error banner on
 * the way. The other two tests check the login and back buttons and the agreement link to the
 * policy page. Each screen is taken only after the tap before it makes the app ask for it, so the
 * steps must run in this order.
 */
package com.seltevik.smartims.ui.login;

import static com.seltevik.smartims.ui.login.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.LoginSpUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Registering a new phone from the login screen: agreement, SMS code, password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Eleven digits; the tests drop the last digit to get the ten-digit number the screens reject
     * as badly formed.
     */
    private static final String PHONE = "13900000009";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown; lastSmsCode in the tests reads this
        // instance.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPhoneRegistersWithSmsCodeAndPasswordAndOpensMain() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, PHONE);
        tap(login, R.id.register_btn);
        RegisterActivity register = next(RegisterActivity.class);

        // agreement not ticked yet: the privacy dialog, whose agree waits 10 s; nothing is sent
        tap(register, R.id.next_btn);
        // The dialog the agreement check opened; its positive button is tapped once before the
        // wait and once after.
        Dialog privacy = ShadowDialog.getLatestDialog();
        tap(privacy.getWindow().getDecorView(), R.id.common_dialog_positive);
        // Tapped before the 10 s have passed, agree leaves the dialog showing.
        assertTrue(privacy.isShowing());
        // Advances the main looper's clock by the full 10 s so the wait on agree is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tap(privacy.getWindow().getDecorView(), R.id.common_dialog_positive);
        assertFalse(privacy.isShowing());
        // The server holds no SMS code for PHONE, so agreeing sent no request for one.
        assertNull(server.lastSmsCode(PHONE));

        // Ten digits, one short, so tapAndSee waits for the format banner instead of a new screen.
        type(register, R.id.phone_number, "1390000000");
        tapAndSee(register, R.id.next_btn, "手机号码格式有误");
        type(register, R.id.phone_number, PHONE);
        tap(register, R.id.next_btn);
        // next waits until the app's last activity request names RegisterInActivity, then starts
        // it.
        RegisterInActivity step2 = next(RegisterInActivity.class);
        // the banner of the first try is gone and the back button back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Seven seconds of looper time let the banner from the ten-digit try hide again on the
        // first screen.
        assertFalse(register.findViewById(R.id.toast_error).isShown());
        assertTrue(register.findViewById(R.id.loging_return).isShown());
        // Five digits that are not the code the server sent.
        type(step2, R.id.sms_number, "12345");
        tapAndSee(step2, R.id.register_btn, "短信验证码错误");
        // The real code, read back from the server for PHONE.
        type(step2, R.id.sms_number, server.lastSmsCode(PHONE));
        type(step2, R.id.password_login, "abc123");
        // The confirmation differs from the password in its last character only.
        type(step2, R.id.password_confirm, "abc124");
        tapAndSee(step2, R.id.register_btn, "两次输入密码不一致");
        type(step2, R.id.password_confirm, "abc123");
        tap(step2, R.id.register_btn);

        // Also asserts the success dialog's text before MainActivity is started.
        next(MainActivity.class, "注册成功");
        // After registering, the stored token is 32 characters long.
        assertEquals(32, LoginSpUtil.getToken().length());
    }

    @Test
    public void theLoginAndBackButtonsBoundByNumberAnswer() {
        LoginActivity login = atLogin();
        tap(login, R.id.register_btn);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.phone_number, "1390000000");
        // login_btn with a ten-digit number shows the format banner and leaves the screen open;
        // the back button then finishes it.
        tapAndSee(register, R.id.login_btn, "手机号码格式有误");
        tap(register, R.id.loging_return);
        assertTrue(register.isFinishing());

        // with a good number the login button goes back to the password login
        tap(login, R.id.register_btn);
        // The first RegisterActivity has finished, so a new one is asked for and followed.
        register = next(RegisterActivity.class);
        type(register, R.id.phone_number, PHONE);
        tap(register, R.id.login_btn);
        // With an eleven-digit number, login_btn finishes RegisterActivity itself, going back to
        // the LoginActivity below it.
        assertTrue(register.isFinishing());
    }

    @Test
    public void agreementLinkOpensThePolicyPageWhoseBackClosesIt() {
        LoginActivity login = atLogin();
        type(login, R.id.phone_number, PHONE);
        tap(login, R.id.register_btn);
        RegisterActivity register = next(RegisterActivity.class);
        tap(register, R.id.next_btn);
        // next_btn without the agreement ticked opens the dialog; its message carries the links as
        // URLSpans.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message);
        // Only the span whose URL ends in user.html is clicked; any other link is left alone.
        for (URLSpan link : ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)) {
            if (link.getURL().endsWith("user.html")) {
                link.onClick(message);
            }
        }
        // follow starts the activity that the span's click asked for.
        PolicyActivity policy = (PolicyActivity) AppHost.follow();
        assertEquals("用户协议", text(policy, R.id.nav_title_tv));
        tap(policy, R.id.back);
        assertTrue(policy.isFinishing());
    }
}
