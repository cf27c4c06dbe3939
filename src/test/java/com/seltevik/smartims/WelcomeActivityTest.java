/*
 * Launches the first screen against a local BackendServer and checks each branch of the app's
 * start: the consent dialog's two buttons, the guide pages, the splash picked from a previously
 * stored ad config, and a start with the server unreachable. No consent is given in setUp, so the
 * first two tests see the consent dialog, while the later ones agree through AppHost or
 * laterStart. laterStart runs one full start to store the ad config, drains its started activities
 * and launches again, so each test reads only what the second start does.
 */
package com.seltevik.smartims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SharePreferencesUtil;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The app's start: privacy consent, the guide pages, the splash chosen from the stored ad config,
 * and the step after it.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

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
    public void firstStartAgreesShowsTheGuideAndEntersTheLoginScreen() {
        // Without prior consent the first launch shows the privacy dialog as the latest dialog.
        Activity welcome = AppHost.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.positive).performClick();

        assertTrue(consented());
        // The guide labels follow the ViewPager's current item, so page 1's labels are checked
        // after moving to it.
        assertEquals("手机开门", text(welcome, R.id.guide_welcome_back_tv));
        ((ViewPager) welcome.findViewById(R.id.guide_ViewPager)).setCurrentItem(1);
        assertEquals("密码开门", text(welcome, R.id.guide_welcome_back_tv));
        assertEquals("网络中断，可离线开门", text(welcome, R.id.guide_new_version_tv));
        welcome.findViewById(R.id.guide_enter_tv).performClick();
        // Nobody is signed in, so the enter button leads to the login screen.
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }

    @Test
    public void disagreeClosesTheApp() {
        Activity welcome = AppHost.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();

        assertTrue(welcome.isFinishing());
        assertFalse(consented());
        // The refusal started no activity.
        assertNull(next());
    }

    @Test
    public void ownImageAdCountsDownAndSkipGoesToTheMainScreen() {
        // One ad entry of res_type 5 with an image the server serves, for the own-ad splash.
        server.setConfig("new_ad", JsonParser.parseString("[{res_type:'5',image:'{base}files/ad.png',img_size:'320*100'}]"));
        AppHost.signIn("13800000001", "123456");
        Activity welcome = laterStart("1", "0");

        TextView skip = welcome.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.splash_imgeview).getVisibility());
        // The skip label carries the seconds left, starting at 2 for this splash.
        assertEquals("点击跳过 2", skip.getText().toString());
        assertNull(next());
        skip.performClick();
        // The user signed in before the start, so skipping goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // the countdown's end, before the finished screen is destroyed, starts nothing more
        AppHost.idle(2100);
        assertNull(next());
    }

    @Test
    public void adNetworkSplashWithNoAdGoesToTheLoginScreen() {
        // The ad-network path is tried with these permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = laterStart("0", "5");

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.skip_view).getVisibility());
        // With no ad to show, the welcome screen finishes by itself; the wait covers the time this
        // takes.
        AppHost.waitFor(() -> welcome.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void adNetworkValueThatIsNotANumberShowsNoAd() {
        Activity welcome = laterStart("1", "5%");

        assertEquals(View.GONE, welcome.findViewById(R.id.ad_relative).getVisibility());
        // Already finishing right after launch, without any splash wait.
        assertTrue(welcome.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheFirstScreenStillOpensAndGoesOn() throws Exception {
        // Binding port 0 picks a free port, and closing the socket before any request leaves
        // nothing listening there, so every call to this base URL is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiController.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        AppHost.agreePrivacy();
        AppHost.launch();
        Activity login = AppHost.follow();
        // Idling lets the failed requests complete, so the assertions see their outcome.
        AppHost.idle(500);

        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        // No config was stored, yet the login screen stays open.
        assertNull(ConfigUtil.getConfigInfo());
    }

    /**
     * A start after the first: the first one fetches the ad config, and its main screen (when
     * signed in) the config; the second shows the splash they choose.
     */
    private Activity laterStart(String platform, String adnet) {
        server.setAdConfig("5", platform, adnet);
        // The expected pair as one string, e.g. "1" and "0" give "10", compared with the stored
        // platform and ad net joined the same way.
        String splash = platform + adnet;
        AppHost.agreePrivacy();
        AppHost.launch();
        AppHost.waitFor(() -> splash.equals(ConfigUtil.getAdConfigFlatForm() + ConfigUtil.getAdConfigAdNet()));
        AppHost.follow();
        // When signed out there is no config fetch to wait for, so the token check lets the wait
        // pass at once.
        AppHost.waitFor(() -> !LoginSpUtil.getTokenValid() || ConfigUtil.getConfigInfo() != null);
        // Drains every intent the first start queued, so next() in the tests sees only the second
        // start.
        while (next() != null) {
            // the first start's next screen
        }
        // The second launch reads the stored ad config to choose its splash.
        return AppHost.launch();
    }

    private static Intent next() {
        // Each call takes one intent off the queue of started activities, or returns null when the
        // queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean consented() {
        // Consent is the boolean stored under this file and key, and false when absent.
        return SharePreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "xml_key_rent",
                "xml_key_policy_privacy", false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
