/*
 * Callbacks a screen implements to handle content clicks, profile changes and refresh requests.
 */
package com.garrilin.streannott.listener;

import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.VideoOnDemand;

import java.util.List;

/**
 * Clicks on application-layout content, handled by the hosting screen.
 */
public interface OnItemClickListener {
    void profileChangedReloadContent();

    /**
     * isTrial is a boxed Boolean, so it may arrive as null.
     */
    void onItemClick(Object object, int position, List<?> data, AppLayout appLayout, String categoryName, Boolean isTrial);

    void refresh();

    /**
     * The default body does nothing, so implementors that do not override it ignore direct VOD
     * clicks.
     */
    default void onDirectVodClick(VideoOnDemand vod, int position, List<?> data, AppLayout fromLayout, String categoryName,
                                  boolean hasAccess, InsideAd preroll) {
    }
}
