/*
 * Delivers JPush custom messages, opened notifications and registration events to the app's
 * receiver through JPushDelivery, with a backend server started for each test. The tests then
 * check which activity AppHost.follow reports and what was stored. setUp agrees to privacy but
 * does not sign in, so each test signs in itself, and the ring test can first check a push that
 * arrives while the user is signed out.
 */
package com.seltevik.smartims.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.notice.NoticeWebActivity;
import com.seltevik.smartims.ui.call.NimCallActivity;
import com.seltevik.smartims.ui.login.LoginPresenter;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;

import cn.jpush.android.api.JPushDelivery;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Push messages reaching the app's JPush receiver through the JPush stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJPushReceiverTest {

    /**
     * The same number places the ring at the server, builds the ring push and signs the user in,
     * so all three refer to one account.
     */
    private static final String MOBILE = "13800000001";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.agreePrivacy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ringPushOpensTheRingingCallScreenForASignedInUserOnly() {
        // The call is placed at the server before any push arrives. While the user is signed out,
        // the same push opens no screen at all.
        server.ring(MOBILE, 1);
        JPushDelivery.customMessage(app, "", server.ringPush(MOBILE));
        assertNull(AppHost.follow());

        AppHost.signIn(MOBILE, "123456");
        JPushDelivery.customMessage(app, "", server.ringPush(MOBILE));
        Activity screen = AppHost.follow();
        assertTrue(screen instanceof NimCallActivity);
        // The gate name shown on the call screen comes from the call data that the server placed.
        assertEquals("东门", ((TextView) screen.findViewById(R.id.caller_gate_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_tv).getVisibility());
    }

    @Test
    public void ringPushWithBadDataOpensTheMainScreen() {
        AppHost.signIn(MOBILE, "123456");
        // This data carries only a call_id, with none of the server's call details, and the
        // receiver answers it by opening MainActivity instead of the call screen.
        JPushDelivery.customMessage(app, "", "{\"data\":{\"call_id\":\"call9\"}}");
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void openedNotificationShowsItsPageOrElseTheMainScreen() throws Exception {
        AppHost.signIn(MOBILE, "123456");
        String url = server.getBaseUrl() + "page/notice";
        // A notification whose action is "notice" and that has a url opens NoticeWebActivity
        // loading exactly that url.
        JPushDelivery.notificationOpened(app, "小区公告", "门禁检修", notification("notice", url));
        Activity page = AppHost.follow();
        assertTrue(page instanceof NoticeWebActivity);
        assertEquals(url, ((WebView) page.findViewById(R.id.webView1)).getUrl());

        // 1100 ms pass before the second notification, whose empty action and empty url lead to
        // MainActivity.
        AppHost.idle(1100);
        JPushDelivery.notificationOpened(app, "小区公告", "欢迎", notification("", ""));
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void registrationIdAndAliasResultsAreStored() {
        JPushDelivery.registration(app);
        // After the registration event, the receiver stores the registration ID that
        // JPushInterface reports.
        assertEquals(JPushInterface.getRegistrationID(app), ConfigUtil.getJpushRegistrationId());

        // signing in binds the phone number as the device's alias
        AppHost.signIn(MOBILE, "123456");
        // The alias is bound asynchronously after sign-in. Once the flag is set, the stored
        // sequence must equal the one LoginPresenter used, which ties the result to the login's
        // own request.
        AppHost.waitFor(() -> ZlpSpUtil.get("bind_number_jpush", false));
        assertEquals(LoginPresenter.sequence, (int) ZlpSpUtil.get("bind_sequence_jpush", -1));
    }

    private static String notification(String action, String url) throws Exception {
        // Builds an object whose data field is a string, not a nested object, holding action and
        // url; this is how the receiver is expected to read notification extras.
        return new JSONObject().put("data", new JSONObject().put("action", action).put("url", url).toString()).toString();
    }
}
