/*
 * Exercises MainActivity with Robolectric against a BackendServer that setUp starts, after
 * recording privacy consent. Most tests sign in with AppHost.signIn and call startMain. They then
 * tap key rows, dialog buttons or menu entries and check the next activity request with
 * assertOpened. startMain relaunches the app from the launcher and waits until the key list and
 * the config have arrived, so a test can call it again to see what a later start shows. Two things
 * outlive a single test, the static lastClickTime and the SocketManagerImpl singleton; setUp and
 * tearDown reset them. The helpers lay the window out at 720 by 1280 pixels before they read rows,
 * banner pages or dot colours.
 */
package com.seltevik.smartims.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.adapter.BannerAdapter;
import com.seltevik.smartims.adapter.KeyItemAdapter;
import com.seltevik.smartims.common.banner.BannerView;
import com.seltevik.smartims.base.DefaultActivityLifecycleCallbacks;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.common.web.weex.NewPageActivity;
import com.seltevik.smartims.socket.SocketManagerImpl;
import com.seltevik.smartims.ui.call.NimCallActivity;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.mine.MineActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.qrcode.QrcodeScannerActivity;
import com.seltevik.smartims.view.ZlpRecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The main screen from the app's start: keys, opening a door with the face check, the web
 * entries, hotline, FAQ, ads, a visitor's call and Mine, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * As the tests assert, the server holds two keys for this user: row 0 is online and row 1 is
     * offline.
     */
    private static final String USER = "13800000001";
    private BackendServer server;
    /**
     * Tracks whether the server is still running; tests may stop it early, and stopServer only
     * stops it while this is true.
     */
    private boolean serverUp;

    @Before
    public void setUp() throws Exception {
        // a new process per test, as on a device: the row taps' stamp (wall-clock time) starts
        // unset, not at an earlier test's last tap
        Field lastTap = MainActivity.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // setLong with null sets the static field; with 0, the first tap of the test is always
        // more than 500 ms after the last stamp.
        lastTap.setLong(null, 0);
        server = AppHost.startServer();
        serverUp = true;
        AppHost.agreePrivacy();
    }

    @After
    public void tearDown() {
        // the socket manager is a singleton whose ping timer would outlive this test
        SocketManagerImpl.getInstance().setToClose(true);
        // Called after setToClose, on the same singleton, at the end of every test.
        SocketManagerImpl.getInstance().detachView();
        stopServer();
    }

    @Test
    public void keyListShowsTheServersKeysAndStoresThem() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        View first = row(main, 0);
        assertEquals("阳光花园", text(first, R.id.community_name_tv));
        assertEquals("1栋 东门", text(first, R.id.device_location_tv));
        assertEquals("点击开门", text(first, R.id.key_status_tv));
        assertEquals("门禁离线", text(row(main, 1), R.id.key_status_tv));
        // KeyOrderManager reads the keys stored from the reply, so both were kept on the device.
        assertEquals(2, new KeyOrderManager().getKeys().size());
    }

    @Test
    public void onlineKeyOpensTheDoorWhenTheDoorSeesTheFace() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        tap(row(main, 0));
        // The door dialog appears first with a countdown tip; its state text changes once the
        // server reports the face.
        AppHost.waitFor(() -> inDialog(R.id.door_state) != null);
        assertTrue(text(inDialog(R.id.open_state_tip)).matches("请在\\d+秒内在门禁前进行人脸检测"));
        AppHost.waitFor(() -> "人脸检测成功,门已开".equals(text(inDialog(R.id.door_state))));
        // The count is 1 because this is the first open in this test's server.
        assertEquals("已经连续1次正常开门,请继续保持哦~", text(inDialog(R.id.open_state_tip)));
        inDialog(R.id.iv_alert_ad_close).performClick();
        // 100 ms of idling lets the row update once the dialog has closed.
        AppHost.idle(100);
        assertEquals("开门成功", text(row(main, 0), R.id.key_status_tv));
    }

    @Test
    public void openCountsOrderTheKeysOnTheNextStart() {
        // A third gate with a key for USER gives three rows; on the first start the new key is row
        // 2.
        server.addGate(4, "5D3C1B2A09F8E7D6", "阳光花园", "3栋", "北门", true);
        server.giveKey(USER, 4);
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        assertEquals("3栋 北门", text(row(main, 2), R.id.device_location_tv));
        // One successful open of row 2 gives that key the highest open count.
        openDoor(main, 2);

        // On the next start the opened key comes first and the key that was first comes second.
        MainActivity next = startMain();
        assertEquals("3栋 北门", text(row(next, 0), R.id.device_location_tv));
        assertEquals("1栋 东门", text(row(next, 1), R.id.device_location_tv));
    }

    @Test
    public void faceTimeoutFollowsBocForce() {
        // A face reply delayed by 60000 ms together with boc_timeout 1 makes the face check time
        // out; with boc_force Y, that timeout is a failure.
        server.setFace("boc_timeout", "1");
        server.setFace("delay_ms", "60000");
        server.setFace("boc_force", "Y");
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        tap(row(main, 0));
        AppHost.waitFor(() -> "无法检测到人脸,请重试".equals(text(inDialog(R.id.door_state))));
        inDialog(R.id.iv_alert_ad_close).performClick();
        AppHost.idle(100);
        // A failed check leaves the row showing 请重试 instead of a success.
        assertEquals("请重试", text(row(main, 0), R.id.key_status_tv));

        // without force the door counts as opened, the attempt is recorded as abnormal
        server.setFace("boc_force", "N");
        // Moves past the 500 ms that must separate two row taps.
        AppHost.idle(600);
        tap(row(main, 0));
        AppHost.waitFor(() -> "本次异常行为已记录".equals(text(inDialog(R.id.open_state_tip))));
        assertEquals("无法检测到人脸", text(inDialog(R.id.door_state)));
        inDialog(R.id.iv_alert_ad_close).performClick();
        AppHost.idle(100);
        assertEquals("开门成功", text(row(main, 0), R.id.key_status_tv));
    }

    @Test
    public void revokedKeyOffersToApplyForOne() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        // The key is taken after startMain, so the row still shows it, but opening it brings the
        // apply offer.
        server.takeKey(USER, 1);

        tap(row(main, 0));
        AppHost.waitFor(() -> inDialog(R.id.apply_key) != null);
        inDialog(R.id.apply_key).performClick();
        // The apply button opens H5Activity with url set to base + page/applykey.
        assertOpened(H5Activity.class, server.getBaseUrl() + "page/applykey");
    }

    @Test
    public void offlineKeyOffersTheQrScanner() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        // Row 1 is offline, so its dialog with the scan button shows at once, with no server reply
        // to wait for.
        tap(row(main, 1));
        inDialog(R.id.offline_scan).performClick();
        assertOpened(QrcodeScannerActivity.class, null);
        // The scan button also dismisses the dialog.
        assertNull(inDialog(R.id.offline_scan));
    }

    @Test
    public void secondTapWithin500msIsIgnored() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        View offline = row(main, 1);

        tap(offline);
        // Within 500 ms of the first tap, this one opens no second dialog.
        tap(offline);
        assertEquals(1, dialogsWith(R.id.offline_scan));
        // Moves the clock past 500 ms, so the third tap counts and a second dialog is shown.
        AppHost.idle(600);
        tap(offline);
        assertEquals(2, dialogsWith(R.id.offline_scan));
    }

    @Test
    public void networkErrorOnOpeningShowsTheOfflineDialog() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        // With the server stopped, the open request fails and the offline dialog is shown, as for
        // an offline key.
        stopServer();

        tap(row(main, 0));
        AppHost.waitFor(() -> inDialog(R.id.offline_scan) != null);
    }

    @Test
    public void keyListErrorMarksStoredKeysOffline() {
        AppHost.signIn(USER, "123456");
        // The first start stores the server's keys on the device.
        startMain();
        stopServer();

        // With no server, the second start shows the stored keys, and every row reads offline.
        MainActivity next = startMain();
        // The stored key 0 is still the 东门 gate.
        assertEquals("东门", new KeyOrderManager().getKeys().get(0).getGate_name());
        assertEquals("门禁离线", text(row(next, 0), R.id.key_status_tv));
        assertEquals("门禁离线", text(row(next, 1), R.id.key_status_tv));
    }

    @Test
    public void withoutKeysTheOneRowOpensTheApplyKeyPage() {
        // A new user who holds no keys.
        server.addUser("13800000009", "123456");
        AppHost.signIn("13800000009", "123456");
        MainActivity main = startMain();

        // One placeholder row, with the more-keys control hidden.
        assertEquals(1, main.<RecyclerView>findViewById(R.id.key_list_rv).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.more_keys_rl).getVisibility());
        View row = row(main, 0);
        assertEquals("申请钥匙", text(row, R.id.key_status_tv));
        tap(row);
        assertOpened(H5Activity.class, server.getBaseUrl() + "page/applykey");
    }

    @Test
    public void aKeysRowReusedForThePlaceholderShowsNoNames() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        assertEquals("阳光花园", text(row(main, 0), R.id.community_name_tv));

        RecyclerView list = main.findViewById(R.id.key_list_rv);
        ((KeyItemAdapter) list.getAdapter())
                .updateData(Collections.singletonList(new KeyBean("", "")));
        View row = row(main, 0);    // bound to a holder that showed a key
        assertEquals("申请钥匙", text(row, R.id.key_status_tv));
        // The names are cleared, not left over from the key the holder showed before.
        assertEquals("", text(row, R.id.community_name_tv));
        assertEquals("", text(row, R.id.device_location_tv));
    }

    /** The letter bar a list of communities carries; no screen holds one yet, so it stands alone. */
    @Test
    public void letterBarReportsTheLetterTouched() {
        ZlpRecyclerView list =
                new ZlpRecyclerView(RuntimeEnvironment.getApplication());
        list.setLetters(Arrays.asList("A", "B", "C"));
        String[] touched = new String[1];
        list.setOnSideBarTouchListener((letter, isTouch) -> touched[0] = letter);
        // Pixel height of one letter's row: 16 dp times the display density.
        float row = 16 * list.getResources().getDisplayMetrics().density;    // one letter's row

        // A y of 1.5 rows falls inside the second row, so B is reported; an x of 4 is near the
        // left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, row * 1.5f, 0));
        assertEquals("B", touched[0]);
        touched[0] = null;
        // Three rows down is where a fourth letter would start; there are only three letters, so
        // nothing is reported.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, row * 3, 0));
        assertNull(touched[0]);    // below the last letter
    }

    @Test
    public void signedInElsewhereTheKeyRowAndMineLeadToLogin() throws Exception {
        AppHost.signIn(USER, "123456");
        startMain();
        // A second login for USER made straight over HTTP, from outside the app; the assertions
        // below show the app's token then no longer counts.
        HttpURLConnection login = (HttpURLConnection) new URL(server.getBaseUrl() + "user/login").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("mobile=" + USER + "&password=123456").getBytes("UTF-8"));
        }
        // The response code 200 shows the server accepted the login.
        assertEquals(200, login.getResponseCode());

        // On restart the row offers 申请钥匙 instead of a key, and both Mine and the row ask for
        // LoginActivity.
        MainActivity main = startMain();
        View row = row(main, 0);
        assertEquals("申请钥匙", text(row, R.id.key_status_tv));
        main.findViewById(R.id.mine_iv).performClick();
        assertOpened(LoginActivity.class, null);
        tap(row);
        assertOpened(LoginActivity.class, null);
        // Tapping the row also finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreKeysExpandsAndCollapsesTheList() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.key_list_rv);
        // Laid out collapsed, the list has only its first row attached.
        layout(main);
        assertEquals(1, list.getChildCount());

        main.findViewById(R.id.more_keys_rl).performClick();
        // Idles 400 ms so the expansion has finished before the window is laid out again.
        AppHost.idle(400);
        layout(main);
        assertEquals(2, list.getChildCount());
        // While the list is expanded, the Mine icon is hidden and the list header is gone.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mine_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.key_list_header_av).getVisibility());

        main.findViewById(R.id.more_keys_rl).performClick();
        AppHost.idle(400);
        layout(main);
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_iv).getVisibility());
    }

    @Test
    public void expandedKeyListTakesItsRoundedBackground() {
        RuntimeEnvironment.setQualifiers("+hdpi");    // the open height is no whole number of pixels
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        main.findViewById(R.id.more_keys_rl).performClick();
        AppHost.idle(400);
        // With +hdpi the expanded layout still gets its GradientDrawable background.
        assertTrue(main.findViewById(R.id.expandLayout).getBackground()
                instanceof GradientDrawable);
    }

    @Test
    public void noticeDiscoveryHelpAndBannerOpenTheirPages() {
        // a new user, from the launcher through the login screen to the main screen
        AppHost.launch();
        // No signIn here: the launch leads to the login screen, and the user signs in through its
        // form.
        Activity login = AppHost.follow();
        ((EditText) login.findViewById(R.id.phone_number)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The login has been answered once the app asks for the next activity.
        AppHost.waitFor(() -> AppHost.peek() != null);
        MainActivity main = (MainActivity) AppHost.follow();
        String base = server.getBaseUrl();
        TextView notice = main.findViewById(R.id.notice_tip_content_tv);
        // The notice text arrives after start, so the test waits for it.
        AppHost.waitFor(() -> "小区将于本周六上午检修门禁".equals(notice.getText().toString()));
        main.findViewById(R.id.notice_rl).performClick();
        assertOpened(H5Activity.class, base + "page/notice");
        main.findViewById(R.id.custom_service_baojing).performClick();
        assertOpened(H5Activity.class, base + "page/help");
        // banner returns the first page of the banner ViewPager.
        banner(main).performClick();
        assertOpened(H5Activity.class, base + "page/ad");

        // the discovery icon, on the next start too, from the stored config
        MainActivity next = startMain();
        // The discovery icon shows on the second start too.
        assertEquals(View.VISIBLE, next.findViewById(R.id.discovery_iv).getVisibility());
        next.findViewById(R.id.discovery_iv).performClick();
        assertOpened(H5Activity.class, base + "page/discover");
    }

    @Test
    public void weexUrlOpensTheWeexPageAndAnEmptyUrlNothing() {
        // An ad url with weex=1 opens NewPageActivity, not H5Activity.
        server.setConfig("ad", JsonParser.parseString("[{\"image\":\"{base}files/ad.png\",\"url\":\"{base}page/ad?weex=1\"}]"));
        // A single help menu entry with an empty url.
        server.setConfig("my_menu", JsonParser.parseString("[{\"title\":\"紧急求助\",\"icon\":\"\",\"url\":\"\"}]"));
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        banner(main).performClick();
        assertOpened(NewPageActivity.class, server.getBaseUrl() + "page/ad?weex=1");
        main.findViewById(R.id.custom_service_baojing).performClick();
        // The empty url makes no activity request at all.
        assertNull(AppHost.peek());
    }

    @Test
    public void refreshedAndReattachedBannerMovesDotByDot() {
        String ad = "{\"image\":\"{base}files/ad.png\",\"url\":\"{base}page/ad\"}";
        // Three copies of one ad give three dots.
        server.setConfig("ad", JsonParser.parseString("[" + ad + "," + ad + "," + ad + "]"));
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        ViewGroup dots = main.findViewById(R.id.dot_container_ll);
        AppHost.waitFor(() -> dots.getChildCount() == 3);
        ViewPager pager = main.findViewById(R.id.banner_vp);
        // Integer arithmetic keeps the pager in its current group of three and moves it to the
        // group's third page; for example, item 301 gives 300 + 2 = 302.
        pager.setCurrentItem(pager.getCurrentItem() / 3 * 3 + 2);    // on to the third ad

        // the next config has two ads
        main.onNewAds(ConfigUtil.getConfigInfo().getAd().subList(0, 2));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        layout(main);
        assertEquals(2, dots.getChildCount());
        // focused draws each dot and reads its centre pixel: dot 1 must be lit and dot 0 not.
        assertTrue(!focused(dots.getChildAt(0)) && focused(dots.getChildAt(1)));

        // the banner leaves the window and comes back, as a fragment's view does
        View banner = main.findViewById(R.id.main_banner_view);
        ViewGroup parent = (ViewGroup) banner.getParent();
        int index = parent.indexOfChild(banner);
        // The banner is removed from its parent, and its index is kept so it can be put back in
        // the same place.
        parent.removeView(banner);
        int pagerCallbacks = 0;
        // Counts the application's lifecycle callbacks whose class name starts with the pager's
        // class name, inner classes included; none may stay while the banner is detached.
        for (Object callback : (List<?>) ReflectionHelpers.getField(
                RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")) {
            pagerCallbacks += callback.getClass().getName().startsWith(pager.getClass().getName()) ? 1 : 0;
        }
        assertEquals(0, pagerCallbacks);
        parent.addView(banner, index);
        ((BannerView) banner).startScroll(2000);
        int page = pager.getCurrentItem();
        AppHost.idle(2500);
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void bannerOfNoAdOneAdOrAnAspectRatio() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();
        BannerView banner = main.findViewById(R.id.main_banner_view);
        ViewGroup pager = main.findViewById(R.id.banner_vp);

        // An adapter of zero ads leaves the pager with no pages.
        banner.setAdapter(ads(main, 0));
        layout(main);
        assertEquals(0, pager.getChildCount());
        banner.setAdapter(ads(main, 1));
        // With one ad, its description is shown.
        assertEquals("周末义诊", text(main.findViewById(R.id.ad_desc_tv)));

        // Proportions 2 by 1 at an exact width of 720 give a height of 720 × 1 / 2 = 360, within
        // the 1280 allowed.
        BannerView wide = new BannerView(main,
                Robolectric.buildAttributeSet().addAttribute(R.attr.app_image_width_proportion, "2")
                        .addAttribute(R.attr.app_image_height_proportion, "1").build());
        wide.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        assertEquals(360, wide.getMeasuredHeight());
        assertEquals(360, wide.findViewById(R.id.banner_vp).getMeasuredHeight());
    }

    @Test
    public void hotlineDialogDialsTheConfiguredNumber() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        main.findViewById(R.id.custom_service_iv).performClick();
        // The hotline number from the config.
        assertEquals("4000000000", text(inDialog(R.id.alert_message_tv)));
        inDialog(R.id.right_btn_tv).performClick();
        // The dial request is read from the application's started activities directly, not through
        // AppHost.follow.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void faqListsTheServersQuestionsWithTheirAnswers() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        main.findViewById(R.id.custom_service_question).performClick();
        Activity faq = AppHost.follow();
        ExpandableListView list = faq.findViewById(R.id.question_list);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        // Three groups, one per question from the server.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // After group 0 is expanded and the list laid out, child 0 is the question and child 1 its
        // answer.
        layout(faq);
        assertEquals("如何申请钥匙？", text(list.getChildAt(0), R.id.question_group_tv));
        assertEquals("在首页点击“申请钥匙”，填写房屋信息后等待物业审核。", text(list.getChildAt(1)));
        faq.findViewById(R.id.back_btn).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void ownBannerAndPopUpAdShowAndAreReported() {
        server.setAdConfig("6", "1", "0");
        AppHost.signIn(USER, "123456");
        // The first start only fetches the ad config; the ads are decided from the stored config
        // on the second start.
        startMain();
        AppHost.waitFor(() -> "1".equals(ConfigUtil.getTanAdConfigFlatForm()));

        // Reports counted before the second start, so the wait below needs exactly one more.
        int shown = server.adReports("4", "2", "1");
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_ad_relative).getVisibility());
        AppHost.waitFor(() -> server.adReports("4", "2", "1") == shown + 1);
        // Opening a door brings up the pop-up ad, and the test waits for its report.
        openDoor(main, 0);
        AppHost.waitFor(() -> inDialog(R.id.open_ad_img) != null);
        AppHost.waitFor(() -> server.adReports("6", "2", "1") == 1);
        inDialog(R.id.open_ad_close).performClick();
        // Closing the pop-up dismisses its dialog.
        assertNull(inDialog(R.id.open_ad_img));

        // A click on the banner ad makes a report of its own.
        main.findViewById(R.id.banner_ad_container).performClick();
        AppHost.waitFor(() -> server.adReports("4", "1", "1") == 1);
    }

    @Test
    public void popUpAdWithoutAnImageSizeStillShows() {
        server.setAdConfig("6", "1", "0");
        // A pop-up entry that gives an image but no image width or height.
        server.setConfig("new_ad", JsonParser.parseString("[{res_type:'6',image:'{base}files/ad.png'}]"));
        AppHost.signIn(USER, "123456");
        startMain();
        AppHost.waitFor(() -> "1".equals(ConfigUtil.getTanAdConfigFlatForm()));

        openDoor(startMain(), 0);
        AppHost.waitFor(() -> inDialog(R.id.open_ad_img) != null);
    }

    @Test
    public void screenEndedDuringTheFaceCheckShowsNothingLater() {
        server.setAdConfig("6", "1", "0");
        server.setFace("boc_timeout", "1");
        server.setFace("boc_force", "N");
        server.setFace("delay_ms", "60000");
        AppHost.signIn(USER, "123456");
        startMain();
        AppHost.waitFor(() -> "1".equals(ConfigUtil.getTanAdConfigFlatForm()));
        // The second start decides the ads from the stored config.
        MainActivity main = startMain();

        tap(row(main, 0));
        AppHost.waitFor(() -> inDialog(R.id.door_state) != null);
        main.recreate();    // the system ends the screen and makes it anew
        // After 3.5 s of idling, no showing dialog holds either the door state or the pop-up ad
        // image.
        AppHost.idle(3500);
        assertNull(inDialog(R.id.door_state));
        assertNull(inDialog(R.id.open_ad_img));
    }

    @Test
    public void gdtBannerAndPopUpRunThroughTheAdNetworkWithNoAd() {
        server.setAdConfig("4", "0", "1");
        server.setAdConfig("6", "0", "1");
        AppHost.signIn(USER, "123456");
        startMain();
        // Here the ad-network flag is awaited, not the platform flag used in the tests above.
        AppHost.waitFor(() -> "1".equals(ConfigUtil.getTanAdConfigAdNet()));

        MainActivity main = startMain();
        // The app's own banner stays hidden; a UnifiedBannerView is added to bannerContainer
        // instead.
        assertEquals(View.GONE, main.findViewById(R.id.banner_ad_relative).getVisibility());
        assertTrue(main.<ViewGroup>findViewById(R.id.bannerContainer).getChildAt(0) instanceof UnifiedBannerView);
        openDoor(main, 0);
        AppHost.idle(2500);
        // dialogsWith also counts dismissed dialogs, so no pop-up was ever shown.
        assertEquals(0, dialogsWith(R.id.open_ad_img));
    }

    @Test
    public void ringingVisitorCallOpensTheCallScreen() {
        AppHost.signIn(USER, "123456");
        // The ring is set before the start, so MainActivity finds the call while starting.
        server.ring(USER, 1);
        startMain();

        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity call = AppHost.follow();
        assertTrue(call instanceof NimCallActivity);
        // The call screen names the gate of key 1.
        assertEquals("东门", text(call.findViewById(R.id.caller_gate_tv)));
    }

    @Test
    public void mineOpensTheMineScreenWhenSignedIn() {
        AppHost.signIn(USER, "123456");
        MainActivity main = startMain();

        main.findViewById(R.id.mine_iv).performClick();
        assertTrue(AppHost.follow() instanceof MineActivity);
    }

    /** The app from its launcher icon to the main screen, once the server's key list (or its error) is shown. */
    private MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queued start requests, so that follow below starts this launch's activity and
        // not an earlier one.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' requests are done with
        }
        // A one-element array lets the anonymous callback hand out the adapter it saw.
        Object[] stored = new Object[1];
        DefaultActivityLifecycleCallbacks resumed = new DefaultActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostResumed(Activity activity) {
                if (activity instanceof MainActivity) {    // the stored keys: no reply has come in yet
                    stored[0] = ((RecyclerView) activity.findViewById(R.id.key_list_rv)).getAdapter();
                }
            }
        };
        app.registerActivityLifecycleCallbacks(resumed);
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // Removed right after this launch, so later starts in the same test are not watched by an
        // old callback.
        app.unregisterActivityLifecycleCallbacks(resumed);
        RecyclerView list = main.findViewById(R.id.key_list_rv);
        // and the config, unless there is no server or the user is signed out (which drops it)
        AppHost.waitFor(() -> list.getAdapter() != stored[0]
                && (!serverUp || !LoginSpUtil.getTokenValid() || ConfigUtil.getConfigInfo() != null));
        return main;
    }

    /** Opens the door of an online key: the face is seen, the dialog closed. */
    private void openDoor(MainActivity main, int position) {
        tap(row(main, position));
        // Waits only for success, so it needs an online key and a server that reports the face.
        AppHost.waitFor(() -> "人脸检测成功,门已开".equals(text(inDialog(R.id.door_state))));
        inDialog(R.id.iv_alert_ad_close).performClick();
    }

    private void stopServer() {
        // Guards against a second stop when a test has stopped the server already.
        if (serverUp) {
            server.stop();
            serverUp = false;
        }
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.key_list_rv);
        // The scroll and a fresh layout make the holder for this position exist before it is read.
        list.scrollToPosition(position);
        layout(main);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View row) {
        // Clicks the row's key_status_root view, not the item view itself.
        row.findViewById(R.id.key_status_root).performClick();
    }

    private static View banner(MainActivity main) {
        // Lays the window out first, so the pager has its pages attached.
        layout(main);
        return ((ViewGroup) main.findViewById(R.id.banner_vp)).getChildAt(0);
    }

    /** Banner pages of n ads, each with its text. */
    private static BannerAdapter ads(MainActivity main, int n) {
        return new BannerAdapter() {
            @Override
            public int getCount() {
                return n;
            }

            @Override
            public View getView(int position, View view) {
                // Returns the view it is given when there is one, otherwise a new bare View.
                return view != null ? view : new View(main);
            }

            @Override
            public String getAdDesc(int position) {
                return "周末义诊";
            }
        };
    }

    /** Whether a banner dot shows the focused colour, opaque white. */
    private static boolean focused(View dot) {
        // Draws the dot into an ARGB bitmap of its own size; the dot must have been laid out,
        // since createBitmap refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(),
                Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(bitmap));
        // Reads the centre pixel, so an edge that is drawn differently does not count.
        return bitmap.getPixel(dot.getWidth() / 2, dot.getHeight() / 2) == Color.WHITE;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 720 by 1280 measure and layout, the window size every helper here assumes.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The view of a showing dialog, or null. */
    private static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs newest first; the list also holds dialogs shown earlier, hence
        // the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).findViewById(id);
            if (view != null && shown.get(i).isShowing()) {
                return view;
            }
        }
        return null;
    }

    private static int dialogsWith(int id) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts every dialog shown so far that holds the view, whether it is still showing or
            // not.
            count += dialog.findViewById(id) != null ? 1 : 0;
        }
        return count;
    }

    private static void assertOpened(Class<? extends Activity> screen, String url) {
        AppHost.peek();    // past the system's permission dialogs
        // Takes the request off the queue, so the next assertOpened sees the request after it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A null url skips the extra check, for screens opened without a url extra.
        if (url != null) {
            assertEquals(url, next.getStringExtra("url"));
        }
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // A null view gives null, so the result of inDialog can be passed straight in while
        // waiting.
        return view == null ? null : ((TextView) view).getText().toString();
    }

}
