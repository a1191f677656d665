/*
 * Every accessor reads and writes one private preferences file, opened through the application
 * object except in the language getter that takes its own context. Objects are stored as Gson JSON
 * strings and parsed back on each read, so a missing key yields null rather than an empty object.
 * Writes use apply, so the in-memory values change at once and the disk write is queued. The token
 * goes to both the preferences and the user database, while the user id and reseller are read only
 * from the databases, and logOut clears the session on both sides.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabase;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.constants.SharedPreferencesKeys;
import com.google.gson.Gson;

/**
 * Static access to the app's preferences: credentials, token, cached objects (as Gson JSON) and
 * flags. The full reseller and the user come from the app and user databases.
 */
public class SharedPreferencesHelper {

    /**
     * One Gson instance serves all object keys; it maps fields by reflection, so a model field
     * renamed later reads back as its default from JSON stored earlier.
     */
    private static final Gson sGson = new Gson();

    /**
     * The file name comes from a constant, so the context overload and the application-object
     * overload open the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SharedPreferencesKeys.PREF_CONTENT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Package-visible so other util classes share this file; it needs AppController.getInstance()
     * to be ready, which is why the language getter has a context overload.
     */
    static SharedPreferences prefs() {
        return prefs(AppController.getInstance());
    }

    /**
     * Null is the absent marker for every string and object getter built on this helper.
     */
    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A missing key gives null without parsing; a stored value that is not valid JSON for the type
     * makes Gson throw instead of returning null.
     */
    private static <T> T getObject(String key, Class<T> type) {
        String json = getString(key);
        return json == null ? null : sGson.fromJson(json, type);
    }

    /**
     * Gson writes a null value as the text "null", which getObject parses back to null, so storing
     * null behaves like an absent object.
     */
    private static void putObject(String key, Object value) {
        putString(key, sGson.toJson(value));
    }

    /**
     * All keys go through one editor, so they are removed together in a single apply.
     */
    private static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Language

    public static String getSelectedLanguage() {
        return getSelectedLanguage(AppController.getInstance());
    }

    /**
     * Reads with the given context, for use before the application object is ready.
     */
    public static String getSelectedLanguage(Context context) {
        // Falls back to "en" when no language was chosen, so callers always get a code.
        return prefs(context).getString(SharedPreferencesKeys.SELECTED_LANGUAGE, "en");
    }

    public static void putSelectedLanguage(String language) {
        putString(SharedPreferencesKeys.SELECTED_LANGUAGE, language);
    }

    // Credentials and token

    public static String getUsername() {
        // Unlike the getString helper, an absent username comes back as an empty string, not null.
        return prefs().getString(SharedPreferencesKeys.USER_USERNAME, "");
    }

    public static void putUsername(String username) {
        putString(SharedPreferencesKeys.USER_USERNAME, username);
    }

    public static String getPassword() {
        return prefs().getString(SharedPreferencesKeys.USER_PASSWORD, "");
    }

    public static void putPassword(String password) {
        putString(SharedPreferencesKeys.USER_PASSWORD, password);
    }

    /**
     * Stores the token in the preferences and in the user database.
     */
    public static void putToken(Token token) {
        // Preferences are written before the database; if the database insert throws, the
        // preferences already hold the new token.
        putObject(SharedPreferencesKeys.RESPONSE_TOKEN, token);
        UserDatabaseProvider.provideTokenDataSource().insertToken(token);
    }

    /**
     * Raw access token, or null when no token is stored.
     */
    public static String getAccessToken() {
        // The whole stored Token is parsed from JSON on every call; nothing is cached.
        Token token = getObject(SharedPreferencesKeys.RESPONSE_TOKEN, Token.class);
        return token == null ? null : token.getAccessToken();
    }

    /**
     * Value of the Authorization header ("Bearer " + access token), or null when no token is stored.
     */
    public static String getFullAccessToken() {
        // For a stored access token "abc" this returns "Bearer abc"; with no token it returns
        // null, which callers such as LikesManager pass on as the header.
        String accessToken = getAccessToken();
        return accessToken == null ? null : "Bearer " + accessToken;
    }

    /**
     * Value of the "x-auth-token" header: the raw access token.
     */
    public static String getXAuthToken() {
        return getAccessToken();
    }

    // Logged-in user

    /**
     * Id of the logged-in user, or null when no user is stored.
     */
    public static String getUserId() {
        // Read from the user database on each call, so once logOut clears that database this
        // returns null.
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();
        return user == null ? null : user.getId();
    }

    public static ResellerDTO getFullReseller() {
        return AppDatabaseProvider.provideFullResellerDataSource().getFullReseller();
    }

    /**
     * True when the reseller signs users in automatically with its shared account.
     */
    public static boolean isAutoLogin() {
        ResellerDTO reseller = getFullReseller();
        // A missing reseller counts as no auto sign-in.
        return reseller != null && reseller.isAutoSignIn();
    }

    public static boolean getLoggedWithSkip() {
        return prefs().getBoolean(SharedPreferencesKeys.LOGGED_WITH_SKIP, false);
    }

