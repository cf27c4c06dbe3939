/*
 * Tests linking QQ and WeChat to the signed-in account: it launches the app, goes through
 * MainActivity and MineActivity's "快捷登录" row to MineQuickLoginActivity, then binds and unbinds
 * both. State is read from the qq_state and wx_state labels. WeChat is installed first so that its
 * bind can be completed through answerWeChat with "m1" and ERR_OK, while the QQ bind completes
 * from the tap alone. Each unbind goes through a dialog whose left_btn_tv is tapped.
 */
package com.seltevik.smartims.ui.login;

import static com.seltevik.smartims.ui.login.User.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.ui.mine.MineActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Linking QQ and WeChat to the signed-in account from the Mine screen's "快捷登录". */
@RunWith(RobolectricTestRunner.class)
public class MineQuickLoginTest {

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
    public void qqAndWeChatAreBoundAndUnboundAsTheServerAnswers() {
        // WeChat is installed before launch so the bind tap can go through answerWeChat.
        installWeChat();
        AppHost.agreePrivacy();
        AppHost.signIn("13800000001", "123456");
        AppHost.launch();
        MainActivity main = next(MainActivity.class);
        // the menu comes with the main screen's config
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        tap(main, R.id.mine_iv);
        tapMenu(next(MineActivity.class), "快捷登录");
        MineQuickLoginActivity links = next(MineQuickLoginActivity.class);

        tap(links, R.id.qq_state);
        AppHost.waitFor(() -> "已绑定 >".equals(text(links, R.id.qq_state)));
        sawOk("绑定成功");
        tap(links, R.id.qq_state);
        // Unbinding opens a dialog, and its left button carries the unbind through to the server.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.left_btn_tv);
        AppHost.waitFor(() -> "未绑定 >".equals(text(links, R.id.qq_state)));
        sawOk("解绑成功");

        tap(links, R.id.wx_state);
        // This delivers the WeChat response with "m1" and ERR_OK to the screen, which then binds
        // through the server.
        answerWeChat("m1", BaseResp.ErrCode.ERR_OK);
        AppHost.waitFor(() -> "已绑定 >".equals(text(links, R.id.wx_state)));
        sawOk("绑定成功");
        tap(links, R.id.wx_state);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.left_btn_tv);
        AppHost.waitFor(() -> "未绑定 >".equals(text(links, R.id.wx_state)));
    }

    /** Taps the menu row that shows this title. */
    private static void tapMenu(Activity screen, String title) {
        // The list is reused across polls and findViewsWithText adds to it, so the first match
        // found is the one tapped.
        ArrayList<View> found = new ArrayList<>();
        AppHost.waitFor(() -> {
            screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        // The climb goes from the matched text up to the view whose parent is the RecyclerView,
        // that is the whole row, which performClick must report as handled.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
    }
}
