/*
 * Read-only station record with an id, a name and two image URLs, image and alternateImage, for a
 * Triton audio stream. Nothing here changes the fields.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Triton audio station. */
public class Triton implements Serializable {

    private String alternateImage;
    private String id;
    private String image;
    private String name;

    public String getAlternateImage() {
        return alternateImage;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
