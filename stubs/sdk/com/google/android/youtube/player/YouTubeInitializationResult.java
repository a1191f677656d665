// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which the registry does not serve.
package com.google.android.youtube.player;

/**
 * Outcome of a YouTube service availability check.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