    public static void putLoggedWithSkip(boolean loggedWithSkip) {
        prefs().edit().putBoolean(SharedPreferencesKeys.LOGGED_WITH_SKIP, loggedWithSkip).apply();
    }

    public static AccountProfile getLastLoggedInAccountProfile() {
        return getObject(SharedPreferencesKeys.LAST_LOGGED_IN_ACCOUNT_PROFILE, AccountProfile.class);
    }

    public static void putLastLoggedInAccountProfile(AccountProfile accountProfile) {
        putObject(SharedPreferencesKeys.LAST_LOGGED_IN_ACCOUNT_PROFILE, accountProfile);
    }

    public static Device getDevice() {
        return getObject(SharedPreferencesKeys.SENT_DEVICE, Device.class);
    }

    public static void putDevice(Device device) {
        putObject(SharedPreferencesKeys.SENT_DEVICE, device);
    }

    public static TabLayoutContent getTabLayoutContent() {
        return getObject(SharedPreferencesKeys.TAB_LAYOUT_CONTENT, TabLayoutContent.class);
    }

    public static void putTabLayoutContent(TabLayoutContent tabLayoutContent) {
        putObject(SharedPreferencesKeys.TAB_LAYOUT_CONTENT, tabLayoutContent);
    }

    public static void putUserServices(UserServicesDTO userServices) {
        putObject(SharedPreferencesKeys.PURCHASED_CONTENT, userServices);
    }

    public static void putInAppPurchaseRequest(String inAppPurchaseRequest) {
        putString(SharedPreferencesKeys.IN_APP_PURCHASE_REQUEST, inAppPurchaseRequest);
    }

    /**
     * Forgets the logged-in user's session (the username and password stay for the login form).
     */
    public static void logOut() {
        // Removes six session keys in one edit; username, password, language, playback, download,
        // analytics and social keys are left in place.
        remove(SharedPreferencesKeys.RESPONSE_TOKEN, SharedPreferencesKeys.LOGGED_WITH_SKIP,
                SharedPreferencesKeys.LAST_LOGGED_IN_ACCOUNT_PROFILE, SharedPreferencesKeys.SENT_DEVICE,
                SharedPreferencesKeys.TAB_LAYOUT_CONTENT, SharedPreferencesKeys.PURCHASED_CONTENT);
        // The token also lives in the user database (see putToken), so the database is cleared
        // after the preferences.
        UserDatabase.getInstance(AppController.getInstance()).clear();
        // The static login flag is reset last, after both stores are cleared.
        AppController.isUserLoggedIn = false;
    }

    // Playback

    public static String getLastPlayedType() {
        return getString(SharedPreferencesKeys.LAST_PLAYED_TYPE);
    }

    /**
     * The last played channel, radio or triton station, parsed by its type; null for other types.
     */
    public static Object getLastPlayedChannel(String lastPlayedType) {
        // The type picks the model class for the one shared JSON key: with type "radio" the stored
        // JSON is parsed as Radio. The type literal is the receiver of equals, so a null type
        // falls through safely to null.
        if ("channel".equals(lastPlayedType)) {
            return getObject(SharedPreferencesKeys.LAST_PLAYED_CHANNEL, Channel.class);
        } else if ("radio".equals(lastPlayedType)) {
            return getObject(SharedPreferencesKeys.LAST_PLAYED_CHANNEL, Radio.class);
        } else if ("triton".equals(lastPlayedType)) {
            return getObject(SharedPreferencesKeys.LAST_PLAYED_CHANNEL, Triton.class);
        }
        // An unknown or null type returns null even when JSON is stored under the key.
        return null;
    }

    /** The channel, radio or triton station just played, under its type ("channel", "radio" or "triton"). */
    public static void putLastPlayedChannel(String lastPlayedType, Object channel) {
        // Type and object are written by two separate applies; the getter relies on both being set
        // together so the JSON is parsed with the matching class.
        putString(SharedPreferencesKeys.LAST_PLAYED_TYPE, lastPlayedType);
        putObject(SharedPreferencesKeys.LAST_PLAYED_CHANNEL, channel);
    }

    public static String getFloatingPlayerContent() {
        return getString(SharedPreferencesKeys.FLOATING_PLAYER_CONTENT_ID);
    }

    public static String getFloatingPlayerContentType() {
        return getString(SharedPreferencesKeys.FLOATING_PLAYER_CONTENT_TYPE);
    }

    /** The content (id and type) that the shared player plays, also in the mini controller. */
    public static void putFloatingPlayerContent(String contentId, String type) {
        // Id and type go in two separate applies; readers take them as a pair.
        putString(SharedPreferencesKeys.FLOATING_PLAYER_CONTENT_ID, contentId);
        putString(SharedPreferencesKeys.FLOATING_PLAYER_CONTENT_TYPE, type);
    }

    public static boolean getUseCellularDataForPlayback() {
        // Defaults to true, so playback may use cellular data until the user turns it off.
        return prefs().getBoolean(SharedPreferencesKeys.USE_CELLULAR_DATA_FOR_PLAYBACK, true);
    }

