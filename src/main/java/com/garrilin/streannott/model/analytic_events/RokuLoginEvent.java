/*
 * Immutable record of one answer to a Roku login prompt. The constructor fixes the asking device,
 * two notification timestamps and the user's choice, and the getters hand them back for analytics.
 * The boolean has no getter of its own; it only picks which of the two event names getName
 * returns.
 */
package com.garrilin.streannott.model.analytic_events;

import com.garrilin.streannott.model.post.LoginInitiator;

import java.io.Serializable;

/** Analytics event: the user confirmed or declined a Roku login request. */
public class RokuLoginEvent implements Serializable {

    private final LoginInitiator loginInitiator;
    private final long notificationReceivedTime;
    private final long notificationOpenedTime;
    private final boolean confirmed;

    public RokuLoginEvent(LoginInitiator loginInitiator, long notificationReceivedTime, long notificationOpenedTime,
                          boolean confirmed) {
        this.loginInitiator = loginInitiator;
        this.notificationReceivedTime = notificationReceivedTime;
        this.notificationOpenedTime = notificationOpenedTime;
        this.confirmed = confirmed;
    }

    public LoginInitiator getLoginInitiator() {
        return loginInitiator;
    }

    public long getNotificationReceivedTime() {
        return notificationReceivedTime;
    }

    public long getNotificationOpenedTime() {
        return notificationOpenedTime;
    }

    /** Segment event name. */
    public String getName() {
        // True gives the confirmed name and false the declined one; there is no third name.
        return confirmed ? "Roku Login Confirmed" : "Roku Login Declined";
    }
}
