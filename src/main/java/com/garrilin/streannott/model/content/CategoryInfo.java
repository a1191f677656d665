/*
 * Pairs one language code with the category name in that language; Category and AppLayout hold
 * lists of these.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Category name in one language. */
public class CategoryInfo implements Serializable {

    private String languageCode;
    private String name;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
