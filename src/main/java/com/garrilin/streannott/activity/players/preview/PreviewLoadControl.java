/*
 * An ExoPlayer LoadControl for preview playback. Once tracks are selected, it sizes one allocator
 * from fixed byte budgets per track type. It returns false to every request to start playback or
 * to keep loading, and it keeps no back buffer.
 */
package com.garrilin.streannott.activity.players.preview;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class PreviewLoadControl implements LoadControl {

    private DefaultAllocator allocator;

    public PreviewLoadControl(){
        // With trimOnReset set to true, the allocator frees its memory on reset; each allocation
        // block is C.DEFAULT_BUFFER_SEGMENT_SIZE bytes.
        allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // Adds a budget for each renderer that received a track; e.g. one audio and one video
        // selection give 3538944 + 32768000 = 36306944 bytes, and no selections give 0.
        int targetBufferSize = 0;

        // Assumes trackSelections is at least as long as renderers, since it is indexed by the
        // same i.
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections[i] != null) {
                targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
            }
        }

        allocator.setTargetBufferSize(targetBufferSize);
    }

    /**
     * A track type not listed here throws IllegalArgumentException, which aborts onTracksSelected.
     */
    private static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT:
                return 36438016;
            case C.TRACK_TYPE_AUDIO:
                return 3538944;
            case C.TRACK_TYPE_VIDEO:
                return 32768000;
            case C.TRACK_TYPE_TEXT:
            case C.TRACK_TYPE_METADATA:
            case C.TRACK_TYPE_CAMERA_MOTION:
                return 131072;
            case C.TRACK_TYPE_NONE:
                return 0;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // Returns false every time, so this control never signals that enough is buffered to begin
        // or resume playback.
        return false;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // Returns false every time, which tells the player not to load further media.
        return false;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public long getBackBufferDurationUs() {
        // No back buffer: media behind the playback position is not retained.
        return 0;
    }
}
