/*
 * Keeps an ongoing media notification in step with the current Cast session and turns its button
 * presses back into remote playback commands. Commands arrive as intents to onStartCommand. The
 * start action looks up the session, registers the session and progress listeners once, rebuilds
 * the button PendingIntents and posts the notification in the foreground, while the button actions
 * seek, play, pause or stop. A main-thread Handler reruns a checker every two seconds: it
 * refreshes mediaInfo and state, stops the service once no session is held, and rebuilds the
 * notification on a new worker thread so the artwork download stays off the main thread. Session
 * callbacks either re-send the start action to this service or stop it, and onDestroy undoes the
 * registrations, ends the session and deletes the channel.
 */
package com.garrilin.streannott.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.media.app.NotificationCompat;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.JumpkitAnalytics;
import com.garrilin.streannott.chromecast.ExpandedControlsActivity;
import com.garrilin.streannott.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import jump.exoplayerextension.JumpKit;

/**
 * A started service that returns no binder; apart from its own intents it also receives
 * RemoteMediaClient progress callbacks, which setListener registers.
 */
public class ChromecastService extends Service implements RemoteMediaClient.ProgressListener {

    private static final String TAG = ChromecastService.class.getSimpleName();

    /**
     * The same channel id is used when createNotification creates the channel and when onDestroy
     * deletes it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "5d8ce7d02cdcd52fba73b24eCromecast";
    /**
     * startForeground and every notify call use this one id, so each rebuild replaces the shown
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 2131523;
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * onStartCommand matches the literal strings, not these constants, so changing a value here
     * also needs the matching literal there changed.
     */
    private static final String MAIN_ACTION = "mainAction";
    private static final String REWIND_ACTION = "rewindAction";
    private static final String PLAY_ACTION = "playAction";
    private static final String PAUSE_ACTION = "pauseAction";
    private static final String FAST_FORWARD_ACTION = "fastForwardAction";
    private static final String STOP_ACTION = "stopAction";

    /**
     * These stay null until the first start-action command. Both layouts attach whatever is stored
     * here at the moment they are built.
     */
    private PendingIntent pendingIntent, ppauseIntent, pplayIntent, pStopIntent, pRewindIntent, pffIntent;

    /**
     * Holds one of the three constants below, as last computed by getState through
     * updateMediaData. Both layouts read it to choose which of play, pause and the play-progress
     * view to show.
     */
    private int state;
    private static final int BUFFERING = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    /**
     * The start action is re-sent on many session callbacks; this flag makes setListener run only
     * once per service instance.
     */
    private boolean listenersSet;

    private MediaInfo mediaInfo;
    private Context mContext;
    /**
     * Once set, later start actions re-post through NotificationManager instead of calling
     * startForeground again. It is set before startForeground runs, so if that call throws, later
     * commands still take the notify path.
     */
    private boolean foreground;

    /**
     * The last notification built, either by the start action or by the periodic worker.
     * onProgressUpdated re-posts this same object.
     */
    private Notification notification;

    /**
     * It is made with the no-argument constructor inside onStartCommand, so it uses the main
     * thread's looper and the checker runnable runs there.
     */
    private Handler handler;

    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Kept so that startCastCheckerHandler can re-post the same instance; onDestroy sets it to
     * null.
     */
    private Runnable runnable;

    private Thread mMainThread;
    /**
     * Only the most recently started worker is kept, so onDestroy interrupts just that one.
     */
    private Thread mThread;

    /**
     * Epoch milliseconds of the last progress re-post. It starts at 0, so the first progress
     * callback always passes the throttle.
     */
    private long lastNotificationUpdate;

    /**
     * The expanded layout of the latest build. onProgressUpdated sets its seek bar without
     * rebuilding the notification.
     */
    private RemoteViews expandedNotificationView;

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Only the first command creates the handler, so the checker is scheduled once per
        // service. After a sticky restart with a null intent, no branch below matches; the
        // checker's first run then finds mCastSession null and stops the service about two seconds
        // later.
        if (handler == null) {
            handler = new Handler();
            startCastCheckerHandler();

        }
        // Assigned on every command because the pending intents, the notification builder and
        // onApplicationConnected all read it.
        mContext = this;


