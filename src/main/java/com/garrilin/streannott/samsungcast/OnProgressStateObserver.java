package com.garrilin.streannott.samsungcast;

/**
 * Hears the playback position of the media on the TV, against its length.
 */
public interface OnProgressStateObserver {
    /**
     * currentProgress is always within 0..maxProgress. It is sent only on seeks and launches, not
     * as playback runs.
     */
    void onProgressChanged(int currentProgress, int maxProgress);
}
