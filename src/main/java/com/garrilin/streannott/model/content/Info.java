package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Name and description in one language (radios, content cards, events). */
public class Info implements Serializable {

    private String description;
    /**
     * Language of both name and description; lists such as Radio.infos hold one Info per language.
     */
    private String languageCode;
    private String name;

    public String getDescription() {
        return description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
