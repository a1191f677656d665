package com.garrilin.streannott.samsungcast;

/**
 * Told when new media starts on the TV (its title, subtitle and thumbnail changed).
 */
public interface OnStreamingStartedObserver {
    /**
     * Comes before the position resets to 0 and play starts.
     */
    void onStreamingStarted();
}
