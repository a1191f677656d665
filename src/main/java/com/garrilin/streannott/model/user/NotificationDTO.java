/*
 * Holds one inbox notification: its id, group id, title, message, status and sent time as a long.
 * All of these are read-only. toString prints only the id, title and status.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;

/** Inbox notification. */
public class NotificationDTO implements Serializable {

    private String groupId;
    private String id;
    private String message;
    private long sentDate;
    private String status;
    private String title;

    @Override
    public String toString() {
        // Leaves out groupId, message and sentDate. Null fields print as the text null.
        return "NotificationDTO{id=" + id + ", title=" + title + ", status=" + status + "}";
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getSentDate() {
        return sentDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
