package com.garrilin.streannott.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.garrilin.streannott.application.AppController;

/**
 * Detects which mobile service stack the device provides.
 */
public class XMSUtil {

    /**
     * Checks whether Google Mobile Services are available on the device.
     */
    public static boolean isGMSAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppController.getInstance().getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Checks whether HUAWEI Mobile Services are available on the device.
     */
    public static boolean isHMSAvailable() {
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(AppController.getInstance().getApplicationContext()) == com.huawei.hms.api.ConnectionResult.SUCCESS;
    }

    /**
     * Check if only HUAWEI mobile services are available
     */
    public static boolean isOnlyHMSAvailable() {
        // True on devices that have Huawei services but not Google Play services; each call
        // queries both services again.
        return isHMSAvailable() && !isGMSAvailable();
    }
}
