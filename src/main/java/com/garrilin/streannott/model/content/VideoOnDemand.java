/*
 * Holds a movie, episode or podcast with prices, ratings, localized titles, cast and season data.
 * Apart from the empty constructor, one constructor copies another VOD while narrowing its
 * categories, and one builds a partial VOD from a FeaturedContentDTO card and leaves every other
 * field at its default. Identity is the id alone: equals and hashCode ignore every other field, so
 * two objects with different like counts or categories are equal. Only likes, dislikes and the
 * offline licence can change after creation.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Movie, episode or podcast (Gson model; also passed in intents and download data). */
public class VideoOnDemand implements Serializable {

    private String alternateImage;
    private List<Category> categories;
    private String contentRating;
    private List<Currency> currencies;
    private int dislikes;
    private int duration;
    private String googleInAppProductId;
    private boolean hasTrailer;
    private String id;
    private String image;
    private String imdbRating;
    private int lastWatchedIndex;
    private int likes;
    private List<Name> names;
    private String posterImage;
    private long price;
    private long publishStartDate;
    private Category seasonCategory;
    private List<SerieName> serieNames;
    private String seriesId;
    private String type;
    private VideoOnDemandInfo videoOnDemandInfo;
    private List<VideoOnDemandInfo> videoOnDemandInfos;
    private int year;
    private boolean availableAsPackagePlan;
    private boolean dislikedByUser;
    private boolean hasDownloadOption;
    private boolean likedByUser;
    private boolean podcastAsVideoFile;
    private boolean showPlayButton;
    private boolean vodPublished;
    /**
     * Raw licence bytes set through setOfflineLicense. The copy constructor shares the same array
     * instead of cloning it, so a change to its contents shows in both objects.
     */
    private byte[] offlineLicense;

    /**
     * Leaves every field at its Java default: null, 0 or false.
     */
    public VideoOnDemand() {
    }

    /** Copy of {@code source} whose categories are reduced to {@code category} (none when null). */
    public VideoOnDemand(VideoOnDemand source, Category category) {
        // Each field is assigned directly, so lists such as currencies, names and
        // videoOnDemandInfos are the same objects as in source, and changing one list changes both
        // VODs.
        alternateImage = source.alternateImage;
        contentRating = source.contentRating;
        currencies = source.currencies;
        dislikes = source.dislikes;
        duration = source.duration;
        googleInAppProductId = source.googleInAppProductId;
        hasTrailer = source.hasTrailer;
        id = source.id;
        image = source.image;
        imdbRating = source.imdbRating;
        lastWatchedIndex = source.lastWatchedIndex;
        likes = source.likes;
        names = source.names;
        posterImage = source.posterImage;
        price = source.price;
        publishStartDate = source.publishStartDate;
        seasonCategory = source.seasonCategory;
        serieNames = source.serieNames;
        seriesId = source.seriesId;
        type = source.type;
        videoOnDemandInfo = source.videoOnDemandInfo;
        videoOnDemandInfos = source.videoOnDemandInfos;
        year = source.year;
        availableAsPackagePlan = source.availableAsPackagePlan;
        dislikedByUser = source.dislikedByUser;
        hasDownloadOption = source.hasDownloadOption;
        likedByUser = source.likedByUser;
        podcastAsVideoFile = source.podcastAsVideoFile;
        showPlayButton = source.showPlayButton;
        vodPublished = source.vodPublished;
        offlineLicense = source.offlineLicense;
        // Replaces the whole category list. For example, a VOD in three categories copied with one
        // season Category ends up with a one-element list. That singleton list cannot be modified,
        // and a null category leaves categories null rather than empty.
        categories = category != null ? Collections.singletonList(category) : null;
    }

    /** VOD built from the fields a content card shares with it. */
    public VideoOnDemand(FeaturedContentDTO dto) {
        // These eight fields are the ones both types have. Prices, titles, categories and the
        // licence stay null or zero, so code that reads them on such a VOD must expect defaults.
        id = dto.getId();
        type = dto.getType();
        image = dto.getImage();
        duration = dto.getDuration();
        likes = dto.getLikes();
        likedByUser = dto.isLikedByUser();
        hasDownloadOption = dto.isHasDownloadOption();
        availableAsPackagePlan = dto.getAvailableAsPackagePlan();
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only. Two VODs whose ids are both null count as equal, and the instanceof
        // test returns false for a null argument.
        return o instanceof VideoOnDemand && Objects.equals(id, ((VideoOnDemand) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that it stays consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Prints only id and type, for example VideoOnDemand{id=42, type=vod}.
        return "VideoOnDemand{id=" + id + ", type=" + type + "}";
    }

    public String getAlternateImage() {
        return alternateImage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getContentRating() {
        return contentRating;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public int getDislikes() {
        return dislikes;
    }

    public int getDuration() {
        return duration;
    }

    public String getGoogleInAppProductId() {
        return googleInAppProductId;
    }

    public boolean getHasTrailer() {
        return hasTrailer;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    /**
     * A plain int that defaults to 0. A VOD built from a card never copies the card's value, so it
     * reads 0 here.
     */
    public int getLastWatchedIndex() {
        return lastWatchedIndex;
    }

    public int getLikes() {
        return likes;
    }

    public List<Name> getNames() {
        return names;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public long getPrice() {
        return price;
    }

    public long getPublishStartDate() {
        return publishStartDate;
    }

    public Category getSeasonCategory() {
        return seasonCategory;
    }

    public List<SerieName> getSerieNames() {
        return serieNames;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getType() {
        return type;
    }

    public VideoOnDemandInfo getVideoOnDemandInfo() {
        return videoOnDemandInfo;
    }

    public List<VideoOnDemandInfo> getVideoOnDemandInfos() {
        return videoOnDemandInfos;
    }

    public int getYear() {
        return year;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public boolean isDislikedByUser() {
        return dislikedByUser;
    }

    public boolean isHasDownloadOption() {
        return hasDownloadOption;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public boolean isPodcastAsVideoFile() {
        return podcastAsVideoFile;
    }

    public boolean isShowPlayButton() {
        return showPlayButton;
    }

    public boolean isVodPublished() {
        return vodPublished;
    }

    /**
     * Like and dislike counts change in place. Because equals and hashCode use only the id,
     * updating them keeps the object's place in a hash set or map.
     */
    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setOfflineLicense(byte[] offlineLicense) {
        this.offlineLicense = offlineLicense;
    }
}
