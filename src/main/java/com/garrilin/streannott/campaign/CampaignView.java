/*
 * Hosts either a poll view or a WebView ad player inside a FrameLayout: showPoll destroys the ad
 * player and getAdPlayerView destroys the poll, so at most one of them is attached. vast ads are
 * placed as a Google IMA fragment in mContainer through the activity's platform FragmentManager;
 * other ad types are loaded as URLs into the AdPlayerView, optionally after a delay posted on
 * mHandler. showAd waits for the first layout pass when the width is still 0 so a 16:9 height can
 * be worked out. isAddPlaying is set by showAd and cleared by destroyAdPlayer.
 */
package com.garrilin.streannott.campaign;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.AdPlayerView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CampaignView extends FrameLayout {

    /**
     * Holds the IMA fragment for vast ads; it has a generated id so fragment transactions can
     * target it.
     */
    private FrameLayout mContainer;
    private AdPlayerView mAdPlayerView = null;
    private PollView mPollView = null;

    /**
     * Set as soon as showAd is called, even while layout is still pending; cleared by
     * destroyAdPlayer.
     */
    private boolean isAddPlaying = false;

    /**
     * Carries delayed ad starts; destroyAdPlayer removes everything still pending.
     */
    private Handler mHandler = new Handler();

    private CompositeDisposable mDisposable = new CompositeDisposable();

    public CampaignView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CampaignView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CampaignView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setForegroundGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        mContainer = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mContainer.setLayoutParams(layoutParams);
        setLayoutParams(layoutParams);
        mContainer.setId(View.generateViewId());
        addView(mContainer);
    }

    /**
     * Without a stored user no poll is shown and the view is set to GONE. An existing poll view is
     * reused as it is; the poll argument is loaded only when the view is first created.
     */
    public void showPoll(Poll poll){
        destroyAdPlayer();
        if(UserDatabaseProvider.provideUserDataSource().getUser() == null){
            setVisibility(GONE);
        } else{
            if(mPollView == null){
                mPollView = new PollView(getContext());
                mPollView.loadPoll(poll);
            }

            // addView throws for a view that already has a parent, so the poll view is detached
            // first.
            if (mPollView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mPollView.getParent();
                parent.removeView(mPollView);
            }
            addView(mPollView);
            setVisibility(VISIBLE);
            mPollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mPollView.requestLayout();
        }
    }

    /**
     * Leaves the view INVISIBLE, keeping its space, whereas showPoll without a user uses GONE.
     */
    public void destroyPoll(){
        if(mPollView != null){
            removeView(mPollView);
            mPollView.removeAllViews();
            mPollView = null;
            setVisibility(INVISIBLE);
        }
    }

    private void playAd(String url, int delay){
        // The delay is in milliseconds; even 0 posts the load to run on a later pass of the
        // message loop.
        mHandler.postDelayed(() -> {
            playAd(url);
        }, delay);
    }

    private void playAd(String url){
        getAdPlayerView().loadUrl(url);
    }

    /**
     * Calling this also destroys any poll. The player is created lazily, starts invisible and is
     * added at index 0, below every other child.
     */
    public WebView getAdPlayerView(){
        destroyPoll();
        if(mAdPlayerView == null){
            mAdPlayerView = new AdPlayerView(getContext());
            mAdPlayerView.setVisibility(View.INVISIBLE);
            if (mAdPlayerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mAdPlayerView.getParent();
                parent.removeView(mAdPlayerView);
            }
            addView(mAdPlayerView, 0);
        }
        return mAdPlayerView;
    }

    /**
     * Requires the ad player to exist; call it only before destroyAdPlayer.
     */
    public void releaseAdAudioFocus() {
        mAdPlayerView.getRootView().clearFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no poll view this creates the ad player, so attaching without a poll always builds
        // one.
        if(mPollView != null){
            ((LayoutParams)mPollView.getLayoutParams()).gravity = Gravity.CENTER;
        } else {
            ((LayoutParams)getAdPlayerView().getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void destroyAdPlayer(){
        isAddPlaying = false;
        // A delayed ad start that has not run yet is dropped with the player.
        mHandler.removeCallbacksAndMessages(null);
        if(mAdPlayerView != null) {
            // From API 26 every fragment of the activity's platform FragmentManager is removed,
            // not only the IMA fragment in mContainer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                List<Fragment> fragmentList = ((Activity) getContext()).getFragmentManager().getFragments();
                if(fragmentList.size() > 0){
                    for(Fragment fragment : fragmentList){
                        ((Activity) getContext()).getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                }
            }
            mContainer.removeAllViews();
            mAdPlayerView.destroy();
            removeView(mAdPlayerView);
            mAdPlayerView = null;
        }


    }

    public void showAd(InsideAd ad, int hasSoundAd) {
        isAddPlaying = true;
        // Wait for the first layout pass so the 16:9 height can be computed from the width
        if(getMeasuredWidth() == 0){
            // The listener removes itself before retrying, so it runs once per attempt; if the
            // width is still 0 the retry registers a new one.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showAd(ad, hasSoundAd);
                }
            });

            return;
        }

        if (ad != null && "vast".equals(ad.getType())) {
            mContainer.setVisibility(GONE);
            ((Activity) getContext()).getFragmentManager().beginTransaction()
                    .replace(mContainer.getId(), GoogleImaPlayerFragment.newInstance(ad, hasSoundAd))
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss();

            mContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            if(ad.getShowInsideAdsInFullScreen()){
                mContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            } else {
                // The width is divided before multiplying: 1000 px gives 1000 / 16 = 62, then 62 *
                // 9 = 558 px rather than 562.
                mContainer.getLayoutParams().height = (getMeasuredWidth() / 16) * 9;
            }
        } else {
            mContainer.setVisibility(GONE);
            if (ad != null && ad.getType() != null) {
                if(ad.getShowInsideAdsInFullScreen()){
                    getAdPlayerView().getLayoutParams().height = LayoutParams.MATCH_PARENT;
                } else {
                    getAdPlayerView().getLayoutParams().height = (getMeasuredWidth() / 16) * 9;
                }
                if (ad.getType().equals("vast")
                        || ad.getType().equals("local_video")
                        || ad.getType().equals("selfie_ad")
                        || ad.getType().equals("local_image")) {
                    String url = Helper.prepareWebViewAdURL(getContext(), ad);
                    Log.d("Campaign", "showAd with url: " + url);
                    // A sound flag of 1 adds the unmuted parameter: "...?id=5" becomes
                    // "...?id=5&unmuted=1", and a URL without a query gets "?unmuted=1".
                    if (hasSoundAd == 1) {
                        url += (url.contains("?") ? "&" : "?") + "unmuted=1";
                    }
                    playAd(url, 0);
                } else if (ad.getType().equals("affiliate_banners")) {
                    // Affiliate banners load the raw ad URL after startAfterSeconds * 1000 ms,
                    // while the impression is reported right away rather than when the banner
                    // appears.
                    playAd(ad.getUrl(), ad.getStartAfterSeconds() * 1000);
                    RetrofitTasks.putInsideAdImpression(ad.getId());
                }
            }
        }
    }

    /**
     * Gives callers the IMA container, for example to inspect or resize it.
     */
    public FrameLayout getContainerView() {
        return mContainer;
    }

    public boolean isAddPlaying() {
        return isAddPlaying;
    }

    public void setAddPlaying(boolean addPlaying) {
        isAddPlaying = addPlaying;
    }
}
