package com.garrilin.streannott.samsungcast;

/**
 * Hears the TV player state: true playing, false paused, null buffering.
 */
public interface OnPlayerStateChangedObserver {
    /**
     * Called on every play and pause, even when the state is the same.
     */
    void onPlayerStateChanged(Boolean isPlaying);
}
