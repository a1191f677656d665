// Stand-in for the Huawei Mobile Services base SDK (com.huawei.hms.api), which the registry does not serve.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
