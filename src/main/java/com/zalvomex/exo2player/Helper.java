package com.zalvomex.exo2player;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Stream URL helpers. */
public class Helper {

    /**
     * One shared client for all calls. OkHttp follows redirects by default, so a call ends at the
     * last hop.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Follows the redirects of a stream URL (with a HEAD request that asks for its DASH form) and
     * returns the URL they end at. Blocking: call it off the main thread.
     */
    public static String resolveURL(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().header("Accept", "application/dash+xml").build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // response.request() is the last request made after any redirects, so its URL is the
            // final one, not the one passed in.
            return response.request().url().toString();
        }
    }
}
