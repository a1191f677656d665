package com.garrilin.streannott.util;

/**
 * Remembers the user's like or dislike of each content. There is no server call for it, so the
 * vote is kept on the device only.
 */
public class LikesManager {

    private static final String KEY_PREFIX = "likeState_";
    private static final String LIKE = "like";
    private static final String DISLIKE = "dislike";

    /** Sets (replacing a dislike) or removes the like of the content. */
    public static void toggleLike(String contentId, boolean like) {
        setVote(contentId, like ? LIKE : null);
    }

    /** Sets (replacing a like) or removes the dislike of the content. */
    public static void toggleDislike(String contentId, boolean dislike) {
        setVote(contentId, dislike ? DISLIKE : null);
    }

    private static void setVote(String contentId, String vote) {
        SharedPreferencesHelper.prefs().edit().putString(KEY_PREFIX + contentId, vote).apply();
    }
}
