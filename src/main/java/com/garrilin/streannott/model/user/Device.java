/*
 * Read-only record of this device as the backend knows it: its id, its kind and its OS version
 * string. No setters exist, so only reflection or deserialization fills it.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;

/** This device as registered with the backend. */
public class Device implements Serializable {

    private String id;
    private String kind;
    private String osVersion;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
