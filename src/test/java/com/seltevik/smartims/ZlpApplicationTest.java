/*
 * Checks what the Application does at process start, before any test code runs, and its login
 * check as seen through a screen tap. The first test needs no server, since the push channel and
 * the registration id come from start-up alone. The second starts its own server and stops it in
 * finally, so the server is stopped even when an assertion fails.
 */
package com.seltevik.smartims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.mine.MineActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * The Application the manifest names: what it sets up at process start, and the login checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ZlpApplicationTest {

    @Test
    public void startSetsUpPushAndItsNotificationChannel() {
        ZlpApplication app = (ZlpApplication) RuntimeEnvironment.getApplication();
        // getInstance returns the very Application Robolectric created for this test.
        assertEquals(app, ZlpApplication.getInstance());
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("developer-default");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The channel's group must match the value the app sets.
        assertEquals("70c295e01e", channel.getGroup());

        // The registration id is stored asynchronously; idling 500 ms lets it arrive.
        AppHost.idle(500);
        assertFalse(ConfigUtil.getJpushRegistrationId().isEmpty());
        assertEquals(JPushInterface.getRegistrationID(app), ConfigUtil.getJpushRegistrationId());
    }

    @Test
    public void avatarTapAfterTheSessionEndedOpensTheLoginScreen() throws Exception {
        ZlpApplication app = ZlpApplication.getInstance();
        // Contacts permissions are granted because a signed-in start writes the config's contact.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        BackendServer server = AppHost.startServer();
        try {
            AppHost.agreePrivacy();
            AppHost.signIn("13800000001", "123456");
            assertTrue(app.isLogin());
            AppHost.launch();
            // The avatar on the main screen opens MineActivity.
            AppHost.follow().findViewById(R.id.mine_iv).performClick();
            Activity mine = AppHost.follow();
            assertTrue(mine instanceof MineActivity);

            // Clearing the stored user info ends the session without going through the server.
            LoginSpUtil.cleanUserInfo();
            mine.findViewById(R.id.mine_head_iv).performClick();
            assertFalse(app.isLogin());
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(256, login.getIntExtra("intent from", 0));
        } finally {
            server.stop();
        }
    }
}
