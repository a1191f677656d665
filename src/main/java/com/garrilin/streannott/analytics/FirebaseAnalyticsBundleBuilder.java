/*
 * Collects the attributes of one analytics event into two parallel containers, an Android Bundle
 * and an analytics-library Properties map, and sends them on. Callers create a builder, chain
 * append methods that each add one or a few keys and return the same instance, then finish with
 * buildAndSend or one of the send methods. Some appenders write both containers, sometimes under
 * differently spelled keys, while most write only Properties and many skip null or empty values.
 * The send methods first fill shared keys through appendAllRequiredParams and, for some events,
 * appendAllUserParams, which read stored reseller, user and preference data, then add
 * event-specific keys and call track.
 */
package com.garrilin.streannott.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.analytic_events.RokuLoginEvent;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;

/**
 * Each instance holds mutable state, and nothing here clears bundle or properties, so a second
 * send from the same instance carries every key written before it as well as the new ones.
 */
public class FirebaseAnalyticsBundleBuilder {
    /**
     * Filled only by the appenders that call bundle.put; it is handed to the AppController log in
     * buildAndSend, and none of the send methods read it.
     */
    private Bundle bundle;
    /**
     * Payload for buildAndSend and for every track call in the send methods; the screen, identify
     * and group calls build their own maps instead. Writing a key that already exists replaces its
     * value, so the last appender to use a key wins: for example, appendContentType and
     * appendSegmentType both write "type".
     */
    private Properties properties = new Properties();

    public FirebaseAnalyticsBundleBuilder() {
        bundle = new Bundle();
    }

    /**
     * Passes the bundle to the AppController log for every event name, and also tracks properties
     * through the analytics library unless the name is one of the three listed; SegmentDebugger is
     * not called on this path. eventName must be non-null, because equals is called on it.
     */
    public void buildAndSend(String eventName) {
        AppController.sendFirebaseAnalyticsLog(eventName, bundle);
        // Example: "OpenScreen" reaches only the log call, while any name outside these three
        // reaches both the log and the track call.
        if(!eventName.equals("OpenScreen") && !eventName.equals("PlayInsideAd") && !eventName.equals("StartInsideLiveEvent"))
            Analytics.with(AppController.getInstance()).track(eventName, properties);
    }

