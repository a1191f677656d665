/*
 * One series title in one language; a VideoOnDemand lists these in serieNames, one entry per
 * language code.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Series name in one language. */
public class SerieName implements Serializable {

    private String languageCode;
    private String name;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
