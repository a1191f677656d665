/*
 * Links a Roku device to the signed-in account through two server calls and reports each outcome
 * through LiveData for the UI to observe. getRokuLoginInitiator sends the entered code and
 * publishes the returned LoginInitiator, or null on any failure. confirmRokuLogin reads the stored
 * token pair from the local database and sends it along with the code, publishing true or false.
 * The database read is held in a CompositeDisposable so that onCleared can stop it when the
 * ViewModel is discarded.
 */
package com.garrilin.streannott.view_models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.post.LoginInitiator;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RokuLoginViewModel extends ViewModel {

    /**
     * Holds the database token subscription; once onCleared disposes it, anything added later is
     * disposed at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Written with postValue, so any thread may update it; true means the server accepted the
     * confirmation, and false covers a database error or a failed request.
     */
    final MutableLiveData<Boolean> confirmRokuLogin = new MutableLiveData<>();

    /**
     * Read-only view of confirmRokuLogin for observers, so only this class can set the value.
     */
    public LiveData<Boolean> confirmRokuLoginState = confirmRokuLogin;

    private final MutableLiveData<LoginInitiator> loginInitiator = new MutableLiveData<>();

    /**
     * Carries the server's LoginInitiator, or null when the request failed or returned a
     * non-success status, so observers must check for null.
     */
    public LiveData<LoginInitiator> loginInitiatorState = loginInitiator;

    /**
     * Fetches local Token from db and post request to confirm Roku login.
     */
    public void confirmRokuLogin(String code) {
        mCompositeDisposable.add(UserDatabaseProvider.provideTokenDataSource()
                .getToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenFromDb -> {
                    // With no stored token the request is not sent and nothing is posted, so
                    // observers receive no result for this attempt.
                    if (tokenFromDb != null) {
                        // Sends the shared-preferences access token together with the database
                        // access and refresh tokens and the code; the call runs on the io
                        // scheduler and reports on the main thread.
                        AppController.getInstance().getApiInterface()
                                .confirmRokuLogin(SharedPreferencesHelper.getFullAccessToken(),
                                        tokenFromDb.getAccessToken(),
                                        tokenFromDb.getRefreshToken(),
                                        code)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SingleObserver<Object>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(Object response) {
                                        confirmRokuLogin.postValue(true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        confirmRokuLogin.postValue(false);
                                    }
                                });
                    }
                }, throwable -> confirmRokuLogin.postValue(false)));
    }

    /**
     * Post request by code and fetches {@link LoginInitiator} object.
     *
     * @param code Retrieved code
     */
    public void getRokuLoginInitiator(String code) {
        AppController.getInstance().getApiInterface()
                .getRokuLoginData(SharedPreferencesHelper.getFullAccessToken(), code)
                .enqueue(new Callback<LoginInitiator>() {
                    @Override
                    public void onResponse(Call<LoginInitiator> call, Response<LoginInitiator> response) {
                        if (response.isSuccessful()) {
                            loginInitiator.postValue(response.body());
                        } else {
                            loginInitiator.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginInitiator> call, Throwable t) {
                        loginInitiator.postValue(null);
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops a database token read that is still pending, so its callback cannot run after the
        // ViewModel is gone.
        mCompositeDisposable.dispose();
    }
}
