package com.garrilin.streannott.model.user;

import java.io.Serializable;

/** TV login code and its creation time (epoch ms). */
public class LoginCode implements Serializable {

    private String code;
    /**
     * Reads 0 when never set.
     */
    private long date;

    public String getCode() {
        return code;
    }

    public long getDate() {
        return date;
    }
}
