/*
 * Carries the display name of a PackagePlan. It has no setter, so it is only read.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Localized plan name. */
public class PackagePlanInfo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
