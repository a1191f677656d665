// Stand-in for the Triton media player module (com.example.tritonmediaplayer), which is not in the project.
package com.example.tritonmediaplayer;

/**
 * An idle Triton player: no stream is ever loaded here, so it reports no text or cover and stays
 * stopped; play and pause are accepted and change nothing.
 */
public class TritonMediaPlayerSingleton {
    /** Triton playback state the callers read as stopped (201 buffering, 203 playing, 205/206 stopped or paused). */
    private static final int STATE_STOPPED = 205;
    private static final TritonMediaPlayerSingleton INSTANCE = new TritonMediaPlayerSingleton();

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
        return STATE_STOPPED;
    }

    public boolean isPlaying() {
        return false;
    }

    public void play() {
    }

    public void pause() {
    }
}
