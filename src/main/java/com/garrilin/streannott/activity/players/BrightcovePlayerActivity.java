/*
 * Plays the Brightcove video mapped to a channel that arrives as JSON, with an optional preroll ad
 * shown first in a CampaignView web page. onCreate parses the channel and preroll, shows the
 * preroll, maps the channel id to a video id and an ad config id, then fetches the video through
 * the Catalog and passes it through the SSAI plugin before adding it to the view. The readyToPlay
 * handler starts playback unless the preroll is still playing. Each way a preroll can end
 * (JavaScript bridge, GoogleImaListener callbacks or IMA ad events) removes the campaign view and
 * starts the content. setupGoogleIMA wires IMA events and builds ad requests from the preroll URL.
 */
package com.garrilin.streannott.activity.players;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.ssai.SSAIComponent;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.GoogleImaPlayerFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.content.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import jump.libs.gson.Gson;

public class BrightcovePlayerActivity extends BrightcovePlayer implements GoogleImaPlayerFragment.GoogleImaListener {
    /**
     * Log tag, taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * The companion ad slot is 300 by 250, the size set on the slot in setupGoogleIMA.
     */
    private static final int COMPANION_SLOT_WIDTH = 300;
    private static final int COMPANION_SLOT_HEIGHT = 250;
    private final String AD_CONFIG_ID_QUERY_PARAM_VALUE = "YOUR_AD_CONFIG_ID";
    /**
     * Query parameter key under which the per-channel ad config id is sent with the catalog
     * request.
     */
    private final String AD_CONFIG_ID_QUERY_PARAM_KEY = "ad_config_id";
    private BrightcoveMediaController mediaController;
    private Channel selectedChannel;
    private String adRulesURL = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpreonly&cmsid=496&vid=short_onecue&correlator=";
    private GoogleIMAComponent googleIMAComponent;
    private EventEmitter eventEmitter;
    private FrameLayout adFrame;
    private SSAIComponent plugin;
    private InsideAd mPreroll;
    private FrameLayout mViewForPrepare;
    private CampaignView mCampaignView;
    private FrameLayout mContainer;

