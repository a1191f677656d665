/*
 * One card shown in lists, search and the wishlist. It covers many content types through the type
 * string and a wide set of optional, mostly read-only fields. The VOD constructor turns a
 * VideoOnDemand into a vod card carrying only id, title, image, price and currencies, and
 * VideoOnDemand has a reverse constructor, so converting either way loses fields. Setters exist
 * only for id, image, name, type and detail screen image.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.model.content.Currency;
import com.garrilin.streannott.model.content.Info;
import com.garrilin.streannott.model.content.VideoOnDemand;

import java.io.Serializable;
import java.util.List;

/** Content card (vod, channel, radio, category, poll...) of lists, search and wishlist. */
public class FeaturedContentDTO implements Serializable {

    private long activeUsers;
    private boolean availableAsPackagePlan;
    /**
     * A single currency string held next to the currencies list. The VOD constructor sets only the
     * list and leaves this null.
     */
    private String currency;
    private List<Currency> currencies;
    private String description;
    private int duration;
    private boolean featured;
    private String id;
    private String image;
    private List<Info> infos;
    /**
     * A boxed Integer, like weight, so null can be told apart from 0. Unboxing either one into an
     * int without a null check throws NullPointerException.
     */
    private Integer lastWatchedIndex;
    private int likes;
    private String name;
    private Poll poll;
    /**
     * A double here, while VideoOnDemand holds price as a long. The VOD constructor widens the
     * long, so 5 becomes 5.0, and the reverse constructor does not copy price at all.
     */
    private double price;
    private long publishStartDateTrailer;
    private String type;
    private Integer weight;
    private boolean hasDownloadOption;
    private boolean likedByUser;
    private boolean showPlayerIcon;
    private boolean trailerPublished;
    private String detailScreenImage;

    public FeaturedContentDTO() {
    }

    /** "vod" card for a VOD (e.g. for the buy dialog). */
    public FeaturedContentDTO(VideoOnDemand vod) {
        id = vod.getId();
        type = "vod";
        // Takes the title from the VOD's current info and leaves name null when that info is
        // missing, instead of failing.
        name = vod.getVideoOnDemandInfo() != null ? vod.getVideoOnDemandInfo().getTitle() : null;
        image = vod.getImage();
        price = vod.getPrice();
        currencies = vod.getCurrencies();
    }

    public long getActiveUsers() {
        return activeUsers;
    }

    public boolean getAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public String getCurrency() {
        return currency;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public boolean getFeatured() {
        return featured;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public Integer getLastWatchedIndex() {
        return lastWatchedIndex;
    }

    public int getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public Poll getPoll() {
        return poll;
    }

    public double getPrice() {
        return price;
    }

    public long getPublishStartDateTrailer() {
        return publishStartDateTrailer;
    }

    public String getType() {
        return type;
    }

    public Integer getWeight() {
        return weight;
    }

    public boolean isHasDownloadOption() {
        return hasDownloadOption;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public boolean isShowPlayerIcon() {
        return showPlayerIcon;
    }

    public boolean isTrailerPublished() {
        return trailerPublished;
    }

    public void setDetailScreenImage(String detailScreenImage) {
        this.detailScreenImage = detailScreenImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
