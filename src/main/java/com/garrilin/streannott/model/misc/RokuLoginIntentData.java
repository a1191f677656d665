/*
 * Read-only payload of a Roku login notification: an id, a title and the receipt time as a long.
 * No method sets these fields.
 */
package com.garrilin.streannott.model.misc;

import java.io.Serializable;

/** Data of a Roku-login push notification. */
public class RokuLoginIntentData implements Serializable {

    private String id;
    private long timeRecieved;
    private String title;

    public String getId() {
        return id;
    }

    public long getTimeRecieved() {
        return timeRecieved;
    }

    public String getTitle() {
        return title;
    }
}
