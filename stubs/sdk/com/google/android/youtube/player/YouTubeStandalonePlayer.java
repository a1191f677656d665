// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which the registry does not serve.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * Returns an ACTION_VIEW intent on the video's watch page, which any YouTube app or browser
     * handles. The developer key, start time, autoplay and lightbox settings have no meaning there.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
