/*
 * Shows a small persistent player bar for whatever content the app is currently playing, and sends
 * a playback heartbeat every minute while content is set. Static methods let any code set the
 * current content or push an UpdateType through one shared Observable; each fragment instance
 * observes it and, after short Handler delays, refreshes its visibility, play/pause toggle, title,
 * and either the icon or the attached video surface. Player state comes from the ExoPlayer
 * singleton, or from the Triton singleton for Triton streams, and taps are forwarded to
 * FloatingPlayerService or AdInstreamaticService. The Observable, timer, cached icon bitmap and
 * connection/analytics context are static, so every instance shares them.
 */
package com.garrilin.streannott.thumbview;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Info;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.services.AdInstreamaticService;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiniController extends Fragment implements View.OnClickListener {

    private static final String TAG = MiniController.class.getSimpleName();

    /**
     * Single shared holder of the current content. It starts empty because the constructor stores
     * the null argument, and all instances read and observe it.
     */
    private static ObservedMedia OBSERVED_MEDIA = new ObservedMedia(null);
    /**
     * Delay in milliseconds for each Handler post. updateMedia waits this long, and setMedia,
     * which it calls, waits again, so the player or icon change lands about 40 ms after a
     * notification.
     */
    private static int DELAY = 20;
    /**
     * Last connection type seen, compared by the network receiver to detect a switch between "lte"
     * and "wifi".
     */
    private static String mConnectionType;
    /**
     * Screen layout and category of the current content. The heartbeat passes both unchanged into
     * each analytics event.
     */
    private static String mFromLayout;
    private static String mFromCategory;
    /**
     * Heartbeat timer. It is non-null only while a heartbeat task is scheduled, and setMEDIA uses
     * that to avoid scheduling a second task.
     */
    private static Timer mTimer;

    private LinearLayout mWrapper;
    private ImageView mIconView;
    private ImageView mToggle;
    private TextView mTitle;
    private ImageView mClose;
    private FrameLayout mIconWrapper;
    private RelativeLayout mPlayerWrapper;
    private PlayerView mPlayerView;
    /**
     * Last icon bitmap, kept statically so a newly created view or a later refresh can show it at
     * once, before any new image load finishes.
     */
    private static Bitmap mBitmap;
    /**
     * Ad id passed to AdInstreamaticService on the next play/pause tap. It is reset to 0 after
     * each tap, so each id is forwarded only once.
     */
    private static int mInstreamaticAdId = 0;

    private static final int BUFFERING = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    /**
     * Last computed toggle state. It starts as PAUSED and keeps its old value when the player
     * reports a state that getPlayerState does not map.
     */
    private int mState = PAUSED;

    /**
     * True once the ExoPlayer has been attached to mPlayerView for UPDATE_PLAYER. It is cleared on
     * release and in onStop so the next UPDATE_PLAYER attaches the player again.
     */
    private boolean mPlayerViewSet = false;
    /**
     * Set in onPause and cleared in onResume. Delayed runnables check it so they do not touch the
     * views while the fragment is paused.
     */
    private boolean isPaused = false;
    /**
     * Kept so the same instance can be removed from OBSERVED_MEDIA later, in onDestroyView and
     * onDetach.
     */
    private Observer mObserver;

    private Handler mHandler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observer writes into this instance's views, so it is removed when the view goes
        // away. Without this, later notifications would keep posting work against the destroyed
        // view.
        OBSERVED_MEDIA.deleteObserver(mObserver);
    }

    /**
     * UPDATE_STATUS refreshes visibility, toggle and title only; UPDATE_PLAYER also attaches the
     * player or loads the icon; RELEASE_PLAYER detaches the player from the view.
     */
    public enum UpdateType {
        UPDATE_STATUS, UPDATE_PLAYER, RELEASE_PLAYER
    }

    // Helper method, so outside code does not need a MiniController instance to set the OBSERVED_MEDIA
    public static void setMEDIA(Object media) {
        OBSERVED_MEDIA.setValue(media);
        // setValue notifies with a Boolean, which observers ignore. Clearing the content therefore
        // stops the heartbeat and pushes an explicit UPDATE_STATUS so every bar hides.
        if (media == null) {
            cancelTimerForHearbeat();

            updateMEDIA(UpdateType.UPDATE_STATUS);
        } else {
            // A timer is created only when none is running. Switching from one piece of content to
            // another keeps the same task, which reads the current content on each tick.
            if (mTimer == null) {
                mTimer = new Timer();

                startTimerForHearbeat();
            }
        }
    }

    /** The content the mini controller shows, or null. */
    public static Object getMEDIA() {
        return OBSERVED_MEDIA.media;
    }

    public static void setConnectionType(String type) {
        mConnectionType = type;
    }

    public static void setLayoutCategory(String fromLayout, String fromCategory) {
        mFromLayout = fromLayout;
        mFromCategory = fromCategory;
    }

    public static void setInstreamaticAdId(int id) {
        mInstreamaticAdId = id;
    }

    // Use ONLY this method to update the OBSERVED_MEDIA from the MiniController
    public static void updateMEDIA(UpdateType update) {
        // Marks the Observable changed and notifies every registered instance with this value,
        // even if the content itself has not changed.
        OBSERVED_MEDIA.update(update);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Refreshed on each creation, so the first "connectionEstablished" broadcast compares
        // against the connection type at that moment.
        mConnectionType = ConnectionHelper.getConnectionType(AppController.getInstance());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the Fragment adds the returned view itself;
        // init then binds the views and registers the observer.
        return init(inflater.inflate(R.layout.mini_controller, container, false));
    }

    // Helper method (encapsulate logic of hiding/showing the mini player)
    private void updateMedia(UpdateType update) {
        // All view work is posted, so observers, which may be notified from any thread that calls
        // setMEDIA or updateMEDIA, reach the views through this Handler.
        mHandler.postDelayed(() -> {
            // onPause clears pending callbacks, but the observer stays registered until
            // onDestroyView, so posts made while paused are dropped here.
            if (isPaused) {
                return;
            }

            // Manage visibility of the mini player
            setVisibility();

            // If media is null, no need to proceed
            if (OBSERVED_MEDIA.media != null) {
                // Toggle, media and title are refreshed only when content exists. With null
                // content, setVisibility has already hidden the whole bar.
                setToggle();
                setMedia(update);
                setText();
            }
        }, DELAY);
    }

    private void setMedia(UpdateType update) {
        // Visibility is applied before the paused check, so the bar's shown/hidden state is kept
        // current even while paused.
        mHandler.postDelayed(() -> {
            setVisibility();

            if (isPaused) {
                return;
            }
            if (OBSERVED_MEDIA.media == null) {
                // No content, so the player is detached from the surface.
                mPlayerView.setPlayer(null);
            } else if (OBSERVED_MEDIA.media instanceof Radio || OBSERVED_MEDIA.media instanceof Triton) {
                mIconWrapper.setVisibility(View.VISIBLE);
                mPlayerWrapper.setVisibility(View.GONE);

                setIcon(update);
            } else if(ExoPlayerSingleton.getInstance().isMp3VideoPlaying() && OBSERVED_MEDIA.media instanceof VideoOnDemand) {
                // Only the player is hidden here. setIcon, on UPDATE_PLAYER, makes the icon
                // wrapper visible for this same case.
                mPlayerWrapper.setVisibility(View.GONE);

                // Set icon instead of player in this cases
                setIcon(update);
            } else if (OBSERVED_MEDIA.media instanceof VideoOnDemand && ((VideoOnDemand) OBSERVED_MEDIA.media).isPodcastAsVideoFile()) {
                mPlayerWrapper.setVisibility(View.GONE);
                mIconWrapper.setVisibility(View.VISIBLE);

                // Set icon instead of player in this cases
                setIcon(update);
            }  else {
                mPlayerWrapper.setVisibility(View.VISIBLE);
                mIconWrapper.setVisibility(View.GONE);

                // setPlayer acts only on UPDATE_PLAYER and RELEASE_PLAYER, and only while a
                // connection exists.
                setPlayer(update);
            }
        }, DELAY);
    }

    private View init(View view) {
        mWrapper = view.findViewById(R.id.wrapper);
        mIconView = view.findViewById(R.id.icon);
        mToggle = view.findViewById(R.id.toggle);
        mTitle = view.findViewById(R.id.title);
        mClose = view.findViewById(R.id.close);
        mIconWrapper = view.findViewById(R.id.iconWrapper);
        mPlayerWrapper = view.findViewById(R.id.playerWrapper);
        mPlayerView = view.findViewById(R.id.miniSurfaceView);
        // Artwork is allowed and the built-in controller is disabled; play/pause goes through
        // mToggle instead.
        mPlayerView.setUseArtwork(true);
        mPlayerView.setUseController(false);
        mPlayerView.setOnTouchListener(null);

        // Initial visibility of player and icon; radio streams show an icon instead of the player
        if(OBSERVED_MEDIA.media instanceof Radio || OBSERVED_MEDIA.media instanceof Triton) {
            mIconWrapper.setVisibility(View.VISIBLE);
            mPlayerWrapper.setVisibility(View.GONE);
        } else {
            mPlayerWrapper.setVisibility(View.VISIBLE);
            mIconWrapper.setVisibility(View.GONE);
        }

        // Set initial visibility of the whole mini player
        setVisibility();

        // Every tappable area routes to onClick, which dispatches on the view id.
        mToggle.setOnClickListener(this);
        mWrapper.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        view.findViewById(R.id.action_main_view).setOnClickListener(this);
        view.findViewById(R.id.mediaWrapper).setOnClickListener(this);

        // Initial update of the player UI elements.
        updateMedia(UpdateType.UPDATE_STATUS);

        // Only UpdateType payloads trigger a refresh; the Boolean sent by setValue is ignored.
        mObserver = (observable, o) -> {
            if (o instanceof UpdateType) {
                updateMedia((UpdateType) o);
            }
        };

        OBSERVED_MEDIA.addObserver(mObserver);

        updateUIForCrpReseller(view);

        return view;
    }

    //Timer to periodically send hearbeat. Period is 1 min
    private static void startTimerForHearbeat() {
        // Nothing to report without content. A later non-null setMEDIA only schedules a task when
        // mTimer is null.
        if (OBSERVED_MEDIA.media == null) {
            return;
        }

        // The first run is delayed by the same 60000 ms as the period. The task runs on the
        // Timer's own thread and reads the shared content afresh each time.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Content may have been cleared between ticks; the tick then does nothing and the
                // task stays scheduled until the timer is cancelled.
                if (OBSERVED_MEDIA.media == null) {
                    return;
                }

                // getVideoFormat is null when no video track is selected, so bitrate and frame
                // rate below fall back to 0.
                Format format = ExoPlayerSingleton.getInstance().getPlayer().getVideoFormat();
                long position = ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition();

                // Radio keeps the empty content id, so the heartbeat API receives "" for radio.
                String contentId = "";
                String type = "";

                if (OBSERVED_MEDIA.media instanceof Channel) {
                    type = "channel";
                    Channel channel = ((Channel) OBSERVED_MEDIA.media);
                    contentId = channel.getId();

                    FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
                    // Position is sent in whole seconds, for example 125400 ms becomes 125, while
                    // duration is passed as the player's millisecond value cast to int.
                    firebaseAnalyticsBundleBuilder.sendSegmentContentPlayingEvent("Video Content Playing", SharedPreferencesHelper.getGeneratedSessionId(), SharedPreferencesHelper.getUserId(),
                            contentId, channel.getName(), channel.getDescription(), "", "", "", (int) (position / 1000),
                            (int) ExoPlayerSingleton.getInstance().getPlayer().getDuration(), true, "exo_player",
                            mFromLayout, mFromCategory, format != null ? format.bitrate : 0, format != null ? (int) format.frameRate : 0,
                            1, "channel");
                } else if (OBSERVED_MEDIA.media instanceof Radio) {
                    type = "radio";
                    Radio radio = ((Radio) OBSERVED_MEDIA.media);

                    FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
                    firebaseAnalyticsBundleBuilder.sendSegmentContentPlayingEvent("Video Content Playing", SharedPreferencesHelper.getGeneratedSessionId(), SharedPreferencesHelper.getUserId(),
                            "", radio.getRadioInfo().getName(), "", "", "", "", (int) (position / 1000), (int) ExoPlayerSingleton.getInstance().getPlayer().getDuration(), true, "exo_player",
                            mFromLayout, mFromCategory, format != null ? format.bitrate : 0, format != null ? (int) format.frameRate : 0, 1, "radio");
                } else if (OBSERVED_MEDIA.media instanceof VideoOnDemand) {
                    VideoOnDemand vod = ((VideoOnDemand) OBSERVED_MEDIA.media);
                    contentId = vod.getId();
                    type = "vod";

                    FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
                    firebaseAnalyticsBundleBuilder.sendSegmentContentPlayingEvent("Video Content Playing", SharedPreferencesHelper.getGeneratedSessionId(), SharedPreferencesHelper.getUserId(),
                            contentId, VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getTitle(), VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getDescription(),
                            vod.getSeriesId(), VodUitls.findSerieNameInfo(vod.getSerieNames()).getName(), VodUitls.findSeasonNameEnglish(vod.getSeasonCategory()), (int) (position / 1000),
                            (int) ExoPlayerSingleton.getInstance().getPlayer().getDuration(), true, "exo_player", mFromLayout,
                            mFromCategory, format != null ? format.bitrate : 0, format != null ? (int) format.frameRate : 0, 0, vod.getType());

                } else {
                    // Any other content type, such as Triton or FeaturedContentDTO, sends neither
                    // the analytics event nor the heartbeat API call.
                    return;
                }

                // Do the api call
                Call<JsonObject> heartbeatCall = AppController.getInstance().getApiInterface().playerHeartbeat(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), Helper.getDeviceData(AppController.getInstance()).getKind(),
                        contentId, type, Helper.getMacAdress(AppController.getInstance()), position / 1000,
                        SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null);

                // Sent asynchronously. An error body is only logged, and failures are ignored; the
                // next tick simply tries again a minute later.
                heartbeatCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.errorBody() != null) {
                            try {
                                Log.d(TAG, "onResponse: " + response.errorBody().string());
                            } catch (IOException e) {
                                Log.e(TAG, "onResponse: ", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
            }
        }, 60000, 60000);
    }

    private static void cancelTimerForHearbeat() {
        // Timer.cancel stops the scheduled task, and nulling the field lets the next non-null
        // setMEDIA create a fresh timer.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setPlayer(UpdateType update) {
        // First, make sure we have a network connection.
        if (AppController.getInstance().hasConnection()) {
            // UPDATE_STATUS falls to default and changes nothing. Without a connection, no case
            // runs, not even RELEASE_PLAYER.
            switch (update) {
                case UPDATE_PLAYER:
                    // Attach once per cycle; repeated UPDATE_PLAYER notifications do nothing until
                    // RELEASE_PLAYER or onStop clears the flag.
                    if (!mPlayerViewSet) {
                        mPlayerViewSet = true;

                        // If the PlayerView player is set to null, re-add the player to the PlayerView.
                        if (mPlayerView.getPlayer() == null) {
                            // Caps selected video tracks at 250000 bits per second for the small
                            // surface. The parameters are rebuilt only when the current cap
                            // differs, so a player already capped is left untouched.
                            if (ExoPlayerSingleton.getInstance().getTrackSelector().getParameters().maxVideoBitrate != 250000) {
                                ExoPlayerSingleton.getInstance().getTrackSelector().setParameters(ExoPlayerSingleton.getInstance().getTrackSelector()
                                        .buildUponParameters()
                                        .setMaxVideoBitrate(250000)
                                        .build());
                            }

                            mPlayerView.setPlayer(ExoPlayerSingleton.getInstance().getPlayer());
                        }
                    }

                    break;

                case RELEASE_PLAYER:
                    // Detach the player from the PlayerView
                    mPlayerViewSet = false;
                    // The flag is cleared together with detaching, so a later UPDATE_PLAYER
                    // attaches again.
                    mPlayerView.setPlayer(null);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context returned by Helper.changeLocale for the saved language is what the
        // superclass receives, so resources this fragment loads follow that language.
        context = Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context));

        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Paired with the registration in onResume. The catch covers the case where
            // registration had failed, since unregistering a receiver that is not registered
            // throws.
            getActivity().unregisterReceiver(networkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPaused = true;
        // Drops every pending delayed refresh, so no posted runnable reaches the views after
        // pause.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The surface is detached when the fragment stops, and the flag is reset so the next
        // UPDATE_PLAYER reattaches it.
        mPlayerViewSet = false;
        mPlayerView.setPlayer(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
        // Applied directly rather than posted, so the bar matches the current content as soon as
        // the fragment resumes.
        setVisibility();

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("connectionChanged");
            intentFilter.addAction("connectionEstablished");

            // Listens for "connectionChanged" and "connectionEstablished" only while resumed;
            // onPause unregisters it.
            getActivity().registerReceiver(networkBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The timer is static, so detaching any instance stops the heartbeat for all of them until
        // setMEDIA is called again with content.
        cancelTimerForHearbeat();

        OBSERVED_MEDIA.deleteObserver(mObserver);
    }

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");

            if(intent != null) {
                // Broadcasts carrying "hasConnection" are handled here whatever their action, and
                // the connection-type check below is skipped for them.
                if (intent.hasExtra("hasConnection")) {
                    boolean hasConnection = intent.getBooleanExtra("hasConnection", false);

                    if(mToggle != null) {
                        // Play/pause taps are ignored while offline.
                        mToggle.setClickable(hasConnection);
                    }

                    if (hasConnection) {
                        // Reattaches the shared player when connectivity returns and nothing is
                        // attached, and marks it set so UPDATE_PLAYER does not repeat the work.
                        if(mPlayerView.getPlayer() == null) {
                            Log.d(TAG, "setPlayer: ");
                            mPlayerView.setPlayer(ExoPlayerSingleton.getInstance().getPlayer());
                            mPlayerViewSet = true;
                        }
                    }

                } else if (intent.getAction() != null && intent.getAction().equals("connectionEstablished")) {
                    String newConnectionType = ConnectionHelper.getConnectionType(AppController.getInstance());

                    // A reset is requested only on a switch between "lte" and "wifi" in either
                    // direction. For example, "wifi" to "lte" broadcasts, "wifi" to "wifi" does
                    // not, and a null previous type never does.
                    if (mConnectionType != null && ((newConnectionType.equals("lte") && mConnectionType.equals("wifi")) || (newConnectionType.equals("wifi") && mConnectionType.equals("lte")))) {
                        Intent intentForPlayer = new Intent();
                        intentForPlayer.setAction("com.garrilin.force_reset_player");
                        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(intentForPlayer);
                    }

                    // Stored for every "connectionEstablished", so the next comparison uses this
                    // type.
                    mConnectionType = newConnectionType;
                }

                // Every non-null broadcast ends in an UPDATE_PLAYER notification.
                updateMEDIA(UpdateType.UPDATE_PLAYER);
            }
        }
    };

    /**
     * Text to be added as title
     */
    private void setText() {
        if (OBSERVED_MEDIA.media instanceof Triton) {
            // A non-empty formatted text from the Triton player wins; the exact value "ad" is
            // replaced by the localised advertisement string, and an empty text falls back to the
            // stream's name.
            if (!TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getFormatedText())) {
                if (!TritonMediaPlayerSingleton.getInstance().getFormatedText().equals("ad")) {
                    mTitle.setText(TritonMediaPlayerSingleton.getInstance().getFormatedText());
                } else {
                    mTitle.setText(Helper.getAdvertisementString(getActivity()));
                }
            } else {
                mTitle.setText(((Triton) OBSERVED_MEDIA.media).getName());
            }
        } else if (OBSERVED_MEDIA.media instanceof Radio) {
            // A non-empty info list is preferred, using the entry Helper.findRadioInfo picks;
            // otherwise the single radio info is used. With neither, the title keeps its previous
            // text.
            if (((Radio) OBSERVED_MEDIA.media).getInfos() != null && !((Radio) OBSERVED_MEDIA.media).getInfos().isEmpty()) {
                Info info = Helper.findRadioInfo(((Radio) OBSERVED_MEDIA.media).getInfos());

                mTitle.setText(info.getName());
            } else if (((Radio) OBSERVED_MEDIA.media).getRadioInfo() != null) {
                mTitle.setText(((Radio) OBSERVED_MEDIA.media).getRadioInfo().getName());
            }
        } else if (OBSERVED_MEDIA.media instanceof VideoOnDemand) {
            // Same preference as radio: the entry VodUitls.findVideoOnDemandInfo picks from the
            // list, otherwise the single info; with neither, the title is left unchanged.
            if (((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfos() != null && !((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfos().isEmpty()) {
                mTitle.setText(VodUitls.findVideoOnDemandInfo(((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfos()).getTitle());
            } else if (((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfo() != null) {
                mTitle.setText(((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfo().getTitle());
            }
        } else if (OBSERVED_MEDIA.media instanceof Channel) {
            mTitle.setText(((Channel) OBSERVED_MEDIA.media).getName());
        }else if (OBSERVED_MEDIA.media instanceof FeaturedContentDTO) {
            mTitle.setText(((FeaturedContentDTO) OBSERVED_MEDIA.media).getName());
        }
    }

    /**
     * Image to be added on the ImageViews
     */
    private void setIcon(UpdateType update) {
        // getResources and the views need the fragment attached; detached instances skip the whole
        // update.
        if (isAdded()) {
            // Only UPDATE_PLAYER changes the icon; UPDATE_STATUS and RELEASE_PLAYER return without
            // doing anything.
            if(update == UpdateType.UPDATE_PLAYER) {
                // Check to display icon instead of video
                if(ExoPlayerSingleton.getInstance().isMp3VideoPlaying() && OBSERVED_MEDIA.media instanceof VideoOnDemand) {
                    mIconWrapper.setVisibility(View.VISIBLE);
                    mPlayerWrapper.setVisibility(View.GONE);
                } else {
                    if (OBSERVED_MEDIA.media instanceof VideoOnDemand && ((VideoOnDemand) OBSERVED_MEDIA.media).isPodcastAsVideoFile()) {
                        mIconWrapper.setVisibility(View.VISIBLE);
                        mPlayerWrapper.setVisibility(View.GONE);
                    } else {
                        mIconWrapper.setVisibility(View.GONE);
                        mPlayerWrapper.setVisibility(View.VISIBLE);
                    }
                }

                if (OBSERVED_MEDIA.media instanceof Radio) {
                    // The cached bitmap is shown first so the icon is not blank while the new
                    // image loads.
                    if (mBitmap != null) {
                        mIconView.setImageBitmap(mBitmap);
                    }

                    Radio radio = (Radio) OBSERVED_MEDIA.media;
                    String imagePlayer = radio.getImagePlayer();

                    // With no player image URL the placeholder art is shown at once and no load is
                    // started.
                    if (!TextUtils.isEmpty(imagePlayer)) {
                        // The Target updates both the view and the static cache, so the loaded
                        // image is reused by later refreshes and new instances.
                        Picasso.get().load(imagePlayer).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                mIconView.setImageBitmap(bitmap);

                                mBitmap = bitmap;
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                // getResources needs the fragment to be still attached.
                                if (isAdded()) {
                                    mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo));
                                    mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.mipmap.default_channel_logo)).getBitmap();
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                // Shows the default logo while the load runs and also stores it as
                                // the cached bitmap.
                                mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo));
                                mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.mipmap.default_channel_logo)).getBitmap();
                            }
                        });
                    } else {
                        mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                        mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.mipmap.default_channel_logo)).getBitmap();

                    }
                } else if (OBSERVED_MEDIA.media instanceof Triton) {
                    // Cover art reported by the Triton player is preferred over the stream's own
                    // images.
                    String coverUrl = TritonMediaPlayerSingleton.getInstance().getCoverUrl();

                    if (mBitmap != null) {
                        mIconView.setImageBitmap(mBitmap);
                    }

                    if (!TextUtils.isEmpty(coverUrl)) {
                        Picasso.get().load(coverUrl).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                mIconView.setImageBitmap(bitmap);
                                mBitmap = bitmap;
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                if (isVisible()) {
                                    mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo));
                                    mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.mipmap.default_channel_logo)).getBitmap();
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo));
                                mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.mipmap.default_channel_logo)).getBitmap();

                            }
                        });
                    } else {
                        // Falls back to the stream's alternate image, then its main image.
                        String img = !TextUtils.isEmpty(((Triton) OBSERVED_MEDIA.media).getAlternateImage()) ? ((Triton) OBSERVED_MEDIA.media).getAlternateImage() : null;

                        if (img == null) {
                            // With neither image available Picasso gets null and shows the placeholder.
                            img = !TextUtils.isEmpty(((Triton) OBSERVED_MEDIA.media).getImage()) ? ((Triton) OBSERVED_MEDIA.media).getImage() : null;
                        }

                        if (mBitmap != null) {
                            mIconView.setImageBitmap(mBitmap);
                        }

                         // Unlike the cover-art path, images from the stream itself are shown
                         // dimmed through adjustOpacity.
                         Picasso.get().load(img).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Add opacity over the bitmap
                                Bitmap bitmapWithOpacity = adjustOpacity(bitmap, 50);

                                mIconView.setImageBitmap(bitmapWithOpacity);
                                // The cache receives the loaded bitmap; if that bitmap was
                                // mutable, adjustOpacity dimmed it in place, so this is the dimmed
                                // image.
                                mBitmap = bitmap;
                            }

                             @Override
                             public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                 if (isAdded()) {
                                     mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                     mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                                 }
                             }

                             @Override
                             public void onPrepareLoad(Drawable placeHolderDrawable) {
                                 mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                 mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                             }
                         });
                    }
                } else if(ExoPlayerSingleton.getInstance().isMp3VideoPlaying()) {
                    // Reached only for content that is neither Radio nor Triton while an MP3
                    // VideoOnDemand plays. An empty image leaves the current icon as it is.
                    VideoOnDemand vod = (VideoOnDemand) OBSERVED_MEDIA.media;
                    String image = vod.getImage();

                    if (!TextUtils.isEmpty(image)) {
                        Picasso.get().load(image).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Add opacity over the bitmap
                                Bitmap bitmapWithOpacity = adjustOpacity(bitmap, 50);

                                mIconView.setImageBitmap(bitmapWithOpacity);

                                mBitmap = bitmap;
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                if (isAdded()) {
                                    mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                    mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                            }
                        });
                    }
                } else {
                    VideoOnDemand vod = (VideoOnDemand) OBSERVED_MEDIA.media;
                    String alternateImage = vod.getAlternateImage();

                    // Only a podcast with a non-empty alternate image loads anything here;
                    // otherwise the icon is left as it is.
                    if (vod.isPodcastAsVideoFile() && !TextUtils.isEmpty(alternateImage)) {
                        Picasso.get().load(alternateImage).into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Add opacity over the bitmap
                                Bitmap bitmapWithOpacity = adjustOpacity(bitmap, 50);

                                mIconView.setImageBitmap(bitmapWithOpacity);

                                mBitmap = bitmap;
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                if (isAdded()) {
                                    mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                    mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                mIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
                                mBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mIconView.getContext(), R.drawable.cast_album_art_placeholder)).getBitmap();
                            }
                        });
                    }
                }

                // Called with UPDATE_STATUS, so this nested call passes the isAdded check but
                // skips the UPDATE_PLAYER branch.
                setIcon(UpdateType.UPDATE_STATUS);
            }
        }
    }

    /**
     * Scales every pixel's alpha by opacity out of 255 and returns the result. A mutable input is
     * changed in place and returned itself; an immutable one is copied to a mutable ARGB_8888
     * bitmap first.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(mutableBitmap);
        // Only the low 8 bits are kept and placed in the alpha byte with black RGB. For example 50
        // gives alpha 50 (about 20 percent), while 300 becomes 300 & 0xFF = 44.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the bitmap's colours and multiplies its alpha by the colour's alpha, so
        // with 50 every pixel keeps about 50/255 of its opacity.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);

        return mutableBitmap;
    }

    /**
     * Updates the toggle button to match
     * the current state of the player.
     */
    private void setToggle() {
        // Called for its side effect: it updates mState, which the switch below reads.
        getPlayerState();

        switch (mState) {
            case BUFFERING:
                // Disabled while buffering, so taps cannot change play state until the player
                // settles.
                mToggle.setEnabled(false);

                break;
            case PLAYING:
                mToggle.setEnabled(true);
                // The not-selected state represents playing; selected, set for PAUSED below,
                // represents paused.
                mToggle.setSelected(false);

                break;
            case PAUSED:
                mToggle.setEnabled(true);
                mToggle.setSelected(true);

                break;
            default:
                break;
        }
    }

    /**
     * Toggle the visibility of mini controller and
     * the image View with album art.
     */
    private void setVisibility() {
        // The bar is shown exactly when content is set, whichever instance is showing it.
        boolean isPlayerVisible = OBSERVED_MEDIA.media != null;

        mWrapper.setVisibility(isPlayerVisible ? View.VISIBLE : View.GONE);
        // Re-applies the static cached icon, so a newly created view shows the last loaded image
        // right away.
        setBitmap();
    }

    /**
     * Set icon bitmap on the mini player that is showing
     */
    private void setBitmap() {
        // Nothing is applied without content; the whole bar is hidden in that case anyway.
        if (OBSERVED_MEDIA.media != null) {
            mIconView.setImageBitmap(mBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.close:
                // The service performs the close; the bar is also hidden locally so it disappears
                // before any later notification arrives.
                intent = new Intent(getActivity(), FloatingPlayerService.class);
                intent.setAction("close");
                getActivity().startService(intent);

                mWrapper.setVisibility(View.GONE);
                break;
            case R.id.toggle:
                togglePlayer();

                break;
            case R.id.action_main_view:
            case R.id.horizontal_title_scroll_view:
            case R.id.mediaWrapper:
            case R.id.wrapper:
                // All of these ids send the same "mainAction" to FloatingPlayerService.
                intent = new Intent(getActivity(), FloatingPlayerService.class);
                intent.setAction("mainAction");
                getActivity().startService(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Handle toggle between play and pause
     */
    private void togglePlayer() {
        if (OBSERVED_MEDIA.media != null) {
            // Reads the fresh state rather than the last stored mState, so the tap acts on what
            // the player is doing now.
            int playerState = getPlayerState();
            String action = "";

            // Triton content is paused through its own singleton; all other content through
            // ExoPlayer's playWhenReady.
            if (playerState == PLAYING) {
                action = "pauseActionMiniController";

                if (OBSERVED_MEDIA.media instanceof Triton) {
                    TritonMediaPlayerSingleton.getInstance().pause();
                } else {
                    ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
                }
            } else if(playerState == PAUSED) {
                // The resume branch uses the Triton singleton's play or sets playWhenReady to
                // true. If the state is BUFFERING neither branch runs and action stays "".
                action = "pause";

                if (OBSERVED_MEDIA.media instanceof Triton) {
                    TritonMediaPlayerSingleton.getInstance().play();
                } else {
                    ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
                }
            }

            // Notify the instreamatic ad service of the action, passing the current ad id
            Intent intent = new Intent(getActivity(), AdInstreamaticService.class);
            intent.setAction(action);
            intent.putExtra("ad_site_id", mInstreamaticAdId);
            // Cleared after being put in the intent, so the same id is not sent on the next tap.
            mInstreamaticAdId = 0;
            getActivity().startService(intent);
        } else {
            // No content means nothing to toggle, so the bar hides itself.
            mWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Get the current state of the player
     */
    private int getPlayerState() {
        // Triton content is read from its own player's state codes; everything else from
        // ExoPlayer.
        if (OBSERVED_MEDIA.media instanceof Triton) {
            int playbackState = TritonMediaPlayerSingleton.getInstance().getPlaybackState();

            // Triton playback states: 203 playing, 201 buffering, 206 and 205 paused/stopped
            if (playbackState == 203) {
                mState = PLAYING;
            } else if (playbackState == 201) {
                mState = BUFFERING;
            } else if (playbackState == 206) {
                mState = PAUSED;
            } else if(playbackState == 205) {
                mState = PAUSED;
            }
        } else {
            int playbackState = ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState();

            // READY splits into playing or paused by playWhenReady; other ExoPlayer states except
            // BUFFERING leave mState as it was.
            if (playbackState == Player.STATE_READY) {
                if (ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady()) {
                    mState = PLAYING;
                } else {
                    mState = PAUSED;
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                mState = BUFFERING;
            }
        }

        // Returns the stored field, so an unmapped state reports the previous result, or PAUSED if
        // none was ever computed.
        return mState;
    }

    /**
     * Observable wrapper around the current content; the synchronized methods make content writes
     * and notifications from different threads happen one at a time.
     */
    static class ObservedMedia extends Observable {
        private Object media;

        /**
         * Only called with null here, so the holder starts with no content.
         */
        ObservedMedia(String mediaUrl) {
            media = mediaUrl;
        }

        public synchronized void setValue(Object media) {
            // Notifies when the stored value is null, even if the new value is also null, or when
            // the new value differs by equals. Setting the same non-null content again is ignored.
            if (this.media == null || !this.media.equals(media)) {
                this.media = media;

                // Observable only notifies after setChanged(). Observers registered in init only
                // act on UpdateType arguments, so this Boolean payload does not reach updateMedia.
                setChanged();
                notifyObservers(true);
            }
        }

        /**
         * Unlike setValue, this always notifies, whether or not the content changed.
         */
        public synchronized void update(UpdateType updateType) {
            // As in setValue, the change is marked first so that this notification is delivered.
            setChanged();
            notifyObservers(updateType);
        }
    }

    private void updateUIForCrpReseller(View view) {
    }

    private void sendPlaybackContentPlayingSegmentEvents(boolean flag){
    }
}
