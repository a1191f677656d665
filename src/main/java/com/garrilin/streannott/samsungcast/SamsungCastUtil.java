package com.garrilin.streannott.samsungcast;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;

/**
 * Samsung TV helpers.
 */
public class SamsungCastUtil {

    /**
     * Shows the connected TV (deviceName, or else the connected one's name) with a button that
     * disconnects it and then runs onDisconnect, when given.
     */
    public static void displayConnectedDeviceInfo(Context context, String deviceName, Runnable onDisconnect) {
        // The title falls back to the connected name, and is null when neither is set. show()
        // needs an Activity context on the main thread.
        new AlertDialog.Builder(context)
                .setTitle(deviceName != null ? deviceName : CastStateMachineSingleton.getInstance().getDeviceName())
                .setPositiveButton(R.string.disconnect, (dialog, which) -> {
                    // Clearing the name is the disconnect, so observers hear DISCONNECTED before
                    // onDisconnect runs. Cancel only dismisses the dialog.
                    CastStateMachineSingleton.getInstance().setConnectedDevice(null);
                    if (onDisconnect != null) {
                        onDisconnect.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
