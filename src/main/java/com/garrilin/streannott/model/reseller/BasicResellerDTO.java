/*
 * Read-only reseller settings: branding colours and logo, country and currency, languages, legal
 * page URLs, login and registration switches, and a sports list. No field has a setter, so every
 * value comes from the data the object was built from, and a boolean absent from that data stays
 * false.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/** Reseller configuration available before login. */
public class BasicResellerDTO implements Serializable {

    private String appButtonsColor;
    private String appButtonsTextColor;
    private String country;
    private String currency;
    /**
     * Has the same name as the flag in TabLayoutContent, but the two are separate values and
     * nothing here reconciles them.
     */
    private boolean hasLeftNavigationDrawer;
    private ResellerInfo info;
    private List<LanguageDTO> languages;
    private String logo;
    /**
     * The privacy and terms pages are held as URL strings and are not checked here.
     */
    private String privacyURL;
    private boolean showSocialLogins;
    private List<String> sports;
    private String termsOfUseURL;
    private boolean hasLoginIntro;
    /**
     * There are two separate registration restriction flags, each read through its own is-getter
     * and each false unless set.
     */
    private boolean restrictUserRegistrationFromAppNew;
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean sendMail;

    public String getAppButtonsColor() {
        return appButtonsColor;
    }

    public String getAppButtonsTextColor() {
        return appButtonsTextColor;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean getHasLeftNavigationDrawer() {
        return hasLeftNavigationDrawer;
    }

    public ResellerInfo getInfo() {
        return info;
    }

    public List<LanguageDTO> getLanguages() {
        return languages;
    }

    public String getLogo() {
        return logo;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public boolean getShowSocialLogins() {
        return showSocialLogins;
    }

    public List<String> getSports() {
        return sports;
    }

    public String getTermsOfUseURL() {
        return termsOfUseURL;
    }

    public boolean isHasLoginIntro() {
        return hasLoginIntro;
    }

    public boolean isRestrictUserRegistrationFromAppNew() {
        return restrictUserRegistrationFromAppNew;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public boolean isSendMail() {
        return sendMail;
    }
}
