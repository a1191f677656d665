package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Title and description of a VOD in one language. */
public class VideoOnDemandInfo implements Serializable {

    private String description;
    /**
     * One title and description per language; VideoOnDemand keeps a list of these plus a single
     * entry.
     */
    private String languageCode;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTitle() {
        return title;
    }
}
