/*
 * Builds a full-screen player whose "from" extra, set by the getIntent factories, picks how
 * onCreate titles the content and which player will start it. onCreate does not play anything
 * itself: it stores a Runnable in mStartContent and, for ExoPlayer and Triton content, the object
 * in mMedia. startContent runs that Runnable either at once or, when a preroll extra is present,
 * only after endPreroll has removed the ad view. ExoPlayer streams go through LivePlayerView.play
 * on the shared ExoPlayerSingleton, while Brightcove channels go through a catalog lookup whose
 * timer and Segment events read mBrightcoveChannel and mBrightcoveStartMillis. Channels also load
 * their programmes with RxJava and set up the chat, whose SNS callbacks add lines to mChatMessages
 * on the UI thread.
 */
package com.garrilin.streannott.activity.players;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.ssai.SSAIComponent;
import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.analytics.AnalyticsConstants;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.InstagramApi;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.GoogleImaPlayerFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.interfaces.IsAcceptedCallback;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Program;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.receivers.ResetPlayerReceiver;
import com.garrilin.streannott.services.ChromecastService;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.thumbview.MiniController;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.SNSMessage;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Full-screen player for a channel, radio, Triton stream, VOD or Inside Live stream (extra "from").
 * It shows the content's title and plays channel, radio and VOD streams on the shared ExoPlayer
 * (its controller plays, pauses and seeks) and Triton stations on the Triton player; the
 * Brightcove-mapped channels are looked up in the Brightcove catalog and played with SSAI. A preroll
 * handed in plays first. Once started, the content plays on in the mini controller of the other
 * screens. A channel shows its programmes and has the Inside Chat (messages over SNS, social
 * sign-in).
 */
