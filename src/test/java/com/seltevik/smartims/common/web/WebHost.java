package com.seltevik.smartims.common.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.seltevik.smartims.AppHost;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The system's and the browser's part for the web pages' tests: the activities the app starts run
 * their whole lifecycle (the one below pauses; a finished one is destroyed and the one below
 * resumes), a WebView's page is fetched from the server and its progress and title reported, and
 * a page's script calls window.appInterface.
 */
public class WebHost {
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** Starts the activity of an app's (explicit) intent on top of the shown ones. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        settle();
        if (!shown.isEmpty()) {
            top().pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            shown.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return top().get();
    }

    /** Starts the next activity the app asked for, past the system's permission dialogs (null when none). */
    public Activity follow() {
        Intent next = AppHost.peek();
        return next == null ? null : start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Destroys the finished activities; the one that shows again resumes. */
    public void settle() {
        for (int i = shown.size() - 2; i >= 0; i--) {
            if (shown.get(i).get().isFinishing()) {
                shown.remove(i).stop().destroy();
            }
        }
        while (!shown.isEmpty() && top().get().isFinishing()) {
            shown.remove(shown.size() - 1).pause().stop().destroy();
            if (!shown.isEmpty()) {
                top().resume();
            }
        }
    }

    public void finishAll() {
        for (ActivityController<? extends Activity> each : shown) {
            each.get().finish();
        }
        settle();
    }

    private ActivityController<? extends Activity> top() {
        return shown.get(shown.size() - 1);
    }

    /** The browser loads the page the WebView was given last: progress to the end, then its title. */
    public static void load(WebView view) throws IOException {
        ShadowWebView web = shadowOf(view);
        String html;
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        web.getWebChromeClient().onProgressChanged(view, 100);
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        if (title.find()) {
            web.getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
    }

    /**
     * The page's script calls window.appInterface.method(arg) (only what WebView exposes to it);
     * returns what the page was sent last once the broadcasts went round.
     */
    public static String call(WebView view, String method, String arg) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("appInterface");
        Method exposed = bridge.getClass().getMethod(method, String.class);
        assertTrue(exposed.isAnnotationPresent(JavascriptInterface.class));
        exposed.invoke(bridge, arg);
        AppHost.idle(20);
        return shadowOf(view).getLastLoadedUrl();
    }
}
