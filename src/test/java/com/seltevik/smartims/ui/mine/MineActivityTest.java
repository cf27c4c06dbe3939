/*
 * Exercises the Mine screen end to end under Robolectric, against a BackendServer that openMine
 * starts anew for each test and that tearDown stops unless stopServer already did. Each test signs
 * in, launches the app, takes the main screen from AppHost's queue of requested activities, then
 * taps its Mine entry and waits until Mine shows a phone number. Checks read views by id through
 * the text helpers, the avatar path stored under MineActivity.LOCAL_AVATAR_PATH_KEY, the latest
 * dialog, popup or toast through Robolectric's shadows, and H5 pages by their url extra. Photo
 * tests lean on the GalleryFinal stub: its camera answers at once, while its gallery waits for
 * pickPhoto.
 */
package com.seltevik.smartims.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.login.MineQuickLoginActivity;
import com.seltevik.smartims.ui.main.KeyOrderManager;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.finalteam.galleryfinal.GalleryFinal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The Mine screen, reached from the main screen's Mine entry after signing in (seed users:
 * 13800000001 verified with an avatar, 13800000002 unverified without one).
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * The toast text the tests wait for after stopping the server, when a request gets no answer.
     */
    private static final String FAILED = "网络请求失败，请稍后再试";
    /**
     * Set by openMine and nulled by stopServer, so tearDown never stops the same server twice.
     */
    private BackendServer server;
    /**
     * The main screen from the last openMine, kept so a test can open Mine from it a second time.
     */
    private Activity mainScreen;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Null when a test stopped the server itself or failed before openMine started one.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void profileShowsMaskedPhoneNicknameVerifiedStateAndTheDownloadedAvatar() {
        Activity mine = openMine("13800000001", "123456");
        // openMine returns once the phone number shows, but the avatar file is stored later, so
        // this waits for its path.
        AppHost.waitFor(() -> !ZlpSpUtil.get(MineActivity.LOCAL_AVATAR_PATH_KEY, "").isEmpty());

        assertEquals("138****0001", text(mine, R.id.my_phone_number_tv));
        assertEquals("张三", text(mine, R.id.user_nick_name_tv));
        assertEquals(app.getString(R.string.mine_verified), text(mine, R.id.id_card_verified_tv));
        String avatar = ZlpSpUtil.get(MineActivity.LOCAL_AVATAR_PATH_KEY, "");
        // A non-empty file shows that the download actually wrote bytes.
        assertTrue(new File(avatar).length() > 0);
        mine.finish();
        // The head's controller, as a string, names its image uri; the trailing comma makes the
        // path match in full rather than as a prefix of a longer path.
        assertTrue(head(openMineFrom(mainScreen)).contains("uri=file://" + avatar + ","));
    }

    @Test
    public void takenPhotoIsUploadedShownAndKeptByTheServer() {
        Activity mine = openMine("13800000002", "654321");
        // Tapping the head opens a popup window whose buttons choose camera or gallery.
        mine.findViewById(R.id.mine_head_iv).performClick();
        // The stub camera writes a JPEG and reports it on the main thread without further input.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTakePhoto).performClick();

        AppHost.waitFor(() -> !ZlpSpUtil.get(MineActivity.LOCAL_AVATAR_PATH_KEY, "").isEmpty());
        String photo = ZlpSpUtil.get(MineActivity.LOCAL_AVATAR_PATH_KEY, "");
        assertTrue(photo.endsWith(".jpg"));
        assertTrue(head(mine).contains("uri=file://" + photo + ","));
        // Fetching the user again shows the server kept the upload, since this seed user started
        // without an avatar.
        new UserInfoPresenter().getUserInfo();
        AppHost.waitFor(() -> LoginSpUtil.getUserInfo().getUser_avatar().endsWith(".jpg"));
    }

    @Test
    public void pickedPhotoThatCannotBeUploadedSaysSo() throws IOException {
        Activity mine = openMine("13800000002", "654321");
        mine.findViewById(R.id.mine_head_iv).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnPickPhoto).performClick();
        // Three bytes make no real image, but the file exists, so the stub's pickPhoto passes it
        // on instead of reporting a missing image.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Stopped after the gallery opened and before the pick, so only the upload fails.
        stopServer();
        // True only while a gallery is open, which proves the pick button opened one.
        assertTrue(GalleryFinal.pickPhoto(picked.getPath()));

        waitForToast(FAILED);
        // A failed upload leaves no avatar path stored.
        assertEquals("", ZlpSpUtil.get(MineActivity.LOCAL_AVATAR_PATH_KEY, ""));
    }

    @Test
    public void unverifiedUserOpensTheCertificationPage() {
        Activity mine = openMine("13800000002", "654321");
        assertEquals(app.getString(R.string.mine_not_verified), text(mine, R.id.id_card_verified_tv));
        mine.findViewById(R.id.id_card_verified_tv).performClick();
        assertPage("page/certification");
    }

    @Test
    public void verifiedUserOpensTheCertifiedPage() {
        openMine("13800000001", "123456").findViewById(R.id.id_card_verified_tv).performClick();
        assertPage("page/certified");
    }

    @Test
    public void menuRowsOpenTheirDialogsAndPages() {
        Activity mine = openMine("13800000002", "654321");
        // dialogAfter dismisses each dialog, so the next row's dialog is the latest one.
        assertEquals("4000000000", dialogAfter(mine, "联系客服"));
        assertEquals("确定要退出吗？", dialogAfter(mine, "退出登录"));
        assertEquals("确定要注销吗\n注销后您将无法登录系统！", dialogAfter(mine, "用户注销"));
        menu(mine, "快捷登录");
        // This row starts its activity directly; the test reads it from the shadow's
        // started-intent queue rather than through AppHost.
        assertEquals(MineQuickLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu(mine, "紧急求助");
        assertPage("page/help");
    }

    @Test
    public void logoutClearsTheUserAndOpensTheLoginScreen() {
        Activity mine = openMine("13800000001", "123456");
        menu(mine, "退出登录");
        // The left button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_tv).performClick();

        // The app asks for the next activity only after logout has cleared the stored state
        // checked below.
        AppHost.waitFor(() -> AppHost.peek() != null);
        assertEquals("", LoginSpUtil.getToken());
        assertNull(LoginSpUtil.getUserInfo());
        assertNull(ConfigUtil.getConfigInfo());
        // Keys stored on the device are emptied as well.
        assertTrue(new KeyOrderManager().getKeys().isEmpty());
        assertTrue(next() instanceof LoginActivity);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void logoutTheServerDoesNotAnswerSaysSo() {
        Activity mine = openMine("13800000001", "123456");
        menu(mine, "退出登录");
        // Stopping after the dialog opens makes only the logout request fail.
        stopServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_tv).performClick();

        waitForToast(FAILED);
        assertFalse(mine.isFinishing());

        // a second try: the first cleared the stored token, so the request is not sent
        ShadowToast.reset();
        menu(mine, "退出登录");
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_tv).performClick();
        // Toasts were reset, so a match here can only come from the second attempt.
        waitForToast(FAILED);
    }

    @Test
    public void cancelledAccountCannotLogInAgain() {
        Activity mine = openMine("13800000002", "654321");
        menu(mine, "用户注销");
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn_tv).performClick();

        // Cancelling the account sends the user to the login screen with no token left.
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        assertEquals("", LoginSpUtil.getToken());
        ((TextView) login.findViewById(R.id.phone_number)).setText("13800000002");
        ((TextView) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        // The same credentials are now refused, and the server's message appears in the login
        // screen's error view.
        AppHost.waitFor(() -> "该手机号未注册".equals(text(login, R.id.toast_error)));
    }

    @Test
    public void closeReturnsToTheMainScreen() {
        Activity mine = openMine("13800000002", "654321");
        mine.findViewById(R.id.exit_iv).performClick();
        assertTrue(mine.isFinishing());
        // Closing Mine only finishes it; the app requests no further activity.
        assertNull(AppHost.peek());
    }

    /** Signs in, launches the app and goes from the main screen to Mine. */
    private Activity openMine(String mobile, String password) {
        try {
            // A failure to start the server fails the test rather than going unnoticed.
            server = AppHost.startServer();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Privacy agreement, sign-in and permissions are all set before launch, so the launched
        // app starts with them in place.
        AppHost.agreePrivacy();
        AppHost.signIn(mobile, password);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppHost.launch();
        mainScreen = next();
        assertTrue(mainScreen instanceof MainActivity);
        // Mine is opened only after the main screen has loaded its config.
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        return openMineFrom(mainScreen);
    }

    private Activity openMineFrom(Activity main) {
        main.findViewById(R.id.mine_iv).performClick();
        Activity mine = next();
        assertTrue(mine instanceof MineActivity);
        // Mine fills its fields asynchronously; an empty phone number means the profile has not
        // arrived yet.
        AppHost.waitFor(() -> !text(mine, R.id.my_phone_number_tv).isEmpty());
        return mine;
    }

    /** The activity the app starts next, once it asked for it. */
    private Activity next() {
        // Polls until the app has requested an activity, then follow starts it and hands it back.
        AppHost.waitFor(() -> AppHost.peek() != null);
        return AppHost.follow();
    }

    private void stopServer() {
        server.stop();
        // Nulled so tearDown skips a server that is already stopped.
        server = null;
    }

    private void menu(Activity mine, String title) {
        RecyclerView rows = mine.findViewById(R.id.mine_items_rv);
        // Only rows currently laid out as children are searched, so a row scrolled out of view
        // ends in the AssertionError below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(text(row, R.id.mine_item_tv))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Taps the menu row and gives the message of the dialog it opens, which is then closed. */
    private String dialogAfter(Activity mine, String title) {
        menu(mine, title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read before dismiss, while the dialog's views are still shown.
        String message = ((TextView) dialog.findViewById(R.id.alert_message_tv)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private void assertPage(String path) {
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        // Needs a running server for its base URL, so it must be called before stopServer.
        assertEquals(server.getBaseUrl() + path, page.getStringExtra("url"));
    }

    private static void waitForToast(String message) {
        // Toasts use a custom view, so the text is matched in custom_toast_tv; the null check
        // covers the time before any toast is shown.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null
                && message.equals(text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_tv)));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String head(Activity mine) {
        // The string form of the head's controller includes its image uri, which tests search for.
        return String.valueOf(((SimpleDraweeView) mine.findViewById(R.id.mine_head_iv)).getController());
    }
}
