// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which the registry does not serve.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    /**
     * This machine has no YouTube app service, so the answer is always SERVICE_MISSING and callers
     * take their WebView fallback.
     */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
