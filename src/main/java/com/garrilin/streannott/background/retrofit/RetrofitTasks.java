package com.garrilin.streannott.background.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Background backend tasks: fetch the user, services, reseller and layouts and store them, token
 * refresh, campaigns and pings. A fetch answered with 401 refreshes the token and then sends the
 * broadcast "tokenBroadcastReceiverIntent" whose extra "tokenBroadcastInfo" names the fetch to run
 * again (LoginActivity re-runs it).
 */
public class RetrofitTasks {

    private static final String TOKEN_BROADCAST = "tokenBroadcastReceiverIntent";
    private static final String TOKEN_BROADCAST_INFO = "tokenBroadcastInfo";
    private static final String RETRY_USER = "getUserAsync";
    private static final String RETRY_USER_SERVICES = "getUserServices";
    private static final String RETRY_RESELLER = "getResellerFull";
    private static final String RETRY_APPLICATION_LAYOUT = "getApplicationLayout";

    /**
     * After a login: fetches and stores the user, the user services, this device, the full
     * reseller and the layouts, then marks the user logged in, closes the progress dialog and
     * opens nextIntent (MainLayoutActivity when null) as a new task. On an error the dialog is
     * closed and a message shown.
     */
    public static void getUserAndUserServicesAndResellerOnLogin(Activity activity, ProgressDialog pd, Intent nextIntent) {
        // The io thread reads device data through the application context.
        Context context = activity.getApplicationContext();
        // The steps run in order on one io thread. The first failure skips the rest, and data
        // stored before it stays stored.
        Completable.fromAction(() -> {
            fetchUser(RETRY_USER);
            fetchUserServices();
            // A null retryInfo means a 401 here throws without refreshing the token.
            SharedPreferencesHelper.putDevice(execute(getApi().registerDevice(SharedPreferencesHelper.getFullAccessToken(),
                    Helper.getDeviceData(context)), null));
            fetchReseller();
            fetchLayouts(context);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Reached only after all five fetches succeeded.
                    AppController.isUserLoggedIn = true;
                    dismiss(pd);
                    Intent intent = nextIntent != null ? nextIntent : new Intent(activity, MainLayoutActivity.class);
                    // Clears the login screens from the back stack, so Back leaves the app instead
                    // of returning to them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }, e -> {
                    Logger.logError("login fetch failed", e);
                    dismiss(pd);
                    Toast.makeText(activity, R.string.server_error_try_again, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Fetches and stores the user. afterTokenRefresh: the call is the re-run after a token
     * refresh, so a second 401 does not refresh again.
     */
    public static void getOnlyUser(boolean afterTokenRefresh) {
        // The re-run after a refresh passes true. Without the null retryInfo, a lasting 401 would
        // refresh and broadcast again without end.
        runInBackground("getOnlyUser", () -> fetchUser(afterTokenRefresh ? null : RETRY_USER));
    }

    public static void getOnlyUserServices(Context context) {
        runInBackground("getOnlyUserServices", RetrofitTasks::fetchUserServices);
    }

    public static void getOnlyReseller(Context context) {
        runInBackground("getOnlyReseller", RetrofitTasks::fetchReseller);
    }

    public static void getOnlyApplicationLayout(Context context) {
        runInBackground("getOnlyApplicationLayout", () -> fetchLayouts(context.getApplicationContext()));
    }

    /**
     * Refreshes the stored token (refresh_token grant), stores the new one and sends the token
     * broadcast with callerTag. Does nothing when no token is stored.
     */
    public static void refreshTokenIfExist(String callerTag) {
        runInBackground("refreshTokenIfExist", () -> refreshToken(callerTag));
    }

    /**
     * Fetches the active campaign of a screen ("login", "register", ...) and hands it to the
     * callback on the main thread; nothing is delivered when there is none. contentId and
     * contentType narrow it to a content (null outside players); adIndex and positionMs (-1 when
     * not playing) are not used by the backend.
     */
    public static void getActiveCampaign(Context context, String contentId, String contentType, String screen, String userId,
                                         OnAdReceivedInterface callback, int adIndex, long positionMs) {
        // A 204 gives a null body, and Maybe.fromCallable then completes empty, so the callback is
        // never called.
        Maybe.fromCallable(() -> execute(getApi().getActiveCampaign(SharedPreferencesHelper.getFullAccessToken(), screen,
                userId, contentId, contentType), null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onAdReceivedInterface, e -> Logger.logError("getActiveCampaign failed", e));
    }

    public static void putInsideAdImpression(String insideAdId) {
        runInBackground("putInsideAdImpression", () -> execute(getApi().putInsideAdImpression(
                SharedPreferencesHelper.getFullAccessToken(), insideAdId), null));
    }

    /** Ends the stream of the content the floating player was playing. */
    public static void sendStreamEndRequest() {
        runInBackground("sendStreamEndRequest", () -> execute(getApi().sendStreamEnd(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getFloatingPlayerContent(), SharedPreferencesHelper.getFloatingPlayerContentType()), null));
    }

    /**
     * Takes a plan of price 0; the server grants it. The new user services are stored and the
     * activity recreated so it shows the plan as purchased.
     */
    public static void buyFreePlan(Activity activity, String planId, String type) {
        Completable.fromAction(() -> SharedPreferencesHelper.putUserServices(execute(getApi().buyFreePlan(
                SharedPreferencesHelper.getFullAccessToken(), planId, type), RETRY_USER_SERVICES)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Toast.makeText(activity, R.string.plan_purchased, Toast.LENGTH_LONG).show();
                    activity.recreate();
                }, e -> {
                    Logger.logError("buyFreePlan failed", e);
                    Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show();
                });
    }

    private static void fetchUser(String retryInfo) throws IOException {
        UserDatabaseProvider.provideUserDataSource().insertUser(execute(getApi().getUser(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()), retryInfo));
    }

    private static void fetchUserServices() throws IOException {
        SharedPreferencesHelper.putUserServices(execute(getApi().getUserServices(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()), RETRY_USER_SERVICES));
    }

    /** The full reseller and its player settings. */
    private static void fetchReseller() throws IOException {
        String token = SharedPreferencesHelper.getFullAccessToken();
        // Both calls share RETRY_RESELLER, so a 401 on either re-runs the whole reseller fetch.
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(execute(getApi().getFullReseller(token), RETRY_RESELLER));
        AppDatabaseProvider.providePlayerSettingsDataSource().insertPlayerSettings(execute(getApi().getPlayerSettings(token), RETRY_RESELLER));
    }

    /** The application layout (orientation flags) and the tab layout of the home screen. */
    private static void fetchLayouts(Context context) throws IOException {
        String token = SharedPreferencesHelper.getFullAccessToken();
        AppDatabaseProvider.provideApplicationLayoutDataSource().insertApplicationLayout(
                execute(getApi().getApplicationLayout(token), RETRY_APPLICATION_LAYOUT));
        AccountProfile profile = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        // With no stored profile, the profileId query is left out.
        SharedPreferencesHelper.putTabLayoutContent(execute(getApi().getTabLayout(token, Helper.getDeviceKind(context),
                profile != null ? profile.getId() : null), RETRY_APPLICATION_LAYOUT));
    }

    private static void refreshToken(String callerTag) throws IOException {
        Token token = UserDatabaseProvider.provideTokenDataSource().getToken().blockingGet();
        // With no stored token there is nothing to refresh and no broadcast is sent.
        if (token == null) {
            return;
        }
        // A null retryInfo keeps a 401 on the refresh itself from starting another refresh.
        SharedPreferencesHelper.putToken(execute(getApi().refreshToken("refresh_token", token.getRefreshToken(),
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"), null));
        // Sent only after the new token is stored, so the re-run reads the new token.
        AppController.getInstance().sendBroadcast(new Intent(TOKEN_BROADCAST).putExtra(TOKEN_BROADCAST_INFO, callerTag));
    }

    /**
     * Runs the call on this thread and returns the body of a 2xx answer (null for 204). On a 401 with
     * a retryInfo the token is refreshed and the retry broadcast sent before the error is thrown.
     */
    private static <T> T execute(Call<T> call, String retryInfo) throws IOException {
        Response<T> response = call.execute();
        // The refresh comes before the throw, so the caller still gets the HttpException; the
        // retry comes from the broadcast. If the refresh throws, its IOException replaces the
        // HttpException.
        if (response.code() == 401 && retryInfo != null) {
            refreshToken(retryInfo);
        }
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }

    private static void runInBackground(String name, Action action) {
        // There is no observeOn, so the log runs on the io thread. Failures are only logged and
        // the caller is never told.
        Completable.fromAction(action)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Logger.log(name + " done"), e -> Logger.logError(name + " failed", e));
    }

    private static void dismiss(ProgressDialog pd) {
        // Safe to call with no dialog or with one that is already closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private static ApiInterface getApi() {
        return AppController.getInstance().getApiInterface();
    }
}
