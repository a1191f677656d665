/*
 * Maps the app's video-on-demand, channel and radio models into JumpKit content records and hands
 * them, with the active player, to the insights object of either the ExoPlayer or the Brightcove
 * JumpKit extension. Each public method first checks usesJumpkit and does nothing when it returns
 * false. setPlayer picks a converter by the runtime type of the content, and the converters share
 * the category and transaction-type helpers below. Content info is set before the player is
 * attached, and clearPlayer detaches the player from both extensions.
 */
package com.garrilin.streannott.analytics;

import android.text.TextUtils;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.VodUitls;

import jump.exoplayerextension.JumpKit;
import jump.insights.models.contextinformation.JKContextCategory;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.track.events.JKContentType;
import jump.insights.models.track.events.JKTransactionType;

public class JumpkitAnalytics {

    /**
     * Gate checked by every public method here; the Boolean it returns is unboxed in each if.
     */
    public static Boolean usesJumpkit() {
        return false;
    }

    public static void clearPlayer() {
        if (usesJumpkit()) {
            JumpKit.insights.setVideoPlayer(null);
            // clearPlayer takes no player, so both extensions are cleared; the Brightcove class is
            // fully qualified because its simple name clashes with the imported JumpKit.
            jump.brightcoveplayerextension.JumpKit.insights.setVideoPlayer(null);
        }
    }

    /**
     * Differs from the ExoPlayer overload only in which extension's insights receives the record
     * and the player.
     */
    public static void setPlayer(BrightcoveExoPlayerVideoView player, Object content) {
        if (usesJumpkit()) {
            JKContextContent jkCurrentContent = null;
            // Content of any other type, or null, leaves jkCurrentContent null, and then neither
            // the content info nor the player is set.
            if (content instanceof VideoOnDemand) {
                jkCurrentContent = convertVodToJKContent((VideoOnDemand) content);
            } else if (content instanceof Channel) {
                jkCurrentContent = convertChannelToJKContent((Channel) content);
            } else if (content instanceof Radio) {
                jkCurrentContent = convertRadioToJKContent((Radio) content);
            }
            if (jkCurrentContent != null) {
                jump.brightcoveplayerextension.JumpKit.insights.setContentInfo(jkCurrentContent);
                jump.brightcoveplayerextension.JumpKit.insights.setVideoPlayer(player);
            }
        }
    }

    public static void setPlayer(SimpleExoPlayer player, Object content) {
        if (usesJumpkit()) {
            JKContextContent jkCurrentContent = null;
            if (content instanceof VideoOnDemand) {
                jkCurrentContent = convertVodToJKContent((VideoOnDemand) content);
            } else if (content instanceof Channel) {
                jkCurrentContent = convertChannelToJKContent((Channel) content);
            } else if (content instanceof Radio) {
                jkCurrentContent = convertRadioToJKContent((Radio) content);
            }
            if (jkCurrentContent != null) {
                JumpKit.insights.setContentInfo(jkCurrentContent);
                JumpKit.insights.setVideoPlayer(player);
            }
        }
    }


    /**
     * Title and description come from the English info entry; the content type is MOVIE or EPISODE
     * by series id.
     */
    private static JKContextContent convertVodToJKContent(VideoOnDemand videoOnDemand) {
        return new JKContextContent(
                videoOnDemand.getId(),
                VodUitls.findVideoOnDemandInfoEnglish(videoOnDemand.getVideoOnDemandInfos()).getTitle(),
                VodUitls.findVideoOnDemandInfoEnglish(videoOnDemand.getVideoOnDemandInfos()).getDescription(),
                getVodJkCategory(videoOnDemand),
                null,
                null,
                "Garrilin",
                getJkTransactionType(videoOnDemand.getPrice(), videoOnDemand.isAvailableAsPackagePlan()),
                getVodJkType(videoOnDemand.getSeriesId()),
                "");
    }

    /**
     * Channels and radios are always typed BROADCAST, and their transaction type depends only on
     * the package-plan flag.
     */
    private static JKContextContent convertChannelToJKContent(Channel channel) {
        return new JKContextContent(
                channel.getId(),
                channel.getName(),
                channel.getDescription(),
                getChannelJkCategory(channel),
                null,
                null,
                "Garrilin",
                getJkTransactionType(channel.isAvailableAsPackagePlan()),
                JKContentType.BROADCAST,
                "");
    }

    /**
     * A radio record has an empty description and takes its name from the English radio info.
     */
    private static JKContextContent convertRadioToJKContent(Radio radio) {
        return new JKContextContent(
                radio.getId(),
                radio.getEnglishRadioInfo().getName(),
                "",
                getRadioJkCategory(radio),
                null,
                null,
                "Garrilin",
                getJkTransactionType(radio.isAvailableAsPackagePlan()),
                JKContentType.BROADCAST,
                "");
    }

    /**
     * Only the first category is used; a null or empty list, or any null link in the chain, is
     * caught and yields a null category instead of failing the conversion.
     */
    private static JKContextCategory getVodJkCategory(VideoOnDemand videoOnDemand) {
        JKContextCategory category = null;
        try {
            category = new JKContextCategory(videoOnDemand.getCategories().get(0).getId(),
                    videoOnDemand.getCategories().get(0).getCategoryInfo().getName());
        } catch (Exception e) {

        }
        return category;
    }

    private static JKContextCategory getChannelJkCategory(Channel channel) {
        JKContextCategory category = null;
        try {
            category = new JKContextCategory(channel.getCategory().getId(),
                    channel.getCategory().getEnglishCategoryInfo().getName());
        } catch (Exception e) {

        }
        return category;
    }

    private static JKContextCategory getRadioJkCategory(Radio radio) {
        JKContextCategory category = null;
        try {
            category = new JKContextCategory(radio.getCategory().getId(),
                    radio.getCategory().getEnglishCategoryInfo().getName());
        } catch (Exception e) {

        }
        return category;
    }

    /**
     * Unpriced content: a package plan gives SUBSCRIPTION, otherwise FREE.
     */
    private static JKTransactionType getJkTransactionType(boolean isAvailableAsPackagePlan) {
        JKTransactionType jkTransactionType = JKTransactionType.FREE;
        if (isAvailableAsPackagePlan) {
            jkTransactionType = JKTransactionType.SUBSCRIPTION;
        }
        return jkTransactionType;
    }

    /**
     * A price of 0 or less is FREE whatever the flag; price 500 with a package plan gives
     * SUBSCRIPTION, price 500 without one gives RENTAL.
     */
    private static JKTransactionType getJkTransactionType(long price, boolean isAvailableAsPackagePlan) {
        JKTransactionType jkTransactionType = JKTransactionType.FREE;
        if (price > 0 && isAvailableAsPackagePlan) {
            jkTransactionType = JKTransactionType.SUBSCRIPTION;
        } else if (price > 0 && !isAvailableAsPackagePlan) {
            jkTransactionType = JKTransactionType.RENTAL;
        }
        return jkTransactionType;
    }

    private static JKContentType getVodJkType(String seriesId) {
        JKContentType jkContentType;
        // TextUtils.isEmpty covers both null and "", so either means a MOVIE; any other series id
        // means an EPISODE.
        if (TextUtils.isEmpty(seriesId)) {
            jkContentType = JKContentType.MOVIE;
        } else {
            jkContentType = JKContentType.EPISODE;
        }
        return jkContentType;
    }

}
