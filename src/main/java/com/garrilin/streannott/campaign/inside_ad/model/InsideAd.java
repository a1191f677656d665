/*
 * Serializable data holder for one campaign ad: timing, load-balancing weight, click target, media
 * type and URL, and display flags. All fields are read through getters, but only the start offset
 * has a setter, so every other value keeps what the object was created with.
 */
package com.garrilin.streannott.campaign.inside_ad.model;

import java.io.Serializable;

/** Inside ad of a campaign (vast, local image/video, selfie ad, banners). */
public class InsideAd implements Serializable {

    private int adLoadbalancingWeight;
    private String clickActionURL;
    private int durationInSeconds;
    private String id;
    private String name;
    private boolean showInsideAdsInFullScreen;
    private int startAfterSeconds;
    private String type;
    private String url;
    private boolean muteInsideAd;

    public int getAdLoadbalancingWeight() {
        return adLoadbalancingWeight;
    }

    public String getClickActionURL() {
        return clickActionURL;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getShowInsideAdsInFullScreen() {
        return showInsideAdsInFullScreen;
    }

    public int getStartAfterSeconds() {
        return startAfterSeconds;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMuteInsideAd() {
        return muteInsideAd;
    }

    /**
     * This is the one mutable field, so a caller can move the ad's start point without rebuilding
     * the ad.
     */
    public void setStartAfterSeconds(int startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }
}
