/*
 * Read-only live channel record: id, name, description, the Category it belongs to and whether it
 * can be sold as part of a package plan. No method changes a field after creation.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Live TV channel. */
public class Channel implements Serializable {

    private Category category;
    private String description;
    private String id;
    private String name;
    private boolean availableAsPackagePlan;

    public Category getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }
}
