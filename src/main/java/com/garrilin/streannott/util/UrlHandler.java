package com.garrilin.streannott.util;

/**
 * Base URL of the backend (API and OAuth server). Set the system property "streannott.baseUrl" to
 * point the app at another server.
 */
public class UrlHandler {

    /**
     * Returns the base URL, always ending with "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty("streannott.baseUrl", "http://127.0.0.1:8095/");
        // Relative API paths resolve under the base only when it ends in "/".
        return url.endsWith("/") ? url : url + "/";
    }
}
