package com.garrilin.streannott.interfaces;

/**
 * Scroll state of a row list, so it can be restored.
 */
public interface PositionCallback {
    void position(int position);

    /**
     * Reported separately from the position; both are needed to restore the scroll exactly.
     */
    void offset(int offset);
}