    /**
     * Maps known channel ids to video ids; any other id gives null, which the requireNonNull call
     * in onCreate turns into a NullPointerException.
     */
    public static String getVideoId(String channelId) {
        switch (channelId) {
            case "5b75a58f2cdce33d3cdc702c":
                return "6231338755001";
            case "5b75a57b2cdce33d3cdc702b":
                return "6152411622001";
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // brightcoveVideoView is a field of the BrightcovePlayer base class; it and its media
        // controller are set before super.onCreate is called.
        setContentView(R.layout.activity_brightcove_player);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        mediaController = new BrightcoveMediaController(brightcoveVideoView);
        brightcoveVideoView.setMediaController(mediaController);
        super.onCreate(savedInstanceState);

        mViewForPrepare = findViewById(R.id.ad_prepare);

        Gson gson = new jump.libs.gson.Gson();

        // Gson returns null for a missing extra. A missing preroll just skips the campaign, but
        // the channel must be present because its id is read below.
        selectedChannel = gson.fromJson(getIntent().getStringExtra("channel"), Channel.class);
        mPreroll = gson.fromJson(getIntent().getStringExtra("preroll"), InsideAd.class);
        if (mPreroll != null) {
            prepareCampaign();
        }
        adFrame = findViewById(R.id.ad_frame);
        eventEmitter = brightcoveVideoView.getEventEmitter();
        // Catalog requests and the player share the view's event emitter.
        Catalog catalog = new Catalog(eventEmitter, "YOUR_ACCOUNT_ID", "YOUR_POLICY_KEY");

        // Handlers are registered before the video is requested, so the readyToPlay event cannot
        // arrive before its listener exists.
        registerErrorEventHandler();

        // Each fetched video goes through this SSAI component before it is added to the view.
        plugin = new SSAIComponent(this, brightcoveVideoView);

        // For a known channel, the request carries ad_config_id set to that channel's id; an
        // unknown channel throws here, before any request is made.
        HttpRequestConfig exampleRequestConfig = new HttpRequestConfig.Builder()
                .addQueryParameter(AD_CONFIG_ID_QUERY_PARAM_KEY,
                        Objects.requireNonNull(getAdId(selectedChannel.getId()))
                )
                .build();

        // onVideo runs asynchronously once the catalog answers.
        catalog.findVideoByID(Objects.requireNonNull(getVideoId(selectedChannel.getId())), exampleRequestConfig, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                plugin.processVideo(video);
                brightcoveVideoView.add(video);
            }
        });
    }

    /**
     * Builds the preroll view inside mViewForPrepare; its id is random, from 9999 (nextInt gives
     * 0) up to 109997 (nextInt gives 99998).
     */
    private void prepareCampaign() {
        mCampaignView = new CampaignView(BrightcovePlayerActivity.this);
        mCampaignView.setId(new Random().nextInt(99999) + 9999);
        mCampaignView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (mCampaignView != null) {
            // A view can have only one parent, so it is detached from any previous one before
            // being added.
            if (mCampaignView.getParent() != null) {
                ((ViewGroup) mCampaignView.getParent()).removeView(mCampaignView);
            }
            mViewForPrepare.addView(mCampaignView);
        }

        mCampaignView.showAd(mPreroll, 1);
        // The page reaches PrerollPage through the JavaScript name "Android"; only methods marked
        // @JavascriptInterface are exposed.
        mCampaignView.getAdPlayerView().addJavascriptInterface(new PrerollPage(), "Android");
    }

    private void registerErrorEventHandler() {
        // Player errors are only logged by event type; playback state is not changed.
        eventEmitter.on("error", (event) -> Log.e(TAG, event.getType()));
        // Playback starts as soon as the player reports readyToPlay, unless the preroll still
        // shows: its end starts playback then.
        eventEmitter.on("readyToPlay", (event) -> {
            if (mCampaignView == null || !mCampaignView.isAddPlaying()) {
                brightcoveVideoView.start();
            }
        });
    }

    /**
     * Same channel mapping as getVideoId but for ad config ids; unknown channels give null.
     */
    private String getAdId(String channelId) {
        switch (channelId) {
            case "5b75a57b2cdce33d3cdc702b":
                return "YOUR_AD_CONFIG_ID_A";
            case "5b75a58f2cdce33d3cdc702c":
                return "YOUR_AD_CONFIG_ID_B";
        }
        return null;
    }

    private void setupGoogleIMA() {
        // Each time a source is set, a preroll cue point is requested.
        eventEmitter.on("didSetSource", (event -> this.setupCuePoints()));
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        eventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {

            }
        });
        // didFailToPlayAd, adCompleted and adError share one teardown: hide the companion frame,
        // empty the prepare container, destroy the ad player and start the content.
        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d(TAG, "processEvent: test123 here ad fail to play");
                adFrame.setVisibility(View.INVISIBLE);
                mViewForPrepare.removeAllViews();
                if (mCampaignView != null) {
                    mCampaignView.destroyAdPlayer();
                }
                brightcoveVideoView.start();
            }
        });
        eventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d(TAG, "processEvent: test123 here ad completed");
                adFrame.setVisibility(View.INVISIBLE);
                mViewForPrepare.removeAllViews();
                if (mCampaignView != null) {
                    mCampaignView.destroyAdPlayer();
                }
                brightcoveVideoView.start();
            }
        });
        eventEmitter.on("adError", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d(TAG, "processEvent: test123 here ad error " + event.toString());
                adFrame.setVisibility(View.INVISIBLE);
                mViewForPrepare.removeAllViews();
                if (mCampaignView != null) {
                    mCampaignView.destroyAdPlayer();
                }
                brightcoveVideoView.start();
            }
        });
        // Answers the IMA component's ads request: it adds a companion slot if there is a display
        // container, then supplies one request built from the preroll URL, so mPreroll must be
        // non-null when this event fires.
        eventEmitter.on("adsRequestForVideo", (event -> {
            Log.d(TAG, "setupGoogleIMA: test123 " + event);
            AdDisplayContainer container = googleIMAComponent.getAdDisplayContainer();
            if (container != null) {
                // A companion slot is added only outside TV mode.
                if (!this.brightcoveVideoView.getBrightcoveMediaController().isTvMode) {
                    List<CompanionAdSlot> companionSlots = new ArrayList<>();
                    CompanionAdSlot companionAdSlot = sdkFactory.createCompanionAdSlot();
                    companionAdSlot.setContainer(adFrame);
                    companionAdSlot.setSize(COMPANION_SLOT_WIDTH, COMPANION_SLOT_HEIGHT);
                    companionSlots.add(companionAdSlot);
                    container.setCompanionSlots(companionSlots);
                }
            }
            List<AdsRequest> adsRequestsList = new ArrayList<>(1);

            AdsRequest request = sdkFactory.createAdsRequest();
            request.setAdTagUrl(mPreroll.getUrl());
            adsRequestsList.add(request);

            // The list is returned under the "adsRequests" property, and respond hands the event
            // back to the emitter for the IMA component.
            event.properties.put("adsRequests", adsRequestsList);

            eventEmitter.respond(event);
        }));

        // The component is built after all listeners are registered.
        googleIMAComponent = new GoogleIMAComponent.Builder(brightcoveVideoView, eventEmitter).build();
    }

    /**
     * Emits setCuePoint with an AD cue point at the BEFORE position and an empty property map,
     * asking for an ad ahead of the content.
     */
    private void setupCuePoints() {
        BrightcoveMediaController mediaController = new BrightcoveMediaController(brightcoveVideoView);
        CuePoint.CuePointType CUEPOINTTYPE = CuePoint.CuePointType.AD;
        HashMap<String, Object> cuePointMap = new HashMap<>();
        Map<String, Object> properties = new HashMap<>();
        CuePoint cuePoint = new CuePoint(CuePoint.PositionType.BEFORE, CUEPOINTTYPE, cuePointMap);
        properties.put("cue_point", cuePoint);
        eventEmitter.emit("setCuePoint", properties);
    }


    /**
     * Also reached from PrerollPage.stopAd, which runs it on the UI thread.
     */
    @Override
    public void adCompleted() {
        Log.d(TAG, "adCompleted: test123 ");
        if (mCampaignView != null) {
            mCampaignView.destroyAdPlayer();
        }

        mViewForPrepare.removeAllViews();
        brightcoveVideoView.start();
    }

    /**
     * Ad clicks are ignored.
     */
    @Override
    public void adClicked() {

    }

    /**
     * The end of the preroll (completion, error or skip) tears down the campaign view and starts
     * the content.
     */
    @Override
    public void adError(String error) {
        Log.d(TAG, "adError: test123 " + error);
        if (mCampaignView != null) {
            mCampaignView.destroyAdPlayer();
        }

        mViewForPrepare.removeAllViews();
        brightcoveVideoView.start();
    }

    /**
     * A skipped preroll ends the same way as a completed one.
     */
    @Override
    public void adSkipped() {
        if (mCampaignView != null) {
            mCampaignView.destroyAdPlayer();
        }

        mViewForPrepare.removeAllViews();
        brightcoveVideoView.start();
    }

    /**
     * Readiness, skippability and volume changes trigger no action.
     */
    @Override
    public void adReady() {

    }

    @Override
    public void adSkippable() {

    }

    @Override
    public void adVolumeChanged(int volume) {

    }

    /** The "Android" object of the preroll's ad page, which tells when its ad is over. */
    public class PrerollPage {
        @JavascriptInterface
        public void startAd() {
            // the ad shows; the content waits for its end
        }

        /**
         * WebView calls JavaScript interface methods on a background thread, so the teardown is
         * moved to the UI thread before touching views.
         */
        @JavascriptInterface
        public void stopAd() {
            runOnUiThread(BrightcovePlayerActivity.this::adCompleted);
        }

        @JavascriptInterface
        public void adError() {
            // The page gives no error text, so adError receives null and only logs it.
            runOnUiThread(() -> BrightcovePlayerActivity.this.adError(null));
        }
    }
}
