/*
 * Builds an ExoPlayer MediaSource for one URI. setUri stores the address and a stream type, and
 * infers the type from the last path segment when it is given -1. getMediaSource then picks the
 * SmoothStreaming, DASH, HLS or progressive factory for that type, so setUri must run first. Every
 * factory loads through sources that share one bandwidth meter and send a fixed browser-style user
 * agent.
 */
package com.garrilin.streannott.activity.players.preview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garrilin.streannott.util.Logger;

public class ExoPlayerMediaSourceBuilder {

    /**
     * Sent as the User-Agent header on each HTTP request made by these factories.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
    /**
     * Shared transfer listener, so measured transfers from every source built here feed one
     * bandwidth estimate.
     */
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Handler() needs a Looper on the constructing thread and throws without one, so build this
     * object on a Looper thread such as the main thread.
     */
    private Handler mainHandler = new Handler();
    private Context context;

    private Uri uri;
    private int streamType;

    public ExoPlayerMediaSourceBuilder(Context context) {
        this.context = context;
        bandwidthMeter = new DefaultBandwidthMeter();
    }

    public void setUri(Uri uri, int streamType) {
        Logger.log("ExoPlayerMediaSourceBuilder streamType " + streamType);
        this.uri = uri;
        // Util.inferContentType maps the file extension to a C.TYPE_* value; e.g. a segment
        // 'index.m3u8' gives C.TYPE_HLS and 'clip.mp4' gives C.TYPE_OTHER.
        if (streamType == -1) {
            this.streamType = Util.inferContentType(uri.getLastPathSegment());
        } else {
            this.streamType = streamType;
        }
    }

    public MediaSource getMediaSource(boolean hasCustomUri) {

        switch (streamType) {
            case C.TYPE_SS:
                // The chunk factory loads media segments through the shared meter, and the second
                // factory loads the manifest. With hasCustomUri true, the manifest's HTTP source
                // gets no listener, so manifest traffic stays out of the estimate.
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(getDataSourceFactory(hasCustomUri)),
                        new DefaultDataSourceFactory(this.context, null, getHttpDataSourceFactory(hasCustomUri))).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(getDataSourceFactory(hasCustomUri)),
                        new DefaultDataSourceFactory(this.context, null, getHttpDataSourceFactory(hasCustomUri))).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(getDataSourceFactory(hasCustomUri)).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(getDataSourceFactory(hasCustomUri), new DefaultExtractorsFactory())
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + streamType);
        }
    }

    private DataSource.Factory getDataSourceFactory(boolean hasCustomUri) {
        // DefaultDataSourceFactory serves file, asset and content URIs as well as HTTP, with the
        // shared meter attached.
        return new DefaultDataSourceFactory(this.context, USER_AGENT, this.bandwidthMeter);
    }

    private DataSource.Factory getHttpDataSourceFactory(boolean customUri) {
        return new DefaultHttpDataSourceFactory(USER_AGENT,
                customUri ? null : this.bandwidthMeter);
    }
}
