package com.garrilin.streannott.samsungcast;

/**
 * Connection states of the Samsung TV cast session.
 */
public enum CastStates {
    /**
     * Reported whenever no device name is set.
     */
    DISCONNECTED,
    CONNECTED
}
