/*
 * Holds one reseller's app configuration: colours and logo, store, policy and web links, ad and
 * banner values, AppSetting entries, texts in ResellerInfo, and switches for features such as
 * downloads, likes, profiles, auto sign-in and registration limits. Callers read all fields
 * through getters. The BasicResellerDTO constructor fills only info. On such a partial object
 * every switch reads false, the banner time reads 0, and links and lists read null.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/** Full reseller configuration: links, colours, feature flags and settings. */
public class ResellerDTO implements Serializable {

    private String appButtonsColor;
    private String appButtonsTextColor;
    private String appStoreLink;
    private String autoSignInUsername;
    private String bannerAdUnitId;
    /**
     * Plain int, so an absent value reads as 0 rather than null.
     */
    private int bannerScrollTimeBetweenItems;
    private String cookiesUrl;
    private String currency;
    private boolean hideSearchBar;
    private ResellerInfo info;
    private String logo;
    private String playStoreLink;
    private String privacyURL;
    private String purchaseTypeAndroid;
    private String removalPolicyUrl;
    /**
     * Null unless filled. The getter hands out this list itself, not a copy, so changes made by a
     * caller alter this object.
     */
    private List<AppSetting> settingSettings;
    private String shareMessage;
    private String supportEmail;
    private String termsOfUseURL;
    private String webURL;
    private boolean autoSignIn;
    private boolean blockScreenRecording;
    private boolean hasAccountProfiles;
    /**
     * DownloadedMediaUtil.getIsDownloadLinkedWithUser checks this first. When it is false, no
     * download counts as linked to the user.
     */
    private boolean hasDownloadOption;
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean showDislikeButton;
    private boolean showLikeButton;
    private boolean showMessageForVaucher;
    private boolean showRightMenuIcon;
    private boolean showVodTitle;

    /**
     * Leaves every field at its Java default: null, false or 0.
     */
    public ResellerDTO() {
    }

    /** Holds the basic reseller's texts (the registration terms, before the full reseller is loaded). */
    public ResellerDTO(BasicResellerDTO basic) {
        // Copies only the info reference. basic must not be null, since getInfo is called on it.
        // All the other settings stay at their defaults until a full reseller replaces this
        // object.
        info = basic.getInfo();
    }

    public String getAppButtonsColor() {
        return appButtonsColor;
    }

    public String getAppButtonsTextColor() {
        return appButtonsTextColor;
    }

    public String getAppStoreLink() {
        return appStoreLink;
    }

    public String getAutoSignInUsername() {
        return autoSignInUsername;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public int getBannerScrollTimeBetweenItems() {
        return bannerScrollTimeBetweenItems;
    }

    public String getCookiesUrl() {
        return cookiesUrl;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Boolean getter that uses the get prefix, unlike the is getters below.
     */
    public boolean getHideSearchBar() {
        return hideSearchBar;
    }

    public ResellerInfo getInfo() {
        return info;
    }

    public String getLogo() {
        return logo;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public String getPurchaseTypeAndroid() {
        return purchaseTypeAndroid;
    }

    public String getRemovalPolicyUrl() {
        return removalPolicyUrl;
    }

    public List<AppSetting> getSettingSettings() {
        return settingSettings;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getTermsOfUseURL() {
        return termsOfUseURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public boolean isBlockScreenRecording() {
        return blockScreenRecording;
    }

    public boolean isHasAccountProfiles() {
        return hasAccountProfiles;
    }

    public boolean isHasDownloadOption() {
        return hasDownloadOption;
    }

    public boolean isRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public boolean isShowDislikeButton() {
        return showDislikeButton;
    }

    public boolean isShowLikeButton() {
        return showLikeButton;
    }

    public boolean isShowMessageForVaucher() {
        return showMessageForVaucher;
    }

    public boolean isShowRightMenuIcon() {
        return showRightMenuIcon;
    }

    public boolean isShowVodTitle() {
        return showVodTitle;
    }
}
