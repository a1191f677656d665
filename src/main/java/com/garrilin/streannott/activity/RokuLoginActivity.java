/*
 * Shows a screen where the logged-in user approves or rejects a sign-in started on another device,
 * identified by an id passed in the intent. onCreate reads the intent extras, binds the views and
 * registers observers on the view model, then asks it for the initiator's details. When they
 * arrive, the observer fills the title, time, device and location rows, wires the two buttons and
 * hides the progress overlay. Yes asks the view model to confirm the id, and a second observer
 * reports the result; No just closes. Without a logged-in user the screen closes and relaunches
 * the splash screen.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.analytic_events.RokuLoginEvent;
import com.garrilin.streannott.model.misc.RokuLoginIntentData;
import com.garrilin.streannott.model.post.LoginInitiator;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.ResUtil;
import com.garrilin.streannott.view_models.RokuLoginViewModel;

import java.util.Calendar;

public class RokuLoginActivity extends BaseActivity {
    private RelativeLayout progress;
    private TextView textRokuTitle, textRokuTime, textRokuDevice, textRokuLocation;
    private ImageView imgResellerLogo;
    private Button btnRokuLoginYes, btnRokuLoginNo;
    private RokuLoginViewModel mViewModel;
    private String id, title;
    private LinearLayout wrapperRokuTime, wrapperRokuLocation, wrapperRokuDevice;
    private LoginInitiator loginInitiator;
    private BasicResellerDTO basicResellerDTO;
    /**
     * Receive time of the notification, from the "rokuTime" extra; it stays 0 when that extra is
     * absent.
     */
    long timeRecieveNotification;
    /**
     * Wall-clock milliseconds taken at the start of onCreate; both button events report it
     * alongside the receive time.
     */
    public long timeOpenedNotification;

    /**
     * The three extra keys written here must match the ones initIntentParams reads back.
     */
    public static Intent createIntent(Context context, RokuLoginIntentData rokuLoginIntentData) {
        Intent intent = new Intent(context, RokuLoginActivity.class);
        intent.putExtra("rokuId", rokuLoginIntentData.getId());
        intent.putExtra("rokuTitle", rokuLoginIntentData.getTitle());
        intent.putExtra("rokuTime", rokuLoginIntentData.getTimeRecieved());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before any setup work, so the open time excludes the base activity's setup and
        // the layout inflation.
        timeOpenedNotification = Calendar.getInstance().getTime().getTime();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roku_login);

        if(AppController.isUserLoggedIn) {
            // Get reseller from the local database
            basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

            new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("CTV Login");

            // Order matters: the intent supplies the id, initViews binds the views the observer
            // writes to, and initViewModels creates mViewModel, which must exist before the
            // request below.
            initIntentParams();
            initViews();
            initViewModels();
            // The answer arrives through loginInitiatorState; until then only the logo is shown
            // and the progress overlay stays up.
            mViewModel.getRokuLoginInitiator(id);
        } else {
            // The two flags start the splash screen as a fresh task entry and clear any instance
            // sitting above an existing one.
            finish();
            Intent i = new Intent(this, SplashscreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    public void initIntentParams(){
        if(getIntent() != null){
            id = getIntent().getStringExtra("rokuId");
            title = getIntent().getStringExtra("rokuTitle");
            timeRecieveNotification = getIntent().getLongExtra("rokuTime",0);
        }
    }

    public void initViews() {
        btnRokuLoginYes = findViewById(R.id.roku_login_yes_btn);
        btnRokuLoginNo = findViewById(R.id.roku_login_no_btn);
        textRokuTitle = findViewById(R.id.roku_login_title);
        wrapperRokuDevice = findViewById(R.id.roku_login_device_wrapper);
        wrapperRokuLocation = findViewById(R.id.roku_login_location_wrapper);
        wrapperRokuTime = findViewById(R.id.roku_login_time_wrapper);
        textRokuTime = findViewById(R.id.roku_login_time_text);
        textRokuDevice = findViewById(R.id.roku_login_device_text);
        textRokuLocation = findViewById(R.id.roku_login_location_text);
        imgResellerLogo = findViewById(R.id.roku_reseller_logo);
        progress = findViewById(R.id.roku_login_progress_wrapper);
        setupActionBar();
        // Run here so the stored reseller's logo shows at once; the observer runs it again when
        // the initiator arrives.
        setupLogo();
    }

    public void initViewModels() {
        mViewModel = new ViewModelProvider(this).get(RokuLoginViewModel.class);
        mViewModel.loginInitiatorState.observe(this, loginInitiator -> {
            // A null value means the lookup failed; the snackbar's OK action closes the screen.
            if (loginInitiator != null) {
                    this.loginInitiator = loginInitiator;
                    setupLogo();
                    // The title comes from the intent extra, not from the fetched initiator.
                    setupTitle(title);
                    setupTime(loginInitiator.getCreatedDate());
                    setupDevice(loginInitiator.getDeviceName());
                    setupLocation(loginInitiator.getCountry());
                    // The buttons are wired only once an initiator has been received, so their
                    // analytics events carry its data.
                    setupYesBtn();
                    setupNoBtn();
                    setupButtonColors();
                    progress.setVisibility(View.GONE);
            }else {
                showSnackbarMessageWithAction(getString(R.string.error), getString(R.string.ok), v -> finish());
            }

        });
        mViewModel.confirmRokuLoginState.observe(this, confirmed -> {
            // On success the message names the device when one is known, e.g. the enjoy_on_roku
            // format filled with the device name; otherwise the generic success text is used.
            if(confirmed ){
                if(!TextUtils.isEmpty(loginInitiator.getDeviceName())) {
                    showSnackbarMessage(String.format(getString(R.string.enjoy_on_roku), loginInitiator.getDeviceName()));
                } else {
                    showSnackbarMessage(getString(R.string.string_success));
                }
            } else {
                showSnackbarMessageWithAction(getString(R.string.error), getString(R.string.ok), v -> finish());
            }
        });
    }

    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dark_accent_color)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setupLogo(){
        // The launcher icon stands in when no reseller is stored or its logo string is empty.
        if(basicResellerDTO == null || TextUtils.isEmpty(basicResellerDTO.getLogo())) {
            Picasso.get().load(R.mipmap.ic_launcher).into(imgResellerLogo);
        }else {
            Picasso.get().load(basicResellerDTO.getLogo()).into(imgResellerLogo);
        }
    }

    public void setupTime(long time) {
        // A time of 0 is read as no time and hides the whole row.
        if (time != 0) {
            textRokuTime.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(time));
            wrapperRokuTime.setVisibility(View.VISIBLE);
        } else {
            wrapperRokuTime.setVisibility(View.GONE);
        }
    }

    public void setupDevice(String device) {
        if (!TextUtils.isEmpty(device)) {
            wrapperRokuDevice.setVisibility(View.VISIBLE);
            textRokuDevice.setText(device);
        } else {
            wrapperRokuDevice.setVisibility(View.GONE);
        }
    }

    public void setupLocation(String location){
        if(!TextUtils.isEmpty(location)) {
            textRokuLocation.setText(location);
            wrapperRokuLocation.setVisibility(View.VISIBLE);
        } else {
            wrapperRokuLocation.setVisibility(View.GONE);
        }
    }

    public void setupTitle(String title) {
        textRokuTitle.setText(title);
    }

    public void setupYesBtn(){
        btnRokuLoginYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open; confirmRokuLoginState reports the outcome.
                mViewModel.confirmRokuLogin(id);
                new FirebaseAnalyticsBundleBuilder().sendSegmentRokuLogin(new RokuLoginEvent(loginInitiator, timeRecieveNotification, timeOpenedNotification, true));
            }
        });
    }


    public void setupNoBtn(){
        btnRokuLoginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the event below is still sent.
                finish();
                new FirebaseAnalyticsBundleBuilder().sendSegmentRokuLogin(new RokuLoginEvent(loginInitiator, timeRecieveNotification, timeOpenedNotification, false));
            }
        });
    }

    public void setupButtonColors(){
        // Configured enter-button colors take priority, with text from the configured text color
        // or a contrast color for the default background resource. Otherwise the reseller's two
        // colors are applied only when both are non-empty, and the buttons keep their layout
        // styling when either is missing.
        if(ResUtil.checkIfEnterBtnColorExists()) {
            @ColorInt int defaultColor = ContextCompat.getColor(this, R.color.enter_btn_bg_color);
            btnRokuLoginYes.setBackgroundTintList(ColorStateList.valueOf(ResUtil.getEnterBtnColor()));
            btnRokuLoginNo.setBackgroundTintList(ColorStateList.valueOf(ResUtil.getEnterBtnColor()));
            if(ResUtil.checkIfEnterBtnTextColorExists()) {
                btnRokuLoginYes.setTextColor(ResUtil.getEnterTxtColor());
                btnRokuLoginNo.setTextColor(ResUtil.getEnterTxtColor());
            } else {
                btnRokuLoginYes.setTextColor(com.garrilin.streannott.util.TextUtils.getContrastColor(defaultColor));
                btnRokuLoginNo.setTextColor(com.garrilin.streannott.util.TextUtils.getContrastColor(defaultColor));
            }
        } else {
            if(basicResellerDTO != null && !TextUtils.isEmpty(basicResellerDTO.getAppButtonsColor()) && !TextUtils.isEmpty(basicResellerDTO.getAppButtonsTextColor())){
                btnRokuLoginYes.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(basicResellerDTO.getAppButtonsColor())));
                btnRokuLoginYes.setTextColor(Color.parseColor(basicResellerDTO.getAppButtonsTextColor()));
                btnRokuLoginNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(basicResellerDTO.getAppButtonsColor())));
                btnRokuLoginNo.setTextColor(Color.parseColor(basicResellerDTO.getAppButtonsTextColor()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

}
