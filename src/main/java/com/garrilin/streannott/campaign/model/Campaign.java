/*
 * Read-only holder of a campaign's inside ad and inside poll; with no setter or constructor here,
 * each stays null unless filled from outside.
 */
package com.garrilin.streannott.campaign.model;

import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;

import java.io.Serializable;

/** Active campaign: an inside ad and/or an inside poll. */
public class Campaign implements Serializable {

    private InsideAd insideAd;
    private Poll insidePoll;

    public InsideAd getInsideAd() {
        return insideAd;
    }

    public Poll getInsidePoll() {
        return insidePoll;
    }
}
