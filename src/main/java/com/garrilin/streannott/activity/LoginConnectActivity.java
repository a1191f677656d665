/*
 * Hosts the connect fragment and acts on its callbacks: e-mail sign-in, guest sign-in,
 * registration and password reset. Sign-in keeps the username and password in fields, shows a
 * blocking progress dialog and runs Login, whose answer comes back through tokenResponse or
 * tokenError. With a token, the credentials and token are stored and RetrofitTasks continues
 * loading with the same dialog. On an error, the provided password is requested and sign-in runs
 * again. The Rx requests are held in a CompositeDisposable, which is disposed along with the
 * dialog in onDestroy.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.LoginConnectFragment;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Random;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Connect screen: hosts {@link LoginConnectFragment} and signs in with e-mail and password the way
 * LoginActivity does. Facebook and Google sign-in are not available in this build. Extra
 * "fromRegister": coming back from a registration, which may ask to confirm the e-mail first.
 */
public class LoginConnectActivity extends BaseActivity implements LoginConnectFragment.OnFragmentInteractionListener,
        Login.TokenListener {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ProgressDialog mProgressDialog;
    private String mUsername;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_connect);
        if (savedInstanceState == null) {
            // The fragment is added only on a fresh start; after recreation the framework fragment
            // manager restores it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.login_connect_container, new LoginConnectFragment())
                    .commit();
        }

        BasicResellerDTO basicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        // The confirm-mail snackbar needs all three conditions: the extra, a stored basic reseller
        // and its send-mail setting. A missing reseller simply skips it.
        if (getIntent().getBooleanExtra("fromRegister", false) && basicReseller != null && basicReseller.isSendMail()) {
            showSnackbarMessageWithAction(R.string.send_mail_text, R.string.ok);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing drops any pending provided-password answer so it does not run against a
        // destroyed screen. Dismissing the dialog keeps its window from outliving the activity.
        mCompositeDisposable.dispose();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void signIn(String email, String password) {
        // A normal sign-in clears the guest flag that skipLogin sets.
        SharedPreferencesHelper.putLoggedWithSkip(false);
        login(email, password);
    }

    @Override
    public void signInFb() {
        showNotAvailable(R.string.signin_fb);
    }

    @Override
    public void signInGoogle() {
        showNotAvailable(R.string.signin_google);
    }

    @Override
    public void register() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void forgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * A guest session: the server makes an account with a numeric username (the login form leaves
     * those out), which signs in with the skip flag set.
     */
    @Override
    public void skipLogin() {
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to 2147483646, so the username is a
        // non-negative number string. The password is a random UUID string.
        String username = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        String password = UUID.randomUUID().toString();
        // Only the password, the username and the reseller id are filled in; every other field is
        // null or 0.
        RegisterUser guest = new RegisterUser(null, password, null, null, 0, null, null, username, 0, null, null,
                null, "YOUR_RESELLER_ID", 0, null, null, null);
        AppController.getInstance().getApiInterface().registerUser("YOUR_API_KEY", guest, Helper.getCountryCode(this))
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                        if (response.isSuccessful()) {
                            // The guest flag is stored before login, so it is already in place
                            // when the token arrives.
                            SharedPreferencesHelper.putLoggedWithSkip(true);
                            login(username, password);
                        } else {
                            // A non-success answer reuses onFailure with a null throwable, which
                            // only shows the retry toast.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {
                        Toast.makeText(LoginConnectActivity.this, R.string.server_error_try_again, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void login(String username, String password) {
        // Without a connection, nothing is stored and no progress dialog is shown; the network
        // dialog is shown instead.
        if (!ConnectionHelper.isConnectedToInternet(this)) {
            ConnectionHelper.showNetworkProblemDialog(this);
            return;
        }
        // These fields are kept for tokenResponse and tokenError, which receive only the token or
        // nothing.
        mUsername = username;
        mPassword = password;
        // One dialog is created lazily and reused on later attempts. It cannot be cancelled, so
        // the user waits for an answer.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
        // The result returns through the TokenListener methods this activity implements.
        new Login(this).execute(username, password);
    }

    @Override
    public void tokenResponse(Token token) {
        // Credentials are stored only after the server has issued a token.
        SharedPreferencesHelper.putUsername(mUsername);
        SharedPreferencesHelper.putPassword(mPassword);
        SharedPreferencesHelper.putToken(token);
        // The still-showing progress dialog is handed on rather than dismissed here.
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, mProgressDialog, null);
    }

    /** As in LoginActivity: a password provided by the server for this user is tried once more, else the login fails. */
    @Override
    public void tokenError() {
        // The emitted value is not used: login runs again with the same stored username and
        // password. On error, the dialog is closed and the alert texts are taken through
        // LocaleHelper in the selected language.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .getProvidedPassword("YOUR_DEVELOPER_KEY", mUsername, mPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> login(mUsername, mPassword),
                        throwable -> {
                            mProgressDialog.dismiss();
                            Logger.log("tokenError");
                            String language = SharedPreferencesHelper.getSelectedLanguage();
                            Helper.showAlert(this,
                                    LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters_title, language, this),
                                    LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters, language, this),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, language, this));
                        }));
    }

    /** Stand-in for sign-in services this build has no access to: the user stays signed out. */
    private void showNotAvailable(int titleId) {
        Helper.showAlert(this, getString(titleId), getString(R.string.not_ready_text), getString(R.string.ok));
    }
}
