package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Launcher: fetches and stores the basic reseller, the app settings and the application layout,
 * then opens the home screen when a user is logged in (stored token and user), else the login
 * screen the reseller and the device kind call for, handing on a deep link it was opened with.
 * Without a backend it shows the network problem dialog.
 */
public class SplashscreenActivity extends AppCompatActivity {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // With no connection nothing is fetched and no next screen opens; the dialog is the only
        // way on.
        if (!ConnectionHelper.isConnectedToInternet(this)) {
            ConnectionHelper.showNetworkProblemDialog(this);
            return;
        }
        ApiInterface api = AppController.getInstance().getApiInterface();
        // The three fetches run one after another on an io thread, and each is stored before the
        // next starts. The first failure skips the rest, keeps what was already stored and shows
        // the network dialog.
        mCompositeDisposable.add(Completable.fromAction(() -> {
            AppDatabaseProvider.provideBasicResellerDataSource().insertBasicReseller(body(api.getBasicReseller()));
            AppDatabaseProvider.provideAppSettingsDataSource().insertAppSettings(body(api.getAppSettings()));
            AppDatabaseProvider.provideApplicationLayoutDataSource().insertApplicationLayout(
                    body(api.getApplicationLayout(SharedPreferencesHelper.getFullAccessToken())));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openNextScreen, e -> {
                    Logger.logError("splash fetch failed", e);
                    ConnectionHelper.showNetworkProblemDialog(this);
                }));
    }

    /**
     * Runs the call synchronously on the calling thread, so it is only used inside the io-thread
     * action. A non-2xx answer becomes an HttpException so it takes the chain's error path. A 2xx
     * body is returned as is, even when it is null.
     */
    private static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }

    /**
     * Runs on the main thread, and only after all three stores succeeded.
     */
    private void openNextScreen() {
        Class<?> next;
        // Logged in needs both a stored access token and a stored user; either one alone leads to
        // a login screen.
        if (SharedPreferencesHelper.getAccessToken() != null && UserDatabaseProvider.provideUserDataSource().getUser() != null) {
            AppController.isUserLoggedIn = true;
            next = MainLayoutActivity.class;
        } else {
            // Where registration is restricted on set-top boxes only the plain login is offered.
            BasicResellerDTO reseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
            // Any other device kind, or no restriction, gets LoginConnectActivity.
            boolean plainLogin = "stb".equals(Helper.getDeviceKind(this)) && reseller.isRestrictUserRegistrationFromAppSTB();
            next = plainLogin ? LoginActivity.class : LoginConnectActivity.class;
        }
        // The launching intent's data, a deep link if any, goes to the next screen. finish() keeps
        // the splash out of the back stack.
        startActivity(new Intent(this, next).setData(getIntent().getData()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the fetch chain from calling back into a destroyed activity.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
