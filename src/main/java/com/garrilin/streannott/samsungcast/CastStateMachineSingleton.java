package com.garrilin.streannott.samsungcast;

/**
 * Cast state of the Samsung TV session. Stands in for the Samsung SmartView device side, which is
 * not part of the app: no TV is ever found, so the state starts and stays
 * {@link CastStates#DISCONNECTED} and there is nothing to tell observers.
 */
public class CastStateMachineSingleton {

    private static final CastStateMachineSingleton INSTANCE = new CastStateMachineSingleton();

    public static CastStateMachineSingleton getInstance() {
        return INSTANCE;
    }

    public CastStates getCurrentCastState() {
        return CastStates.DISCONNECTED;
    }

    public void registerObserver(CastStateObserver observer) {
    }

    public void removeObserver(CastStateObserver observer) {
    }
}
