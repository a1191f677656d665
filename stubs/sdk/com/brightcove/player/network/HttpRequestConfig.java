// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra settings for a catalog request: its query parameters.
 */
public class HttpRequestConfig {
    private final Map<String, String> mQueryParameters;

    private HttpRequestConfig(Map<String, String> queryParameters) {
        mQueryParameters = queryParameters;
    }

    public static class Builder {
        private final Map<String, String> mQueryParameters = new HashMap<>();

        public Builder addQueryParameter(String key, String value) {
            mQueryParameters.put(key, value);
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig(new HashMap<>(mQueryParameters));
        }
    }
}
