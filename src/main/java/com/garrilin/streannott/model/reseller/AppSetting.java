/*
 * Plain entry of a reseller menu or settings list with tag, visible name, image, url and parent
 * setting id. The two-argument constructor fills only tag and visibleName and leaves image, url
 * and parentSettingId null. Image is the only field that can be set later.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Settings or main-menu entry of the reseller (tag, visible name, image, url). */
public class AppSetting implements Serializable {

    private String image;
    private String parentSettingId;
    private String tag;
    private String url;
    private String visibleName;

    public AppSetting() {
    }

    public AppSetting(String tag, String visibleName) {
        this.tag = tag;
        this.visibleName = visibleName;
    }

    public String getImage() {
        return image;
    }

    public String getParentSettingId() {
        return parentSettingId;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getVisibleName() {
        return visibleName;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
