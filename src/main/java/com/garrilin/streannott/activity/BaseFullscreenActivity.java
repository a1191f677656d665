/*
 * Provides the shared base for full-screen screens. It wraps each subclass layout in a common
 * frame with a live-notification overlay, applies the saved language and the reseller's
 * screen-capture setting, and shows a banner ad and snackbars. While the activity is visible it
 * binds to InsideLiveService: onResume starts and binds it, the connection registers this activity
 * as a callback, and onStop or onDestroy unregisters and unbinds. The overlay's events go back to
 * the service through mService, which is non-null only while bound. setContentView must run before
 * the snackbar helpers, because they anchor on mContainer.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.storage.app.AppDatabase;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Locale;

public class BaseFullscreenActivity extends Activity implements InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback {

    private final static String TAG = BaseFullscreenActivity.class.getSimpleName();

    /**
     * The frame's R.id.container, which holds the subclass layout and anchors snackbars; it stays
     * null until setContentView reaches the lookup.
     */
    private ViewGroup mContainer;
    private InsideLiveService mService;
    /**
     * Guards unbinding, so onStop and onDestroy never both call unbindService for one binding;
     * unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean mBound = false;
    /**
     * Created once and reused if setContentView is called again.
     */
    private InsideLiveNotificationView insideLiveNotificationView;
    /**
     * The AdView shown by the latest resume, kept so the next resume or onDestroy can remove and
     * destroy it.
     */
    private AdView mBannerAdView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // With no stored reseller, capture stays allowed; the flag is set before super.onCreate so
        // the window is secure before any content appears.
        if (reseller != null && reseller.isBlockScreenRecording()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Opens the database with the raw context before it is wrapped for the chosen language.
        AppDatabase.getInstance(newBase);
        super.attachBaseContext(Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage(newBase)));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Takes the direction from the activity's locale-wrapped resources, so a rotation keeps
        // the layout direction of the chosen language rather than the incoming one.
        configuration.setLayoutDirection(getResources().getConfiguration().locale);
        super.onConfigurationChanged(configuration);
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // The display name is written in the default display language, so an Arabic default gives
        // an Arabic first letter and true, while an English default names the same locale "Arabic"
        // and gives false.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shared frame is inflated without a parent; the subclass layout goes into its
        // container.
        final View viewGroup = getLayoutInflater().inflate(R.layout.activity_base2, null);
        try {
            mContainer = viewGroup.findViewById(R.id.container);
            // Passing mContainer as root attaches the inflated layout to it directly.
            getLayoutInflater().inflate(layoutResID, mContainer);
            if (insideLiveNotificationView == null){
                insideLiveNotificationView = new InsideLiveNotificationView(this);
            }
            // Added after the subclass layout so the overlay draws on top of it.
            mContainer.addView(insideLiveNotificationView);
        } catch (Exception e) {
            Log.e(TAG, "setContentView: ", e);
        }
        // Runs even after a caught failure, so the frame is still shown.
        super.setContentView(viewGroup);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, because startActivity copies data from it.
        setIntent(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Each activity started from here inherits the launch intent's data URI and
        // openExternalUrl flag, replacing any data the caller set, so a deep link follows the user
        // from screen to screen.
        if (getIntent() != null && getIntent().getData()!=null){
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl",getIntent().getBooleanExtra("openExternalUrl",false));
        }
        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the bind in onResume; the callback is removed first so the service stops
        // calling into this activity before the binding ends.
        if (mBound) {
            mService.removeCallback(BaseFullscreenActivity.this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
        if (mBound) {
            mService.removeCallback(BaseFullscreenActivity.this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the InsideLiveService instance
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) service;
            // The cast holds only for the in-process binder that InsideLiveService returns.
            mService = binder.getService();
            mBound = true;
            mService.addCallback(BaseFullscreenActivity.this);
            // Called after addCallback so anything the service reports back reaches
            // showNotificationView.
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            mService.removeCallback(BaseFullscreenActivity.this);
            mService = null;
        }
    };

    @Override
    public void showNotificationView(String text, String videoId, String imageUrl, boolean isFollowed) {
        // The null check covers service callbacks that arrive before setContentView has created
        // the overlay.
        if (insideLiveNotificationView != null){
            insideLiveNotificationView.showNotification(text,videoId,imageUrl,isFollowed);
        }
    }

    @Override
    public void hideView() {
        if (insideLiveNotificationView != null){
            insideLiveNotificationView.hideView();
        }
    }

    @Override
    public void onRemoved() {
        // The overlay can be removed after onStop has cleared mService, in which case nothing is
        // sent.
        if (mService != null){
            mService.viewRemoved();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding happens only while the app is in the foreground.
        if (!AppController.isAppInBackground) {
            Intent intent = new Intent(BaseFullscreenActivity.this, InsideLiveService.class);
            if (!Helper.isServiceRunning(InsideLiveService.class, BaseFullscreenActivity.this)) {
                // Started as well as bound so the service can outlive this binding; skipped when
                // it is already running.
                startService(intent);
            }
            try {
                // Bound on every resume and unbound in onStop, so each visible period has one
                // binding.
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent1 = new Intent(this, FloatingPlayerService.class);
            intent1.setAction("closePauseAction");
            // Sends the closePauseAction action to FloatingPlayerService each time a foreground
            // resume happens.
            startService(intent1);
        }

        // Runs on every resume: a new AdView takes the place of the last resume's in the wrapper.
        showBannerAd();

    }

    @Override
    public void onFollowStatusChanged(boolean isFollowed, String streamingId, String streamerId) {
        if (mService != null){
            // Only the follow state and streaming id reach the service, and only while it is
            // bound.
            mService.setFollowedStatus(isFollowed, streamingId);
        }
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()){
            // The helper's dialog must already be shown for getButton to return the positive
            // button; its listener is replaced so a confirm finishes the task's last activity.
            Helper.showAreYouSureDialog(this, LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_exit_title, SharedPreferencesHelper.getSelectedLanguage(),this), LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_exit_text, SharedPreferencesHelper.getSelectedLanguage(), this)).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else {
            finish();
        }
    }

    private void showBannerAd() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        // Ads show only when the stored reseller has a non-empty banner unit id.
        if (reseller != null && !TextUtils.isEmpty(reseller.getBannerAdUnitId())){
            FrameLayout adContainer = (FrameLayout) BaseFullscreenActivity.this.findViewById(R.id.banner_ad_wrapper);

            AdView mAdView = new AdView(BaseFullscreenActivity.this);

            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(reseller.getBannerAdUnitId());

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // If the layout has no banner_ad_wrapper, adContainer is null and the exception is
            // swallowed here.
            try {
                adContainer.removeView(mBannerAdView);
                adContainer.addView(mAdView);
            } catch (Exception e) {

            }
            // The old ad is destroyed after it leaves the wrapper, and the new one becomes the one
            // onDestroy will clean up.
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
            }
            mBannerAdView = mAdView;

            // The listener is set right after this call; ad callbacks arrive on the main thread,
            // which is still busy with this method, so none are missed.
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The wrapper becomes visible only once an ad has actually loaded.
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.d(TAG, "onAdFailedToLoad:  here failed");
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }

    }

    public void showSnackbarMessageWithAction(int message, int action) {
        // LENGTH_INDEFINITE keeps the message up until its action is tapped.
        final Snackbar snackbar = Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, view -> snackbar.dismiss()).show();
    }

    public void showSnackbarMessageWithAction(int message, int action, View.OnClickListener onClickListener) {
        final Snackbar snackbar = Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE);
        // The caller's listener runs before the dismissal.
        snackbar.setAction(action, view -> {
            onClickListener.onClick(view);
            snackbar.dismiss();
        }).show();
    }

    public void showGlobalProgress() {
        // Needs a view with id baseProgressBar in the content.
        findViewById(R.id.baseProgressBar).setVisibility(View.VISIBLE);
    }

    public void hideGlobalProgress() {
        findViewById(R.id.baseProgressBar).setVisibility(View.GONE);
    }
}
