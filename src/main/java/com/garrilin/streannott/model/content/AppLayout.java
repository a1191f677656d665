/*
 * Holds the server description of one app tab as plain fields read through getters. Only the
 * English name and the type can change after creation, through their setters. Names come as five
 * separate per-language fields rather than a list, and colours are kept as strings, so callers
 * choose and parse them. Two category lists are held, one for the dropdown and one for the profile
 * screen, with profile title texts in profileCategoryTitleText.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/** One tab of the app layout: names per language, colours, flags and categories. */
public class AppLayout implements Serializable {

    private boolean continueWatching;
    private List<Category> dropdownCategories;
    private String dropdownContentFontColor;
    private boolean hasFavoritesForProfileScreen;
    private String mainBackgroundColor;
    /**
     * One name per language, with no fallback here: a language missing from the data stays null,
     * and the caller must pick another field.
     */
    private String nameAr;
    private String nameEn;
    private String nameEs;
    private String nameIt;
    private String namePt;
    /** Requested screen orientation; -1 = not set. */
    private int orientation = -1;
    private List<Category> profileCategories;
    private List<CategoryInfo> profileCategoryTitleText;
    private boolean showInfoForActiveUsers;
    private boolean showInfoForLikes;
    private boolean showShopButton;
    private boolean showTitles;
    private boolean showWatermark;
    private String titleBackgroundColor;
    private String titleColor;
    private String type;
    private String url;
    private boolean hasFeaturedContent;

    public boolean getContinueWatching() {
        return continueWatching;
    }

    public List<Category> getDropdownCategories() {
        return dropdownCategories;
    }

    public String getDropdownContentFontColor() {
        return dropdownContentFontColor;
    }

    public boolean getHasFavoritesForProfileScreen() {
        return hasFavoritesForProfileScreen;
    }

    public String getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameEs() {
        return nameEs;
    }

    public String getNameIt() {
        return nameIt;
    }

    public String getNamePt() {
        return namePt;
    }

    /**
     * The class has an implicit no-argument constructor, so a parser that calls it keeps the -1
     * start value whenever the data carries no orientation.
     */
    public int getOrientation() {
        return orientation;
    }

    public List<Category> getProfileCategories() {
        return profileCategories;
    }

    public List<CategoryInfo> getProfileCategoryTitleText() {
        return profileCategoryTitleText;
    }

    public boolean getShowInfoForActiveUsers() {
        return showInfoForActiveUsers;
    }

    public boolean getShowInfoForLikes() {
        return showInfoForLikes;
    }

    public boolean getShowShopButton() {
        return showShopButton;
    }

    public boolean getShowTitles() {
        return showTitles;
    }

    public boolean getShowWatermark() {
        return showWatermark;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isHasFeaturedContent() {
        return hasFeaturedContent;
    }

    /**
     * Only nameEn and type have setters. Changing nameEn alone leaves the other four language
     * names at their old values, so the languages can then disagree.
     */
    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setType(String type) {
        this.type = type;
    }
}
