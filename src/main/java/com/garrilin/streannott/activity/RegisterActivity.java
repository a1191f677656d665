/*
 * Runs the sign-up screen. It shows either a fragment-based form or the in-layout form, depending
 * on the stored reseller record. Both forms send through registerUser(Context, RegisterUser,
 * boolean). That call may first open a terms panel, then posts the user with Retrofit. On success
 * it stores the credentials and routes to a login screen chosen from the coupon status and
 * reseller flags. On failure it re-enables the buttons and maps the server error code to an alert.
 * At creation the screen also requests an ad campaign and shows it in a CampaignView. The ad page
 * talks back through the WebAppInterface JavaScript bridge, which logs analytics and can collapse
 * the ad area so the form takes all the space.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.CampaignAnalytics;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.GoogleImaPlayerFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.RegisterNewFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;
import com.garrilin.streannott.util.constants.CountryDetails;
import com.garrilin.streannott.util.views.LollipopFixedWebView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity class where User can register
 *
 */
public class RegisterActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,
        OnAdReceivedInterface, GoogleImaPlayerFragment.GoogleImaListener, RegisterNewFragment.RegisterEuropaCallback {

    /**
     * Inputs of the in-layout form, bound once in init and read by registerUser(View). They are
     * bound even when the fragment form is shown, so later code can use them without null checks.
     */
    private EditText register_address, register_email, register_email_retype, register_firstname, register_lastname,
            register_password, register_phone, register_state, confirm_password, register_birth_date, register_city, register_zip;
    private LinearLayout register_poll_wrapper;

    private TextView register_date_birth_text, register_gender_text;
    /**
     * The ad container. It keeps its layout weight until the ad page reports an error or a stop,
     * when the bridge sets its height and weight to zero.
     */
    private RelativeLayout register_ads_wrapper;
    private Spinner register_country, register_sport;
    /**
     * Parallel to countryCodes. Both lists start with the same prompt string, so spinner position
     * n matches index n in both lists, and CountryDetails index n-1.
     */
    private final ArrayList<String> countries = new ArrayList<>();
    /**
     * Holds the dialing code for each spinner row. The country spinner listener copies the entry
     * into the phone field.
     */
    private final ArrayList<String> countryCodes = new ArrayList<>();
    private final ArrayList<String> sports = new ArrayList<>();
    /**
     * Terms views start null and are looked up only in showTerms. onBackPressed and the network
     * callbacks null-check them because the terms panel may never have been opened.
     */
    private LollipopFixedWebView terms_webview;
    private LinearLayout terms_wrapper;
    private RelativeLayout part_terms;
    /**
     * A new dialog is created on each showRegisterProgress. It is not cancelable, so
     * hideRegisterProgress is the only place that closes it.
     */
    private ProgressDialog pd;

    /**
     * terms_agree and terms_cancel stay null until showTerms runs. The request callbacks re-enable
     * them only when they exist.
     */
    private Button terms_agree, terms_cancel, register_button, date_pick_button;
    /**
     * Birth date in epoch milliseconds, as read from the date picker. Zero means nothing was
     * picked, and the form rejects a zero value before sending.
     */
    private long birthDate;
    private ScrollView register_form_wrapper;
    /**
     * The poll lists and required ids are handed to Helper.getUserAnswers. A null answer map from
     * that helper stops the submission.
     */
    private List<Spinner> pollSpinners;
    private List<EditText> pollEdittexts;
    private List<String> pollRequiredIds;
    private RadioGroup register_gender;
    /**
     * Ad from the latest campaign response. It is stored even when the screen is not visible, and
     * the analytics senders and the JavaScript bridge read it.
     */
    private InsideAd mActiveInsideAd;
    private CampaignView mCampaignView;
    /**
     * Loaded in init. It decides which form is shown, the button colours, whether terms are shown,
     * and where a successful registration leads.
     */
    private BasicResellerDTO resellerDTO;

    /**
     * Builds the screen, sends the screen-open analytics events, configures the action bar and
     * then requests the campaign. init must run first, because the ad callback uses mCampaignView,
     * which init binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Sends an OpenScreen event tagged with the screen name "Register", followed by a separate
        // screen-visited event for the same screen.
        FirebaseAnalyticsBundleBuilder bundleBuilder = new FirebaseAnalyticsBundleBuilder();
        bundleBuilder.appendScreen("Register");
        bundleBuilder.buildAndSend("OpenScreen");
        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Register");

        // The up arrow is handled in onOptionsItemSelected as android.R.id.home, which goes back
        // to LoginConnectActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));

        init();
        // Asks for an active campaign for the "register" placement. The answer comes back through
        // onAdReceivedInterface, because this activity is passed as the listener.
        RetrofitTasks.getActiveCampaign(this, null, null,
                "register", SharedPreferencesHelper.getUserId(), this, -1, -1L);

    }


    /**
     * Marks the app as resumed before anything else. onAdReceivedInterface uses
     * AppController.isActivityVisible to decide whether to show an ad.
     */
    @Override
    protected void onResume() {
        AppController.activityResumed();

        // With no stored layout, or when landscape phones are allowed, the orientation is left
        // unchanged. Otherwise the screen is locked to portrait.
        ApplicationLayoutDTO layoutDTO = AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout();
        if (layoutDTO != null) {
            if (!layoutDTO.getAllowLandscapePhones()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onResume();
    }

    /**
     * Chooses the form, binds all legacy views, fills the country spinner, links country selection
     * to the phone field and applies reseller button colours. Views must be bound before
     * populateCountries and setupButtonsColors, which touch them.
     */
    private void init() {

        resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        // The fragment form is used only when a reseller record exists and its restrict flag is
        // false. A missing record falls back to the in-layout form. commitAllowingStateLoss lets
        // the transaction go through even after state has been saved.
        if (resellerDTO != null && !resellerDTO.isRestrictUserRegistrationFromAppNew()) {
            findViewById(R.id.registerContainer).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.registerContainer, new RegisterNewFragment()).commitAllowingStateLoss();
        } else {
            findViewById(R.id.registerContainer).setVisibility(View.GONE);
            findViewById(R.id.register_form_wrapper).setVisibility(View.VISIBLE);
        }


        register_address = (EditText) findViewById(R.id.register_address);
        register_email = (EditText) findViewById(R.id.register_email);
        register_email_retype = (EditText) findViewById(R.id.register_email_retype);
        register_firstname = (EditText) findViewById(R.id.register_firstname);
        register_lastname = (EditText) findViewById(R.id.register_lastname);
        register_password = (EditText) findViewById(R.id.register_password);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_state = (EditText) findViewById(R.id.register_state);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        register_gender = (RadioGroup) findViewById(R.id.genderRadioGroup);

        register_birth_date = (EditText) findViewById(R.id.register_birth_date);
        register_city = (EditText) findViewById(R.id.register_city);
        register_country = (Spinner) findViewById(R.id.register_country);
        register_zip = (EditText) findViewById(R.id.register_zip);
        register_button = (Button) findViewById(R.id.register_button);
        date_pick_button = (Button) findViewById(R.id.date_pick_btn);
        register_form_wrapper = (ScrollView) findViewById(R.id.register_form_wrapper);
        register_ads_wrapper = (RelativeLayout) findViewById(R.id.register_ads_wrapper);

        register_sport = (Spinner) findViewById(R.id.register_sport);
        mCampaignView = (CampaignView) findViewById(R.id.campaignView);

        register_gender_text = (TextView) findViewById(R.id.register_gender_text);
        register_date_birth_text = (TextView) findViewById(R.id.register_date_birth_text);

        // Must run only once, because the country lists are fields that are appended to, and a
        // second call would duplicate every row.
        populateCountries();
        populateSports();

        register_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 is the prompt row. Spinners also report the initial selection, which
                // is position 0, so the phone field is not overwritten on start. Choosing row 5
                // replaces the phone text with countryCodes.get(5), which is
                // CountryDetails.code[4].
                if (position != 0) {
                    register_phone.setText(countryCodes.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads the reseller record again from the same data source, so setupButtonsColors sees
        // the current stored value.
        resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        setupButtonsColors();
    }

    /**
     * Applies colours only when both the button colour and the text colour are non-empty.
     * Color.parseColor throws IllegalArgumentException on an unparsable string such as "blue1",
     * and that exception is not caught here.
     */
    private void setupButtonsColors() {
        if (resellerDTO != null && !TextUtils.isEmpty(resellerDTO.getAppButtonsColor()) &&
                !TextUtils.isEmpty(resellerDTO.getAppButtonsTextColor())) {
            int buttonColor = Color.parseColor(resellerDTO.getAppButtonsColor());

            ViewBackgroundHelper.setRoundedBackground(register_button, buttonColor, this);
            ViewBackgroundHelper.setRoundedBackground(date_pick_button, buttonColor, this);

            int buttonTextColor = Color.parseColor(resellerDTO.getAppButtonsTextColor());
            register_button.setTextColor(buttonTextColor);
            date_pick_button.setTextColor(buttonTextColor);

            // The state lists pair by index: the first row, not enabled, is gray, and the second
            // row, enabled, uses the button colour. The first matching state wins, so the disabled
            // row must stay first.
            int[][] radiologin_states = new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
            };
            int[] radiologin_colors = new int[]{
                    Color.GRAY,
                    Color.parseColor(resellerDTO.getAppButtonsColor()),
            };
            ColorStateList gender_radio_btn_list = new ColorStateList(radiologin_states, radiologin_colors);

            ((RadioButton) findViewById(R.id.male)).setButtonTintList(gender_radio_btn_list);
            ((RadioButton) findViewById(R.id.female)).setButtonTintList(gender_radio_btn_list);
            ((RadioButton) findViewById(R.id.prefer_not_to_say)).setButtonTintList(gender_radio_btn_list);
        }
    }

    /**
     * Adds the prompt to both lists so their indexes stay aligned. The country table and the code
     * table are appended in the same order and must have equal lengths, or the phone code picked
     * for a row will be shifted.
     */
    private void populateCountries() {
        countries.add(getString(R.string.select_country_android));
        countryCodes.add(getString(R.string.select_country_android));

        countries.addAll(Arrays.asList(CountryDetails.country));
        countryCodes.addAll(Arrays.asList(CountryDetails.code));

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countries);
        register_country.setAdapter(countryAdapter);
    }

    /**
     * The sport spinner ends up hidden in every case, so no sport choice reaches the registration
     * request.
     */
    private void populateSports() {
        BasicResellerDTO basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        if (basicResellerDTO != null && basicResellerDTO.getSports() != null) {
            basicResellerDTO.getSports().size();
        }

        register_sport.setVisibility(View.GONE);
    }

    /**
     * Returns the position of sport in a list of the prompt followed by the reseller sports. With
     * sports [Golf, Tennis], "Tennis" gives 2 and "Chess" gives 3, which is one past the end. The
     * stored reseller and its sports list must be non-null.
     */
    private int findSportsAbsoluteIndex(String sport) {
        BasicResellerDTO basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        List<String> sportList = new ArrayList<>();

        sportList.add(getString(R.string.register_sport));
        sportList.addAll(basicResellerDTO.getSports());
        int index = 0;

        for (String temp : sportList) {
            if (temp.equals(sport))
                return index;
            index++;
        }

        return index;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the login menu, which contains the language item that onOptionsItemSelected
        // matches by title.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // CLEAR_TOP reuses an existing LoginConnectActivity and removes the activities above it.
        if (id == android.R.id.home) {
            final Intent intent = new Intent(this, LoginConnectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        // The language item is matched by its title text rather than its id. The screen is
        // finished so it is not left behind the language screen.
        if (item.getTitle().equals(getString(R.string.menu_language))) {
            startActivity(new Intent(this, LanguageActivity.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler of the in-layout submit button. It runs the checks in a fixed order, stops at
     * the first one that fails, and flags the field and shows a localized alert. Only when every
     * check passes does it build the request and call the shared registerUser.
     */
    public void registerUser(View view) {

        // The first-name and last-name checks trim, so a value of only spaces counts as empty.
        if (register_firstname.getText().toString().trim().length() == 0) {

            register_firstname.setError(getString(R.string.invalid_value));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_firstname, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (register_lastname.getText().toString().trim().length() == 0) {

            register_lastname.setError(getString(R.string.invalid_value));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_lastname, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (register_password.getText().toString().trim().length() < 6) {

            // The length is counted after trimming: " abcde " has five characters left and fails.
            // The password is still sent exactly as typed.
            register_password.setError(getString(R.string.invalid_value));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_password, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (!confirm_password.getText().toString().equals(register_password.getText().toString())) {

            // The confirmation is compared with the password untrimmed and case-sensitively, so a
            // trailing space makes them differ.
            confirm_password.setError(getString(R.string.invalid_value_for_confirm_password));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_confirm_password, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (!register_email.getText().toString().equals(register_email_retype.getText().toString())) {

            // The mismatch check runs before the format check, so two equal but invalid emails
            // reach the next branch and get the format alert.
            register_email.setError(getString(R.string.invalid_value));
            register_email_retype.setError(getString(R.string.invalid_value));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.emails_mismatch, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (register_email.getText().toString().trim().length() == 0 || !Helper.isValidEmail(register_email.getText().toString().trim())) {

            register_email.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_email, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (birthDate == 0) {

            // birthDate stays 0 until the date picker dialog has been dismissed at least once.
            register_birth_date.setError(getString(R.string.invalid_value));

            Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_birthdate, SharedPreferencesHelper.getSelectedLanguage(), this),
                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        } else if (!ConnectionHelper.isConnectedToInternet(this)) {
            // Connectivity is checked last, after every field check has passed.
            ConnectionHelper.showNetworkProblemDialog(this);
        } else {
            // A null result means the poll answers were rejected, and the method returns. The
            // register button is not yet disabled at this point.
            Map<String, String> pollMap = Helper.getUserAnswers(this, pollSpinners, pollEdittexts, pollRequiredIds);
            if (pollMap == null) {
                return;
            }

            // An empty or non-numeric zip, or one beyond int range, leaves 0. A zip with leading
            // zeros loses them: "01234" is sent as 1234.
            int zip = 0;

            try {
                zip = Integer.valueOf(register_zip.getText().toString());
            } catch (Exception ignored) {
            }

            // This is the display text of the selected row. When the prompt row is still selected,
            // the prompt string itself is sent as the country.
            String country = "";

            if (register_country.getSelectedItem() != null) {
                country = register_country.getSelectedItem().toString();
            }

            List<String> sports = new ArrayList<>();

            BasicResellerDTO resellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

            if (resellerDTO != null) {
                if (resellerDTO.getSports() != null) {
                    if (resellerDTO.getSports().size() != 0) {
                        register_sport.getSelectedItem();
                    }
                }
            }

            // The request's sport list is always a single empty string.
            sports.add("");

            // Gender codes: -1 when nothing is checked, 0 for male, 1 for female, 2 for prefer not
            // to say.
            int gender = -1;
            if (register_gender.getCheckedRadioButtonId() != -1) {
                if (register_gender.getCheckedRadioButtonId() == findViewById(R.id.male).getId()) {
                    gender = 0;
                } else if (register_gender.getCheckedRadioButtonId() == findViewById(R.id.female).getId()) {
                    gender = 1;
                } else if (register_gender.getCheckedRadioButtonId() == findViewById(R.id.prefer_not_to_say).getId()) {
                    gender = 2;
                }
            }
            // A one-element list holding the untrimmed email. The success handler reads index 0 to
            // store the username.
            List<String> emails = new ArrayList<>();
            emails.add(register_email.getText().toString());
            RegisterUser user = new RegisterUser(
                    register_email.getText().toString(),
                    register_password.getText().toString(),
                    register_firstname.getText().toString(),
                    register_lastname.getText().toString(),
                    birthDate,
                    register_city.getText().toString(),
                    register_state.getText().toString(),
                    "",
                    gender,
                    register_address.getText().toString(),
                    register_phone.getText().toString(),
                    emails,
                    "YOUR_RESELLER_ID",
                    zip,
                    country,
                    sports,
                    pollMap
            );

            // Disabled before the call so repeated taps cannot send twice. It is re-enabled on a
            // failed response, a network failure, terms cancel, or Back while terms are open.
            register_button.setEnabled(false);
            // Passes false so the terms panel can intercept the request before anything is sent.
            registerUser(this, user, false);
        }
    }

    /**
     * Back closes the innermost layer first: the terms web page, then the terms panel, which
     * re-enables registration. Otherwise it starts LoginConnectActivity without calling super, so
     * this activity stays in the stack.
     */
    @Override
    public void onBackPressed() {
        if (terms_webview != null && terms_webview.getVisibility() == View.VISIBLE) {
            terms_webview.setVisibility(View.GONE);
        } else if (terms_wrapper != null && terms_wrapper.getVisibility() == View.VISIBLE) {
            part_terms.setVisibility(View.GONE);
            terms_wrapper.setVisibility(View.GONE);
            register_button.setEnabled(true);
        } else {
            startActivity(new Intent(this, LoginConnectActivity.class));
        }
    }

    /**
     * Validate username pattern
     *
     * @param username Username
     * @return true if pattern is valid
     */
    public boolean isValidUsername(String username) {
        Pattern pattern;
        Matcher matcher;
        // Lowercase letters, digits, underscore and hyphen, 3 to 30 characters in total.
        // "john_doe-1" passes; "ab" fails on length and "John" fails on the capital. The pattern
        // is compiled on each call.
        final String USERNAME_PATTERN = "^[a-z0-9_-]{3,30}$";
        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(username);
        return matcher.matches();
    }


    private void showRegisterProgress() {
        pd = new ProgressDialog(this);
        // The message joins two string resources with a single space.
        pd.setMessage(getString(R.string.registering_dialog_title) + " " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    private void hideRegisterProgress() {
        // The dismiss is guarded so that an exception, such as one thrown when the window is no
        // longer attached, is only printed and does not crash the callback.
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // registration call

    @Override
    public void registerUser(final Context context, final RegisterUser user, boolean acceptedTerms) {
        // Shared entry point for the fragment callback, the in-layout form and the terms agree
        // button. It may hand off to the terms panel; otherwise it shows progress and sends the
        // request asynchronously. Retrofit on Android delivers the callbacks on the main thread,
        // so they can touch views directly.
        Logger.log("registerUser acceptedTerms " + acceptedTerms);

        // Before acceptance, showTerms returns true when the reseller has terms text. In that case
        // the method stops here, and the agree button later calls back with acceptedTerms true.
        // Without terms text, or without a reseller record, the request goes out at once.
        if (!acceptedTerms && resellerDTO != null && showTerms(user, new ResellerDTO(resellerDTO))) return;

        showRegisterProgress();

        Logger.log("registerUser user for sending " + user.toString());

        // The request carries the API key, the RegisterUser body and the device country code from
        // Helper.getCountryCode.
        Call<UserDTO> call = AppController.getInstance().getApiInterface().registerUser(
                "YOUR_API_KEY",
                user,
                Helper.getCountryCode(this));

        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                // Success needs both a 2xx status and a parsed body. A 2xx response with an empty
                // body takes the error branch, where conversion of the error body fails and the
                // generic server alert is shown.
                if (response.isSuccessful() && response.body() != null) {

                    Logger.log("registerUser  response " + user);

                    // Stores the first email as the username, together with the password, only
                    // when both are non-empty.
                    if(user.getEmails().size() != 0 && !TextUtils.isEmpty(user.getEmails().get(0))
                            && !TextUtils.isEmpty(user.getPassword())) {
                        SharedPreferencesHelper.putUsername(user.getEmails().get(0));
                        SharedPreferencesHelper.putPassword(user.getPassword());
                    }

                    // A non-zero coupon status chooses an alert: 1, 2 and 3 each have their own
                    // text, and each OK leads to LoginActivity. Any other non-zero value shows
                    // nothing and leaves the screen open. This screen is not finished in any of
                    // these branches.
                    if (response.body().getCouponCodeStatus() != 0) {
                        if (response.body().getCouponCodeStatus() == 1) {
                            AlertDialog alertDialog = Helper.showOnlyAlert(RegisterActivity.this, LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_title, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_active_social_text, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this));
                            if (alertDialog != null) {
                                // Setting a click listener on the positive button replaces
                                // AlertDialog's default handling, so the dialog is not dismissed
                                // automatically when OK starts the next screen.
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }
                        } else if (response.body().getCouponCodeStatus() == 2) {
                            AlertDialog alertDialog = Helper.showOnlyAlert(RegisterActivity.this, LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_title, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_social_text, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this));
                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }
                        } else if (response.body().getCouponCodeStatus() == 3) {
                            AlertDialog alertDialog = Helper.showOnlyAlert(RegisterActivity.this, LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_title, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_exist_social_text, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this));
                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }
                        }
                    } else {
                        // Coupon status 0. With sendMail set, the user must confirm the mail
                        // notice before going to LoginConnectActivity. Otherwise a navigation
                        // drawer leads to LoginConnectActivity and anything else to LoginActivity.
                        // Each route passes fromRegister=true and finishes this screen.
                        if (resellerDTO != null && resellerDTO.isSendMail()) {

                            AlertDialog alertDialog = Helper.showOnlyAlert(RegisterActivity.this, LocaleHelper.getStringWithLocaleById(R.string.send_mail_title, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.send_mail_text, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this));

                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(view -> {
                                    Intent intent = new Intent(context, LoginConnectActivity.class);
                                    intent.putExtra("fromRegister", true);
                                    context.startActivity(intent);
                                    finish();
                                });
                            }
                        } else {
                            if (resellerDTO != null && resellerDTO.getHasLeftNavigationDrawer()) {
                                Intent intent = new Intent(context, LoginConnectActivity.class);
                                intent.putExtra("fromRegister", true);
                                context.startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("fromRegister", true);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }
                    // Progress is hidden after the navigation or alert has been started, so the
                    // dialog stays up until the response has been handled.
                    hideRegisterProgress();
                } else {
                    // Error response: hide progress and re-enable every submit control that
                    // exists, so the user can retry from the form or from the terms panel.
                    hideRegisterProgress();

                    if (register_button != null) {
                        register_button.setEnabled(true);
                    }

                    if (terms_agree != null) {
                        terms_agree.setEnabled(true);
                    }

                    if (terms_cancel != null) {
                        terms_cancel.setEnabled(true);
                    }

                    try {
                        // Converts the error body to CustomError with Retrofit's converter. A
                        // missing or unparsable body throws and lands in the catch, which shows
                        // the generic server-error alert.
                        CustomError customError = (CustomError) AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0])
                                .convert(response.errorBody());

                        Logger.log(customError.toString());

                        // 622 means the username or email exists. 633 and 632 are coupon states:
                        // the typed credentials are stored and OK leads to LoginActivity. Any
                        // other code gets the generic server alert.
                        if (customError.getCode() == 622) { //Username or E-Mail is exist

                            Helper.showAlert(context,
                                    LocaleHelper.getStringWithLocaleById(R.string.username_mail_exist_title, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.username_mail_exist_title, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context));
                        } else if (customError.getCode() == 633) { //Coupon is not active
                            SharedPreferencesHelper.putUsername(register_email.getText().toString());
                            SharedPreferencesHelper.putPassword(register_password.getText().toString());

                            AlertDialog alertDialog = Helper.showAlert(context,
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_title, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_text, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context));
                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }

                            // A repeat call does nothing, because hideRegisterProgress checks
                            // isShowing first.
                            hideRegisterProgress();
                        } else if (customError.getCode() == 632) { //Coupon not exist
                            SharedPreferencesHelper.putUsername(register_email.getText().toString());
                            SharedPreferencesHelper.putPassword(register_password.getText().toString());

                            AlertDialog alertDialog = Helper.showAlert(context,
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_active_title, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.coupon_is_not_exist_text, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context));
                            if (alertDialog != null) {
                                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    }
                                });
                            }
                            hideRegisterProgress();
                        } else {
                            Helper.showAlert(context,
                                    LocaleHelper.getStringWithLocaleById(R.string.server_error, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.server_error_try_again, SharedPreferencesHelper.getSelectedLanguage(), context),
                                    LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context));
                        }
                    } catch (Exception e) {
                        Helper.showAlert(context,
                                LocaleHelper.getStringWithLocaleById(R.string.server_error, SharedPreferencesHelper.getSelectedLanguage(), context),
                                LocaleHelper.getStringWithLocaleById(R.string.server_error_try_again, SharedPreferencesHelper.getSelectedLanguage(), context),
                                LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                // the progress dialog is not cancelable, so it has to be closed here
                hideRegisterProgress();

                // onFailure shows no alert. The only visible result is that the buttons become
                // usable again.
                if (register_button != null) {
                    register_button.setEnabled(true);
                }

                if (terms_agree != null) {
                    terms_agree.setEnabled(true);
                }

                if (terms_cancel != null) {
                    terms_cancel.setEnabled(true);
                }
            }
        });
    }

    /**
     * Hides the keyboard, then shows the terms panel when the reseller has terms text. It returns
     * true when the panel was shown and the caller must wait for agree or cancel, and false when
     * there is nothing to show and the caller should send immediately.
     */
    private boolean showTerms(RegisterUser user, ResellerDTO resellerDTO) {
        View focusview = this.getCurrentFocus();
        if (focusview != null) {
            Helper.hideKeyboard(this, focusview);
        }

        TextView terms_text = (TextView) findViewById(R.id.terms_text);
        terms_webview = (LollipopFixedWebView) findViewById(R.id.terms_webview);
        // JavaScript is enabled on the terms web view, where links inside the terms text are
        // opened.
        terms_webview.getSettings().setJavaScriptEnabled(true);

        part_terms = (RelativeLayout) findViewById(R.id.part_terms);
        terms_wrapper = (LinearLayout) findViewById(R.id.terms_wrapper);

        if (resellerDTO.getInfo() != null && resellerDTO.getInfo().getTermsAndConditionsText() != null) {
            // Links inside the terms text are prepared by Helper.setTermsTextWithLinks together
            // with the web view. LinkMovementMethod is what makes those link spans respond to taps
            // in a TextView.
            terms_text.setText(Helper.setTermsTextWithLinks(resellerDTO.getInfo().getTermsAndConditionsText(),
                    terms_webview));
            terms_text.setMovementMethod(LinkMovementMethod.getInstance());

            part_terms.setVisibility(View.VISIBLE);
            terms_wrapper.setVisibility(View.VISIBLE);

            terms_agree = (Button) findViewById(R.id.terms_agree);
            terms_cancel = (Button) findViewById(R.id.terms_cancel);

            // Agree disables both terms buttons so a second tap cannot send twice, then re-enters
            // registerUser with acceptedTerms true, skipping this panel.
            terms_agree.setOnClickListener(view -> {
                terms_agree.setEnabled(false);
                terms_cancel.setEnabled(false);
                registerUser(RegisterActivity.this, user, true);
            });

            // Cancel closes the panel and re-enables the form's submit button. No request is made.
            terms_cancel.setOnClickListener(view -> {
                part_terms.setVisibility(View.GONE);
                terms_wrapper.setVisibility(View.GONE);
                register_button.setEnabled(true);
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the birth-date dialog and reads the picker each time the dialog is dismissed,
     * whichever way it was closed.
     */
    public void showDatePickerDialog(View v) {
        final AlertDialog dialog = Helper.showDateOfBirthDialog(this);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (register_birth_date != null) {
                    DatePicker datePicker = (DatePicker) dialog
                            .findViewById(R.id.register_birth_date_picker);

                    // The limit is this moment minus one day. A picked value later than that is
                    // rejected and the alert is shown; an earlier value is accepted.
                    final Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, 0);
                    cal.add(Calendar.DATE, -1);

                    final Date date = cal.getTime();

                    // birthDate is assigned before the range check, so it holds the last picked
                    // value even when the field shows an error.
                    birthDate = Helper.getDateFromDatePicker(datePicker);

                    if (birthDate > date.getTime()) {

                        register_birth_date.setError(getString(R.string.invalid_value));

                        Helper.showAlert(RegisterActivity.this, LocaleHelper.getStringWithLocaleById(R.string.invalid_value, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                LocaleHelper.getStringWithLocaleById(R.string.invalid_value_for_birthdate, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this),
                                LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), RegisterActivity.this));
                    } else {
                        register_birth_date.setError(null);
                        // Shows the accepted date formatted by DateTimeParser and clears any
                        // earlier error.
                        register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(birthDate));
                    }
                }
            }
        });
    }

    /**
     * The three ad analytics helpers send the current ad with the "register" placement. Only the
     * failure event carries a message.
     */
    private void sendSegmentAdDisplayed() {
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(mActiveInsideAd,
                "Ad Displayed", null, "register");
    }

    private void sendSegmentAdRequested() {
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(mActiveInsideAd,
                "Ad Requested", null, "register");
    }

    private void sendSegmentAdFailed(String message) {
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(mActiveInsideAd,
                "Ad Failed", message, "register");
    }

    /**
     * Ignores responses without an inside ad. The ad is stored even when the screen is not
     * visible, but it is only requested and shown while visible. The start delay is forced to 0,
     * the volume is 0 when muted and 1 otherwise, and the bridge is exposed to the ad page's
     * JavaScript as "Android".
     */
    @Override
    public void onAdReceivedInterface(Campaign campaignResponse) {

        if (campaignResponse == null || campaignResponse.getInsideAd() == null) {
            return;
        }

        mActiveInsideAd = campaignResponse.getInsideAd();

        if (!AppController.isActivityVisible()) {
            return;
        }

        sendSegmentAdRequested();

        CampaignAnalytics.sendRequestCampaign("Register", mActiveInsideAd);
        mActiveInsideAd.setStartAfterSeconds(0);
        mCampaignView.showAd(mActiveInsideAd, mActiveInsideAd.isMuteInsideAd() ? 0 : 1);
        mCampaignView.getAdPlayerView().addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    @Override
    public void adError(String error) {
        // Only reports the failure to analytics; the layout is left unchanged.
        sendSegmentAdFailed(error);
    }

    @Override
    public void adVolumeChanged(int volume) {

    }

    @Override
    public void adReady() {
        // The container is shown through runOnUiThread, so the view change runs on the UI thread
        // whatever thread delivers this callback.
        runOnUiThread(() -> {
            mCampaignView.getContainerView().setVisibility(View.VISIBLE);
        });

        if (mActiveInsideAd != null) {
            sendSegmentAdDisplayed();
        }
    }

    @Override
    public void adSkippable() {

    }

    @Override
    public void adClicked() {

    }

    @Override
    public void adCompleted() {

    }

    @Override
    public void adSkipped() {

    }

    /**
     * Saves the ad web view's state in the activity bundle so it can be restored after recreation.
     * Without a player view nothing is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCampaignView.getAdPlayerView() != null) {
            mCampaignView.getAdPlayerView().saveState(outState);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the ad web view's state from the bundle when a player view exists.
        super.onRestoreInstanceState(savedInstanceState);
        if (mCampaignView.getAdPlayerView() != null) {
            mCampaignView.getAdPlayerView().restoreState(savedInstanceState);
        }
    }

    /**
     * Bridge object for the ad page's JavaScript. Its annotated methods are called on a WebView
     * background thread, so every view change is posted to the UI thread.
     */
    public class WebAppInterface {
        /**
         * Context used by learnMore to build the intent for WebViewActivity.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /*
         * Play inside AD
         */
        @JavascriptInterface
        public void startAd() {
            if (mCampaignView != null) {
                // Reports the impression and shows the campaign view on the UI thread. The
                // PlayInsideAd analytics event with action "Success" is sent from the calling
                // thread.
                runOnUiThread(() -> {
                    RetrofitTasks.putInsideAdImpression(mActiveInsideAd.getId());
                    mCampaignView.setVisibility(View.VISIBLE);

                });

                FirebaseAnalyticsBundleBuilder bundlePlayInsideAd = new FirebaseAnalyticsBundleBuilder();
                bundlePlayInsideAd.appendAction("Success");
                bundlePlayInsideAd.appendContentID(mActiveInsideAd.getId());
                bundlePlayInsideAd.appendContentName(mActiveInsideAd.getName());
                bundlePlayInsideAd.appendContentType("Inside_ad");
                bundlePlayInsideAd.buildAndSend("PlayInsideAd");

                if (mActiveInsideAd != null) {
                    sendSegmentAdDisplayed();
                }
            }
        }

        /*
         * AD failed
         */
        @JavascriptInterface
        public void adError() {
            // Collapses the ad area: the ads wrapper gets height 0 and weight 0, and the form
            // keeps weight 5. The form therefore takes all the space shared by weight. The change
            // is posted on the campaign view to reach the UI thread.
            mCampaignView.post(() -> {
                if (register_form_wrapper != null && register_ads_wrapper != null) {

                    register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 5.0f));
                    register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 0.0f));
                }
            });

            // Logs a PlayInsideAd event with action "Error" and the ad's id and name, then the
            // ad-failed event without a message.
            FirebaseAnalyticsBundleBuilder bundlePlayInsideAd = new FirebaseAnalyticsBundleBuilder();
            bundlePlayInsideAd.appendAction("Error");
            bundlePlayInsideAd.appendContentID(mActiveInsideAd.getId());
            bundlePlayInsideAd.appendContentName(mActiveInsideAd.getName());
            bundlePlayInsideAd.appendContentType("Inside_ad");
            bundlePlayInsideAd.buildAndSend("PlayInsideAd");
            if (mActiveInsideAd != null) {
                sendSegmentAdFailed(null);
            }
        }

        /*
         * AD is stoped
         */
        @JavascriptInterface
        public void stopAd() {
            // Applies the same collapse as adError, but through runOnUiThread, and sends no
            // analytics.
            runOnUiThread(() -> {
                if (register_form_wrapper != null && register_ads_wrapper != null) {
                    register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 5.0f));
                    register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 0.0f));
                }
            });
        }

        /*
         * AD sound changed
         */
        @JavascriptInterface
        public void sound(int sound) {
            // The sound level reported by the ad page is only logged.
            Logger.log("JavascriptInterface sound " + sound);
        }

        @JavascriptInterface
        public void learnMore(String clickURL) {
            Logger.log("JavascriptInterface learnMore " + clickURL);

            // Opens the ad's click URL in WebViewActivity, then logs a LearnMore event with the ad
            // id, type, URL and screen name.
            startActivity(WebViewActivity.createIntent(mContext, clickURL));
            new FirebaseAnalyticsBundleBuilder()
                    .appendId(mActiveInsideAd.getId())
                    .appendType(mActiveInsideAd.getType())
                    .appendClickActionURL(clickURL)
                    .appendScreen("Register")
                    .buildAndSend("LearnMore");

        }

    }
}
