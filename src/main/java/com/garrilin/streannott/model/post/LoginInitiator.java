/*
 * Read-only description of the device that asked to log in: its id, name, country and creation
 * time as a long. RokuLoginEvent carries one of these into analytics.
 */
package com.garrilin.streannott.model.post;

import java.io.Serializable;

/** Device (Roku) that asked for a login by code. */
public class LoginInitiator implements Serializable {

    private String country;
    private long createdDate;
    private String deviceName;
    private String id;

    public String getCountry() {
        return country;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getId() {
        return id;
    }
}
