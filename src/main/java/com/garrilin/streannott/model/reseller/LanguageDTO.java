/*
 * Read-only holder of one selectable language: an image reference, a language code and a display
 * name. No setters exist, so only reflection or deserialization can fill these fields.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Selectable app language. */
public class LanguageDTO implements Serializable {

    private String image;
    private String languageCode;
    private String name;

    public String getImage() {
        return image;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
