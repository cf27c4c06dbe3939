/*
 * Runs the H5 pages and the notice page through WebHost, which gives started activities their
 * whole lifecycle, fetches page HTML from the local BackendServer and calls the page's
 * window.appInterface methods. Every test starts signed in. The answer to a bridge call is read
 * back as the javascript: URL the WebView loaded last, e.g. javascript:cb({}) for callback cb.
 * Pages open either the way open() starts them or by following what a screen started. tearDown
 * finishes every shown activity before stopping the server, so no page outlives its test.
 */
package com.seltevik.smartims.common.web;

import static com.seltevik.smartims.common.web.WebHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.jpush.android.api.JPushDelivery;

import com.android.tu.loadingdialog.LoadingDailog;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.common.web.notice.NoticeWebActivity;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * H5 pages (H5Activity and its window.appInterface), the broadcasts that reach the open pages,
 * and the notice page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private BackendServer server;
    /**
     * One WebHost per test instance holds the stack of shown activities; settle and finishAll act
     * on that stack.
     */
    private final WebHost host = new WebHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Consent is given and the user signed in before each test, so pages see a valid token.
        AppHost.agreePrivacy();
        AppHost.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        host.finishAll();
        server.stop();
    }

    @Test
    public void h5PageLoadsTakesItsTitleAnswersTheTokenAndBackClosesIt() throws Exception {
        // The config is awaited before the help entry is pressed; the entry opens page/help on the
        // test server.
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        main.findViewById(R.id.custom_service_baojing).performClick();
        Activity page = host.follow();
        WebView view = page.findViewById(R.id.h5_webview);
        assertEquals(server.getBaseUrl() + "page/help", shadowOf(view).getLastLoadedUrl());

        // Loading reports progress 100 and the HTML's title, which the title bar takes.
        WebHost.load(view);
        assertEquals("help", text(page, R.id.h5_title_tv));
        // The token answer wraps code 200 and the stored token in a call to the callback named in
        // the argument.
        assertEquals("javascript:got({\"code\":200,\"data\":\"" + LoginSpUtil.getToken() + "\"})",
                call(view, "getApptoken", "{\"callback\":\"got\"}"));

        page.findViewById(R.id.h5_title_left_tv).performClick();
        // settle destroys the page the back button finished.
        host.settle();
        assertTrue(page.isDestroyed());
        // Once destroyed, the page is no longer the last Web activity the manager knows of.
        assertSame(null, MyActivityManager.getInstance().getLastActivity(MyActivityManager.ActivityType.Web));
    }

    @Test
    public void openUrlOpensAPageThatClosesTheOthersAndThenItself() throws Exception {
        Activity first = open("help");
        String url = server.getBaseUrl() + "page/ad";
        // openUrl answers at once with empty data, then starts a second page on the given URL.
        assertEquals("javascript:cb({\"code\":200,\"data\":\"\"})",
                call(webView(first), "openUrl", "{\"callback\":\"cb\",\"data\":\"" + url + "\"}"));
        Activity second = host.follow();
        assertEquals(url, shadowOf(webView(second)).getLastLoadedUrl());

        // closeOthers finishes every page but the caller, and close then finishes the caller.
        call(webView(second), "closeOthers", "{\"callback\":\"cb\"}");
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        call(webView(second), "close", "{\"callback\":\"cb\"}");
        assertTrue(second.isFinishing());
    }

    @Test
    public void aPageClosedByBackLeavesTheListSoClosingTheOneBelowClosesIt() throws Exception {
        Activity first = open("help");
        Activity second = open("ad");
        // Back finishes the second page and settle destroys it, which takes it out of the list of
        // open pages.
        second.findViewById(R.id.h5_title_left_tv).performClick();
        host.settle();

        // With only the first page left, close finishes it.
        call(webView(first), "close", "{\"callback\":\"cb\"}");
        assertTrue(first.isFinishing());
    }

    @Test
    public void loadingShowsTheLoadingDialogAndLoadendHidesIt() throws Exception {
        Activity page = open("help");
        assertEquals("javascript:cb({})", call(webView(page), "loading", "{\"callback\":\"cb\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shown is the library's loading dialog with its tip text.
        assertTrue(dialog instanceof LoadingDailog && dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(com.android.tu.loadingdialog.R.id.tipTextView)).getText());
        // a second fetch of the page starts before the first ends
        call(webView(page), "loading", "{\"callback\":\"cb\"}");

        // One loadend hides the first dialog and the latest one too, so the second loading call
        // leaves no dialog showing.
        call(webView(page), "loadend", "{\"callback\":\"cb\"}");
        assertFalse(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginOpensTheLoginScreenAndLogoutSignsOutClosesTheWebPagesAndOpensLogin() throws Exception {
        Activity first = open("help");
        // login answers with an empty object and starts the login screen.
        assertEquals("javascript:cb({})", call(webView(first), "login", "{\"callback\":\"cb\"}"));
        assertTrue(host.follow() instanceof LoginActivity);
        Activity second = open("ad");
        // logout clears the token, finishes both open pages and starts the login screen again.
        assertEquals("javascript:cb({})", call(webView(second), "logout", "{\"callback\":\"cb\"}"));

        assertEquals("", LoginSpUtil.getToken());
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(host.follow() instanceof LoginActivity);
    }

    @Test
    public void updateInfoRefreshesTheStoredUserInfo() throws Exception {
        Activity page = open("help");
        // The flag is set false first, so only the refreshed user info can turn it true.
        LoginSpUtil.saveIdCertified(false);
        call(webView(page), "updateInfo", "{\"callback\":\"cb\"}");
        // The answer arrives only after the server replies, so the test waits for it rather than
        // reading it at once.
        AppHost.waitFor(() -> "javascript:cb({})".equals(shadowOf(webView(page)).getLastLoadedUrl()));
        assertTrue(LoginSpUtil.getIdCertified());
    }

    @Test
    public void navigationCallsRestyleTheTitleBarThePagesTitleStaysSetAndAColorItCannotReadIsSkipped() throws Exception {
        Activity page = open("help");
        call(webView(page), "setNavigationTitle", "{\"title\":\"报修\",\"color\":\"#FF0000\"}");
        // Loading reports the page's own title "help", and the assertion below shows the title the
        // page set stays.
        WebHost.load(webView(page));
        assertEquals("javascript:cb({})",
                call(webView(page), "setNavigationRight", "{\"callback\":\"cb\",\"title\":\"记录\",\"color\":\"#00FF00\"}"));
        // The style's text color replaces the red and green set above on both title and right
        // button, and its background color fills the bar.
        call(webView(page), "setNavigationStyle", "{\"textColor\":\"#0000FF\",\"bgColor\":\"#FFFF00\"}");

        TextView title = page.findViewById(R.id.h5_title_tv);
        TextView right = page.findViewById(R.id.h5_title_right_tv);
        assertEquals("报修", title.getText().toString());
        assertEquals("记录", right.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) page.findViewById(R.id.h5_title_root).getBackground()).getColor());

        // The short form "#F00" is a color the parser does not accept, so the text changes but the
        // color stays blue.
        call(webView(page), "setNavigationTitle", "{\"title\":\"报修记录\",\"color\":\"#F00\"}");
        assertEquals("报修记录", title.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());
    }

    @Test
    public void uploadSendsThePickedPhotoAndAnswersWithItsKey() throws Exception {
        // The main screen runs first, so the config is stored before the upload.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        Activity page = open("help");
        call(webView(page), "upload", "{\"callback\":\"up\",\"data\":\"image\"}");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking a photo opens the gallery; pickPhoto then hands it the file written here.
        pop.findViewById(R.id.btnPickPhoto).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A four-byte file is all the upload needs to send.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        assertTrue(GalleryFinal.pickPhoto(photo.getPath()));

        AppHost.waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:up"));
        String reply = shadowOf(webView(page)).getLastLoadedUrl();
        // The answer names the uploaded key: idcard_ followed by word characters and .jpg.
        assertTrue(reply, reply.matches("javascript:up\\(\\{\"code\":200,\"data\":\"idcard_\\w+\\.jpg\"}\\)"));
    }

    @Test
    public void tokenCallWhenSignedOutAnswersFailed() throws Exception {
        // Signing out before the page opens makes the token request answer code 400.
        LoginSpUtil.cleanUserInfo();
        Activity page = open("help");
        assertEquals("javascript:cb({\"code\":400,\"data\":\"\"})", call(webView(page), "getApptoken", "{\"callback\":\"cb\"}"));
    }

    @Test
    public void noticeFromANotificationLoadsItsUrlWithTheProgressBarFollowing() throws Exception {
        String url = server.getBaseUrl() + "page/notice";
        // The notification's extras hold a "data" string that is itself JSON, naming the notice
        // action and the URL.
        JPushDelivery.notificationOpened(RuntimeEnvironment.getApplication(), "公告", "检修",
                "{\"data\":\"{\\\"action\\\":\\\"notice\\\",\\\"url\\\":\\\"" + url + "\\\"}\"}");
        Activity notice = host.follow();
        assertTrue(notice instanceof NoticeWebActivity);
        WebView view = notice.findViewById(R.id.webView1);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        ProgressBar bar = notice.findViewById(R.id.progressBarLoading);
        // Progress the browser reports before loading ends moves the bar with it.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, bar.getProgress());
        WebHost.load(view);
        // At the 100 that load reports, the bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
        notice.findViewById(R.id.back).performClick();
        assertTrue(notice.isFinishing());
    }

    /** A page opened as the app opens one (BaseAppActivity.toH5Page). */
    private Activity open(String name) {
        // The page is started in a new task, with its URL on the test server in the "url" extra.
        return host.start(new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", server.getBaseUrl() + "page/" + name));
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.h5_webview);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