        Log.i(TAG, "onStartCommand");
        // This action comes from callers elsewhere and also from onApplicationConnected, so it
        // runs again on every session start, resume or status change, and each run re-reads the
        // manager's current session.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("startChromecastService")) {
            mCastContext = CastContext.getSharedInstance(mContext);
            // The JumpKit insights call is repeated on every start action, not only the first.
            if (JumpkitAnalytics.usesJumpkit()) {
                JumpKit.insights.sendContentToChromecast();
            }
            if (mCastContext != null) {
                // When the manager has no current session, mCastSession becomes null and nothing
                // else in this block changes. The checker then stops the service on its next run.
                if ((mCastSession = mCastContext.getSessionManager().getCurrentCastSession()) != null) {
                    // Listeners go only to the first session seen. A later session returned here
                    // is stored, but gets no progress or Cast listener of its own.
                    if (!listenersSet) {

                        setListener(mCastContext);
                        listenersSet = true;
                    }
                    if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                        // With no media loaded on the receiver, mediaInfo is cleared, so the
                        // notification falls back to the app name and the default logo.
                        if (mCastSession.getRemoteMediaClient().getMediaInfo() != null) {
                            updateMediaData();

                        } else {
                            mediaInfo = null;
                        }
                    }
                }
            }


            // Intents for the notification and its playback buttons
            Intent notificationIntent = new Intent(mContext, ExpandedControlsActivity.class);
            // MAIN_ACTION only labels this activity intent. Tapping the notification body opens
            // ExpandedControlsActivity in a fresh task.
            notificationIntent.setAction(MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);


            // The five service PendingIntents share request code 0 and the same component, so only
            // their different actions keep them from resolving to one single PendingIntent.
            Intent serviceIntent = new Intent(mContext, ChromecastService.class);
            serviceIntent.setAction(REWIND_ACTION);
            pRewindIntent = PendingIntent.getService(mContext, 0,
                    serviceIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent playintent = new Intent(mContext, ChromecastService.class);
            playintent.setAction(PLAY_ACTION);
            pplayIntent = PendingIntent.getService(mContext, 0,
                    playintent, PendingIntent.FLAG_IMMUTABLE);

            Intent pauseintent = new Intent(mContext, ChromecastService.class);
            pauseintent.setAction(PAUSE_ACTION);
            ppauseIntent = PendingIntent.getService(mContext, 0,
                    pauseintent, PendingIntent.FLAG_IMMUTABLE);

            Intent ffintent = new Intent(mContext, ChromecastService.class);
            ffintent.setAction(FAST_FORWARD_ACTION);
            pffIntent = PendingIntent.getService(mContext, 0,
                    ffintent, PendingIntent.FLAG_IMMUTABLE);

            Intent stopintent = new Intent(mContext, ChromecastService.class);
            stopintent.setAction(STOP_ACTION);
            pStopIntent = PendingIntent.getService(mContext, 0,
                    stopintent, PendingIntent.FLAG_IMMUTABLE);


            // This runs on the main thread, so getNotification skips the artwork download here and
            // the first notification shows the default logo.
            notification = getNotification();

            if (notification != null) {
                try {
                    if (!foreground) {
                        foreground = true;
                        startForeground(NOTIFICATION_ID, notification);
                    } else {
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            manager.notify(NOTIFICATION_ID, notification);

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "startForeground: ", e);
                }
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("rewindAction")) {
            Log.i(TAG, "Clicked Rewind");
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                // Seeks 30000 ms back from the approximate position, e.g. from 95000 ms to 65000
                // ms. The session used is whatever the last start action or session callback
                // stored.
                mCastSession.getRemoteMediaClient().seek(mCastSession.getRemoteMediaClient().getApproximateStreamPosition() - 30 * 1000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("playAction")) {
            Log.i(TAG, "Clicked Play");

            // Play is sent only while the receiver reports paused, so a press during buffering or
            // playback does nothing.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPaused()) {
                mCastSession.getRemoteMediaClient().play();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("pauseAction")) {
            Log.i(TAG, "Clicked Play");

            // Pause is sent only while the receiver reports playing.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPlaying()) {
                mCastSession.getRemoteMediaClient().pause();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("fastForwardAction")) {
            Log.i(TAG, "Clicked Fast Forward");

            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                // The same step as rewind, forward this time: 95000 ms goes to 125000 ms.
                mCastSession.getRemoteMediaClient().seek(mCastSession.getRemoteMediaClient().getApproximateStreamPosition() + 30 * 1000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stopChromecastService")) {
            // Leaves the foreground and removes the notification (true) before stopSelf, which
            // later leads to onDestroy.
            Log.i(TAG, "Received Stop Foreground Intent");
            try {
                this.stopForeground(true);
            } catch (Exception e) {
            }
            this.stopSelf();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stopAction")) {
            // The notification's stop button takes the same path. Through onDestroy it also ends
            // the current Cast session and stops the remote media.
            Log.i(TAG, "Clicked Stop");

            try {
                this.stopForeground(true);
            } catch (Exception e) {
                Log.e(TAG, "stop foreground: ", e);
            }
            this.stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Any failure while reading the media info, including a null session, leaves mediaInfo null.
     * state is recomputed either way.
     */
    private void updateMediaData() {
        try {
            mediaInfo = mCastSession.getRemoteMediaClient().getMediaInfo();
        } catch (Exception e) {
            mediaInfo = null;
        }


        state = getState();

    }

    /**
     * Paused is checked first, then playing. Anything else, such as loading or idle, or an
     * exception from a null session, counts as BUFFERING.
     */
    private int getState() {
        int state = BUFFERING;
        try {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient.isPaused()) {
                state = PAUSED;
            } else if (remoteMediaClient.isPlaying()) {
                state = PLAYING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }


    private Notification getNotification() {
        try {
            String text = mContext.getString(R.string.app_name);
            String title = mContext.getString(R.string.app_name);
            String artist = mContext.getString(R.string.app_name);

            // The default artwork stays whenever the metadata has no images or this runs on the
            // main thread.
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.default_channel_logo);

            if (mediaInfo != null && mediaInfo.getMetadata() != null) {


                if (mediaInfo.getMetadata().getImages() != null) {


                    if (mediaInfo.getMetadata().getImages() != null && mediaInfo.getMetadata().getImages().size() > 0
                            && Looper.myLooper() != Looper.getMainLooper()) {

                        // Only the first image is used. This download is a blocking network call,
                        // so it must not run on the main thread: there (the start command) the
                        // default logo stays until the periodic refresh, which calls this method
                        // from a worker thread.
                        icon = getBitmapFromURL(mediaInfo.getMetadata().getImages().get(0).getUrl().toString());

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.default_channel_logo);
                        }
                    }
                }


                // A missing key keeps the app-name fallback for that one field only.
                if (mediaInfo.getMetadata().containsKey(com.google.android.gms.cast.MediaMetadata.KEY_TITLE)) {


                    title = mediaInfo.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE);
                }

                if (mediaInfo.getMetadata().containsKey(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE)) {
                    text = mediaInfo.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE);
                }

                if (mediaInfo.getMetadata().containsKey(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST)) {
                    artist = mediaInfo.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST);
                }
            }
            // The arguments map by position: artist becomes the content title (and the title text
            // in both layouts), the subtitle becomes the content text, and the media title becomes
            // the channel description.
            return createNotification(artist, text, title, icon, pendingIntent);
        } catch (Exception e) {
            // Any exception gives null, and the start action then posts nothing.
            return null;
        }
    }

    /**
     * A blocking download through a connection wrapped for Firebase Performance monitoring. An
     * IOException, which includes a malformed URL, gives null, and so does a body that
     * BitmapFactory cannot decode; getNotification replaces null with the default logo.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ensures the channel exists on API 26 and later, then builds both custom layouts from the
     * current state field and wraps them in a MediaStyle notification. The notification is
     * ongoing, so the user cannot swipe it away, and its defaults are 0, so it takes no default
     * sound, vibration or lights.
     */
    private Notification createNotification(String contentTitle, String contentText, String channelDescription,
                                            Bitmap icon, PendingIntent intent) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Thread.currentThread().isInterrupted()) {
            // createNotificationChannel is called on every build, except on a worker that onDestroy
            // interrupted (it deleted the channel). For an id that already exists it updates only
            // the name and description, so IMPORTANCE_LOW and the disabled sound stay as they were
            // first set.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Chromecast " + getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLACK);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // state is read at build time. The button visibility changes only through the periodic
        // rebuild and the start action.
        RemoteViews remoteNotificationViews = prepareNotificationlayout(contentTitle, icon, state);
        RemoteViews expView = prepareNotificationLayoutExpanded(contentTitle, contentText, icon, state);

        // The builder name is fully qualified because the NotificationCompat import refers to the
        // media-compat class that supplies MediaStyle.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.default_channel_logo)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.MediaStyle())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setCustomContentView(remoteNotificationViews)
                .setCustomBigContentView(expView)
                .setOngoing(true)
                .setLights(Color.BLACK, 500, 500)
                .setDefaults(0);
        return builder.build();
    }

    /**
     * Fills in title, description, artwork and all five buttons. The visible control follows
     * currentState: PAUSED shows play and hides pause and the play-progress view, PLAYING shows
     * only pause, and BUFFERING shows only the progress view.
     */
    private RemoteViews prepareNotificationLayoutExpanded(String title, String desc, Bitmap icon, int currentState) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.chromecast_notification_expanded_layout);
        remoteViews.setTextViewText(R.id.chromecast_notification_title, title);
        remoteViews.setTextViewText(R.id.chromecast_notification_description, desc);
        remoteViews.setImageViewBitmap(R.id.chromecast_notification_iv, icon);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop, pStopIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause, ppauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind, pRewindIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff, pffIntent);
        try {
            switch (currentState) {
                case BUFFERING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case PLAYING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                case PAUSED:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;

            }
        } catch (Exception e) {
            // If any visibility call throws, the buffering arrangement is forced.
            remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }
        // Stored so onProgressUpdated can set the seek bar on the layout used by the latest build.
        // Every rebuild, including those on the worker thread, replaces it.
        expandedNotificationView = remoteViews;
        return remoteViews;
    }

    /**
     * Shows only the title and the artwork, with the same buttons and visibility rules as the
     * expanded layout. This layout is not stored, so progress updates touch only the expanded
     * view.
     */
    private RemoteViews prepareNotificationlayout(String title, Bitmap icon, int currentState) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.chromecast_notification_layout);
        remoteViews.setTextViewText(R.id.chromecast_notification_name, title);
        remoteViews.setImageViewBitmap(R.id.chromecast_notification_background, icon);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop, pStopIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause, ppauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind, pRewindIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff, pffIntent);

        try {
            switch (currentState) {
                case BUFFERING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case PLAYING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                case PAUSED:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;

            }
        } catch (Exception e) {
            remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }
        return remoteViews;

    }

    /**
     * Adds three listeners: a progress listener on the session's media client, a Cast.Listener on
     * the session, and a SessionManagerListener on the context. onDestroy removes the progress and
     * session-manager listeners.
     */
    private void setListener(CastContext castContext) {
        if (mCastSession == null) return;
        // This registers this service for progress callbacks, once a second.
        mCastSession.getRemoteMediaClient().addProgressListener(this, 1000);

        mCastSession.addCastListener(new Cast.Listener() {
            @Override
            public void onApplicationStatusChanged() {
                super.onApplicationStatusChanged();
                if (mCastSession != null) {
                    try {
                        Log.d(TAG, "onApplicationStatusChanged: " + mCastSession.getApplicationStatus());
                        // A status change reuses onApplicationConnected, which re-sends the start
                        // action so the notification is rebuilt with the new metadata; any
                        // exception here is swallowed.
                        onApplicationConnected(mCastSession);
                    } catch (Exception e) {
                    }

                }

            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);
                Log.d(TAG, "onApplicationDisconnected: ");
                try {
                    // When the receiver application goes away, the service is torn down just as
                    // the session listener's helper below does it.
                    ChromecastService.this.stopForeground(true);
                } catch (Exception e) {
                }
                try {
                    ChromecastService.this.stopSelf();
                } catch (Exception e) {
                }
            }
        });
        // The callbacks lead to two outcomes. Starting, started and resumed re-send the start
        // action; ending, ended, start failure and resume failure stop the service; resuming and
        // suspended only log.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                Log.e("CAST_", "Service - onSessionEnded");
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnded: ");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
                Log.e("CAST_", "Service - onSessionResumed");
                Log.d(TAG, "onSessionResumed: ");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
                Log.e("CAST_", "Service - onSessionResumeFailed");
                Log.d(TAG, "onSessionResumeFailed: ");
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Log.e("CAST_", "Service - onSessionStarted");
                onApplicationConnected(session);

                Log.d(TAG, "onSessionStarted: ");
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.e("CAST_", "Service - onSessionStartFailed");
                onApplicationDisconnected();
                Log.d(TAG, "onSessionStartFailed: ");
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.e("CAST_", "Service - onSessionStarting");
                onApplicationConnected(session);
                Log.d(TAG, "onSessionStarting: ");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.e("CAST_", "Service - onSessionEnding");
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnding: ");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.e("CAST_", "Service - onSessionResuming");
                Log.d(TAG, "onSessionResuming: ");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.e("CAST_", "Service - onSessionSuspended");
                Log.d(TAG, "onSessionSuspended: ");
            }

            /**
             * Stops the service once the cast session is gone.
             */
            private void onApplicationDisconnected() {
                Log.e("CAST_", "Service - onAppDisconected");
                Log.d(TAG, "onApplicationDisconnected: ");
                // stopForeground and stopSelf are wrapped separately, so a failure in the first
                // still lets stopSelf run.
                try {
                    ChromecastService.this.stopForeground(true);
                } catch (Exception e) {
                }
                try {
                    ChromecastService.this.stopSelf();
                } catch (Exception e) {
                }
            }
        };
        castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Stores a non-null session, then sends the start action to this service instead of rebuilding
     * directly. Every refresh therefore goes through onStartCommand, which re-reads the manager's
     * current session and may replace the one stored here.
     */
    private void onApplicationConnected(CastSession castSession) {
        Log.e("CAST_", "Service - onAppConnected");
        Logger.log("Chromecast onApplicationConnected");
        if (castSession != null) {
            mCastSession = castSession;

        }

        Intent serviceIntent = new Intent(mContext, ChromecastService.class);

        serviceIntent.setAction("startChromecastService");
        startService(serviceIntent);

    }


    @Override
    public void onDestroy() {
        Log.e("CAST_", "destroy service");
        if (mMainThread != null) {
            mMainThread.interrupt();
        }

        if (mThread != null) {
            mThread.interrupt();
        }

        // Setting runnable to null and clearing the handler below together end the two-second
        // loop, including a post already queued.
        runnable = null;


        if (mCastContext != null) {
            // The listener is removed before endCurrentSession, so the ending callbacks of that
            // call no longer reach this service's helper.
            if (mCastContext.getSessionManager() != null && mSessionManagerListener != null) {
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            }
            if (mCastContext.getSessionManager() != null) {
                mCastContext.getSessionManager().endCurrentSession(true);
            }
            mCastContext = null;
        }

        if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
            // Removing the progress listener before stop keeps onProgressUpdated from re-posting
            // the notification during teardown.
            mCastSession.getRemoteMediaClient().removeProgressListener(this);
            mCastSession.getRemoteMediaClient().stop();
        }
        mCastSession = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }


        Log.i(TAG, "In onDestroy");
        try {
            this.stopForeground(true);

        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {


                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // A later start recreates the channel in createNotification before it builds
                    // the notification.
                    notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Posts the checker two seconds ahead. The runnable calls this method again at its end, which
     * re-posts the same instance, so each run schedules exactly one next run: a first command at 0
     * s gives runs near 2, 4 and 6 s until onDestroy clears the handler.
     */
    private void startCastCheckerHandler() {
        if (handler != null) {
            if (runnable == null) {
                // Every two seconds: refresh media data and the notification, then reschedule
                runnable = () -> {
                    // This part runs on the main thread; only the notification build moves to the
                    // worker.
                    updateMediaData();
                    Log.d(TAG, "startCastCheckerHandler: " + (mCastSession == null));
                    // stopSelf only requests destruction, so the rest of this run still executes,
                    // including one more worker and one more post, which onDestroy then interrupts
                    // and cancels.
                    if (mCastSession == null) {
                        try {

                            this.stopForeground(true);
                        } catch (Exception e) {
                        }
                        this.stopSelf();
                    }
                    // A new thread is started on every run so the blocking artwork download can
                    // take place. It overwrites notification and expandedNotificationView, which
                    // onProgressUpdated reads on the main thread.
                    mThread = new Thread(() -> {
                        try {
                            notification = getNotification();
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // onDestroy interrupts this worker; what it built after that is not posted.
                            if (manager != null && !Thread.currentThread().isInterrupted()) {
                                manager.notify(NOTIFICATION_ID, notification);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    mThread.start();


                    startCastCheckerHandler();
                };
            }
            handler.postDelayed(runnable, 2000);
        }
    }


    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        // Update the notification's progress bar, at most every two seconds
        try {
            // setListener requests these callbacks about every 1000 ms. The check needs strictly
            // more than 2000 ms since the last post, so with callbacks exactly 1000 ms apart, a
            // post at 10000 skips 11000 and 12000 and the next one happens at 13000.
            if (expandedNotificationView != null && (lastNotificationUpdate + 2000) < System.currentTimeMillis() && notification != null) {
                // The bar's maximum is the client's stream duration and its value is progressMs,
                // both cast to int milliseconds. The bar is set on the stored expanded layout, and
                // then the last built notification is posted again.
                expandedNotificationView.setProgressBar(R.id.chromecast_notification_seekbar, (int) mCastSession.getRemoteMediaClient().getStreamDuration(), (int) progressMs, false);
                lastNotificationUpdate = System.currentTimeMillis();
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && notification != null) {
                    manager.notify(NOTIFICATION_ID, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning null makes this a start-only service; a client that binds gets no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
