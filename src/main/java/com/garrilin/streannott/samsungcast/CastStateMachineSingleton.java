package com.garrilin.streannott.samsungcast;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Cast state of the Samsung TV session. Stands in for the Samsung SmartView device side, which is
 * not part of the app: no TV is ever found, so the state starts and stays
 * {@link CastStates#DISCONNECTED} and the registered observers are never called.
 */
public class CastStateMachineSingleton {

    private static final CastStateMachineSingleton INSTANCE = new CastStateMachineSingleton();

    private final Set<CastStateObserver> mObservers = new CopyOnWriteArraySet<>();

    public static CastStateMachineSingleton getInstance() {
        return INSTANCE;
    }

    public CastStates getCurrentCastState() {
        return CastStates.DISCONNECTED;
    }

    public void registerObserver(CastStateObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(CastStateObserver observer) {
        mObservers.remove(observer);
    }
}
