package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** QR code image and web URL for sharing an event. */
public class EventQRCode implements Serializable {

    /**
     * Both URLs are plain strings, and either may be null when never set.
     */
    private String qrCodeUrl;
    private String webUrl;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