    /**
     * Writes the fixed key "Screen" in both containers. It is separate from the lower-case
     * "screen" that appendSegmentScreen writes.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String value) {
        properties.putValue("Screen", value);
        bundle.putString("Screen", value);
        return this;
    }

    /**
     * Despite its name, this stores the value under whatever key is given, in both containers, so
     * it can overwrite a key set by any other appender.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String key, String value) {
        properties.putValue(key, value);
        bundle.putString(key, value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryId(String value) {
        bundle.putString("CategoryId", value);
        properties.putValue("CategoryId", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryName(String value) {
        bundle.putString("CategoryName", value);
        properties.putValue("CategoryName", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerId(String value) {
        bundle.putString("BannerId", value);
        properties.putValue("BannerId", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerName(String value) {
        bundle.putString("BannerName", value);
        properties.putValue("BannerName", value);
        return this;
    }

    /**
     * The two containers use different keys here: "VodId" in the bundle and "vod_id" in
     * Properties. appendServiceId and appendServiceName follow the same split.
     */
    public FirebaseAnalyticsBundleBuilder appendVodId(String value) {
        bundle.putString("VodId", value);
        properties.putValue("vod_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVodName(String value) {
        bundle.putString("VodName", value);
        properties.putValue("VodName", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceId(String value) {
        bundle.putString("ServiceId", value);
        properties.putValue("service_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceName(String value) {
        bundle.putString("ServiceName", value);
        properties.putValue("service_name", value);
        return this;
    }

    /**
     * The Properties key is "type", which appendSegmentType also writes; whichever of the two is
     * called later sets the tracked value, while the bundle keeps "ContentType".
     */
    public FirebaseAnalyticsBundleBuilder appendContentType(String value) {
        bundle.putString("ContentType", value);
        properties.putValue("type", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentID(String value) {
        bundle.putString("ContentID", value);
        properties.putValue("ContentID", value);
        return this;
    }

    /**
     * The key "Id" is distinct from the lower-case "id" written by appendNotificationId, because
     * both containers compare keys case-sensitively.
     */
    public FirebaseAnalyticsBundleBuilder appendId(String value) {
        bundle.putString("Id", value);
        properties.putValue("Id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNotificationId(String value) {
        bundle.putString("id", value);
        properties.putValue("id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNotificationUrl(String value) {
        bundle.putString("url", value);
        properties.putValue("url", value);
        return this;
    }

    /**
     * The bundle always receives the value, even when it is null or empty, while Properties
     * receives it only when TextUtils.isEmpty is false. The two containers can therefore disagree
     * for the same call.
     */
    public FirebaseAnalyticsBundleBuilder appendType(String value) {
        bundle.putString("Type", value);
        if (!TextUtils.isEmpty(value)) {
            properties.putValue("Type", value);
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendClickActionURL(String value) {
        bundle.putString("ClickActionURL", value);
        properties.putValue("ClickActionURL", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentName(String value) {
        bundle.putString("ContentName", value);
        properties.putValue("ContentName", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsId(String value) {
        bundle.putString("NewsId", value);
        properties.putValue("NewsId", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsTitle(String value) {
        bundle.putString("NewsTitle", value);
        properties.putValue("NewsTitle", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAction(String value) {
        bundle.putString("Action", value);
        properties.putValue("Action", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLoginType(String value) {
        bundle.putString("LoginType", value);
        properties.putValue("LoginType", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSongArtist(String value) {
        bundle.putString("ContentSongArtist", value);
        properties.putValue("ContentSongArtist", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSongTitle(String value) {
        bundle.putString("ContentSongTitle", value);
        properties.putValue("ContentSongTitle", value);
        return this;
    }

    /**
     * Stored as a boolean, not a string, in both containers.
     */
    public FirebaseAnalyticsBundleBuilder appendIsLiked(boolean value) {
        bundle.putBoolean("ContentIsLiked", value);
        properties.putValue("ContentIsLiked", value);
        return this;
    }

    /**
     * Writes "userId" in both containers. appendSegmentUserId writes the same Properties key, so
     * the later of the two calls decides the tracked value.
     */
    public FirebaseAnalyticsBundleBuilder appendUserId(String value) {
        bundle.putString("userId", value);
        properties.putValue("userId", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendPlayProgress(String value) {
        bundle.putString("Progress", value);
        properties.putValue("Progress", value);
        return this;
    }

    /**
     * Properties only. The value is the fixed reseller id string, the same literal that the
     * screen, identify and group calls embed.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentResellerId() {
        properties.putValue("resellerId", "YOUR_RESELLER_ID");
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentUserId(String value) {
        properties.putValue("userId", value);
        return this;
    }

    /**
     * Skips null or empty values. The no-argument overload below always writes the generated
     * session id from SharedPreferencesHelper, with no emptiness check.
     */
    public FirebaseAnalyticsBundleBuilder appendSessionId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("session_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSessionId() {
        properties.putValue("session_id", SharedPreferencesHelper.getGeneratedSessionId());
        return this;
    }

    /**
     * Writes the same "content_asset_id" key as appendContentAssetId, so the two can be used
     * interchangeably.
     */
    public FirebaseAnalyticsBundleBuilder appendAssetId(String value) {
        properties.putValue("content_asset_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentAssetId(String value) {
        properties.putValue("content_asset_id", value);
        return this;
    }

    /**
     * Because empty values are skipped, a title written earlier is kept when a later call passes
     * null or an empty string. appendSeason, appendLayout, appendCategory, appendSeries and
     * appendSeriesId behave the same way.
     */
    public FirebaseAnalyticsBundleBuilder appendTitle(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("title", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendDescription(String value) {
        properties.putValue("description", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeason(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("season", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeasonId(String value) {
        properties.putValue("season_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendEpisode(String value) {
        properties.putValue("episode", value);
        return this;
    }

    /**
     * The int is stored as given, with no unit conversion; the send methods pass positions in
     * seconds.
     */
    public FirebaseAnalyticsBundleBuilder appendPosition(int value) {
        properties.putValue("position", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeekPosition(int value) {
        properties.putValue("seek_position", value);
        return this;
    }

    /**
     * Stored as given; the playback senders pass whole seconds, such as durationMilliseconds /
     * 1000, while the seek sender passes its totalLength argument unchanged.
     */
    public FirebaseAnalyticsBundleBuilder appendTotalLength(int value) {
        properties.putValue("total_length", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVideoPlayer(String value) {
        properties.putValue("video_player", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendFullScreen(boolean value) {
        properties.putValue("full_screen", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLayout(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("layout", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategory(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("category", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeries(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("series", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeriesId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("series_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentType(String value) {
        properties.putValue("type", value);
        return this;
    }

    /**
     * Writes the "status" key that appendContentAddedToWishlist also writes, so an event that
     * called both would keep only the later value.
     */
    public FirebaseAnalyticsBundleBuilder appendContentLiked(boolean value) {
        properties.putValue("status", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentAddedToWishlist(boolean value) {
        properties.putValue("status", value);
        return this;
    }

    /**
     * Takes a float. The playback senders pass currentBitrate / 1000f, so a bitrate of 2500000
     * becomes 2500.0.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentBitrate(float value) {
        properties.putValue("bitrate", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentFramerate(int value) {
        properties.putValue("framerate", value);
        return this;
    }

    /**
     * The platform value is a fixed literal; the screen, identify and group calls repeat the same
     * literal on their own.
     */
    public FirebaseAnalyticsBundleBuilder appendPlatform() {
        properties.putValue("platform", "Android");
        return this;
    }

    /**
     * Turns the int flag into a boolean where only 1 gives true, so 0, 2 and -1 all send false.
     */
    public FirebaseAnalyticsBundleBuilder appendLivestream(int value) {
        properties.putValue("livestream", value == 1);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLivestream(boolean value) {
        properties.putValue("livestream", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSeconds(int value) {
        properties.putValue("seconds", value);
        return this;
    }

    /**
     * Reads the stored basic reseller and adds "country" only when a reseller exists and its
     * country is non-empty. Otherwise the key is left unset, or keeps any value written earlier.
     */
    public FirebaseAnalyticsBundleBuilder appendCountry() {
        BasicResellerDTO resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (resellerDTO != null && !TextUtils.isEmpty(resellerDTO.getCountry()))
            properties.putValue("country", AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry());
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendMethod(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("method", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendEmail() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            // Checks the list for null, for zero size and for an empty first entry in that order,
            // so get(0) runs only on a non-empty list. A user with no usable email adds nothing.
            if (user.getEmails() != null && user.getEmails().size() != 0 && !TextUtils.isEmpty(user.getEmails().get(0))) {
                String email = user.getEmails().get(0);
                properties.putValue("email", email);
            }
        }
        return this;
    }

    /**
     * Uses put, as the ad, banner and screen appenders below do, rather than putValue; both store
     * the key in the same map, but put returns the previous value rather than the builder. The app
     * session id is stored without an emptiness check.
     */
    public FirebaseAnalyticsBundleBuilder appendAppSessionId() {
        properties.put("app_session_id", SharedPreferencesHelper.getAppSessionId());
        return this;
    }

    /**
     * The ad id, name and type appenders each skip null or empty values, so ad keys appear only
     * for the fields an ad actually provides.
     */
    public FirebaseAnalyticsBundleBuilder appendAdAssetId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.put("ad_asset_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAdName(String value) {
        if (!TextUtils.isEmpty(value))
            properties.put("ad_name", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAdType(String value) {
        if (!TextUtils.isEmpty(value))
            properties.put("ad_type", value);
        return this;
    }

    /**
     * Unlike the ad appenders, the banner id and name are stored even when they are null or empty.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentBannerId(String value) {
        properties.put("banner_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendSegmentBannerName(String value) {
        properties.put("banner_name", value);
        return this;
    }

    /**
     * Writes the lower-case "screen" key, which is distinct from the "Screen" key that
     * appendScreen writes.
     */
    public FirebaseAnalyticsBundleBuilder appendSegmentScreen(String value) {
        properties.put("screen", value);
        return this;
    }

    /**
     * Writes the lower-case "action" key in both containers, separate from the "Action" key that
     * appendAction writes.
     */
    public FirebaseAnalyticsBundleBuilder appendAdAction(String value) {
        bundle.putString("action", value);
        properties.putValue("action", value);
        return this;
    }

    /**
     * Each of these profile appenders reads the stored user afresh from UserDatabaseProvider and
     * writes its field only when a user exists and the field is non-empty.
     */
    public FirebaseAnalyticsBundleBuilder appendFirstName() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            if (user.getEmails() != null && !TextUtils.isEmpty(user.getFirstname())) {
                properties.putValue("first_name", user.getFirstname());
            }
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLastName() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            if (user.getEmails() != null && !TextUtils.isEmpty(user.getLastname())) {
                properties.putValue("last_name", user.getLastname());
            }
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendUsername() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            if (user.getEmails() != null && !TextUtils.isEmpty(user.getUsername())) {
                properties.putValue("username", user.getUsername());
            }
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCity() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            if (user.getEmails() != null && !TextUtils.isEmpty(user.getCity())) {
                properties.putValue("city", user.getCity());
            }
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendPhone() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            if (user.getEmails() != null && !TextUtils.isEmpty(user.getPhone())) {
                properties.putValue("phone", user.getPhone());
            }
        }
        return this;
    }

    /**
     * Channel id and name are stored unguarded; the chat senders fill them with the content id and
     * content name.
     */
    public FirebaseAnalyticsBundleBuilder appendChannelId(String value) {
        properties.putValue("channel_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendChannelName(String value) {
        properties.putValue("channel_name", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendMessage(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("message", value);
        return this;
    }

    /**
     * The live id is stored even when it is empty, while appendInsideLiveUserId and
     * appendJoinMethod below skip empty values.
     */
    public FirebaseAnalyticsBundleBuilder appendInsideLiveId(String value) {
        properties.putValue("inside_live_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendInsideLiveUserId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("inside_live_user_id", value);
        return this;
    }

    /**
     * The method name and the key differ: the value goes under "user_joined_using".
     */
    public FirebaseAnalyticsBundleBuilder appendJoinMethod(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("user_joined_using", value);
        return this;
    }

    /**
     * The version is a fixed string literal. The screen, identify and group calls embed the same
     * literal, so changing it means editing every copy.
     */
    public FirebaseAnalyticsBundleBuilder appendAppVersion() {
        properties.putValue("app_version", "3.8.54");
        return this;
    }

    /**
     * Reads the app_name string resource through the application context of AppController, so the
     * value follows the device's resource configuration.
     */
    public FirebaseAnalyticsBundleBuilder appendAppName() {
        properties.putValue("app_name", AppController.getInstance().getApplicationContext().getString(R.string.app_name));
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendIsPreroll(boolean value) {
        properties.putValue("is_preroll_ad", value);
        return this;
    }

    /**
     * Writes "error_message", the same key that appendServiceMessage uses; the later non-empty
     * call wins.
     */
    public FirebaseAnalyticsBundleBuilder appendAdErrorMessage(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("error_message", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCode(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("code", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCurrency(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("currency", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceMessage(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("error_message", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendPrice(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("price", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendProductId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("product_identifier", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendRequestId(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("request_id", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLocation(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("location", value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendDeviceName(String value) {
        if (!TextUtils.isEmpty(value))
            properties.putValue("device_name", value);
        return this;
    }

    /**
     * Zero is treated as absent and adds nothing. Any other value is read by new Date as
     * milliseconds since the epoch, so 86400000 becomes a date one day after the epoch. The opened
     * and received date appenders behave the same way.
     */
    public FirebaseAnalyticsBundleBuilder appendCreatedDate(long value) {
        if (value != 0) {
            properties.putValue("created_date", new Date(value));
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendOpenedDate(long value) {
        if (value != 0) {
            properties.putValue("opened_date", new Date(value));
        }
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendReceivedDate(long value) {
        if (value != 0) {
            properties.putValue("received_date", new Date(value));
        }
        return this;
    }

    /**
     * Starts from an empty id so that a missing profile and a profile with an empty id are handled
     * alike, with no key written. The stored profile is read twice when it exists.
     */
    public FirebaseAnalyticsBundleBuilder appendAccountProfileId() {
        String profileID = "";
        if(SharedPreferencesHelper.getLastLoggedInAccountProfile() != null) {
            profileID = SharedPreferencesHelper.getLastLoggedInAccountProfile().getId();
        }
        if (!TextUtils.isEmpty(profileID)) {
            properties.putValue("accountProfileId", profileID);
        }
        return this;
    }

    /**
     * Adds the keys shared by most send methods: reseller id, app name, app session id, platform
     * and version are always written, while userId, country and accountProfileId are written only
     * when their stored values are non-empty. It returns void, so it cannot be chained.
     */
    public void appendAllRequiredParams() {
        appendSegmentResellerId();
        appendAppName();
        appendAppSessionId();
        if (!TextUtils.isEmpty(SharedPreferencesHelper.getUserId()))
            appendUserId(SharedPreferencesHelper.getUserId());
        appendCountry();
        appendPlatform();
        appendAppVersion();
        appendAccountProfileId();
    }

    /**
     * Calls seven profile appenders, each of which queries the user data source separately. If
     * there is no stored user, none of these keys is added.
     */
    public void appendAllUserParams() {
        appendFirstName();
        appendLastName();
        appendUsername();
        appendCity();
        appendEmail();
        appendPhone();
        appendGender();
    }

    /**
     * Maps the stored gender code 0 to "male" and 1 to "female"; any other non-null value, for
     * example 5, becomes "other". A null code or a missing user adds nothing.
     */
    public FirebaseAnalyticsBundleBuilder appendGender() {
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        if (user != null) {
            String gender;
            if (user.getGender() != null) {
                if (user.getGender() == 0) gender = "male";
                else if (user.getGender() == 1) gender = "female";
                else gender = "other";
                properties.putValue("gender", gender);
            }
        }
        return this;
    }

    /**
     * Sends the session id generated by SharedPreferencesHelper and converts bitrate to thousands,
     * then tracks under the caller's event title and logs the same properties through
     * SegmentDebugger.
     */
    public void sendSegmentContentPlayingEvent(String eventTitle, String sessionId, String userId, String contentId, String title,
                                               String description, String seasonNo, String seriesId, String seriesTitle, int positionSeconds,
                                               int durationMilliseconds, boolean fullscreen, String player, String layout, String categoryTitle,
                                               int currentBitrate, int frameRate, int livestream, String historyType) {
        appendAllRequiredParams();
        appendSessionId(SharedPreferencesHelper.getGeneratedSessionId());
        appendAssetId(contentId);
        appendTitle(title);
        appendSeason(seasonNo);
        appendPosition(positionSeconds);
        // For a non-live item (livestream 0), total_length is the duration in whole seconds
        // through integer division, so 90500 ms gives 90. Any other flag value leaves total_length
        // out.
        if(livestream == 0)
        appendTotalLength(durationMilliseconds / 1000);
        appendSeriesId(seriesId);
        appendSeries(seriesTitle);
        appendFullScreen(fullscreen);
        appendVideoPlayer(player);
        appendLayout(layout);
        appendCategory(categoryTitle);
        appendSegmentBitrate(currentBitrate / 1000f);
        appendSegmentFramerate(frameRate);
        // The same int flag also becomes the boolean "livestream" key, which is true only when it
        // equals 1, so a value of 2 omits total_length and also sends livestream false.
        appendLivestream(livestream);
        appendContentType(historyType);

        // The track call and the debugger log receive the same map. The map stays in the builder
        // after sending.
        Analytics.with(AppController.getInstance()).track(eventTitle, properties);
        SegmentDebugger.logSegmentEvent(eventTitle, properties);
    }

    /**
     * Unlike the content-playing sender, the session id comes from the sessionId argument and is
     * skipped when it is empty. total_length is again sent only when isLiveDvr is 0.
     */
    public void sendSegmentPlaybackPlayingEvent(String eventTitle, String sessionId, String mediaId, String assetId, String mediaTitle, int positionSeconds,
                                                int durationMilliseconds, String videoPlayer, String layout, String category, int currentBitrate, int frameRate, int isLiveDvr, String historyType) {
        appendAllRequiredParams();
        appendSessionId(sessionId);
        appendContentAssetId(assetId);
        appendTitle(mediaTitle);
        appendPosition(positionSeconds);
        if(isLiveDvr == 0)
        appendTotalLength(durationMilliseconds / 1000);
        appendVideoPlayer(videoPlayer);
        appendSegmentBitrate(currentBitrate / 1000f);
        appendSegmentFramerate(frameRate);
        appendLayout(layout);
        appendCategory(category);
        appendLivestream(isLiveDvr);
        appendContentType(historyType);

        Analytics.with(AppController.getInstance()).track(eventTitle, properties);
        SegmentDebugger.logSegmentEvent(eventTitle, properties);
    }

    /**
     * Uses the generated session id and adds the stored email. The title argument is stored under
     * "method" and the message under "title", each only when it is non-empty.
     */
    public void sendSegmentPlaybackError(String eventTitle, String assetId, int positionSeconds, int durationMilliseconds,
                                         String videoPlayer, String layout, String category, int currentBitrate, int frameRate,
                                         int isLiveDvr, String title, String message, String historyType) {
        appendAllRequiredParams();
        appendSessionId(SharedPreferencesHelper.getGeneratedSessionId());
        appendContentAssetId(assetId);
        appendPosition(positionSeconds);
        if(isLiveDvr == 0)
        appendTotalLength(durationMilliseconds / 1000);
        appendVideoPlayer(videoPlayer);
        appendSegmentBitrate(currentBitrate / 1000f);
        appendSegmentFramerate(frameRate);
        appendLayout(layout);
        appendCategory(category);
        appendLivestream(isLiveDvr);
        appendEmail();
        appendMethod(title);
        appendTitle(message);
        appendContentType(historyType);

        Analytics.with(AppController.getInstance()).track(eventTitle, properties);
        SegmentDebugger.logSegmentEvent(eventTitle, properties);
    }

    /**
     * Has no session id and makes no SegmentDebugger call: it only tracks. totalLength is stored
     * unchanged, with no millisecond conversion.
     */
    public void sendSegmentPlaybackSeekEvent(String eventTitle, String contentTitle, String contentType, String assetId, int positionSeconds, int seekPosition, int totalLength, String videoPlayer) {
        appendAllRequiredParams();
        appendContentAssetId(assetId);
        appendPosition(positionSeconds);
        // A seekPosition of -1 means there is no seek target, so seek_position is left out; any
        // other value, including 0, is sent.
        if (seekPosition != -1)
            appendSeekPosition(seekPosition);
        appendTotalLength(totalLength);
        appendVideoPlayer(videoPlayer);

        Analytics.with(AppController.getInstance()).track(eventTitle, properties);
    }


    /**
     * Unlike the playing events, total_length is sent for live items too. It also adds "seconds"
     * for the time the user spent watching.
     */
    public void sendSegmentVideoContentWatchedEvent(String eventTitle, String sessionId, String mediaTitle, int positionSeconds,
                                                    int secondsSpent, int durationMilliseconds, int isLiveDvr, String historyType) {
        appendAllRequiredParams();
        appendSessionId(sessionId);
        appendTitle(mediaTitle);
        appendPosition(positionSeconds);
        // Like the playing events, the duration is sent in whole seconds (ms / 1000).
        appendTotalLength(durationMilliseconds / 1000);
        appendSegmentResellerId();
        appendLivestream(isLiveDvr);
        appendSeconds(secondsSpent);
        appendContentType(historyType);

        Analytics.with(AppController.getInstance()).track(eventTitle, properties);
        SegmentDebugger.logSegmentEvent(eventTitle, properties);

    }

    /**
     * Builds a fresh Properties with putName instead of using the builder's field, so nothing
     * appended earlier is included. It reports through the screen call rather than track.
     */
    public void sendSegmentScreenVisitedEvent(String screenTitle) {
        Properties props;
        // Country is sent only when a basic reseller is stored and its country is non-empty, as in
        // appendCountry.
        if (AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller() != null
                && !TextUtils.isEmpty(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry())) {
            props = new Properties().putName(screenTitle)
                    .putValue("platform", "Android")
                    .putValue("resellerId", "YOUR_RESELLER_ID")
                    .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                    .putValue("country", AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getCountry())
                    .putValue("app_version", "3.8.54")
                    .putValue("app_name", AppController.getInstance().getString(R.string.app_name));
        } else {
            props = new Properties().putName(screenTitle)
                    .putValue("platform", "Android")
                    .putValue("resellerId", "YOUR_RESELLER_ID")
                    .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                    .putValue("app_version", "3.8.54")
                    .putValue("app_name", AppController.getInstance().getString(R.string.app_name));
        }
        // The screen title serves both as the screen name argument and as the name stored in
        // props.
        Analytics.with(AppController.getInstance()).screen(screenTitle, props);
        SegmentDebugger.logSegmentEvent(screenTitle, props);
    }

    /**
     * Always tracks under "Content Viewed". Series and series id are added only when their
     * arguments are non-empty, and the season is added only when groupTitle is non-empty.
     */
    public void sendSegmentContentViewed(String id, String layout, String category,
                                         String groupTitle, String showId,
                                         String season, String episodeNumber,
                                         String title, String type, int livestream) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);

        if(!TextUtils.isEmpty(groupTitle))
            appendSeries(groupTitle);
        if(!TextUtils.isEmpty(showId))
            appendSeriesId(showId);
        if(!TextUtils.isEmpty(groupTitle))
            appendSeason(season);

        appendTitle(title);
        appendContentType(type);
        appendLivestream(livestream);

        Analytics.with(AppController.getInstance()).track("Content Viewed", properties);
        SegmentDebugger.logSegmentEvent("Content Viewed", properties);
    }

    /**
     * Tracks under "Content Liked". The liked flag goes to the "status" key.
     */
    public void sendSegmentContentLiked(String id, String layout, String category,
                                        String groupTitle, String showId,
                                        String season, String episodeNumber,
                                        String title, String type, boolean status) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(groupTitle);
        appendSeriesId(showId);
        appendSeason(season);

        appendTitle(title);
        appendContentType(type);
        appendContentLiked(status);

        Analytics.with(AppController.getInstance()).track("Content Liked", properties);
        SegmentDebugger.logSegmentEvent("Content Liked", properties);
    }

    /**
     * Same keys as the liked event, except that the wishlist flag fills "status" and the event
     * name differs.
     */
    public void sendSegmentContentAddedToWishlist(String id, String layout, String category,
                                                  String groupTitle, String showId,
                                                  String season, String episodeNumber,
                                                  String title, String type, boolean status) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(groupTitle);
        appendSeriesId(showId);
        appendSeason(season);

        appendTitle(title);
        appendContentType(type);
        appendContentAddedToWishlist(status);

        Analytics.with(AppController.getInstance()).track("Content Added to Wishlist", properties);
        SegmentDebugger.logSegmentEvent("Content Added to Wishlist", properties);
    }

    /**
     * The download-started and download-completed senders, and the chat-opened sender below, add
     * identical content keys and differ only in their fixed event name.
     */
    public void sendSegmentContentDownloadStarted(String id, String layout, String category,
                                                  String groupTitle, String showId,
                                                  String season, String episodeNumber,
                                                  String title, String type) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(groupTitle);
        appendSeriesId(showId);
        appendSeason(season);

        appendTitle(title);
        appendContentType(type);

        Analytics.with(AppController.getInstance()).track("Content Download Started", properties);
        SegmentDebugger.logSegmentEvent("Content Download Started", properties);
    }

    public void sendSegmentContentDownloadCompleted(String id, String layout, String category,
                                                    String groupTitle, String showId,
                                                    String season, String episodeNumber,
                                                    String title, String type) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(groupTitle);
        appendSeriesId(showId);
        appendSeason(season);

        appendTitle(title);
        appendContentType(type);

        Analytics.with(AppController.getInstance()).track("Content Download Completed", properties);
        SegmentDebugger.logSegmentEvent("Content Download Completed", properties);
    }

    public void sendSegmentInsideChatOpened(String id, String layout, String category,
                                            String groupTitle, String showId,
                                            String season, String episodeNumber,
                                            String title, String type) {
        appendAllRequiredParams();

        appendContentAssetId(id);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(groupTitle);
        appendSeriesId(showId);
        appendSeason(season);

        appendTitle(title);
        appendContentType(type);

        Analytics.with(AppController.getInstance()).track("Inside Chat Opened", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Opened", properties);
    }

    /**
     * Sends the shared required keys plus the number of active seconds under a fixed event name.
     */
    public void sendUserSpentTimeInApp(int seconds) {
        appendAllRequiredParams();
        appendSeconds(seconds);

        Analytics.with(AppController.getInstance()).track("Application Active Time", properties);
        SegmentDebugger.logSegmentEvent("Application Active Time", properties);
    }

    /**
     * The id argument becomes the session id, and the action argument becomes the event name.
     * isPreroll is unboxed when it is passed to appendIsPreroll, so it must be non-null or a
     * NullPointerException follows.
     */
    public void sendSegmentAdEventInPlayer(String id, String assetId, String title, String seriesId,
                                  String show, String season, int positionSeconds,
                                  String layout, String category, boolean isInFullscreen,
                                  InsideAd ad, Boolean isPreroll, String screen, String action,
                                  String errorMessage, String historyType) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSessionId(id);
        appendContentAssetId(assetId);
        appendTitle(title);
        appendContentType(historyType);
        appendSeason(season);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(show);

        appendSeriesId(seriesId);
        appendPosition(positionSeconds);
        appendFullScreen(isInFullscreen);
        appendSegmentScreen(screen);

        // When ad is null, the ad id, name, type and total_length are all left out, and the event
        // still goes out with the content keys.
        if (ad != null) {
            appendAdAssetId(ad.getId());
            appendAdName(ad.getName());
            appendAdType(ad.getType());
            // The ad duration is already in seconds, so it is stored as it is, unlike the
            // millisecond conversion in the playback senders.
            appendTotalLength(ad.getDurationInSeconds());
        }

        appendIsPreroll(isPreroll);
        appendAdErrorMessage(errorMessage);

        Analytics.with(AppController.getInstance()).track(action, properties);
        SegmentDebugger.logSegmentEvent(action, properties);
    }

    /**
     * Covers ads shown outside the player, so is_preroll is always false. The ad null case is
     * handled as in the in-player sender.
     */
    public void sendSegmentAdEvent(InsideAd ad, String action, String errorMessage, String screen) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSegmentScreen(screen);

        if (ad != null) {
            appendAdAssetId(ad.getId());
            appendAdName(ad.getName());
            appendAdType(ad.getType());
            appendTotalLength(ad.getDurationInSeconds());
        }

        appendIsPreroll(false);
        appendAdErrorMessage(errorMessage);

        Analytics.with(AppController.getInstance()).track(action, properties);
        SegmentDebugger.logSegmentEvent(action, properties);
    }

    /**
     * Uses the snake_case banner keys in Properties only, not the bundle keys written by
     * appendBannerId and appendBannerName.
     */
    public void sendSegmentBannerDisplayed(String bannerId, String bannerName) {
        appendAllRequiredParams();
        appendSegmentBannerId(bannerId);
        appendSegmentBannerName(bannerName);

        Analytics.with(AppController.getInstance()).track("Banner Displayed", properties);
        SegmentDebugger.logSegmentEvent("Banner Displayed", properties);
    }

    /**
     * The notification id and url are also written to the bundle, but only properties is tracked
     * here. Title, message and code are each added only when non-empty.
     */
    public void sendSegmentOpenNotification(String id, String clickActionURL,
                                            String title, String message, String code) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendNotificationId(id);
        appendNotificationUrl(clickActionURL);
        appendTitle(title);
        appendMessage(message);
        appendCode(code);

        Analytics.with(AppController.getInstance()).track("Open Notification", properties);
        SegmentDebugger.logSegmentEvent("Open Notification", properties);
    }

    /**
     * Channel id and name repeat the content id and content name, and the session id is the
     * generated one.
     */
    public void sendSegmentCommentPostedChat(String contentId, String contentType,
                                             String contentName, int isLiveDvr, String layout,
                                             String category, String series,
                                             String seriesId, String season,
                                             String message) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSessionId();
        appendContentAssetId(contentId);
        appendTitle(contentName);
        appendContentType(contentType);
        appendLivestream(isLiveDvr);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendChannelId(contentId);
        appendChannelName(contentName);
        appendMessage(message);

        Analytics.with(AppController.getInstance()).track("Inside Chat Comment Sent", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Comment Sent", properties);
    }

    /**
     * Adds exactly the same keys as the comment sender above, under a different fixed event name.
     */
    public void sendSegmentMessagePostedChat(String contentId, String contentType,
                                             String contentName, int isLiveDvr, String layout,
                                             String category, String series,
                                             String seriesId, String season,
                                             String message) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendSessionId();
        appendContentAssetId(contentId);
        appendTitle(contentName);
        appendContentType(contentType);
        appendLivestream(isLiveDvr);
        appendLayout(layout);
        appendCategory(category);
        appendSeries(series);
        appendSeriesId(seriesId);
        appendSeason(season);
        appendChannelId(contentId);
        appendChannelName(contentName);
        appendMessage(message);


        Analytics.with(AppController.getInstance()).track("Inside Chat Message Sent", properties);
        SegmentDebugger.logSegmentEvent("Inside Chat Message Sent", properties);
    }

    /**
     * Sends the shared keys, the user's profile keys and the live id, which is stored even when it
     * is empty.
     */
    public void sendSegmentInsideLiveStarted(String contentId) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendInsideLiveId(contentId);


        Analytics.with(AppController.getInstance()).track("Start Inside Live", properties);
        SegmentDebugger.logSegmentEvent("Start Inside Live", properties);
    }

    /**
     * The viewer's user id and join method are each left out when they are empty.
     */
    public void sendSegmentInsideLiveWatched(String contentId, String userId, String watchedBy) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendInsideLiveId(contentId);
        appendInsideLiveUserId(userId);
        appendJoinMethod(watchedBy);


        Analytics.with(AppController.getInstance()).track("Watch Inside Live", properties);
        SegmentDebugger.logSegmentEvent("Watch Inside Live", properties);
    }

    /**
     * itemType must be non-null, because equals is called on it. Only "package_plan" fills
     * service_id and service_name; any other type, including "package_plan_one_time", fills vod_id
     * and title instead.
     */
    public void sendSegmentBuyItemSuccess(String itemId, String itemType, String itemName, String price,
                                          String currency, String method, String productId) {
        appendAllRequiredParams();
        appendAllUserParams();

        if (itemType.equals("package_plan")) {
            appendServiceId(itemId);
            appendServiceName(itemName);
        } else {
            appendVodId(itemId);
            appendTitle(itemName);
        }

        appendPrice(price);
        appendCurrency(currency);
        appendMethod(method);
        appendProductId(productId);

        Analytics.with(AppController.getInstance()).track("Buy Service Success", properties);
        SegmentDebugger.logSegmentEvent("Buy Service Success", properties);
    }

    /**
     * Here both "package_plan" and "package_plan_one_time" go to the service keys. The failure
     * message is stored as "error_message".
     */
    public void sendSegmentBuyItemError(String itemId, String itemType, String itemName, String price,
                                        String currency, String method, String productId, String message) {
        appendAllRequiredParams();
        appendAllUserParams();

        if (itemType.equals("package_plan") || itemType.equals("package_plan_one_time")) {
            appendServiceId(itemId);
            appendServiceName(itemName);
        } else {
            appendVodId(itemId);
            appendTitle(itemName);
        }

        appendPrice(price);
        appendCurrency(currency);
        appendMethod(method);
        appendServiceMessage(message);
        appendProductId(productId);

        Analytics.with(AppController.getInstance()).track("Buy Service Error", properties);
        SegmentDebugger.logSegmentEvent("Buy Service Error", properties);
    }

    /**
     * getLoginInitiator is called once per field, so it must return a non-null value. Dates of 0
     * are left out, and the event name comes from the event object through send.
     */
    public void sendSegmentRokuLogin(RokuLoginEvent rokuLoginEvent) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendRequestId(rokuLoginEvent.getLoginInitiator().getId());
        appendLocation(rokuLoginEvent.getLoginInitiator().getCountry());
        appendDeviceName(rokuLoginEvent.getLoginInitiator().getDeviceName());
        appendCreatedDate(rokuLoginEvent.getLoginInitiator().getCreatedDate());
        appendReceivedDate(rokuLoginEvent.getNotificationReceivedTime());
        appendOpenedDate(rokuLoginEvent.getNotificationOpenedTime());

        send(rokuLoginEvent.getName());
    }

    /**
     * Shared final step: it tracks properties under the given name, then logs the same map through
     * SegmentDebugger.
     */
    private void send(String event) {
        Analytics.with(AppController.getInstance()).track(event, properties);
        SegmentDebugger.logSegmentEvent(event, properties);
    }

    /**
     * Reports the user's profile through the identify call using the given context rather than
     * AppController. dto must be non-null, because its getters are called directly.
     */
    public void sendSegmentIdentify(Context context, UserDTO dto) {
        String gender;
        // A null gender (not set) is sent without a value. Any other value than 0 or 1 maps to
        // "other".
        if (dto.getGender() == null) gender = null;
        else if (dto.getGender() == 0) gender = "male";
        else if (dto.getGender() == 1) gender = "female";
        else gender = "other";

        // No stored basic reseller or a null country is sent as an empty string.
        BasicResellerDTO resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        String country = resellerDTO != null && resellerDTO.getCountry() != null ? resellerDTO.getCountry() : "";

        // Email falls back to the username when the email list is null or empty. Most null string
        // fields become empty strings, and the zip is turned into text through toString.
        Traits traits = new Traits()
                .putUsername(dto.getUsername())
                .putFirstName(dto.getFirstname())
                .putLastName(dto.getLastname())
                .putEmail(dto.getEmails() != null && !dto.getEmails().isEmpty() ? dto.getEmails().get(0) : dto.getUsername())
                .putPhone(dto.getPhone() != null ? dto.getPhone() : "")
                .putBirthday(new Date(dto.getDateOfBirth()))
                .putGender(gender)
                .putAddress(new Traits.Address()
                        .putCity(dto.getCity() != null ? dto.getCity() : "")
                        .putStreet(dto.getAddress() != null ? dto.getAddress() : "")
                        .putCountry(dto.getCountry() != null ? dto.getCountry() : "")
                        .putState(dto.getState() != null ? dto.getState() : "")
                        .putPostalCode(dto.getZip() != null ? dto.getZip().toString() : ""))
                .putAvatar(dto.getImage() != null ? dto.getImage() : "")
                .putValue("userId", dto.getId())
                .putValue("platform", "Android")
                .putValue("ResellerID", "YOUR_RESELLER_ID")
                .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                .putValue("country", country)
                .putValue("app_version", "3.8.54");

        com.segment.analytics.Analytics.with(context).identify(traits);
        SegmentDebugger.logSegmentEvent("IDENTIFY", traits);
    }

    /**
     * Associates the current user with a group whose id is the fixed reseller string, sending app,
     * session, country and platform traits.
     */
    public void sendSegmentGroup(Context context, UserDTO dto) {
        // The country is read the same way the identify call reads it.
        BasicResellerDTO resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        String country = resellerDTO != null && resellerDTO.getCountry() != null ? resellerDTO.getCountry() : "";
        Traits traits = new Traits()
                .putValue("app_name", context.getResources().getString(R.string.app_name))
                .putValue("userId", dto.getId())
                .putValue("ResellerID", "YOUR_RESELLER_ID")
                .putValue("app_session_id", SharedPreferencesHelper.getAppSessionId())
                .putValue("country", country)
                .putValue("platform", "Android")
                .putValue("app_version", "3.8.54");
        // The same fixed reseller string serves as the group id and as the ResellerID trait.
        com.segment.analytics.Analytics.with(context).group("YOUR_RESELLER_ID", traits);
        SegmentDebugger.logSegmentEvent("GROUP", traits);
    }

    /**
     * Writes action, content type, id and name in both containers, but only properties is tracked,
     * under its fixed event name.
     */
    public void sendPlayTritonEvent(String action, String contentType, String contentId, String contentName) {
        appendAllRequiredParams();
        appendAllUserParams();
        appendAction(action);
        appendContentType(contentType);
        appendContentID(contentId);
        appendContentName(contentName);

        Analytics.with(AppController.getInstance()).track("PlayTriton", properties);
        SegmentDebugger.logSegmentEvent("PlayTriton", properties);
    }

}
