// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.network;

/**
 * Extra settings for a catalog request. There is no catalog service here to send them to, so
 * nothing is kept.
 */
public class HttpRequestConfig {

    private HttpRequestConfig() {
    }

    public static class Builder {

        public Builder addQueryParameter(String key, String value) {
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig();
        }
    }
}
