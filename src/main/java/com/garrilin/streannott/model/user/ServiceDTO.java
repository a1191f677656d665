/*
 * Holds one subscription the user owns: its id, the end of its active period and the PackagePlan
 * it grants, all read-only.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.reseller.PackagePlan;

import java.io.Serializable;

/** A subscription the user owns. */
public class ServiceDTO implements Serializable {

    /**
     * Kept as a raw string. Nothing here parses it, so callers that compare dates must parse it
     * themselves.
     */
    private String activeTo;
    private String id;
    private PackagePlan packagePlan;

    public String getActiveTo() {
        return activeTo;
    }

    public String getId() {
        return id;
    }

    public PackagePlan getPackagePlan() {
        return packagePlan;
    }
}
