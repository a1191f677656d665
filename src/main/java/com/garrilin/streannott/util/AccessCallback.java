package com.garrilin.streannott.util;

/** Result of a content access check. */
public interface AccessCallback {

    void hasAccess(boolean hasAccess);
}
