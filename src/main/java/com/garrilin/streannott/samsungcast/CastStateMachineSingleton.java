package com.garrilin.streannott.samsungcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Cast state of the Samsung TV session, told to its observers. The TV side (finding and connecting
 * a TV) is not part of the app: no TV is found here, so the state stays
 * {@link CastStates#DISCONNECTED} until {@link #setConnectedDevice} (a test's own call, standing in
 * for a TV that connects) changes it.
 */
public class CastStateMachineSingleton {

    /**
     * Created eagerly, with one instance shared app-wide.
     */
    private static final CastStateMachineSingleton INSTANCE = new CastStateMachineSingleton();

    private final List<CastStateObserver> mObservers = new ArrayList<>();
    private String mDeviceName;

    public static CastStateMachineSingleton getInstance() {
        return INSTANCE;
    }

    public CastStates getCurrentCastState() {
        // The state comes only from the name: any non-null name means CONNECTED.
        return mDeviceName == null ? CastStates.DISCONNECTED : CastStates.CONNECTED;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /** The TV of this name is connected; null: none is. */
    public void setConnectedDevice(String deviceName) {
        mDeviceName = deviceName;
        // Observers hear the state even when it didn't change. The loop runs over a copy, so an
        // observer may remove itself during its callback.
        for (CastStateObserver observer : new ArrayList<>(mObservers)) {
            observer.onCastStateChanged(getCurrentCastState());
        }
    }

    public void registerObserver(CastStateObserver observer) {
        // There is no duplicate check, so an observer registered twice is told twice.
        mObservers.add(observer);
    }

    public void removeObserver(CastStateObserver observer) {
        mObservers.remove(observer);
    }
}
