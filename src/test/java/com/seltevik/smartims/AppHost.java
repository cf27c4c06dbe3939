package com.seltevik.smartims;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.ui.login.LoginContract;
import com.seltevik.smartims.ui.login.LoginPresenter;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * Does the device's part for tests and the start command: the server stand-in, the launcher
 * activity as the manifest names it, the activities the app starts, the main looper while
 * replies come in, and a picture of the screen.
 */
public class AppHost {

    public static BackendServer startServer() throws IOException {
        BackendServer server = BackendServer.start(0);
        ApiController.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** What a user has done once the app ran before: privacy consent given, guide pages seen. */
    public static void agreePrivacy() {
        SharePreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "xml_key_rent", "xml_key_policy_privacy", true);
        LoginSpUtil.saveFirstLogin(false);
    }

    /**
     * Logs in through the app's own presenters, as the login screen and the main screen's user
     * info fetch do: the token, then the user info (which marks the token valid).
     */
    @SuppressWarnings("unchecked")
    public static void signIn(String mobile, String password) {
        final String[] result = new String[1];
        LoginPresenter presenter = new LoginPresenter();
        // the presenter holds its view only weakly: the wait below keeps this one reachable
        LoginContract.Login view = new LoginContract.Login() {
            @Override
            public void onSuccess(String data) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(String errorInfo) {
                result[0] = errorInfo;
            }
        };
        ((BasePresenter) presenter).attach(view);
        presenter.loginByPassword(mobile, password);
        waitFor(() -> result[0] != null && view != null);
        assertTrue(result[0], "ok".equals(result[0]));
        new UserInfoPresenter().getUserInfo();
        waitFor(LoginSpUtil::getTokenValid);
    }

    /** Starts the activity the manifest declares as MAIN/LAUNCHER, as the home screen would. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent resolves to, as the activity manager would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the app asked for last (null when it asked for none). */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Runs the main looper, where replies and timers arrive, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            idle(20);
        }
    }

    /** Lets ms of real and looper time pass. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Draws the activity and the dialog on top of it, if one shows, into a PNG. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawARGB(0x80, 0, 0, 0);
            draw(dialog.getWindow().getDecorView(), canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View view, Canvas canvas) {
        view.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        // a window smaller than the screen (a dialog) shows in its middle
        canvas.translate((canvas.getWidth() - view.getMeasuredWidth()) / 2f,
                (canvas.getHeight() - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}
