/*
 * Runs the login screen: it reads the stored reseller, prefills saved credentials, checks the form
 * and sends username and password through Login, which reports back to tokenResponse or
 * tokenError. A successful token is saved and followed by loading the user, services and reseller.
 * Alongside login, it asks for a "login" campaign and plays its inside ad in a CampaignView,
 * taking ad events from both the listener callbacks and a JavaScript bridge inside the ad's web
 * view. While resumed, a broadcast receiver turns token refresh messages into single refresh
 * requests. The progress dialog and the login button's enabled state are shared by the login,
 * error and lifecycle methods.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.CampaignAnalytics;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.GoogleImaPlayerFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,
        Login.TokenListener, OnAdReceivedInterface, GoogleImaPlayerFragment.GoogleImaListener {

    private EditText login_username;
    private EditText login_password;
    public Button login_login_btn;
    public ProgressDialog pd;
    private BasicResellerDTO mBasicReseller;
    private String mDeviceKind;
    private CampaignView mCampaignView;
    /**
     * Latest inside ad from the campaign; it is read later by the ad callbacks and by
     * WebAppInterface, which skip their analytics while it is null.
     */
    private InsideAd mActiveInsideAd;
    /**
     * mUsername and mPassword keep the last submitted credentials so tokenError can send them
     * again without reading the form.
     */
    private String mUsername;
    private String mPassword;

    /**
     * Created in onCreate but only registered between onResume and onPause.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Holds the getProvidedPassword subscription from tokenError; disposing it in onDestroy keeps
     * its callbacks from running on a destroyed screen.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Read before init, which sends the user back to SplashscreenActivity and finishes when no
        // reseller is stored.
        mBasicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Login")
                .buildAndSend("OpenScreen");
        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Login");

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));

        mDeviceKind = Helper.getDeviceKind(this);

        // Must follow the mDeviceKind assignment, because init uses the device kind to decide
        // whether registration is shown.
        init();

        // Prefills the form only when the stored username passes isRealUser.
        if (login_username != null && login_password != null) {
            //real user, set his username and password
            if (isRealUser(SharedPreferencesHelper.getUsername())) {
                login_username.setText(SharedPreferencesHelper.getUsername());
                login_password.setText(SharedPreferencesHelper.getPassword());
            }
        }

        // Requests the campaign for the "login" placement with this activity as the
        // OnAdReceivedInterface, so any ad found arrives in onAdReceivedInterface.
        RetrofitTasks.getActiveCampaign(this, null, null, "login", SharedPreferencesHelper.getUserId(), this,
                -1, -1L);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
    }

    /**
     * Maps each tokenBroadcastInfo value to one refresh request; any other value, or an intent
     * without that extra, does nothing.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null) {
                if (intent.getExtras() != null) {
                    if (intent.hasExtra("tokenBroadcastInfo")) {
                        String tokenBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                        if (tokenBroadcastInfo.equals("getUserServices")) {
                            RetrofitTasks.getOnlyUserServices(context);
                        } else if (tokenBroadcastInfo.equals("getUserAsync")) {
                            RetrofitTasks.getOnlyUser(true);
                        } else if (tokenBroadcastInfo.equals("getResellerFull")) {
                            RetrofitTasks.getOnlyReseller(context);
                        } else if (tokenBroadcastInfo.equals("getApplicationLayout")) {
                            RetrofitTasks.getOnlyApplicationLayout(context);
                        }
                    }
                }
            }
        }
    }

    // numeric usernames are not shown in the login form
    private boolean isRealUser(String username) {
        // matches needs the whole string to fit, so "12345" and "-7" count as not real and stay
        // out of the form, while "user1" or "12a" are shown; the username must not be null.
        return !username.matches("-?\\d+");
    }

    @Override
    protected void onResume() {
        // Marks the activity as resumed in AppController, and onPause reverses this.
        AppController.activityResumed();

        ApplicationLayoutDTO applicationLayout = AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout();

        // Locks portrait only when the flag for this device kind is explicitly false; a null flag,
        // or a device kind other than phone or tablet such as "stb", leaves the orientation as it
        // is.
        if (applicationLayout != null) {
            if (applicationLayout.getAllowLandscapePhones() != null &&
                    !applicationLayout.getAllowLandscapePhones() &&
                    mDeviceKind.equals("phone")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (applicationLayout.getAllowLandscapeTablets() != null &&
                    !applicationLayout.getAllowLandscapeTablets() &&
                    mDeviceKind.equals("tablet")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // registered while the screen shows: onPause unregisters it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so it only receives
            // broadcasts sent from inside the app.
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Keeps the ad at 16:9, full width in portrait and half width otherwise; a 1920 px
        // landscape width gives 960, and 960 / 16 * 9 = 540.
        float width = metrics.widthPixels;
        int newWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            newWidth = (int) width;
        } else newWidth = (int) (width * 0.5f);

        // The integer division happens before the multiply, so widths that are not multiples of 16
        // lose height; 1080 gives 1080 / 16 = 67 and 67 * 9 = 603.
        mCampaignView.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newWidth / 16 * 9));
        mCampaignView.requestLayout();
    }

    private void init() {
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_login_btn = (Button) findViewById(R.id.login_login_btn);
        TextView login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
        mCampaignView = (CampaignView) findViewById(R.id.campaignView);

        // The views are already looked up at this point, but the registration setup below needs
        // the reseller, so the screen is left early without one.
        if (mBasicReseller == null) {
            startActivity(new Intent(this, SplashscreenActivity.class));
            finish();
            return;
        }

        Button login_register_btn = (Button) findViewById(R.id.login_register_btn);
        TextView login_register_text = (TextView) findViewById(R.id.login_register_text);

        // Registration is hidden on every known non-stb device and on stb when the reseller
        // restricts it; it shows only on stb without the restriction or when the device kind is
        // null.
        if (mDeviceKind != null && !mDeviceKind.equals("stb")) {
            login_register_btn.setVisibility(View.GONE);
            login_register_text.setVisibility(View.GONE);
        } else if (mBasicReseller.isRestrictUserRegistrationFromAppSTB() && mDeviceKind.equals("stb")) {
            login_register_btn.setVisibility(View.GONE);
            login_register_text.setVisibility(View.GONE);
        } else {
            login_register_btn.setVisibility(View.VISIBLE);
            login_register_text.setVisibility(View.VISIBLE);
        }

        // DONE and NEXT fall through into the default branch, so both trigger loginUser and every
        // action is reported as handled.
        login_password.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                    // The view argument is unused, so null is passed the same way as for the
                    // button's own click.
                    loginUser(null);
                default:
                    return true;
            }
        });

        login_forgot_password.setOnClickListener(v ->
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));
    }

    private void showLoginProgress() {
        // Creates a new dialog on each login; it cannot be cancelled, so it stays until
        // enableAllButtons, tokenError's failure path, onPause or onDestroy dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    public void loginUser(View v) {
        if (login_username != null && login_password != null) {
            // Blank-only input such as "   " is rejected, but accepted values are passed on
            // untrimmed, with their spaces kept.
            if (login_username.getText().toString().trim().length() == 0) {
                login_username.setError(getString(R.string.invalid_value));
            } else if (login_password.getText().toString().trim().length() == 0) {
                login_password.setError(getString(R.string.invalid_value));
            } else {
                loginWithUsernameAndPassword(login_username.getText().toString(), login_password.getText().toString());
            }
        }
    }

    private void loginWithUsernameAndPassword(String username, String password) {
        this.mUsername = username;
        this.mPassword = password;

        // When offline, only the network dialog is shown: the button stays enabled and no progress
        // dialog appears, though the credentials are already saved in the fields above.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            // Login is given this activity as its TokenListener, so its result comes back through
            // tokenResponse or tokenError.
            new Login(this).execute(new String[]{username, password});
            SharedPreferencesHelper.putLoggedWithSkip(false);
            disableAllButtons();
            showLoginProgress();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu set depends on the global logged-in flag at the time the menu is created.
        if (AppController.isUserLoggedIn) {
            getMenuInflater().inflate(R.menu.menu_login_logged, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_login, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Items are matched by their visible title against the current string resources, not
            // by id; "about" only shows a toast and then falls through to the superclass handler.
            if (item.getTitle().equals(getString(R.string.menu_about))) {
                Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();
            } else if (item.getTitle().equals(getString(R.string.shop))) {
                startActivity(new Intent(this, ShopActivity.class));
                return true;
            } else if (item.getTitle().equals(getString(R.string.menu_language))) {
                Intent intent = new Intent(this, LanguageActivity.class);
                startActivity(intent);
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        return true;
    }

    @Override
    public void tokenResponse(Token token) {
        // Saves the current field text, not mUsername and mPassword, then passes the progress
        // dialog on to the follow-up load of user, services and reseller.
        SharedPreferencesHelper.putUsername(login_username.getText().toString());
        SharedPreferencesHelper.putPassword(login_password.getText().toString());
        SharedPreferencesHelper.putToken(token);

        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError() {
        // Calls getProvidedPassword with the last credentials: on success the whole login is run
        // again, and on failure the wrong-credentials alert is shown and the dialog is dismissed.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .getProvidedPassword("YOUR_DEVELOPER_KEY", mUsername, mPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> loginWithUsernameAndPassword(mUsername, mPassword),
                        throwable -> {
                            showWrongUsernamePassword();
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                ));
        // Runs right after subscribing, so the button is enabled again and the dialog dismissed
        // while the request is still running; a successful retry then disables the button and
        // opens a new dialog.
        enableAllButtons();
    }

    private void showResetPasswordDialog() {
        showSnackbarMessageWithAction(R.string.password_reset_security, R.string.ok);
    }

    private void showWrongUsernamePassword() {
        // Title, message and button text are looked up in the language the user chose, not the
        // system locale.
        String title = LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters_title, SharedPreferencesHelper.getSelectedLanguage(), this);
        String message = LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters, SharedPreferencesHelper.getSelectedLanguage(), this);
        String okButton = LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this);
        Helper.showAlert(this, title, message, okButton);
        Logger.log("tokenError");
    }

    /**
     * Only the login button is affected, whatever the name suggests; enableAllButtons also
     * dismisses the dialog.
     */
    private void disableAllButtons() {
        login_login_btn.setEnabled(false);
    }

    private void enableAllButtons() {
        login_login_btn.setEnabled(true);
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();

        Logger.log("LOGIN ON PAUSE");
        if (pd != null) {
            pd.dismiss();
        }

        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Usually already unregistered in onPause, so this second attempt throws and the
            // exception is swallowed.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }

        mCompositeDisposable.dispose();

        Logger.log("LOGIN ON DESTROY");
        if (pd != null) {
            pd.dismiss();
        }

        // Also dismisses the dialog a second time; dismissing an already dismissed dialog is
        // harmless.
        enableAllButtons();

        // The shared ExoPlayer is stopped when leaving the screen unless floating playback is
        // running.
        if (!AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        }
        super.onDestroy();
    }

    @Override
    public void onAdReceivedInterface(Campaign campaign) {
        // A campaign without an inside ad, or a null campaign, leaves mActiveInsideAd unchanged.
        if (campaign != null) {
            if (campaign.getInsideAd() != null) {
                mActiveInsideAd = campaign.getInsideAd();

                // The ad is kept even when the app is not visible, so later callbacks can still
                // use it, but it is not requested or shown.
                if (!AppController.isActivityVisible()) {
                    return;
                }

                sendSegmentAdRequested();
                CampaignAnalytics.sendRequestCampaign("Login", mActiveInsideAd);
                mActiveInsideAd.setStartAfterSeconds(0);
                // The ad starts at once; the second argument is 1 for an unmuted ad and 0 for a
                // muted one.
                mCampaignView.showAd(mActiveInsideAd, !mActiveInsideAd.isMuteInsideAd() ? 1 : 0);
                // Exposes WebAppInterface to the ad page's JavaScript under the name "Android", so
                // the page can call startAd, adError, learnMore or resize.
                mCampaignView.getAdPlayerView().addJavascriptInterface(new WebAppInterface(this), "Android");
            }
        }
    }

    public void goToRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void adError(String error) {
        // Stopping and destroying the ad player are posted to the view so they run on the UI
        // thread, whichever thread reported the error.
        mCampaignView.post(() -> {
            mCampaignView.getAdPlayerView().stopLoading();
            mCampaignView.destroyAdPlayer();
        });

        if (mActiveInsideAd != null) {
            sendSegmentAdFailed(error);
            CampaignAnalytics.sendErrorCampaign("Login", mActiveInsideAd);
        }
    }

    @Override
    public void adReady() {
        // Records the impression and success analytics; WebAppInterface.startAd runs the same
        // steps when the page reports the start itself.
        if (mActiveInsideAd != null) {
            RetrofitTasks.putInsideAdImpression(mActiveInsideAd.getId());
            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Success")
                    .appendContentID(mActiveInsideAd.getId())
                    .appendContentName(mActiveInsideAd.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");

            sendSegmentAdDisplayed();
        }
    }

    @Override
    public void adCompleted() {
    }

    @Override
    public void adSkipped() {
    }

    @Override
    public void adSkippable() {
    }

    @Override
    public void adClicked() {
        //do nothing
    }

    @Override
    public void adVolumeChanged(int volume) {
        //do nothing
    }

    private boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onBackPressed() {
        // The second operand holds whenever the first is true, so back leaves only on stb without
        // a registration restriction; in every other case super is not called and back does
        // nothing.
        if (mDeviceKind.equals("stb") && (!mBasicReseller.isRestrictUserRegistrationFromAppSTB() ||
                !mDeviceKind.equals("stb"))) {
            startActivity(new Intent(this, LoginConnectActivity.class));
            finish();
        }
    }

    /**
     * These three helpers differ only in the event name and message sent for mActiveInsideAd with
     * the "login" screen.
     */
    private void sendSegmentAdDisplayed() {
        FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
        firebaseAnalyticsBundleBuilder.sendSegmentAdEvent(mActiveInsideAd, "Ad Displayed", null, "login");
    }

    private void sendSegmentAdRequested() {
        FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
        firebaseAnalyticsBundleBuilder.sendSegmentAdEvent(mActiveInsideAd, "Ad Requested", null, "login");
    }

    private void sendSegmentAdFailed(String message) {
        FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
        firebaseAnalyticsBundleBuilder.sendSegmentAdEvent(mActiveInsideAd, "Ad Failed", message, "login");
    }

    /**
     * Its public annotated methods are called by the ad page's JavaScript on a WebView background
     * thread, not the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            // Same impression and analytics steps as adReady, but triggered by the page.
            if (mActiveInsideAd != null) {
                RetrofitTasks.putInsideAdImpression(mActiveInsideAd.getId());
                sendSegmentAdDisplayed();

                FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Success")
                        .appendContentID(mActiveInsideAd.getId())
                        .appendContentName(mActiveInsideAd.getName());
                builder.appendContentType("Inside_ad");
                builder.buildAndSend("PlayInsideAd");
            }
        }

        @JavascriptInterface
        public void adError() {
            // Posted because the JavaScript call arrives off the UI thread, where views must not
            // be touched.
            mCampaignView.post(() -> {
                mCampaignView.getAdPlayerView().stopLoading();
                mCampaignView.destroyAdPlayer();
            });

            if (mActiveInsideAd != null) {
                sendSegmentAdFailed(null);
                FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Error")
                        .appendContentID(mActiveInsideAd.getId())
                        .appendContentName(mActiveInsideAd.getName());
                builder.appendContentType("Inside_ad");
                builder.buildAndSend("PlayInsideAd");
            }
        }

        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd");
        }

        @JavascriptInterface
        public void sound(int sound) {
            Logger.log("JavascriptInterface sound " + sound);
        }

        @JavascriptInterface
        public void learnMore(String clickURL) {
            Logger.log("JavascriptInterface learnMore " + clickURL);

            // Opens the click target in the in-app WebViewActivity, then sends a LearnMore event
            // with the ad's id and type and the URL.
            startActivity(WebViewActivity.createIntent(LoginActivity.this, clickURL));

            new FirebaseAnalyticsBundleBuilder()
                    .appendId(mActiveInsideAd.getId())
                    .appendType(mActiveInsideAd.getType())
                    .appendClickActionURL(clickURL)
                    .appendScreen("Login")
                    .buildAndSend("LearnMore");
        }

        @JavascriptInterface
        public void resize(float width, float height) {
            // The size from the page is applied on the UI thread, and casting truncates fractions,
            // so 320.7 becomes 320 px.
            runOnUiThread(() -> mCampaignView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height)));
        }
    }
}
