package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.campaign.model.Campaign;

/**
 * Receives the active campaign of a screen (RetrofitTasks.getActiveCampaign), on the main thread.
 */
public interface OnAdReceivedInterface {

    /**
     * Implementations may update views directly, since delivery happens on the main thread.
     */
    void onAdReceivedInterface(Campaign campaign);
}
