package com.garrilin.streannott.samsungcast;

/**
 * Hears every change of the Samsung TV cast state.
 */
public interface CastStateObserver {
    /**
     * Runs on the thread that called setConnectedDevice, also when the state is unchanged.
     */
    void onCastStateChanged(CastStates state);
}
