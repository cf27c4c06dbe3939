package com.seltevik.smartims.ui.call;

import android.media.MediaPlayer;
import android.util.Log;

import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;

/**
 * 通话提示音。One sound at a time, looping until stop() or the next play().
 */
public class AVChatSoundPlayer {

    private static final String TAG = AVChatSoundPlayer.class.getSimpleName();

    private static final AVChatSoundPlayer INSTANCE = new AVChatSoundPlayer();

    /**
     * RING: a door calls this phone. CONNECTING: this phone calls the door and waits.
     */
    public enum RingerTypeEnum {
        RING,
        CONNECTING
    }

    private MediaPlayer mPlayer;

    private AVChatSoundPlayer() {
    }

    public static AVChatSoundPlayer instance() {
        return INSTANCE;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        int resId = type == RingerTypeEnum.RING ? R.raw.avchat_ring : R.raw.avchat_connecting;
        // create() answers null when the sound cannot be opened; the call goes on without it.
        mPlayer = MediaPlayer.create(ZlpApplication.getInstance(), resId);
        if (mPlayer == null) {
            Log.w(TAG, "cannot play " + type);
            return;
        }
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    public synchronized void stop() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
        mPlayer = null;
    }
}
