package com.garrilin.streannott.samsungcast;

import android.content.Context;

import com.garrilin.streannott.util.Logger;

/**
 * Samsung TV helpers. Stands in for the Samsung SmartView device side, which is not part of the
 * app: no TV is ever connected.
 */
public class SamsungCastUtil {

    /**
     * Would show the connected TV's name with a disconnect action; with no TV connected there is
     * nothing to show, so it only logs.
     */
    public static void displayConnectedDeviceInfo(Context context, String deviceName, Runnable onDisconnect) {
        Logger.log("No Samsung TV connected, no device info to show");
    }
}
