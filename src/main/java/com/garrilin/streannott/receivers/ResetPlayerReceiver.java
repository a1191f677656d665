package com.garrilin.streannott.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResetPlayerReceiver extends BroadcastReceiver {

    /**
     * Action strings this receiver is meant to handle; onReceive does nothing with them.
     */
    public static final String ACTION_RESET_STREAM = "com.garrilin.reset_player";
    public static final String ACTION_FORCE_RESET_STREAM = "com.garrilin.force_reset_player";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
