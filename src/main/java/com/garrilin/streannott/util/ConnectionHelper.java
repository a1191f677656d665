/*
 * Reports whether the device is online and over what kind of network, shows the network-problem
 * dialog, and builds playback URLs from UrlHandler's base URL. isConnectedToInternet and
 * getConnectionType both read the active network through getActiveNetworkInfo. The short
 * generateURL overload passes getConnectionType's answer and a bitrate of 0 into the long one.
 */
package com.garrilin.streannott.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;

/**
 * Connectivity checks, the network-problem dialog and the playback URL builders.
 */
public class ConnectionHelper {

    public static boolean isConnectedToInternet(Context context) {
        // A null info means there is no active network or no ConnectivityManager, and it counts as
        // offline.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns "wifi", "lte" (any cellular network), "ethernet", "other" or "none" when offline.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting is reported as "none", the same as no
        // network at all.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "lte";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that null reaches callers as "offline" rather than as
        // an exception.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void showNetworkProblemDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.network_problem_title)
                .setMessage(R.string.network_problem_text)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static String getVodURL(String vodId) {
        // The base URL is concatenated as is, so it must end with a slash for the path to join
        // correctly.
        return UrlHandler.getBaseUrl() + "api/stream/vod/" + vodId;
    }

    public static String getChannelURL(String channelId) {
        return UrlHandler.getBaseUrl() + "api/stream/channel/" + channelId;
    }

    public static String getRadioURL(String radioId, String externalStreamType) {
        String url = UrlHandler.getBaseUrl() + "api/stream/radio/" + radioId;
        // Uri.encode escapes the type so spaces or '&' cannot break the query, e.g. type "a b"
        // gives "?type=a%20b".
        return externalStreamType == null ? url : url + "?type=" + Uri.encode(externalStreamType);
    }

    /**
     * Appends the playback parameters (connection type, bitrate, frame size and device kind) to a
     * stream URL; 0 means "no limit".
     */
    public static Uri generateURL(Uri uri, int bitrate, String connectionType, int width, int height, Context context) {
        // buildUpon keeps any query already on the URI and appends these parameters, each encoded,
        // e.g. "...?connection=wifi&bitrate=0&width=1280&height=720&device=mobile".
        return uri.buildUpon()
                .appendQueryParameter("connection", connectionType)
                .appendQueryParameter("bitrate", String.valueOf(bitrate))
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("device", Helper.getDeviceKind(context))
                .build();
    }

    public static Uri generateURL(Context context, String url, int width, int height) {
        // The connection type is read again on each call, so it reflects the network at the moment
        // the URL is built.
        return generateURL(Uri.parse(url), 0, getConnectionType(context), width, height, context);
    }
}
