/*
 * Shows one campaign, an inside ad or a poll, in its own view, fed by the Campaign LiveData of a
 * CampaignViewModel. When a campaign has both, the one with the higher load balancing weight is
 * shown first and the other waits in mAd or mPoll until the first finishes. Ads are shown by type:
 * vast through a Google IMA platform fragment, local_image through Picasso, local_video through a
 * VideoView; each ends in adCompleted or adError, which either shows the waiting poll or hides the
 * fragment. The host activity must implement CampaignCallback, and isShown makes each show or hide
 * reach it once per change.
 */
package com.garrilin.streannott.campaign;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class CampaignFragment extends Fragment implements
        GoogleImaPlayerFragment.GoogleImaListener,
        PollFragment.PollListener{

    /**
     * The host activity, set in onAttach.
     */
    private CampaignCallback mListener;
    private CampaignViewModel mViewModel;
    /**
     * Carries delayed ad starts, image display timers and delayed campaign requests; onDestroyView
     * drops every pending one.
     */
    private Handler mHandler = new Handler();
    /**
     * An ad waiting to be shown after the current poll ends; mPoll below is the reverse case.
     */
    private InsideAd mAd;
    private Poll mPoll;
    /**
     * The view currently holding an ad, swapped out by setAdView.
     */
    private View mAdView;

    private boolean isShown = false;

    public static CampaignFragment newInstance() {
        return new CampaignFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.campaign_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ViewModel is scoped to this fragment and observed with the fragment's lifecycle.
        mViewModel = ViewModelProviders.of(this).get(CampaignViewModel.class);

        mViewModel.getCampaign().observe(this, campaign -> {
            if(campaign == null || (campaign.getInsideAd() == null && campaign.getInsidePoll() == null)) return;
            // When both are present, the one with the higher load balancing weight goes first
            if(campaign.getInsideAd() != null && campaign.getInsidePoll() != null){
                // Ties go to the ad: weights 5 and 5 show the ad and keep the poll for later.
                if(campaign.getInsideAd().getAdLoadbalancingWeight() >= campaign.getInsidePoll().getAdLoadbalancingWeight()){
                    showAd(campaign.getInsideAd(), campaign.getInsidePoll());
                } else {
                    showPoll(campaign.getInsidePoll(), campaign.getInsideAd());
                }
            } else if(campaign.getInsideAd() != null){
                showAd(campaign.getInsideAd(), null);
            } else if(campaign.getInsidePoll() != null){
                showPoll(campaign.getInsidePoll(), null);
            }
        });

    }

    /**
     * A poll is shown at once and committed synchronously, unlike an ad, which waits for its media
     * to be ready.
     */
    private void showPoll(Poll poll, InsideAd ad){
        show();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.campaignContainer, PollFragment.newInstance(poll))
                .commitNow();
        if(ad != null){
            mAd = ad;
        }
        // Cleared so that a poll shown after an ad is not shown again when a later ad ends.
        mPoll = null;
    }

    /**
     * The host is told to show only in adReady, once media is ready. The start delay is
     * startAfterSeconds times 1000 ms, so 3 gives 3000 ms; for any other type the delayed task
     * does nothing.
     */
    private void showAd(InsideAd ad, Poll poll){
        mHandler.postDelayed(() -> {
            if("vast".equals(ad.getType())){
                showVast(ad);
            } else if("local_image".equals(ad.getType())){
                showImageAd(ad);
            } else if("local_video".equals(ad.getType())){
                showVideoAd(ad);
            }
        }, ad.getStartAfterSeconds() * 1000);
        if(poll != null){
            mPoll = poll;
        }
        // Cleared so that pollCompleted after this ad hides the fragment instead of replaying an
        // ad.
        mAd = null;
    }

    /** The image shows for the ad's duration. */
    private void showImageAd(InsideAd ad){
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        setAdView(image);
        Picasso.get().load(ad.getUrl()).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // Callbacks that arrive after the fragment's view is gone are ignored; the
                // duration uses a long product, so 10 seconds posts adCompleted after 10000 ms.
                if (getView() != null) {
                    adReady();
                    mHandler.postDelayed(CampaignFragment.this::adCompleted, ad.getDurationInSeconds() * 1000L);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getView() != null) {
                    adError(e.getMessage());
                }
            }
        });
    }

    private void showVideoAd(InsideAd ad){
        VideoView video = new VideoView(getContext());
        setAdView(video);
        // Muting sets both channel volumes to 0 before playback starts.
        video.setOnPreparedListener(player -> {
            if (ad.isMuteInsideAd()) {
                player.setVolume(0f, 0f);
            }
            adReady();
            video.start();
        });
        video.setOnCompletionListener(player -> adCompleted());
        video.setOnErrorListener((player, what, extra) -> {
            adError("video error " + what);
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            return true;
        });
        video.setVideoURI(Uri.parse(ad.getUrl()));
    }

    /** The IMA player (a platform fragment) plays the ad tag in a view of the container and reports here. */
    private void showVast(InsideAd ad){
        FrameLayout slot = new FrameLayout(getContext());
        // A fresh id lets the activity's platform FragmentManager, not this fragment's child
        // manager, place the IMA fragment in the slot; the second argument is 0 when the ad is
        // muted and 1 otherwise.
        slot.setId(View.generateViewId());
        setAdView(slot);
        GoogleImaPlayerFragment fragment = GoogleImaPlayerFragment.newInstance(ad, ad.isMuteInsideAd() ? 0 : 1);
        fragment.setListener(this);
        requireActivity().getFragmentManager().beginTransaction().replace(slot.getId(), fragment).commitAllowingStateLoss();
    }

    /** Puts the ad's view (null: none) in the container in place of the poll or ad shown before. */
    private void setAdView(View view){
        // A poll fragment is removed synchronously before the old ad view is taken out of the
        // root.
        Fragment poll = getChildFragmentManager().findFragmentById(R.id.campaignContainer);
        if(poll != null){
            getChildFragmentManager().beginTransaction().remove(poll).commitNow();
        }
        ((ViewGroup) requireView()).removeView(mAdView);
        mAdView = view;
        if(view != null){
            ((ViewGroup) requireView()).addView(view);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending ad starts, image timers and campaign requests are dropped so none runs against a
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // The base class gets a context wrapped in the user's selected language, while the
        // callback check uses the original context; a host without CampaignCallback throws.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));
        if (context instanceof CampaignCallback) {
            mListener = (CampaignCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The request reaches the ViewModel 500 ms later, so onActivityCreated must have set
     * mViewModel by then.
     */
    public void requestCampaign(String screen, String channelId, String eventId){
        mHandler.postDelayed(() -> mViewModel.requestCampaign(screen, channelId, eventId), 500);
    }

    public void requestCampaign(String screen){
        requestCampaign(screen, null, null);
    }

    /**
     * show and hide only reach the host when the state actually changes.
     */
    private void show(){
        if(!isShown){
            mListener.show();
            isShown = true;
        }
    }

    private void hide(){
        if(isShown){
            mListener.hide();
            isShown = false;
        }
    }

    /**
     * Completion and error take the same path: clear the ad view, then show the waiting poll or
     * hide.
     */
    @Override
    public void adCompleted() {
        setAdView(null);
        if(mPoll != null){
            showPoll(mPoll, null);
        } else {
            hide();
        }
    }

    /**
     * Skip, click and volume events from the IMA player are accepted and ignored.
     */
    @Override
    public void adSkippable() {

    }

    @Override
    public void adSkipped() {

    }

    @Override
    public void adError(String error) {
        setAdView(null);
        if(mPoll != null){
            showPoll(mPoll, null);
        } else {
            hide();
        }
    }

    @Override
    public void adReady() {
        show();
    }

    @Override
    public void adClicked() {

    }

    @Override
    public void adVolumeChanged(int percentage) {

    }

    /**
     * A waiting ad is started with its own start delay; mAd is cleared again inside showAd.
     */
    @Override
    public void pollCompleted() {
        if(mAd != null){
            showAd(mAd, null);
        } else {
            hide();
        }
    }

    /**
     * Implemented by the host activity to reveal or hide the area holding this fragment.
     */
    public interface CampaignCallback{
        void show();
        void hide();
    }
}
