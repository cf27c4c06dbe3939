package com.seltevik.smartims.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;

import java.time.Duration;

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

    /** Whether the app's last request for an activity names this class. */
    static boolean asked(String className) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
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

    /** The text of the small dialog the screens show when a step has worked ("登录成功" ...). */
    static String okDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString();
    }

    static void sawOk(String text) {
        assertEquals(text, okDialog());
    }
}
