/*
 * Sends Firebase analytics events for inside-ad campaigns through FirebaseAnalyticsBundleBuilder.
 * Request, success and error stages go out as "PlayInsideAd" events that differ only in their
 * action value, tagged with user id, ad id and name and content type "Inside_ad". A learn-more
 * click goes out as "LearnMore" with a different set of fields. The screen argument is read only
 * by sendLearnMoreCampaign.
 */
package com.garrilin.streannott.campaign;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class CampaignAnalytics {

    public static void sendRequestCampaign(@Nullable String screen, @Nullable InsideAd ad){
        // A null ad or an ad without a type sends nothing.
        if (ad == null || ad.getType() == null) return;

        // Only these four types and affiliate_banners send a request event, and both branches send
        // the same event; any other type sends nothing.
        if (ad.getType().equals("vast")
                || ad.getType().equals("local_video")
                || ad.getType().equals("selfie_ad")
                || ad.getType().equals("local_image")) {
            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                    .appendUserId(SharedPreferencesHelper.getUserId())
                    .appendAction("Request")
                    .appendContentID(ad.getId())
                    .appendContentName(ad.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");
        } else if (ad.getType().equals("affiliate_banners")) {
            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                    .appendUserId(SharedPreferencesHelper.getUserId())
                    .appendAction("Request")
                    .appendContentID(ad.getId())
                    .appendContentName(ad.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");
        }
    }

    /**
     * Unlike the request event there is no type filter here: any non-null ad is logged as
     * "Success".
     */
    public static void sendStartCampaign(@Nullable String screen, @Nullable InsideAd ad){
        if (ad == null) return;

            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                    .appendUserId(SharedPreferencesHelper.getUserId())
                    .appendAction("Success")
                    .appendContentID(ad.getId())
                    .appendContentName(ad.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");
    }

    /**
     * There is no null check here, so ad must be non-null.
     */
    public static void sendErrorCampaign(String screen, InsideAd ad){
        FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendAction("Error")
                .appendContentID(ad.getId())
                .appendContentName(ad.getName());
        builder.appendContentType("Inside_ad");
        builder.buildAndSend("PlayInsideAd");
    }

    /**
     * Carries id, type, click URL and screen instead of the action, content name and content type
     * used by the play events.
     */
    public static void sendLearnMoreCampaign(@Nullable String screen, @NonNull InsideAd ad) {
        new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendId(ad.getId())
                .appendType(ad.getType())
                .appendClickActionURL(ad.getClickActionURL())
                .appendScreen(screen)
                .buildAndSend("LearnMore");
    }

}
