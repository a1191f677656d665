package com.garrilin.streannott.interfaces;

/**
 * A screen that reports its own analytics screen event when it is created.
 */
public interface AnalyticsScreenInterface {
    /**
     * Empty by default, so an implementing screen sends nothing unless it overrides this.
     */
    default void screenEvent() {
    }
}
