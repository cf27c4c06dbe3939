/*
 * Tests the door-call screens NimCallActivity and PlatformCallActivity under Robolectric, with a
 * backend server and with AVChatManager and NIMClient events fired by the tests. setUp grants
 * microphone and camera access, lets any MediaPlayer play and records each one that is created, so
 * ringing() can tell whether a sound is playing; it then signs the user in. Most tests call
 * ring(), which places a call at the server and delivers its push so that NimCallActivity opens,
 * and then answer(), which taps answer and waits for the server and the countdown. Tests then fire
 * gate events such as joining, leaving, busy and hang-up, and check whether the screen is
 * finishing, whether a NIM call with "gate1" exists and what call state the server holds.
 */
package com.seltevik.smartims.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.web.WebHost;
import com.seltevik.smartims.ui.call.model.AppRingOut;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushDelivery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The door's call on the call screens: ringing, answering, hanging up, opening the door, NIM's
 * own incoming call and the NIM session, against the server and NIM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private static final String MOBILE = "13800000001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets every MediaPlayer created after setUp, in creation order. The list is never cleared
     * within a test, so ringing() looks at all of them.
     */
    private final List<MediaPlayer> sounds = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.agreePrivacy();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the device can play any sound; the test hears which ones play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        AppHost.signIn(MOBILE, "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ringingScreenShowsTheGateAndVisitorAndHangsUpByItselfAtTheRingTimeout() {
        // The start time is read before the push so that the ring timeout is measured from before
        // the screen opens.
        long start = SystemClock.uptimeMillis();
        NimCallActivity screen = ring();

        assertEquals("阳光花园", text(screen, R.id.caller_zone_tv));
        assertEquals("东门", text(screen, R.id.caller_gate_tv));
        AppHost.waitFor(() -> showsVisitor(screen));
        assertTrue(ringing());
        // the server gives 30 s to answer
        idleUntil(start + 27000);
        assertFalse(screen.isFinishing());
        assertTrue(ringing());
        idleUntil(start + 31000);
        assertTrue(screen.isFinishing());
        assertFalse(ringing());
    }

    @Test
    public void answerCallsTheGateTellsTheServerAndShowsItsVideoUntilTheGateHangsUp() {
        NimCallActivity screen = ring();
        answer(screen);

        // Answering places a NIM call to the gate account "gate1", which callWith then returns.
        assertNotNull(AVChatManager.getInstance().callWith("gate1"));
        assertFalse(ringing());
        assertEquals(View.GONE, screen.findViewById(R.id.answer_tv).getVisibility());
        // Right after answering, the talk countdown reads "55s", or "54s" if a second has already
        // passed during the wait, so both are accepted.
        assertTrue(text(screen, R.id.count_down_tv).matches("5[45]s"));

        // When the gate joins, its video area appears inside rl_call as a view with the text "对方画面
        // gate1", which shows() finds by walking the tree.
        AVChatManager.getInstance().userJoined("gate1");
        assertTrue(shows(screen.findViewById(R.id.rl_call), "对方画面 gate1"));
        AVChatManager.getInstance().userLeave("gate1", 0);
        // After the gate leaves, the peer hang-up layout shows first and the screen then finishes
        // on its own, which is why isFinishing is waited for.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.peer_hangup_rl).getVisibility());
        AppHost.waitFor(screen::isFinishing);
        assertNull(AVChatManager.getInstance().callWith("gate1"));
    }

    @Test
    public void hangUpEndsTheCallAtTheServerAndInNimAndClosesTheScreen() {
        NimCallActivity screen = ring();
        answer(screen);

        // Tapping hang up finishes the screen and ends the NIM call at once, but the server's
        // "ended" state arrives asynchronously.
        screen.findViewById(R.id.hangup_tv).performClick();
        assertTrue(screen.isFinishing());
        assertNull(AVChatManager.getInstance().callWith("gate1"));
        assertFalse(ringing());
        AppHost.waitFor(() -> "ended".equals(server.callState(MOBILE)));
    }

    @Test
    public void openingTheDoorDuringTheCallEndsIt() {
        NimCallActivity screen = ring();
        answer(screen);

        // Unlike hang up, opening the door finishes the screen only after a delay, so the test
        // waits for it.
        screen.findViewById(R.id.tvDirectOpenDoor).performClick();
        AppHost.waitFor(screen::isFinishing);
        assertNull(AVChatManager.getInstance().callWith("gate1"));
        AppHost.waitFor(() -> "ended".equals(server.callState(MOBILE)));
    }

    @Test
    public void busyGateEndsTheAnsweredCallWithTheBusyNotice() {
        NimCallActivity screen = ring();
        answer(screen);

        // The busy answer must carry the chat ID of the call that answering placed.
        AVChatManager.getInstance().calleeAck(AVChatManager.getInstance().callWith("gate1").getChatId(), AVChatEventType.CALLEE_ACK_BUSY);
        assertEquals(app.getString(R.string.avchat_peer_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingNimCallOpensTheCallScreenWhichAcceptsIt() {
        // This opens NimCallActivity without a ring push, and the 100 ms idle lets the screen
        // accept the call.
        AVChatData call = AVChatManager.getInstance().incomingCall("gate1");
        NimCallActivity screen = (NimCallActivity) AppHost.follow();
        AppHost.idle(100);
        // no ring-out call: nothing to answer, no door to open
        assertEquals(View.GONE, screen.findViewById(R.id.answer_tv).getVisibility());
        // With no ring-out call there is no door to open, so the tap leaves the screen open.
        screen.findViewById(R.id.tvDirectOpenDoor).performClick();
        assertFalse(screen.isFinishing());

        // The hang-up uses the incoming call's own chat ID.
        AVChatManager.getInstance().peerHangUp(call.getChatId());
        // "call finished" shows only for a call that was on
        assertEquals(app.getString(R.string.avchat_call_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callScreenSignsInToNimWithTheUsersAccountAndKeepsItForTheNextStart() {
        // No NIM login info exists before any call screen has opened.
        assertNull(NimCallHelper.getInstance().loginInfo());
        ring();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // The NIM account is "u" followed by the mobile number, for example "u13800000001".
        assertEquals("u" + MOBILE, NimCallHelper.getInstance().loginInfo().getAccount());

        // the next start of the app (NIM signed out with the old process) signs in by itself
        NIMClient.getService(AuthService.class).logout();
        // Running Application.onCreate again acts like a new process start, and the kept login
        // info is used to sign in to NIM with no call screen involved.
        app.onCreate();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    @Test
    public void callWhoseRingTimeIsAlreadyPastHangsUpAtOnceWithoutRinging() throws Exception {
        server.ring(MOBILE, 1);
        JSONObject push = new JSONObject(server.ringPush(MOBILE));
        JSONObject call = push.getJSONObject("data");
        // Setting ring_timeout to the push's timestamp minus 1 puts the deadline before the call's
        // own time, so the screen must end the call without starting a sound.
        call.put("ring_timeout", call.getLong("timestamp") - 1);
        NimCallActivity screen = pushed(push.toString());

        assertTrue(screen.isFinishing());
        assertFalse(ringing());
    }

    @Test
    public void deniedCameraEndsTheAnsweredCall() {
        // The camera is denied at the system level, so answering makes the screen request it.
        // Under Robolectric that request is an activity started for result, which the test answers
        // with PERMISSION_DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        NimCallActivity screen = ring();
        screen.findViewById(R.id.answer_tv).performClick();
        AppHost.idle(100);

        // the user refuses the camera the screen asks for
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertTrue(screen.isFinishing());
        assertNull(AVChatManager.getInstance().callWith("gate1"));
    }

    @Test
    public void platformCallStartedWithItsIntentShowsTheGateRingsAnswersAndHangsUp() throws Exception {
        server.ring(MOBILE, 1);
        String call = new JSONObject(server.ringPush(MOBILE)).getString("data");
        // The AppRingOut is built by parsing the push's data string with Gson into
        // RingCallDataBean, so it holds the same call the server placed.
        AppRingOut ringOut = new AppRingOut(new Gson().fromJson(call, ConfigInfoResult.ConfigInfo.RingCallDataBean.class));
        Activity screen = AppHost.start(PlatformCallActivity.buildIntent(app, ringOut));

        // The platform screen joins the zone and the gate with a single space.
        assertEquals("阳光花园 东门", text(screen, R.id.tvName));
        assertTrue(showsVisitor(screen));
        assertTrue(ringing());
        // Answering hides the button and stops the sound at once, but the NIM call exists only
        // after the 100 ms idle.
        screen.findViewById(R.id.answer_tv).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.answer_tv).getVisibility());
        assertFalse(ringing());
        AppHost.idle(100);
        assertNotNull(AVChatManager.getInstance().callWith("gate1"));
        screen.findViewById(R.id.hangup_tv).performClick();
        assertTrue(screen.isFinishing());
        assertNull(AVChatManager.getInstance().callWith("gate1"));
    }

    @Test
    public void closedPlatformCallScreenIsNoLongerHeldByNim() throws Exception {
        server.ring(MOBILE, 1);
        String call = new JSONObject(server.ringPush(MOBILE)).getString("data");
        AppRingOut ringOut = new AppRingOut(new Gson().fromJson(call, ConfigInfoResult.ConfigInfo.RingCallDataBean.class));
        // A WebHost of this test's own starts the screen, and settle() runs its close, so the only
        // link the test keeps is the weak reference.
        WebHost host = new WebHost();
        WeakReference<Activity> screen = new WeakReference<>(host.start(PlatformCallActivity.buildIntent(app, ringOut)));
        screen.get().findViewById(R.id.hangup_tv).performClick();
        host.settle();

        // the system destroys the closed screen; nothing should keep it from the garbage collector
        for (int tries = 0; screen.get() != null && tries < 50; tries++) {
            System.gc();
            AppHost.idle(20);
        }
        assertNull(screen.get());
    }

    /** The gate rings the user: the server's push reaches the app, which opens the call screen. */
    private NimCallActivity ring() {
        // The ring count is 1, and ringPush builds the push for the call just placed.
        server.ring(MOBILE, 1);
        return pushed(server.ringPush(MOBILE));
    }

    private NimCallActivity pushed(String extras) {
        // The delivery must return 1. The activity that follows is cast to NimCallActivity, so any
        // other screen fails the test with a ClassCastException.
        assertEquals(1, JPushDelivery.customMessage(app, "", extras));
        return (NimCallActivity) AppHost.follow();
    }

    /** The user answers; the talk countdown then runs. */
    private void answer(Activity screen) {
        screen.findViewById(R.id.answer_tv).performClick();
        // Both conditions are needed: the server's "answered" state and the countdown text ending
        // in "s" arrive separately.
        AppHost.waitFor(() -> "answered".equals(server.callState(MOBILE)) && text(screen, R.id.count_down_tv).endsWith("s"));
    }

    private boolean ringing() {
        for (MediaPlayer sound : sounds) {
            // Only a player in STARTED state counts, so a paused or stopped ringtone reads as
            // silence.
            if (shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** The visitor's picture from the server is asked for at the size the screen gives it. */
    private boolean showsVisitor(Activity screen) {
        // The check compares the controller's request with one for files/visitor.png resized to
        // the view's current size. It returns false while the view is unlaid out at 0×0, or when
        // the controller is not a pipeline controller.
        SimpleDraweeView visitor = screen.findViewById(R.id.visitor_capture_iv);
        ImageRequest picture = ImageRequestBuilder.newBuilderWithSource(Uri.parse(server.getBaseUrl() + "files/visitor.png"))
                .setResizeOptions(new ResizeOptions(visitor.getWidth(), visitor.getHeight())).build();
        return visitor.getController() instanceof PipelineDraweeController && ((PipelineDraweeController) visitor.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(picture).build());
    }

    private static void idleUntil(long uptime) {
        // This idles the main looper by the gap from now to the target uptime; for example, at
        // start + 5000, idleUntil(start + 27000) idles for 22000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This is a depth-first search: a TextView matches only on equal text, a ViewGroup matches if
     * any child matches, and any other view returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