    public static void putUseCellularDataForPlayback(boolean use) {
        prefs().edit().putBoolean(SharedPreferencesKeys.USE_CELLULAR_DATA_FOR_PLAYBACK, use).apply();
    }

    // Downloads

    public static boolean getDownloadOverWifiOnly() {
        // Defaults to false, so downloads may use any network until the user restricts them.
        return prefs().getBoolean(SharedPreferencesKeys.DOWNLOAD_OVER_WIFI_ONLY, false);
    }

    public static void putDownloadOverWifiOnly(boolean wifiOnly) {
        prefs().edit().putBoolean(SharedPreferencesKeys.DOWNLOAD_OVER_WIFI_ONLY, wifiOnly).apply();
    }

    /**
     * Preferred download quality: 0 (SD), 1 (720p) or 2 (1080p).
     */
    public static int getDownloadSize() {
        // Defaults to 0; putDownloadSize stores any int without a range check, so a value outside
        // 0 to 2 comes back unchanged.
        return prefs().getInt(SharedPreferencesKeys.DOWNLOAD_SIZE, 0);
    }

    public static void putDownloadSize(int downloadSize) {
        prefs().edit().putInt(SharedPreferencesKeys.DOWNLOAD_SIZE, downloadSize).apply();
    }

    public static boolean getDownloadOnExternal() {
        return prefs().getBoolean(SharedPreferencesKeys.DOWNLOAD_EXTERNAL, false);
    }

    public static void putDownloadOnExternal(boolean external) {
        prefs().edit().putBoolean(SharedPreferencesKeys.DOWNLOAD_EXTERNAL, external).apply();
    }

    // Sessions and analytics

    public static String getGeneratedSessionId() {
        // Null until a session id has been stored.
        return getString(SharedPreferencesKeys.GENERATED_SESSION_ID);
    }

    public static void putGeneratedSessionId(String sessionId) {
        putString(SharedPreferencesKeys.GENERATED_SESSION_ID, sessionId);
    }

    public static String getAppSessionId() {
        return getString(SharedPreferencesKeys.GENERATED_APP_SESSION_ID);
    }

    public static void putAppSessionId(String appSessionId) {
        putString(SharedPreferencesKeys.GENERATED_APP_SESSION_ID, appSessionId);
    }

    public static boolean getDebugMode() {
        return prefs().getBoolean(SharedPreferencesKeys.DEBUG_MODE, false);
    }

    public static void setDebugMode(boolean debugMode) {
        prefs().edit().putBoolean(SharedPreferencesKeys.DEBUG_MODE, debugMode).apply();
    }

    // Events

    public static Event getActualEvent() {
        // Null when no event has been stored.
        return getObject(SharedPreferencesKeys.ACTUAL_EVENT, Event.class);
    }

    public static void putActualEvent(Event event) {
        putObject(SharedPreferencesKeys.ACTUAL_EVENT, event);
    }

    public static String getReferrer() {
        return getString(SharedPreferencesKeys.EVENT_REFERRER);
    }

    /**
     * Referrer stored for one event (key EVENT_REFERRER + event id).
     */
    public static String getReferrerForEvent(String eventId) {
        // The key is built by string concatenation: for event id "42" it is EVENT_REFERRER
        // followed by "42"; a null id gives a key ending in "null".
        return getString(SharedPreferencesKeys.EVENT_REFERRER + eventId);
    }

    // Social accounts

    public static String getTwitterToken() {
        return getString(SharedPreferencesKeys.TWITTER_TOKEN);
    }

    public static void clearTwitterTokens() {
        // Token and secret are removed together in one edit.
        remove(SharedPreferencesKeys.TWITTER_TOKEN, SharedPreferencesKeys.TWITTER_SECRET);
    }

    public static String getInstagramAccessToken() {
        return getString(SharedPreferencesKeys.INSTAGRAM_ACCESS_TOKEN);
    }

    public static void clearInstagramTokens() {
        // All four Instagram keys are removed in one apply, so none remains without the others.
        remove(SharedPreferencesKeys.INSTAGRAM_ACCESS_TOKEN, SharedPreferencesKeys.INSTAGRAM_USERNAME,
                SharedPreferencesKeys.INSTAGRAM_NAME, SharedPreferencesKeys.INSTAGRAM_ID);
    }

    public static boolean getInsideChatTermsAccepted() {
        // Defaults to false, so the chat terms count as not accepted until stored otherwise.
        return prefs().getBoolean(SharedPreferencesKeys.INSIDE_CHAT_TERMS_OF_USE_ACCEPTED, false);
    }

    public static void putInsideChatTermsAccepted(boolean accepted) {
        prefs().edit().putBoolean(SharedPreferencesKeys.INSIDE_CHAT_TERMS_OF_USE_ACCEPTED, accepted).apply();
    }

    public static String getAmazonUserId() {
        return getString(SharedPreferencesKeys.AMAZON_USER_ID);
    }

    public static void removeAmazonUserId() {
        // Removes only the one key; other session data is untouched.
        remove(SharedPreferencesKeys.AMAZON_USER_ID);
    }
}
