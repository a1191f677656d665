/*
 * Holds only a type string for a YouTube content entry, read through its getter.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** YouTube content descriptor. */
public class YoutubeVideos implements Serializable {

    private String type;

    public String getType() {
        return type;
    }
}
