/*
 * Read-only radio station record with a category, player image, external stream type and localized
 * texts. Like Category, it carries a chosen radioInfo, a separate English entry and the full infos
 * list, so a caller can fall back to English or search infos by language code.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/** Radio station. */
public class Radio implements Serializable {

    private Category category;
    private Info englishRadioInfo;
    private String externalStreamType;
    private String id;
    private String imagePlayer;
    private List<Info> infos;
    private Info radioInfo;
    private boolean availableAsPackagePlan;

    public Category getCategory() {
        return category;
    }

    public Info getEnglishRadioInfo() {
        return englishRadioInfo;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public String getId() {
        return id;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public Info getRadioInfo() {
        return radioInfo;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }
}
