// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.model;

/**
 * A catalog video, known here only by its id.
 */
public class Video {
    private final String mId;

    public Video(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
