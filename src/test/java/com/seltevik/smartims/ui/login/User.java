package com.seltevik.smartims.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the login screens: types, taps, reads, and goes where the app sends him. */
final class User {

    private User() {
    }

    /** From the app's start (consent given before) to the login screen. */
    static LoginActivity atLogin() {
        AppHost.agreePrivacy();
        AppHost.launch();
        return next(LoginActivity.class);
    }

    /** Waits until the app asks for an activity of this type, then starts it as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        AppHost.waitFor(() -> asked(type.getName()));
        return type.cast(AppHost.follow());
    }

    /** As next, where the screen sending the user on shows its small "done" dialog ("登录成功" ...). */
    static <T extends Activity> T next(Class<T> type, String done) {
        AppHost.waitFor(() -> asked(type.getName()));
        sawOk(done);
        return next(type);
    }

    /** Whether the app's last request for an activity names this class. */
    static boolean asked(String className) {
        Intent next = AppHost.peek();
        return next != null && next.getComponent() != null && className.equals(next.getComponent().getClassName());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        AppHost.idle(0);
    }

    /** Ticks the agreement box: the privacy dialog opens, and its agree answers after 10 s. */
    static void agree(Activity screen) {
        tap(screen, R.id.xieyi_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.common_dialog_positive);
    }

    /** Taps and waits until the error banner shows this text. */
    static void tapAndSee(Activity screen, int id, String banner) {
        tap(screen, id);
        TextView view = screen.findViewById(R.id.toast_error);
        AppHost.waitFor(() -> banner.contentEquals(view.getText()) && view.isShown());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Asserts the small dialog the screens show when a step has worked ("登录成功" ...). */
    static void sawOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
    }

    /** WeChat as the open SDK finds it installed: its package, signed with the certificate the SDK checks for. */
    static void installWeChat() {
        String sdk = new Scanner(IWXAPI.class.getResourceAsStream("WXApiImplComm.class"), "ISO-8859-1")
                .useDelimiter("\\A").next();
        Matcher certificate = Pattern.compile("3082[0-9a-f]{1000,}").matcher(sdk);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /**
     * Plays WeChat: takes the auth request the app sent it and answers as WeChat does, through the
     * SDK's channel to the app's WXEntryActivity (a code, or an error code when refused).
     */
    static void answerWeChat(String code, int errCode) {
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendAuth.Req request = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", request.scope);

        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = errCode;
        answer.code = code;
        answer.state = request.state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(app(), args));
        next(WXEntryActivity.class);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
