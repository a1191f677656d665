// Stand-in for the Huawei Mobile Services base SDK (com.huawei.hms.api), which the registry does not serve.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * This machine has no Huawei Mobile Services, so the answer is always SERVICE_MISSING.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
