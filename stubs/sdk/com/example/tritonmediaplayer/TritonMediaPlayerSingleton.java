// Stand-in for the Triton media player module (com.example.tritonmediaplayer), which is not in the project.
package com.example.tritonmediaplayer;

/**
 * A Triton player without the Triton streaming service: play and pause only switch its playback
 * state (no stream is loaded, so it reports no text or cover).
 */
public class TritonMediaPlayerSingleton {
    /** Triton playback states as the callers read them (201 buffering, 203 playing, 205/206 stopped or paused). */
    private static final int STATE_PLAYING = 203;
    private static final int STATE_STOPPED = 205;
    private static final int STATE_PAUSED = 206;
    private static final TritonMediaPlayerSingleton INSTANCE = new TritonMediaPlayerSingleton();

    private int mState = STATE_STOPPED;

    public static TritonMediaPlayerSingleton getInstance() {
        return INSTANCE;
    }

    public String getFormatedText() {
        return "";
    }

    public String getCoverUrl() {
        return "";
    }

    public int getPlaybackState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public void play() {
        mState = STATE_PLAYING;
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mState = STATE_PAUSED;
        }
    }
}
