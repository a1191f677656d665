/*
 * Shows a login code fetched from the server that stays valid for one minute, with a countdown in
 * a progress bar and a text label. A tap on the progress area asks for a new code only when no
 * countdown is running and no request is pending; otherwise it shows a "code active" toast or does
 * nothing. The code's issue time decides the remaining time, so onResume rebuilds the countdown
 * from the stored code. When the countdown ends, or the request fails, the views return to the
 * "get code" state.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCodeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Lifetime of a code in milliseconds; the bar's maximum of 60 matches it in seconds.
     */
    private static final long CODE_TIME = 60000;
    private ProgressBar login_code_progress;
    private TextView login_code_progress_tv;
    private TextView login_code_tv;
    private LoginCode loginCode;
    private CountDownTimer countDownTimer;
    /**
     * Set when a request is sent and cleared in both callbacks, so repeated taps while waiting
     * send no second request.
     */
    private boolean waitingForResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        //Firebase Analytics
        FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
        firebaseAnalyticsBundleBuilder
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendScreen("Multiscreen Code")
                .buildAndSend("OpenScreen");
        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("TV Code");

        init();
    }

    private void init() {
        View login_code_progress_wrapper = findViewById(R.id.login_code_progress_wrapper);
        login_code_progress = (ProgressBar) findViewById(R.id.login_code_progress);
        login_code_tv = (TextView) findViewById(R.id.login_code_tv);
        login_code_progress_tv = (TextView) findViewById(R.id.login_code_progress_tv);

        // Also sets the bar's maximum to 60 before any countdown tick uses setProgress.
        setProgressBarValues();

        login_code_progress_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // countDownTimer is non-null only while a code is counting down, because onFinish
                // clears it.
                if (countDownTimer != null) {
                    Toast.makeText(LoginCodeActivity.this, getString(R.string.code_active), Toast.LENGTH_SHORT).show();
                } else {
                    if (!waitingForResponse) {
                        getNewCode();
                    }
                }
            }
        });
    }

    private void getNewCode() {
        waitingForResponse = true;
        AppController.getInstance().getApiInterface().getLoginCode(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<LoginCode>() {
            @Override
            public void onResponse(Call<LoginCode> call, Response<LoginCode> response) {
                Logger.log("getLoginCode response " + response.body());
                Logger.log("getLoginCode response.isSuccessful() " + response.isSuccessful());
                // An unsuccessful response can give a null body; startCountDownTimer then only
                // resets the views, and the next tap can ask again.
                loginCode = response.body();
                startCountDownTimer();
                waitingForResponse = false;
            }

            @Override
            public void onFailure(Call<LoginCode> call, Throwable t) {
                Logger.logError("getLoginCode error ", t);
                setProgressBarValues();
                Toast.makeText(LoginCodeActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
                waitingForResponse = false;
            }
        });
    }

    private void startCountDownTimer() {
        if (loginCode == null) {
            setProgressBarValues();
        } else {
            // getDate is compared with System.currentTimeMillis, so it is read as the issue time
            // in milliseconds; a code issued 60 s or more ago is not shown.
            if (loginCode.getDate() + CODE_TIME <= System.currentTimeMillis()) {
                setProgressBarValues();
            } else {
                login_code_tv.setText(loginCode.getCode());
            }

            // The length is the time left; a code issued 20 s ago gives 40000 ms, ticking about
            // once a second.
            countDownTimer = new CountDownTimer(loginCode.getDate() + CODE_TIME - System.currentTimeMillis(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    login_code_progress_tv.setText(msTimeFormatter(millisUntilFinished));
                    // Shows whole seconds left against the maximum of 60, so 40000 ms fills two
                    // thirds of the bar.
                    login_code_progress.setProgress((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setProgressBarValues();
                    // Clearing the timer lets the next tap fetch a new code.
                    countDownTimer = null;
                }
            }.start();
            countDownTimer.start();
        }
    }

    private void setProgressBarValues() {
        // Resets to a full bar, the "get code" prompt and an empty code.
        login_code_progress.setMax(60);
        login_code_progress.setProgress(60);
        login_code_progress_tv.setText(getString(R.string.get_code));
        login_code_tv.setText("");
    }

    private String msTimeFormatter(long milliseconds) {
        // Minutes and seconds without hours, each two digits; 59000 ms gives "00:59" and 60000 ms
        // gives "01:00".
        return String.format(getResources().getConfiguration().locale,"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    @Override
    protected void onResume() {
        // Rebuilds the countdown for a code from an earlier visit; with no code yet, it only
        // resets the views.
        startCountDownTimer();
        super.onResume();
    }
}
