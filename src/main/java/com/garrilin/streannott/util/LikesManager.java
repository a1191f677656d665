package com.garrilin.streannott.util;

import com.garrilin.streannott.application.AppController;

import io.reactivex.schedulers.Schedulers;

/**
 * Sends the user's like or dislike of a content to the server, which keeps one vote per user and
 * content and counts them.
 */
public class LikesManager {

    /** Sets (replacing a dislike) or removes the like of the content. */
    public static void toggleLike(String contentId, boolean like) {
        // "none" clears the vote, so turning a like off sends the same value as turning a dislike
        // off.
        vote(contentId, like ? "like" : "none");
    }

    /** Sets (replacing a like) or removes the dislike of the content. */
    public static void toggleDislike(String contentId, boolean dislike) {
        vote(contentId, dislike ? "dislike" : "none");
    }

    /** Votes go out one after another (one thread), so the server keeps the last one tapped. */
    private static void vote(String contentId, String vote) {
        // Nothing waits for the result. A failed vote is only logged and is neither retried nor
        // shown to the user.
        AppController.getInstance().getApiInterface()
                .voteContent(SharedPreferencesHelper.getFullAccessToken(), contentId, vote)
                .subscribeOn(Schedulers.single())
                .subscribe(() -> { }, e -> Logger.logError("vote failed", e));
    }
}
