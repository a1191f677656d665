/*
 * Wraps the IMA SDK in a fragment: the arguments carry the ad and its sound flag, the view is an
 * empty container from which the ad is requested at once, and the SDK's error and event callbacks
 * are turned into GoogleImaListener calls. The ads manager exists only after the loader's loaded
 * callback has run, so pause, resume and destroy reach it only once it is set.
 */
package com.garrilin.streannott.campaign;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.util.Logger;

/**
 * Plays a VAST inside ad (its URL is the ad tag) with the Google IMA SDK in a view of its own and
 * reports the ad's progress to the host activity, which must implement GoogleImaListener unless
 * {@link #setListener} hands another listener in. Every IMA failure, also a request that cannot be
 * made at all (e.g. without network), reaches GoogleImaListener.adError.
 */
public class GoogleImaPlayerFragment extends Fragment implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    /**
     * Bundle keys written by newInstance and read back in requestAd.
     */
    private static final String ARG_AD = "ad";
    private static final String ARG_HAS_SOUND_AD = "hasSoundAd";

    /**
     * Set by setListener or, failing that, taken from the host activity in onAttach; every
     * callback below calls it without a null check.
     */
    private GoogleImaListener mListener;
    private AdsLoader mAdsLoader;
    /**
     * Stays null until the ads-loaded callback runs, which is why the lifecycle methods check it
     * before use.
     */
    private AdsManager mAdsManager;

    /** hasSoundAd 1 plays the ad with sound, 0 asks for a muted ad. */
    public static GoogleImaPlayerFragment newInstance(InsideAd ad, int hasSoundAd) {
        GoogleImaPlayerFragment fragment = new GoogleImaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD, ad);
        args.putInt(ARG_HAS_SOUND_AD, hasSoundAd);
        fragment.setArguments(args);
        return fragment;
    }

    /** A listener other than the host activity, e.g. a CampaignFragment playing the ad. */
    public void setListener(GoogleImaListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setListener must be called before the fragment is attached to take precedence over the
        // activity; with no listener set and an activity that does not implement the interface,
        // attaching fails with the exception below.
        if (mListener == null && activity instanceof GoogleImaListener) {
            mListener = (GoogleImaListener) activity;
        } else if (mListener == null) {
            throw new RuntimeException(activity + " must implement GoogleImaListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout adContainer = new FrameLayout(inflater.getContext());
        // The ad is requested before the container is returned, so each creation of the view
        // issues a new request.
        requestAd(adContainer);
        return adContainer;
    }

    private void requestAd(ViewGroup adContainer) {
        InsideAd ad = (InsideAd) getArguments().getSerializable(ARG_AD);
        try {
            ImaSdkFactory factory = ImaSdkFactory.getInstance();
            // The SDK-owned player draws into adContainer, the same view this fragment returns.
            mAdsLoader = factory.createAdsLoader(getActivity(), factory.createImaSdkSettings(),
                    ImaSdkFactory.createAdDisplayContainer(adContainer, ImaSdkFactory.createSdkOwnedPlayer(getActivity(), adContainer)));
            mAdsLoader.addAdErrorListener(this);
            // Runs once the ad tag's response has loaded: the fragment registers for errors and
            // events on the manager as well, and init() leads to the LOADED event that onAdEvent
            // handles.
            mAdsLoader.addAdsLoadedListener(event -> {
                mAdsManager = event.getAdsManager();
                mAdsManager.addAdErrorListener(this);
                mAdsManager.addAdEventListener(this);
                mAdsManager.init();
            });
            AdsRequest request = factory.createAdsRequest();
            request.setAdTagUrl(ad.getUrl());
            // Only exactly 1 means sound: 0, or any other value such as 2, requests a muted ad.
            request.setAdWillPlayMuted(getArguments().getInt(ARG_HAS_SOUND_AD) != 1);
            mAdsLoader.requestAds(request);
        } catch (RuntimeException e) {
            Logger.logError("IMA ad request failed", e);
            mListener.adError(e.getMessage());
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Logger.log("IMA ad error: " + adErrorEvent.getError().getMessage());
        mListener.adError(adErrorEvent.getError().getMessage());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            // adReady is sent before start(), so the listener learns of the ad before playback
            // begins.
            case LOADED:
                mListener.adReady();
                mAdsManager.start();
                break;
            case SKIPPABLE_STATE_CHANGED:
                mListener.adSkippable();
                break;
            case SKIPPED:
                mListener.adSkipped();
                break;
            case CLICKED:
                mListener.adClicked();
                break;
            case ALL_ADS_COMPLETED:
                mListener.adCompleted();
                break;
            // Any other event type, such as STARTED or PAUSED, is ignored.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdsManager != null) {
            mAdsManager.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdsManager != null) {
            mAdsManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The manager is destroyed first, then the loader that produced it is released.
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }
        if (mAdsLoader != null) {
            mAdsLoader.release();
        }
        super.onDestroy();
    }

    public interface GoogleImaListener {
        void adError(String error);

        void adReady();

        void adCompleted();

        void adSkipped();

        void adSkippable();

        void adClicked();

        void adVolumeChanged(int volume);
    }
}
