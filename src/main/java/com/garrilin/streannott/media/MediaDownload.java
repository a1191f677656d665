/*
 * Starts, sizes, pauses and removes offline video-on-demand downloads through ExoPlayer's
 * DownloadService, with MediaDownloadService as the service class. download resolves the stream
 * URL and fetches an offline license on a background thread. startDownload then prepares a
 * DownloadHelper from createDownloadHelper, picks tracks through
 * setDownloadHelperForAdaptiveStreams and its helpers, and stops with an error when checkStorage
 * finds too little space. The VideoOnDemand, license included, is serialized into the request
 * data, so the service can rebuild it later. removeDownload and deleteItem share one rule: a
 * record whose id list has more than two entries and includes the current user only loses that
 * user's id; otherwise the download and its database record are removed.
 */
package com.garrilin.streannott.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.model.vod.DownloadInfo;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.offline.util.StorageUtils;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaDownload {

    private static final String TAG = MediaDownload.class.getSimpleName();

    /**
     * Resolves the stream URL and fetches a Widevine offline license on an IO thread, then starts
     * the download on the main thread. A failed license fetch still reaches startDownload through
     * onError, with a null license; an unresolved stream URL is reported as a download error.
     */
    public static void download(Context context, VideoOnDemand vod, Uri uri, DownloadListener listener) {
        Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage());

        // Sends a resume for the existing queue before the new download is added, but only when
        // resumeAllDownloads finds its conditions met.
        resumeAllDownloads(context.getApplicationContext());

        // One-element arrays let the lambdas, which may only capture effectively final variables,
        // hand their results to the observer.
        final String[] url = new String[1];
        final byte[][] license = { null };
        Observable.just(uri)
                .doOnNext(uri1 -> {
                    // Both doOnNext steps run on the IO scheduler. If resolveURL throws, url[0]
                    // stays null, and onError reports the error instead of starting the download.
                    url[0] = com.zalvomex.exo2player.Helper.resolveURL(uri.toString());
                })
                .doOnNext(uri1 -> {
                    // downloadLicense reads the URL as a DASH manifest, so a stream it can't load
                    // makes this step throw after url[0] is set, and the download then starts
                    // without a license.
                    license[0] = downloadLicense(Uri.parse(url[0]));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Uri uri) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError:  " + e.getMessage());
                        if (url[0] == null) {
                            listener.downloadError(context.getString(R.string.something_went_wrong));
                            return;
                        }
                        startDownload(url[0], license[0], context.getApplicationContext(), vod, listener);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete:  ");
                        // On success both the URL and the license are set, so the request carries
                        // the license in its serialized data.
                        startDownload(url[0], license[0], context.getApplicationContext(), vod, listener);
                    }
                });

    }

    private static void startDownload(String url, byte[] license, Context context, VideoOnDemand vod, DownloadListener listener) {
        createDownloadHelper(url)
                .prepare(new DownloadHelper.Callback() {
                    @Override
                    public void onPrepared(DownloadHelper helper) {
                        // Track selection has to happen before checkStorage, because the returned
                        // group and track indices point at the chosen video format whose bitrate
                        // sizes the estimate.
                        int[] videoTrack = MediaDownload.setDownloadHelperForAdaptiveStreams(helper);
                        if (!checkStorage(helper.getMappedTrackInfo(0), helper.getManifest(), videoTrack)) {
                            listener.downloadError(context.getResources().getString(R.string.insufficient_storage));
                            return;
                        }
                        // The license is set before serialization so that it travels inside the
                        // request data rather than in any separate store.
                        vod.setOfflineLicense(license);
                        String contentVod = new Gson().toJson(vod);
                        // The VOD id becomes the request id and the JSON bytes become the request
                        // data; the final true asks the service to run in the foreground.
                        DownloadService.sendAddDownload(
                                context.getApplicationContext(),
                                MediaDownloadService.class,
                                helper.getDownloadRequest(
                                        vod.getId(),
                                        contentVod.getBytes()
                                ),
                                true
                        );

                        // Runs as soon as the add request is sent, so downloadStarted means the
                        // request was queued, not that any bytes have arrived.
                        DownloadedMediaUtil.updateDownload(vod, null);
                        listener.downloadStarted();
                    }

                    @Override
                    public void onPrepareError(DownloadHelper helper, IOException e) {
                        listener.downloadError(
                                context.getString(R.string.something_went_wrong)
                        );
                    }
                });
    }

    /**
     * Returns true when free space, minus the bytes still owed to unfinished downloads and a 50
     * MiB reserve, exceeds bitrate times duration. It returns false when there is no manifest, and
     * true when the manifest's JSON has no durationMs field, because the JSONException branch lets
     * the download go ahead.
     */
    private static boolean checkStorage(MappingTrackSelector.MappedTrackInfo info, Object manifest, int[] videoTrack) {
        DownloadTracker downloadTracker = AppController.getInstance().getDownloadTracker();

        Set<Uri> keys = downloadTracker.getDownloads().keySet();
        HashMap<Uri, Download> hashMap = downloadTracker.getDownloads();
        long alreadyDownloadInBackground = 0;
        for (Uri k : keys) {
            Download download = hashMap.get(k);
            if (download != null && download.state != Download.STATE_COMPLETED && download.getPercentDownloaded() > 0) {
                // Sums the bytes still to come for every unfinished download that has a known
                // percentage. Example: 10 MB done at 40% adds 10 MB × 60 / 40 = 15 MB.
                alreadyDownloadInBackground += download.getBytesDownloaded() * (100 - download.getPercentDownloaded()) / download.getPercentDownloaded();
            }
        }

        //check is external/internal
        long availableMemory;
        // External storage counts only when it is present and the user preference asks for it;
        // otherwise internal storage is measured.
        if (StorageUtils.externalMemoryAvailable() && SharedPreferencesHelper.getDownloadOnExternal()) {
            availableMemory = StorageUtils.getAvailableExternalMemorySize();
        } else {
            availableMemory = StorageUtils.getAvailableInternalMemorySize();
        }

        // The chosen format's bitrate is taken from its group of the first renderer, matching the
        // override built in setDownloadHelperForAdaptiveStreams.
        int bitrate = info.getTrackGroups(0).get(videoTrack[0]).getFormat(videoTrack[1]).bitrate;
        if (manifest != null) {
            String dashManifest = (new Gson()).toJson(manifest);
            try {
                JSONObject manifestJson = new JSONObject(dashManifest);
                // Example: 5,400,000 ms becomes 5400 seconds,
                // so at 2,000,000 bps the size is 2,000,000/8 × 5400 = 1.35 GB.
                long durationSeconds = (manifestJson.getLong("durationMs") / 1000);
                // 50 × 1024 × 1024 = 52,428,800 bytes kept free beyond the estimate.
                long suggestedSize = 50 * 1024 * 1024;

                // Example: 2,000,000,000 free − 15,000,000 pending − 52,428,800 reserve =
                // 1,932,571,200, which exceeds the 1,350,000,000-byte estimate, so this returns
                // true. bitrate / 8 is integer division before the long multiply.
                return (availableMemory - alreadyDownloadInBackground - suggestedSize) > (bitrate / 8 * durationSeconds);
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Converts free space into hours of video at a fixed bitrate per quality: 0.9 Mbps by default,
     * 1.7 Mbps for 1 and 4 Mbps for 2. Example: 4,000,000,000 bytes at quality 2 is 4,000,000,000
     * / (4,000,000 × 3600 / 8 = 1,800,000,000) ≈ 2.22 hours.
     */
    public static float getDownloadEstimationHours(int quality, boolean isExternal) {
        float bitRate = 900000;

        if (quality == 1) {
            bitRate = 1700000;
        } else if (quality == 2) {
            bitRate = 4000000;
        }

        long availableMemory = 0;
        if (StorageUtils.externalMemoryAvailable() && isExternal) {
            availableMemory = StorageUtils.getAvailableExternalMemorySize();
        } else {
            availableMemory = StorageUtils.getAvailableInternalMemorySize();
        }

        return (float) availableMemory / ((bitRate * 3600) / 8);
    }

    private static DownloadHelper createDownloadHelper(String url) {
        DataSource.Factory dataSourceFactory = AppController.getInstance().buildDataSourceFactory();
        RenderersFactory renderersFactory = AppController.getInstance().buildRenderersFactory(true);
        // The content type is inferred from the URI alone, with no extension override, and decides
        // which DownloadHelper factory is used.
        int type = Util.inferContentType(Uri.parse(url), null);
        switch (type) {
            case C.TYPE_DASH:
                return DownloadHelper.forDash(AppController.getInstance(), Uri.parse(url), dataSourceFactory, renderersFactory);
            case C.TYPE_SS:
                return DownloadHelper.forSmoothStreaming(Uri.parse(url), dataSourceFactory, renderersFactory);
            case C.TYPE_HLS:
                return DownloadHelper.forHls(AppController.getInstance(), Uri.parse(url), dataSourceFactory, renderersFactory);
            case C.TYPE_OTHER:
                // Progressive streams get no data source or renderers factory, unlike the three
                // adaptive cases.
                return DownloadHelper.forProgressive(AppController.getInstance(), Uri.parse(url));
            default:
                // Types with no case throw here; startDownload calls this outside any try, so no
                // listener callback follows.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * For each period, it selects every audio and text language plus one video track capped by the
     * download-size preference. It returns the video group and track indices from the last period.
     */
    private static int[] setDownloadHelperForAdaptiveStreams(DownloadHelper downloadHelper) {

        // Returned unchanged if there are no periods, which makes checkStorage read group 0, track
        // 0.
        int[] videoTrack = {0, 0};

        for (int p = 0; p < downloadHelper.getPeriodCount(); ++p) {
            // Renderer indices: 0 = video, 1 = audio, 2 = text
            TrackGroupArray textTracks = downloadHelper.getMappedTrackInfo(p).getTrackGroups(2);
            TrackGroupArray audioTracks = downloadHelper.getMappedTrackInfo(p).getTrackGroups(1);
            // Language lists come from the first group of each renderer only; empty-language
            // entries stay null in those arrays.
            downloadHelper.addAudioLanguagesToSelection(getAllAudioTextTracksForSelection(audioTracks));
            downloadHelper.addTextLanguagesToSelection(true, getAllAudioTextTracksForSelection(textTracks));

            // The audio override selects every track of group 0 on renderer 1, and the parameters
            // lift channel, bitrate and mixing limits so none is dropped.
            DefaultTrackSelector.SelectionOverride audioSelectionOverride = new DefaultTrackSelector.SelectionOverride(0, getAllAudioTextTracks(audioTracks));
            DefaultTrackSelector.Parameters audioDefaultTrackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setExceedAudioConstraintsIfNecessary(true)
                    .setMaxAudioChannelCount(Integer.MAX_VALUE)
                    .setMaxAudioBitrate(Integer.MAX_VALUE)
                    .setSelectionOverride(1, audioTracks, audioSelectionOverride)
                    .build();


            // Every text track that has a language gets its own selection with an override; the
            // text parameters keep the last one.
            DefaultTrackSelector.Parameters textDefaultTrackSelectorParameters = addSelections(downloadHelper, p, new DefaultTrackSelector.ParametersBuilder(),
                    2,
                    textTracks
            ).build();

            //CREATE PERIOD PARAMETERS FOR VIDEO
            TrackGroupArray videoTracks = downloadHelper.getMappedTrackInfo(p).getTrackGroups(0);
            // Overwritten on every pass, so only the last period's choice reaches the caller.
            videoTrack = getVideoTrackIndex(videoTracks);
            DefaultTrackSelector.SelectionOverride videoSelectionOverride = new DefaultTrackSelector.SelectionOverride(videoTrack[0], videoTrack[1]);

            // A cap of the chosen bitrate plus one lets the chosen format through while excluding
            // anything above it, and forcing the highest supported bitrate picks it within the
            // cap.
            DefaultTrackSelector.Parameters videoDefaultTrackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()
                    .setMaxVideoBitrate(videoTracks.get(videoTrack[0]).getFormat(videoTrack[1]).bitrate + 1)
                    .setForceHighestSupportedBitrate(true)
                    .setSelectionOverride(0, videoTracks, videoSelectionOverride)
                    .build();

            downloadHelper.addTrackSelection(p, videoDefaultTrackSelectorParameters);

            // Audio and text selections are added only when that renderer has groups, since an
            // override on an empty array has nothing to select.
            if (audioTracks.length > 0) {
                downloadHelper.addTrackSelection(p, audioDefaultTrackSelectorParameters);
            }
            if (textTracks.length > 0) {
                downloadHelper.addTrackSelection(p, textDefaultTrackSelectorParameters);
            }

            // Download subtitles.
            downloadHelper.addTextLanguagesToSelection(true, getAllAudioTextTracksForSelection(textTracks));
        }

        return videoTrack;
    }

    /**
     * Adds a track selection with an override on rendererIndex for every track that carries a
     * language, as an override replaces the previous one. Tracks without a language are left out.
     */
    private static DefaultTrackSelector.ParametersBuilder addSelections(DownloadHelper downloadHelper, int periodIndex,
                                                                        DefaultTrackSelector.ParametersBuilder parametersBuilder,
                                                                        int rendererIndex,
                                                                        TrackGroupArray tracks) {
        if (tracks.length > 0) {
            for (int groupIndex = 0; groupIndex < tracks.length; ++groupIndex) {
                TrackGroup trackGroup = tracks.get(groupIndex);
                String[] trackNames = new String[trackGroup.length];
                for (int trackIndex = 0; trackIndex < trackGroup.length; ++trackIndex) {
                    if (!TextUtils.isEmpty(trackGroup.getFormat(trackIndex).language)) {
                        trackNames[trackIndex] = trackGroup.getFormat(trackIndex).language;

                        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                        // Every call builds from the same builder, so each added selection carries
                        // the overrides set so far plus this one.
                        downloadHelper.addTrackSelection(periodIndex, parametersBuilder.setSelectionOverride(rendererIndex, tracks, selectionOverride).build());
                    }
                }
            }
        }
        // The builder comes back holding the last override set; with no language-tagged track it
        // has none.
        return parametersBuilder;
    }

    /**
     * Returns one language per track of the first group, with null where the language is empty.
     * Example: tracks tagged "en", "" and "de" give ["en", null, "de"]; no groups gives an empty
     * array.
     */
    private static String[] getAllAudioTextTracksForSelection(TrackGroupArray tracks) {
        if (tracks.length > 0) {
            TrackGroup trackGroup = tracks.get(0);
            String[] trackNames = new String[trackGroup.length];
            for (int trackIndex = 0; trackIndex < trackGroup.length; ++trackIndex) {
                if (!TextUtils.isEmpty(trackGroup.getFormat(trackIndex).language)) {
                    trackNames[trackIndex] = trackGroup.getFormat(trackIndex).language;
                }
            }

            return trackNames;
        } else {
            return new String[]{};
        }
    }

    /**
     * Lists every track index of the first group, for example {0, 1, 2} for three tracks, so the
     * audio override covers the whole group.
     */
    private static int[] getAllAudioTextTracks(TrackGroupArray tracks) {
        if (tracks.length > 0) {
            TrackGroup trackGroup = tracks.get(0);
            int[] trackIndices = new int[trackGroup.length];
            for (int trackIndex = 0; trackIndex < trackGroup.length; ++trackIndex) {
                trackIndices[trackIndex] = trackIndex;
            }

            return trackIndices;
        } else {
            return new int[]{};
        }
    }

    /**
     * Returns the largest track within the preferred frame limits, checking both width and height.
     * The preference gives 857×479, 1279×719 with setting 1, or 1919×1079 with setting 2. If
     * nothing fits, the result is the first track of the first group. It returns {group, track}.
     */
    private static int[] getVideoTrackIndex(TrackGroupArray videoTracks) {
        int height = 0;
        int width = 0;
        int[] index = {0, 0};

        int maxWidth = 857;
        int maxHeight = 479;

        int downloadSize = SharedPreferencesHelper.getDownloadSize();
        if (downloadSize == 1) {
            maxWidth = 1279;
            maxHeight = 719;
        } else if (downloadSize == 2) {
            maxWidth = 1919;
            maxHeight = 1079;
        }

        for (int groupIndex = 0; groupIndex < videoTracks.length; groupIndex++) {
            TrackGroup trackGroup = videoTracks.get(groupIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                // A track replaces the current best only if it is at least as wide and as tall, so
                // equal sizes let a later track win. Example with default limits: 640×360 is
                // chosen, while 854×480 fails because 480 > 479 and 1280×720 fails both limits.
                if (trackGroup.getFormat(trackIndex).height <= maxHeight &&
                        trackGroup.getFormat(trackIndex).height >= height &&
                        trackGroup.getFormat(trackIndex).width <= maxWidth &&
                        trackGroup.getFormat(trackIndex).width >= width) {
                    width = trackGroup.getFormat(trackIndex).width;
                    height = trackGroup.getFormat(trackIndex).height;
                    index = new int[]{groupIndex, trackIndex};
                }
            }
        }

        return index;
    }

    private static byte[] downloadLicense(Uri uri) throws InterruptedException, DrmSession.DrmSessionException, IOException, UnsupportedDrmException {
        // Builds a plain HTTP source with the app's user agent, used both for the manifest and for
        // the license request.
        String userAgent = Util.getUserAgent(AppController.getInstance(), AppController.getInstance().getString(R.string.app_name));
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(userAgent);

        HttpDataSource httpDataSource = factory.createDataSource();

        DashManifest manifest = DashUtil.loadManifest(httpDataSource, uri);
        // DRM init data is read from the first period only.
        Format drmFormat = DashUtil.loadFormatWithDrmInitData(httpDataSource, manifest.getPeriod(0));

        // Requests a Widevine offline license from the URL AppController.getLicense gives; any
        // failure here propagates to download's onError.
        byte[] license = OfflineLicenseHelper.newWidevineInstance(AppController.getLicense(), factory,
                new DrmSessionEventListener.EventDispatcher()).downloadLicense(drmFormat);

        return license;
    }

    public static void removeDownload(String id) {
        String userId = "";
        // The current user is the last logged-in profile, or the stored user id when there is no
        // profile.
        AccountProfile account = SharedPreferencesHelper.getLastLoggedInAccountProfile();

        if (account != null) {
            userId = account.getId();
        } else {
            userId = SharedPreferencesHelper.getUserId();
        }

        DownloadInfo download = AppDatabaseProvider.provideDownloadDataSource().getDownload(id);

        // Shared records with more than two ids that include this user only lose the user's id and
        // are written back on the IO scheduler, leaving the media in place.
        if(download != null && download.getDownloadIds().size() >2 && download.getDownloadIds().contains(userId)){
            download.getDownloadIds().remove(userId);
            AppDatabaseProvider.provideDownloadDataSource().insertDownload(download).subscribeOn(Schedulers.io()).subscribe();
        } else {
            // Otherwise the service gets a remove request without foreground, and deleteItem
            // clears local state; exceptions from deleteItem are dropped.
            DownloadService.sendRemoveDownload(AppController.getInstance(), MediaDownloadService.class, id, false);
            try {
                deleteItem(id);
            } catch (Exception e) {

            }
        }
    }

    public static void removeAllDownloads() {
        List<Download> downloads = DownloadedMediaUtil.getDownloads();
        for (Download download : downloads) {
            // Completed downloads are kept; only unfinished ones are deleted.
            if (download.state != Download.STATE_COMPLETED) {
                deleteItem(download.request.id);
            }
        }
    }

    public static void pauseAllDownloads(Context context) {
        // Pauses the whole queue; false means the service is not started in the foreground.
        DownloadService.sendPauseDownloads(context, MediaDownloadService.class, false);
    }

    public static void resumeAllDownloads(Context context) {
        List<Download> downloads = DownloadedMediaUtil.getDownloads();
        // Resumes only when downloads exist, DownloadedMediaUtil reports one in progress and the
        // app is not in the background.
        if (downloads != null && !downloads.isEmpty() && DownloadedMediaUtil.isDownloading() && !AppController.isAppInBackground) {
            DownloadService.sendResumeDownloads(context, MediaDownloadService.class, false);
        }
    }

    public static Uri getStreamUri(String id) {
        String url = ConnectionHelper.getVodURL(id);
        // Turns the VOD id into a stream URI, passing zero for both numeric arguments.
        return ConnectionHelper.generateURL(AppController.getInstance(), url, 0, 0);
    }

    /**
     * delete item
     */
    public static void deleteItem(String id) {

        DownloadInfo download = AppDatabaseProvider.provideDownloadDataSource().getDownload(id);
        AccountProfile account = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        String  userId = "";
        if (account != null) {
            userId = account.getId();
        } else {
            userId = SharedPreferencesHelper.getUserId();
        }

        // Same shared-record rule as removeDownload, checked again against a freshly read record.
        if(download != null && download.getDownloadIds().size() >2 && download.getDownloadIds().contains(userId)){
            download.getDownloadIds().remove(userId);
            AppDatabaseProvider.provideDownloadDataSource().insertDownload(download).subscribeOn(Schedulers.io()).subscribe();
        } else {
            // The download manager is asked to remove only a download it knows, while the database
            // record is deleted in every case of this branch.
            if (DownloadedMediaUtil.getDownload(id) != null) {
                AppController.getInstance().getDownloadManager().removeDownload(id);
            }

            AppDatabaseProvider.provideDownloadDataSource().deleteDownload(id);
        }
    }

    public static void deleteAll() {
        // Works on a copy of the tracker's downloads, so changes to the tracker during deletion
        // don't touch the list being iterated.
        ArrayList<Download> downloads = new ArrayList<>(AppController.getInstance().getDownloadTracker().getDownloads().values());
        Iterator<Download> dataIterator = downloads.iterator();
        while (dataIterator.hasNext()) {
            deleteItem(dataIterator.next().request.id);
            dataIterator.remove();
        }
    }

    /**
     * download reports through downloadStarted once the add request is sent, or through
     * downloadError with a localized message.
     */
    public interface DownloadListener {
        void downloadStarted();
        void downloadError(String message);
    }

}
