package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** App layout flags: landscape allowed on phones/tablets (null = not set). */
public class ApplicationLayoutDTO implements Serializable {

    /**
     * Boxed, so an unset value stays null rather than false, and callers must handle null.
     */
    private Boolean allowLandscapePhones;
    private Boolean allowLandscapeTablets;

    public Boolean getAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    public Boolean getAllowLandscapeTablets() {
        return allowLandscapeTablets;
    }
}
