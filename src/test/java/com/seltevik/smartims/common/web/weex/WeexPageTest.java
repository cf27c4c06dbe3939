/*
 * Tests the appInterface calls a Weex page makes, running NewPageActivity under Robolectric
 * against a backend server that is started fresh for each test, with the user already signed in.
 * Each test opens a page through open(), which points the url extra at a server page and its
 * script. It then calls appInterface methods directly on the page's WXSDKInstance through
 * module(), and every value passed back lands in replies. The assertions check replies, the stored
 * login state, the shown dialog and the activity that WebHost reports next.
 */
package com.seltevik.smartims.common.web.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.WebHost;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * Weex pages (NewPageActivity) and the appInterface module their script calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {
    /**
     * Created in setUp and stopped in tearDown, so no test sees another test's calls or state.
     */
    private BackendServer server;
    private final WebHost host = new WebHost();
    /**
     * Holds every value the module passes back, in arrival order, so replies.get(0) is the answer
     * to the first call that replied.
     */
    private final List<Object> replies = new ArrayList<>();
    private final JSCallback reply = replies::add;

    @Before
    public void setUp() throws Exception {
        // The server starts before the privacy agreement and sign-in because both talk to it, and
        // the sign-in stores the token that getApptoken must return.
        server = AppHost.startServer();
        AppHost.agreePrivacy();
        AppHost.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Every activity that host started is finished before the server those pages load from
        // stops.
        host.finishAll();
        server.stop();
    }

    @Test
    public void weexPageRendersNothingSoAfterTwoSecondsItOpensAsItsH5PartAndCloses() {
        NewPageActivity weex = open("shop");
        module(weex, "getApptoken", reply);
        // The answer is a JSON string with code 200 and the stored token as data, for example
        // {"code":200,"data":"<token>"}.
        assertEquals("{\"code\":200,\"data\":\"" + LoginSpUtil.getToken() + "\"}", replies.get(0));

        // The page has rendered nothing, so advancing the clock by 2000 ms makes it finish itself
        // and reopen the same address as an H5 page.
        AppHost.idle(2000);
        assertTrue(weex.isFinishing());
        Activity h5 = host.follow();
        assertTrue(h5 instanceof H5Activity);
        // The H5 address is the page address with the weex value dropped and the "?" kept, for
        // example base + "page/shop?".
        assertEquals(server.getBaseUrl() + "page/shop?", shadowOf((android.webkit.WebView) h5.findViewById(R.id.h5_webview)).getLastLoadedUrl());
    }

    @Test
    public void fireEventHandsTheEventAndItsParametersToThePagesListeners() {
        NewPageActivity weex = open("shop");
        // The listener stores the parameters passed with each "paid" event, so replies.get(0)
        // should be a map holding order=A1.
        weex.mWXSDKInstance.addGlobalEventListener("paid", replies::add);
        module(weex, "fireEvent", "paid", "{\"order\":\"A1\"}");
        // An empty parameter string reaches the listener as null, which is what replies.get(1) is
        // checked for.
        module(weex, "fireEvent", "paid", "");
        assertEquals("A1", ((Map<?, ?>) replies.get(0)).get("order"));
        assertEquals(null, replies.get(1));
    }

    @Test
    public void openWebUrlOpensAWeexPageAndCloseAllClosesEveryWebPage() {
        NewPageActivity first = open("shop");
        // Because the url carries a weex parameter that names a script, openWebUrl opens another
        // NewPageActivity instead of H5, and it replies with empty data.
        String url = server.getBaseUrl() + "page/order?weex=" + server.getBaseUrl() + "page/order.js";
        module(first, "openWebUrl", url, reply);
        assertEquals("{\"code\":200,\"data\":\"\"}", replies.get(0));
        // The new activity starts from a posted task, so the main looper idles briefly before
        // host.follow() can see it.
        AppHost.idle(20);
        NewPageActivity second = (NewPageActivity) host.follow();
        assertEquals(url, second.getIntent().getStringExtra("url"));

        module(second, "closeAll", reply);
        // closeAll finishes the page that opened the second page as well as the second page
        // itself, not only the page that called it.
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void loadingShowsTheLoadingDialogUntilLoadend() {
        NewPageActivity weex = open("shop");
        // loading replies {} at once, but the dialog shows only after the looper has run.
        module(weex, "loading", reply);
        AppHost.idle(20);
        // The same dialog instance is kept so the check after loadend looks at the dialog that was
        // shown, not at a newer one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("{}", replies.get(0));

        module(weex, "loadend", reply);
        AppHost.idle(20);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutSignsOutAndOpensLogin() {
        NewPageActivity weex = open("shop");
        module(weex, "logout", reply);
        AppHost.idle(20);
        assertEquals("{}", replies.get(0));
        assertEquals("", LoginSpUtil.getToken());
        assertTrue(host.follow() instanceof LoginActivity);
    }

    @Test
    public void toPhotoTakesAPictureUploadsItAndAnswersTheCheck() {
        // The main screen is started and its config awaited before the face page opens. Camera and
        // storage permissions are granted up front so toPhoto can take its picture without asking.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewPageActivity weex = open("face");
        module(weex, "toPhoto", reply);

        // The picture, the upload and the check run asynchronously, so the test waits for the
        // first reply instead of idling for a fixed time.
        AppHost.waitFor(() -> !replies.isEmpty());
        String reply = (String) replies.get(0);
        // The data field is itself a JSON string, so the quotes inside it arrive escaped; the
        // pattern therefore looks for \"pass\":true inside data. The reply must also contain the
        // text idcard_.
        assertTrue(reply, reply.matches("\\{\"code\":200,\"data\":\"\\{.*\\\\\"pass\\\\\":true.*}\"}"));
        assertTrue(reply, reply.contains("idcard_"));
    }

    @Test
    public void callDialsTheNumberAndToInterfaceOpensTheMainScreen() {
        NewPageActivity weex = open("shop");
        module(weex, "call", "4000000000");
        // call sends no reply; it starts an ACTION_DIAL intent whose tel: URI is built from the
        // number it is given.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // toInterface replies {} and opens MainActivity.
        module(weex, "toInterface", reply);
        assertEquals("{}", replies.get(0));
        assertTrue(host.follow() instanceof MainActivity);
    }

    /** A Weex page opened as the app opens one (BaseAppActivity.toWeexPage). */
    private NewPageActivity open(String name) {
        // For the name "shop", the url extra is base + "page/shop?weex=" + base + "page/shop.js",
        // so the page address and its script share one base address.
        String page = server.getBaseUrl() + "page/" + name;
        return (NewPageActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), NewPageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", page + "?weex=" + page + ".js"));
    }

    /** The page's script calls appInterface.method(args) through the engine. */
    private static void module(NewPageActivity page, String method, Object... args) {
        // The arguments go through as given, so a JSCallback sits in the same position it would
        // hold when the page's script makes the call.
        WXSDKInstance instance = page.mWXSDKInstance;
        instance.callModuleMethod("appInterface", method, args);
    }
}
