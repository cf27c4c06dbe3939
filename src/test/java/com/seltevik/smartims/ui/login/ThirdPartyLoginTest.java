/*
 * Covers QQ and WeChat sign-in against a BackendServer that is started before each test and
 * stopped after it. The QQ tests go from qq_login on the login screen to QuickLoginActivity. A
 * number that needs registering then leads to RegisterInActivity, and a number with an account
 * leads to BindingPhoneActivity; both paths end on MainActivity. The WeChat test registers a
 * com.tencent.mm package with the package manager and taps weixin_login three times. Each auth
 * request it sends is answered through User.answerWeChat, so WXEntryActivity gets a cancel, a code
 * linked to no phone, and a code the server has linked to a phone.
 */
package com.seltevik.smartims.ui.login;

import static com.seltevik.smartims.ui.login.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.LoginSpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** QQ and WeChat sign-in from the login screen, and the quick login that links them to a phone. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * The Robolectric application, used to build the login intent after signing out.
     */
    private final Application app = RuntimeEnvironment.getApplication();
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
    public void firstQqLoginMakesANewAccountForTheQqUserAndTheNextGoesStraightIn() {
        // The first QQ login for this QQ user opens the quick login screen, titled for QQ.
        tap(atLogin(), R.id.qq_login);
        QuickLoginActivity quick = next(QuickLoginActivity.class);
        assertEquals("QQ · 快捷登录", text(quick, R.id.quick_name));
        agree(quick);
        type(quick, R.id.phone_number, "1390000000");
        tapAndSee(quick, R.id.next_btn, "手机号码格式有误");
        // 13900000008 leads to registration, so the SMS code and both passwords are entered on
        // RegisterInActivity.
        type(quick, R.id.phone_number, "13900000008");
        tap(quick, R.id.next_btn);

        RegisterInActivity step2 = next(RegisterInActivity.class);
        // the banner of the first try is gone and the back button back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(quick.findViewById(R.id.toast_error).isShown());
        assertTrue(quick.findViewById(R.id.loging_return).isShown());
        // The code is read from the server for the number typed on the quick login screen.
        type(step2, R.id.sms_number, server.lastSmsCode("13900000008"));
        type(step2, R.id.password_login, "abc123");
        type(step2, R.id.password_confirm, "abc123");
        tap(step2, R.id.register_btn);
        next(MainActivity.class, "注册成功");

        // Clears the stored user so that a new LoginActivity can be started below.
        LoginSpUtil.cleanUserInfo(); // logged out
        // This QQ user now has an account, so the tap leads straight to MainActivity with the
        // login dialog.
        tap(AppHost.start(LoginActivity.buildIntent(app, 0)), R.id.qq_login);
        next(MainActivity.class, "登录成功");
        // The phone registered in the first half is stored as the bound number.
        assertEquals("13900000008", ZlpSpUtil.get("bind_number", ""));
    }

    @Test
    public void qqUserWithoutAccountLinksAnExistingPhoneBySmsCode() {
        tap(atLogin(), R.id.qq_login);
        QuickLoginActivity quick = next(QuickLoginActivity.class);
        // 13800000001 leads to BindingPhoneActivity, where only an SMS code is asked for and no
        // password.
        type(quick, R.id.phone_number, "13800000001");
        agree(quick);
        tap(quick, R.id.next_btn);

        BindingPhoneActivity bind = next(BindingPhoneActivity.class);
        // The code the server sent to the typed number.
        type(bind, R.id.sms_number, server.lastSmsCode("13800000001"));
        tap(bind, R.id.login_btn);
        next(MainActivity.class, "登录成功");
        assertEquals(32, LoginSpUtil.getToken().length());
    }

    @Test
    public void weChatAnswersReachWxEntryActivity() {
        installWeChat();
        LoginActivity login = atLogin();

        tap(login, R.id.weixin_login);
        // A cancelled answer carries no code; the login screen stays and shows the cancelled
        // banner.
        answerWeChat(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        AppHost.waitFor(() -> "微信授权已取消".equals(text(login, R.id.toast_error)));

        tap(login, R.id.weixin_login);
        // Code c2 is linked to no phone, so the answer leads to quick login, titled for WeChat.
        answerWeChat("c2", BaseResp.ErrCode.ERR_OK);
        QuickLoginActivity quick = next(QuickLoginActivity.class);
        assertEquals("微信 · 快捷登录", text(quick, R.id.quick_name));

        // the server makes the WeChat openid "wx_" + code
        server.link("13800000002", "wx", "wx_c1");
        tap(login, R.id.weixin_login);
        answerWeChat("c1", BaseResp.ErrCode.ERR_OK);
        // No quick login in between: the linked openid goes straight to MainActivity.
        next(MainActivity.class);
        assertEquals("13800000002", ZlpSpUtil.get("bind_number", ""));
        // The linked phone is stored as the bound number, together with a 32-character token.
        assertEquals(32, LoginSpUtil.getToken().length());
    }
}
