package com.garrilin.streannott.campaign.inside_ad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web ad player: a transparent WebView for the backend's ad-player page (local image/video and
 * selfie ads). The page plays the ad without a tap and reports to the host through the
 * "Android" JavaScript interface the host adds.
 */
public class AdPlayerView extends WebView {

    public AdPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = getSettings();
        // JavaScript runs the page's player and its calls to the "Android" interface; DOM storage
        // is on for the page's scripts.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without this, media on the page would wait for a user gesture, and the ad would never
        // start on its own.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Pages stay in this view and show it once loaded (the ad view starts invisible); the chrome client lets HTML5 video play.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setVisibility(VISIBLE);
            }
        });
        setWebChromeClient(new WebChromeClient());
    }
}