public class LivePlayerWithAdsActivity extends BaseActivity implements GoogleImaPlayerFragment.GoogleImaListener,
        MessageCallback {

    /**
     * Prefix of the log lines written by this activity.
     */
    static final String TAG = LivePlayerWithAdsActivity.class.getSimpleName();
    /**
     * Player name reported in the Segment playback and content events of the Brightcove channel.
     */
    private static final String BRIGHTCOVE_PLAYER = "brightcove_player";
    /**
     * Interval between two "Video Content Playing" events: 60000 ms, one minute, counted from
     * startTimerForBrightcovePlayer.
     */
    private static final long PLAYING_EVENT_MILLIS = 60000;
    /**
     * SNS topic ARN prefix; the chat send handler appends the channel id to it to name that
     * channel's topic.
     */
    private static final String CHAT_TOPIC_PREFIX = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:" + AWSManager.CHANNEL_PREFIX;

    /** Chat control and hidden Twitter sign-in control of the chat panel (a channel's only, else null). */
    View part_controller_chat;
    View player_twitter_login_invisible;
    /** Set while a sign-in screen opened from the chat is in front. */
    boolean keepActivity;
    /**
     * SSAI plugin bound to mBrightcovePlayer; both are set only in playOnBrightcove and stay null
     * for every other content.
     */
    SSAIComponent mPlugin;
    BrightcoveExoPlayerVideoView mBrightcovePlayer;
    /**
     * Created in every onCreate before the switch, so onDestroy and ConnectionReceiver can use it
     * without a null check.
     */
    LivePlayerView mPlayerView;

    /**
     * Handler created with the activity on the main thread; it carries the self-reposting
     * playing-event runnable, and onDestroy clears it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Channel whose id, name and description fill the Brightcove analytics events; it is set
     * before the catalog request so those events can read it.
     */
    private Channel mBrightcoveChannel;
    /**
     * elapsedRealtime value at the start of the watch clock; getWatchedSeconds measures from it.
     */
    private long mBrightcoveStartMillis;
    /**
     * Where the screen was opened from; passed on to the mini controller and to every analytics
     * event.
     */
    private String mFromLayout;
    private String mFromCategory;
    /** The content that plays on in the mini controller (null for Brightcove and Inside Live). */
    private Object mMedia;
    /**
     * Starts the content once any preroll is over; each case of onCreate's switch sets it, except
     * the Inside Live case that returns early.
     */
    private Runnable mStartContent;
    /**
     * Ad view of the preroll; null when no preroll was given or once endPreroll has removed it,
     * which lets endPreroll act only once.
     */
    private CampaignView mCampaignView;
    /**
     * Chat lines shown in the chat list; created by setUpChat, so only a channel screen has it.
     */
    private ArrayAdapter<String> mChatMessages;
    /**
     * Holds the programme request so onDestroy can cancel it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in front.
     */
    private final ConnectionReceiver mConnectionReceiver = new ConnectionReceiver();

    /**
     * preroll may be null; onCreate then starts the stream at once.
     */
    public static Intent getIntent(Context context, Channel channel, String fromLayout, String fromCategory, InsideAd preroll) {
        return baseIntent(context, "fromChannels", fromLayout, fromCategory).putExtra("intentChannel", channel)
                .putExtra("preroll", preroll);
    }

    /** position: where the stream starts, in milliseconds (0: at its default position). */
    public static Intent getIntent(Context context, Channel channel, int position, String fromLayout, String fromCategory) {
        return getIntent(context, channel, fromLayout, fromCategory, null).putExtra("position", position);
    }

    /**
     * The stream URL is built here from the radio's id and external stream type and carried as the
     * "URL" extra, which onCreate plays as given.
     */
    public static Intent getIntent(Context context, Radio radio, String fromLayout, String fromCategory) {
        return baseIntent(context, "fromRadio", fromLayout, fromCategory)
                .putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()))
                .putExtra("intentRadio", radio);
    }

    /**
     * Triton intents carry no layout or category, so both stay null for the mini controller, and
     * they have no preroll.
     */
    public static Intent getIntent(Context context, Triton triton) {
        return baseIntent(context, "fromTriton", null, null).putExtra("intentTriton", triton);
    }

    public static Intent getIntent(Context context, VideoOnDemand vod, String fromLayout, String fromCategory, InsideAd preroll) {
        return baseIntent(context, "fromVod", fromLayout, fromCategory).putExtra("intentVod", vod).putExtra("preroll", preroll);
    }

    /** position: where the VOD starts, in milliseconds. */
    public static Intent getIntent(Context context, VideoOnDemand vod, int position, String fromLayout, String fromCategory,
                                   InsideAd preroll) {
        return getIntent(context, vod, fromLayout, fromCategory, preroll).putExtra("position", position);
    }

    public static Intent getIntent(Context context, VideoOnDemand vod) {
        // VOD with no origin and no preroll; with no "position" extra it starts at 0.
        return getIntent(context, vod, null, null, null);
    }

    /**
     * Extras common to all intents; "from" selects the branch of onCreate's switch.
     */
    private static Intent baseIntent(Context context, String from, String fromLayout, String fromCategory) {
        return new Intent(context, LivePlayerWithAdsActivity.class)
                .putExtra("from", from)
                .putExtra("fromLayout", fromLayout)
                .putExtra("fromCategory", fromCategory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player_with_ads);
        mFromLayout = getIntent().getStringExtra("fromLayout");
        mFromCategory = getIntent().getStringExtra("fromCategory");
        // the content plays full-screen here, not in the mini controller of the base layout
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.wrapper)).commit();
        // Runs the removal now, so the base layout's mini controller is gone before the player
        // view is added and playback starts.
        getFragmentManager().executePendingTransactions();

        ViewGroup container = findViewById(R.id.player_container);
        // Added to the container first, so a preroll's CampaignView or a Brightcove view added
        // later is drawn above it.
        mPlayerView = new LivePlayerView(this);
        // The network type at start decides the stream quality that LivePlayerView.play asks for.
        mPlayerView.setConnectionType(ConnectionHelper.getConnectionType(this));
        container.addView(mPlayerView);
        // The cast button hands playback to ChromecastService through its start action.
        findViewById(R.id.player_cast).setOnClickListener(v ->
                startService(new Intent(this, ChromecastService.class).setAction("startChromecastService")));

        TextView title = findViewById(R.id.player_title);
        // Each case sets the title and prepares mStartContent; only the Inside Live case can
        // return early, which skips the preroll and the content.
        switch (getIntent().getStringExtra("from")) {
            case "fromVod":
                VideoOnDemand vod = (VideoOnDemand) getIntent().getSerializableExtra("intentVod");
                // The title comes from the VOD info chosen by VodUitls.findVideoOnDemandInfo.
                title.setText(VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getTitle());
                playOnExoPlayer(vod, vod.getId(), "vod", ConnectionHelper.getVodURL(vod.getId()));
                break;
            case "fromRadio":
                Radio radio = (Radio) getIntent().getSerializableExtra("intentRadio");
                title.setText(Helper.findRadioInfo(radio.getInfos()).getName());
                // Stored with its type as the last played content, before any preroll or playback.
                SharedPreferencesHelper.putLastPlayedChannel("radio", radio);
                playOnExoPlayer(radio, radio.getId(), "radio", getIntent().getStringExtra("URL"));
                break;
            case "fromTriton":
                // Triton content goes to mMedia directly, not through playOnExoPlayer, so the mini
                // controller can carry it on with the Triton player.
                mMedia = getIntent().getSerializableExtra("intentTriton");
                title.setText(((Triton) mMedia).getName());
                SharedPreferencesHelper.putLastPlayedChannel("triton", mMedia);
                // Stops the shared ExoPlayer first so only the Triton stream is heard.
                mStartContent = () -> {
                    ExoPlayerSingleton.getInstance().getPlayer().stop();
                    TritonMediaPlayerSingleton.getInstance().play();
                };
                break;
            case "fromChannels":
                Channel channel = (Channel) getIntent().getSerializableExtra("intentChannel");
                title.setText(channel.getName());
                SharedPreferencesHelper.putLastPlayedChannel("channel", channel);
                // Programmes and chat are set up for channels only.
                showPrograms(channel.getId());
                setUpChat(channel);
                // A non-null Brightcove video id sends the channel to the Brightcove player.
                // mMedia then stays null, so startContent does not hand it to the mini controller.
                String brightcoveVideoId = BrightcovePlayerActivity.getVideoId(channel.getId());
                if (brightcoveVideoId != null) {
                    mStartContent = () -> playOnBrightcove(container, channel, brightcoveVideoId);
                } else {
                    playOnExoPlayer(channel, channel.getId(), "channel", ConnectionHelper.getChannelURL(channel.getId()));
                }
                break;
            case "fromInsideLive":
                // Stream URL for the Inside Live id; null means the stream is not available.
                String streamUrl = InsideLiveService.getStreamUrl(getIntent().getStringExtra("intentStreamingID"));
                if (streamUrl == null) {
                    Logger.log(TAG + " Inside Live stream " + getIntent().getStringExtra("intentStreamingID")
                            + " of " + getIntent().getStringExtra("intentStreqamerID") + " not available");
                    title.setText(R.string.video_not_found);
                    // Returns before the preroll block: no content starts and the title reads
                    // "video not found".
                    return;
                }
                // Inside Live plays on the view's player at position 0 after pausing Triton.
                // mMedia stays null, so the mini controller is not set.
                mStartContent = () -> {
                    TritonMediaPlayerSingleton.getInstance().pause();
                    mPlayerView.play(streamUrl, 0);
                };
                break;
        }

        InsideAd preroll = (InsideAd) getIntent().getSerializableExtra("preroll");
        if (preroll == null) {
            // Without a preroll the content starts right away.
            startContent();
        } else {
            // what played before stays silent under the ad; startContent plays the content after it
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            TritonMediaPlayerSingleton.getInstance().pause();
            mCampaignView = new CampaignView(this);
            container.addView(mCampaignView);
            // The second argument is 0 for an ad marked mute and 1 otherwise.
            mCampaignView.showAd(preroll, preroll.isMuteInsideAd() ? 0 : 1);
            // The ad page calls PrerollPage through the "Android" object; its stopAd and adError
            // end the preroll.
            mCampaignView.getAdPlayerView().addJavascriptInterface(new PrerollPage(), "Android");
        }
    }

    /**
     * Only records what to play. It keeps mMedia for the mini controller and a Runnable that
     * pauses Triton, stores the floating-player id and type, and plays the URL from the "position"
     * extra (0 when absent).
     */
    private void playOnExoPlayer(Object media, String id, String type, String url) {
        mMedia = media;
        mStartContent = () -> {
            TritonMediaPlayerSingleton.getInstance().pause();
            SharedPreferencesHelper.putFloatingPlayerContent(id, type);
            mPlayerView.play(url, getIntent().getIntExtra("position", 0));
        };
    }

    /**
     * Registers mMedia with the mini controller (playing flag, layout and category, media) before
     * running the player start; with mMedia null only the Runnable runs.
     */
    private void startContent() {
        if (mMedia != null) {
            AppController.isFloatingPlaying = true;
            MiniController.setLayoutCategory(mFromLayout, mFromCategory);
            MiniController.setMEDIA(mMedia);
        }
        mStartContent.run();
    }

    /** The end of the preroll (told by the IMA player or the ad page) starts the content. */
    private void endPreroll() {
        // The non-null check guards against a second end signal. IMA callbacks and the page's
        // stopAd or adError can all arrive, but only the first one starts the content, because
        // mCampaignView is nulled before startContent.
        if (mCampaignView != null) {
            mCampaignView.destroyAdPlayer();
            ((ViewGroup) mCampaignView.getParent()).removeView(mCampaignView);
            mCampaignView = null;
            startContent();
        }
    }

    @Override
    public void adError(String error) {
        endPreroll();
    }

    @Override
    public void adCompleted() {
        endPreroll();
    }

    @Override
    public void adSkipped() {
        endPreroll();
    }

    /**
     * Ready, skippable, click and volume events need no action on this screen.
     */
    @Override
    public void adReady() {
    }

    @Override
    public void adSkippable() {
    }

    @Override
    public void adClicked() {
    }

    @Override
    public void adVolumeChanged(int volume) {
    }

    /** The channel's programmes: the first in the title, all in the list that the title expands and collapses. */
    private void showPrograms(String channelId) {
        TextView programsTitle = findViewById(R.id.programs_title);
        ListView programsList = findViewById(R.id.programs_list);
        // The request runs on the io scheduler and delivers on the main thread, because the
        // adapter and the title views are touched there. The disposable is kept so onDestroy can
        // cancel it.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .getChannelPrograms(SharedPreferencesHelper.getFullAccessToken(), channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programs -> {
                    List<String> rows = new ArrayList<>();
                    for (Program program : programs) {
                        // Each row is the start followed by the title: start S and title T give
                        // the row "S T".
                        rows.add(program.getStart() + " " + program.getTitle());
                    }
                    programsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                    // An empty result gives the list an empty adapter and leaves the title as it
                    // was; only a first programme makes the title visible.
                    if (!programs.isEmpty()) {
                        Program first = programs.get(0);
                        programsTitle.setText(getString(R.string.programs_title, first.getStart(), first.getTitle(), first.getDescription()));
                        programsTitle.setVisibility(View.VISIBLE);
                    }
                }, throwable -> Logger.logError(TAG + " programs", throwable)));
        programsTitle.setOnClickListener(v -> {
            // Expanding resets alpha to 1 because a collapse fades the list to 0, and it lets the
            // title wrap onto several lines.
            if (programsList.getVisibility() == View.GONE) {
                programsList.setAlpha(1);
                programsList.setVisibility(View.VISIBLE);
                programsTitle.setSingleLine(false);
            } else {
                // Collapsing fades the list out; ProgramsCollapseListener handles the end of the
                // fade.
                programsList.animate().alpha(0).setListener(new ProgramsCollapseListener(this, programsList, programsTitle));
            }
        });
    }

    /**
     * The chat control asks for the Inside Chat terms until they are accepted (ChatTermsAcceptedCallback
     * then taps it again), then opens and closes the chat panel, which sends the messages to the
     * channel's SNS topic and shows them once delivered.
     */
    private void setUpChat(Channel channel) {
        part_controller_chat = findViewById(R.id.part_controller_chat);
        View chatPanel = findViewById(R.id.chat_panel);
        part_controller_chat.setVisibility(View.VISIBLE);
        part_controller_chat.setOnClickListener(v -> {
            // The terms are asked for again on every tap until they are accepted. Accept stores
            // the flag before calling the callback; decline only calls it with false.
            if (!SharedPreferencesHelper.getInsideChatTermsAccepted()) {
                IsAcceptedCallback callback = new ChatTermsAcceptedCallback(this);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.inside_chat_terms_title)
                        .setMessage(R.string.inside_chat_terms_text)
                        .setPositiveButton(R.string.accept, (dialog, which) -> {
                            SharedPreferencesHelper.putInsideChatTermsAccepted(true);
                            callback.isAccepted(true);
                        })
                        .setNegativeButton(R.string.decline, (dialog, which) -> callback.isAccepted(false))
                        .show();
            } else if (chatPanel.getVisibility() == View.VISIBLE) {
                chatPanel.setVisibility(View.GONE);
            } else {
                chatPanel.setVisibility(View.VISIBLE);
                // Only opening the panel, not closing it, sends the Segment "chat opened" event
                // with the channel's id and name.
                new FirebaseAnalyticsBundleBuilder().sendSegmentInsideChatOpened(channel.getId(), mFromLayout, mFromCategory,
                        "", "", "", "", channel.getName(), "channel");
            }
        });

        // Filled only by delivered(), so a sent line shows once SNS confirms it.
        mChatMessages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(mChatMessages);
        EditText chatInput = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            // The text is trimmed, so blank input sends nothing.
            String text = chatInput.getText().toString().trim();
            if (!text.isEmpty()) {
                // This activity is the MessageCallback, so delivered or error answers the publish.
                // The input is cleared at once, before delivery is confirmed.
                AWSManager.publishToSNSTopic(CHAT_TOPIC_PREFIX + channel.getId(),
                        new SNSMessage(UserDatabaseProvider.provideUserDataSource().getUser().getUsername(), text), this);
                chatInput.setText("");
            }
        });

        findViewById(R.id.chat_sign_in).setOnClickListener(v -> showSocialSignIn());
        player_twitter_login_invisible = findViewById(R.id.player_twitter_login_invisible);
        // Twitter sign-in is not rebuilt here: its control is a stand-in that answers "not signed in"
        player_twitter_login_invisible.setOnClickListener(v -> Helper.showAlert(this, getString(R.string.signin_twitter),
                getString(R.string.not_ready_text), getString(R.string.ok)).setOnDismissListener(d -> keepActivity = false));
    }

    /**
     * The chat's social sign-in: Twitter through its hidden sign-in control (TwitterSignInClickListener),
     * Instagram by asking for the user (and media) of the stored Instagram token.
     */
    private void showSocialSignIn() {
        // The Twitter button gets a null listener here, and its own listener is set after show(),
        // because getButton returns the button only once the dialog is shown. A listener set this
        // way also keeps the dialog from closing itself on a tap.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.chat_sign_in)
                .setPositiveButton(R.string.signin_twitter, null)
                .setNeutralButton(R.string.signin_instagram, (d, which) -> {
                    // Both requests use the stored Instagram token and run asynchronously through
                    // enqueue; their callbacks are separate and may finish in either order.
                    InstagramApi instagram = InstagramApi.create();
                    String accessToken = SharedPreferencesHelper.getInstagramAccessToken();
                    instagram.getUser(accessToken).enqueue(new InstagramUserCallback(this));
                    instagram.getUserMedia(accessToken).enqueue(new InstagramMediaCallback(this));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TwitterSignInClickListener(this, dialog));
    }

    @Override
    public void delivered(SNSMessage message) {
        // The "user: message" line is posted to the UI thread because the adapter drives a
        // ListView.
        runOnUiThread(() -> mChatMessages.add(message.getUsername() + ": " + message.getMessage()));
    }

    @Override
    public void error() {
        // Failures of a publish are shown as a short toast on the UI thread.
        runOnUiThread(() -> Toast.makeText(this, R.string.server_error_try_again, Toast.LENGTH_SHORT).show());
    }

    /** Looks the channel's video up in the Brightcove catalog; BrightcoveVideoListener starts it. */
    private void playOnBrightcove(ViewGroup container, Channel channel, String videoId) {
        // Stored first because the analytics methods read it.
        mBrightcoveChannel = channel;
        mBrightcovePlayer = new BrightcoveExoPlayerVideoView(this);
        // Added after mPlayerView, so it is drawn above it in the same container.
        container.addView(mBrightcovePlayer);
        mPlugin = new SSAIComponent(this, mBrightcovePlayer);
        // Player errors are only logged, with the event's properties.
        mBrightcovePlayer.getEventEmitter().on("error", event -> Logger.log(TAG + " Brightcove error " + event.properties));
        // BrightcoveVideoListener receives the lookup result; the ad_config_id query parameter is
        // sent with the video request.
        new Catalog(mBrightcovePlayer.getEventEmitter(), "YOUR_ACCOUNT_ID", "YOUR_POLICY_KEY")
                .findVideoByID(videoId, new HttpRequestConfig.Builder()
                                .addQueryParameter("ad_config_id", "YOUR_AD_CONFIG_ID")
                                .build(),
                        new BrightcoveVideoListener(this));
    }

    /** Starts the watch clock of the Brightcove player and sends "Video Content Playing" every minute. */
    void startTimerForBrightcovePlayer() {
        // elapsedRealtime is used because it does not jump when the wall clock changes.
        mBrightcoveStartMillis = SystemClock.elapsedRealtime();
        // The first event comes after one minute, and then sendPlayingEvent reposts itself.
        mHandler.postDelayed(this::sendPlayingEvent, PLAYING_EVENT_MILLIS);
    }

    private void sendPlayingEvent() {
        // Reposts itself every minute until onDestroy clears the handler.
        sendContentEvent(AnalyticsConstants.KEY_SEGMENT_VIDEO_CONTENT_PLAYING);
        mHandler.postDelayed(this::sendPlayingEvent, PLAYING_EVENT_MILLIS);
    }

    void sendVideoContentStartedEvent() {
        sendContentEvent(AnalyticsConstants.KEY_SEGMENT_VIDEO_CONTENT_STARTED);
    }

    /** Segment playback event (started, paused, resumed) of the Brightcove channel. */
    void sendPlaybackResumePauseEventSegment(String event) {
        // Uses the channel and the watched seconds since the clock start, with the Brightcove
        // player name and the screen origin.
        new FirebaseAnalyticsBundleBuilder().sendSegmentPlaybackPlayingEvent(event, SharedPreferencesHelper.getGeneratedSessionId(),
                mBrightcoveChannel.getId(), mBrightcoveChannel.getId(), mBrightcoveChannel.getName(), getWatchedSeconds(), 0,
                BRIGHTCOVE_PLAYER, mFromLayout, mFromCategory, 0, 0, 1, "channel");
    }

    private void sendContentEvent(String event) {
        new FirebaseAnalyticsBundleBuilder().sendSegmentContentPlayingEvent(event, SharedPreferencesHelper.getGeneratedSessionId(),
                SharedPreferencesHelper.getUserId(), mBrightcoveChannel.getId(), mBrightcoveChannel.getName(),
                mBrightcoveChannel.getDescription(), "", "", "", getWatchedSeconds(), 0, true, BRIGHTCOVE_PLAYER,
                mFromLayout, mFromCategory, 0, 0, 1, "channel");
    }

    private int getWatchedSeconds() {
        // Whole seconds since startTimerForBrightcovePlayer: 125400 ms elapsed gives 125.
        return (int) ((SystemClock.elapsedRealtime() - mBrightcoveStartMillis) / 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the minute events, cancels the programme request and detaches the shared player
        // from the view. The player is not released here, so the mini controller can carry on with
        // it.
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.dispose();
        mPlayerView.setPlayer(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 (TIRAMISU) an exported flag can be given; RECEIVER_NOT_EXPORTED accepts
        // only broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectionReceiver, new IntentFilter("connectionEstablished"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConnectionReceiver, new IntentFilter("connectionEstablished"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so the two must stay matched.
        unregisterReceiver(mConnectionReceiver);
    }

    /**
     * A switch between Wi-Fi and mobile data resets the stream for the new network, as the mini
     * controller's receiver does on the other screens.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the previous type before updating it, so later plays ask for the quality of
            // the new network.
            String oldType = mPlayerView.mConnectionType;
            String newType = ConnectionHelper.getConnectionType(context);
            mPlayerView.setConnectionType(newType);
            // Only a switch between "lte" and "wifi", in either direction, resets: wifi to wifi,
            // or a previous type of null, does nothing. The literal goes first because oldType can
            // be null.
            if (("lte".equals(oldType) && newType.equals("wifi")) || ("wifi".equals(oldType) && newType.equals("lte"))) {
                // The reset is sent as a local broadcast with ResetPlayerReceiver's action, not
                // applied to the player directly.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ResetPlayerReceiver.ACTION_FORCE_RESET_STREAM));
            }
        }
    }

    /** The picture of the shared ExoPlayer; streams are asked for in a quality fitting its network type. */
    static class LivePlayerView extends PlayerView {
        /**
         * Network type last set; passed to ConnectionHelper.generateURL to choose the stream's
         * quality.
         */
        private String mConnectionType;

        LivePlayerView(Context context) {
            super(context);
        }

        void setConnectionType(String connectionType) {
            mConnectionType = connectionType;
        }

        /** positionMs > 0: the stream starts there. A stream that the player is already playing plays on. */
        void play(String url, int positionMs) {
            Uri uri = ConnectionHelper.generateURL(Uri.parse(url), 0, mConnectionType, 0, 0, getContext());
            SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
            setPlayer(player);
            // The stream is reloaded only if nothing is loaded, a different URI is loaded, or the
            // player is neither ready nor buffering (for example idle or ended). The same stream
            // that is already ready or buffering keeps playing without a restart.
            MediaItem item = player.getCurrentMediaItem();
            if (item == null || !uri.equals(item.playbackProperties.uri)
                    || (player.getPlaybackState() != Player.STATE_READY && player.getPlaybackState() != Player.STATE_BUFFERING)) {
                // through the app's data source factory, which signs the request for the backend
                player.setMediaSource(new DefaultMediaSourceFactory(AppController.getInstance().buildDataSourceFactory())
                        .createMediaSource(MediaItem.fromUri(uri)));
                // Seeks before prepare, so loading starts at that position; 0 or a negative value
                // keeps the default position.
                if (positionMs > 0) {
                    player.seekTo(positionMs);
                }
                player.prepare();
            }
            // Set in both cases, so a player paused earlier, for example under the preroll,
            // resumes.
            player.setPlayWhenReady(true);
        }
    }

    /** The "Android" object of the preroll's ad page, which tells when the ad shows and when it is over. */
    class PrerollPage {
        @JavascriptInterface
        public void startAd() {
            // Reports the impression of the preroll, read again from the intent.
            RetrofitTasks.putInsideAdImpression(((InsideAd) getIntent().getSerializableExtra("preroll")).getId());
        }

        @JavascriptInterface
        public void stopAd() {
            // JavascriptInterface methods run on a WebView background thread, so endPreroll, which
            // removes views, is posted to the UI thread.
            runOnUiThread(LivePlayerWithAdsActivity.this::endPreroll);
        }

        @JavascriptInterface
        public void adError() {
            runOnUiThread(LivePlayerWithAdsActivity.this::endPreroll);
        }
    }
}
