package com.garrilin.streannott.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.content.Currency;
import com.garrilin.streannott.model.content.Info;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.constants.SharedPreferencesKeys;
import com.garrilin.streannott.util.views.LollipopFixedWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * UI and device helpers: dialogs, action bar views, locale switching, prices and device data.
 */
public class Helper {

    private static final int GRID_COLUMN_WIDTH_DP = 180;

    /** Grid columns that fit the screen width, at least two. */
    public static int calculateColumnsLayoutGrid(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A 1080 px screen at density 3 is 360 dp, giving 2 columns; 1280 dp gives 7.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / GRID_COLUMN_WIDTH_DP));
    }

    /**
     * Switches the default locale and the context's resources to the language, and returns a
     * context configured for it (for attachBaseContext). An empty language leaves all unchanged.
     */
    @SuppressWarnings("deprecation")
    public static Context changeLocale(Context context, String language) {
        if (android.text.TextUtils.isEmpty(language)) {
            return context;
        }
        // Lower-cased with Locale.US so "EN" becomes "en" whatever the current locale (e.g.
        // Turkish dotless i).
        Locale locale = new Locale(language.toLowerCase(Locale.US));
        // Process-wide: it also changes date formatting and currency symbols elsewhere.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Right-to-left languages flip the layout direction.
        configuration.setLayoutDirection(locale);
        // Callers that ignore the result rely on the resources being updated in place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static boolean checkIfSTB(Context context) {
        return "stb".equals(getDeviceKind(context));
    }

    /**
     * Marks the menu item's action view as activated while there are unread notifications, so its
     * background can show a badge.
     */
    public static void checkNotificationIcon(Activity activity, MenuItem item) {
        // A missing key counts as no unread notifications.
        int unread = SharedPreferencesHelper.prefs().getInt(SharedPreferencesKeys.UNREAD_NOTIFICATIONS, 0);
        if (item.getActionView() != null) {
            item.getActionView().setActivated(unread > 0);
        }
    }

    /** Symbol of an ISO 4217 currency code ("usd" -> "$"), or the code itself if unknown. */
    public static String convertCurrency(String currencyCode) {
        try {
            // Currency.getInstance needs the upper-case code. getSymbol uses the default locale,
            // so "usd" can give "US$" outside the US. A null code throws NullPointerException,
            // which is not caught.
            return java.util.Currency.getInstance(currencyCode.toUpperCase(Locale.US)).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }

    /** Prices come from the backend in cents; returns the amount in currency units. */
    public static double convertPrice(double price) {
        // 1999 cents gives 19.99.
        return price / 100;
    }

    /** Formats a duration in milliseconds as "1h 30min" (or "45min" under an hour). */
    public static String convertTimeForMovie(int millis) {
        // 5,400,000 ms gives "1h 30min"; seconds are dropped, so anything under a minute gives
        // "0min".
        int hours = millis / 3600000;
        int minutes = millis / 60000 % 60;
        return hours > 0 ? hours + "h " + minutes + "min" : minutes + "min";
    }

    /**
     * Action bar view with the reseller logo (the launcher icon when there is none).
     *
     * @param fromFullReseller logo of the stored full reseller (logged-in screens), else of the
     *                         basic reseller
     * @param centered         centre the logo in the bar, else put it at the start
     */
    public static View createActionBarCustomView(Activity activity, boolean fromFullReseller, boolean centered) {
        String logo;
        if (fromFullReseller) {
            ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
            logo = reseller != null ? reseller.getLogo() : null;
        } else {
            BasicResellerDTO reseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
            logo = reseller != null ? reseller.getLogo() : null;
        }

        ImageView logoView = new ImageView(activity);
        logoView.setAdjustViewBounds(true);
        // MATCH_PARENT height with adjustViewBounds scales the logo to the bar height and keeps
        // its aspect ratio.
        logoView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL));
        if (android.text.TextUtils.isEmpty(logo)) {
            // Also used when no reseller is stored.
            Picasso.get().load(R.mipmap.ic_launcher).into(logoView);
        } else {
            Picasso.get().load(logo).into(logoView);
        }
        return logoView;
    }

    /** Centred reseller logo; the full reseller's when one is stored. */
    public static View createCenteredLogoActionBar(Activity activity) {
        return createActionBarCustomView(activity, SharedPreferencesHelper.getFullReseller() != null, true);
    }

    /** The radio info in the selected language (see {@link VodUitls#findFeatureContentInfo}). */
    public static Info findRadioInfo(List<Info> infos) {
        return VodUitls.findFeatureContentInfo(infos);
    }

    public static String getAdvertisementString(Context context) {
        return context.getString(R.string.advertisement);
    }

    public static String getApplicationVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the package info.
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** ISO 3166 country of the SIM, else of the default locale, upper case ("US"). */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO is lower case and empty without a SIM.
        String code = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (android.text.TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // "us" becomes "US". With no SIM country and no locale country the result is "".
        return code.toUpperCase(Locale.US);
    }

    /**
     * The content's price entry in the currency of the country, else in the content's own
     * currency, else the first entry; null when the content has no price entries.
     */
    public static Currency getCurrencyForCountry(String countryCode, FeaturedContentDTO content) {
        List<Currency> currencies = content.getCurrencies();
        if (currencies == null || currencies.isEmpty()) {
            return null;
        }
        Currency match = null;
        try {
            // An unknown country code makes getInstance throw IllegalArgumentException; the
            // country match is then skipped.
            match = findCurrency(currencies, java.util.Currency.getInstance(new Locale("", countryCode)).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            Logger.log("No currency for country " + countryCode);
        }
        if (match == null) {
            match = findCurrency(currencies, content.getCurrency());
        }
        return match != null ? match : currencies.get(0);
    }

    private static Currency findCurrency(List<Currency> currencies, String currencyCode) {
        for (Currency currency : currencies) {
            // Case-insensitive; entries with no currency code never match.
            if (currency.getCurrency() != null && currency.getCurrency().equalsIgnoreCase(currencyCode)) {
                return currency;
            }
        }
        return null;
    }

    /** Midnight (local time) of the picked date, in epoch milliseconds. */
    public static long getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, which set() below leaves alone; otherwise the current
        // time of day would remain.
        calendar.clear();
        // DatePicker months are 0-based, like Calendar's.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    /** This device as sent to the backend: id, kind and OS version. */
    public static Device getDeviceData(Context context) {
        JsonObject device = new JsonObject();
        device.addProperty("id", getMacAdress(context));
        device.addProperty("kind", getDeviceKind(context));
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        // Built through JSON, so Device's serialised names must match "id", "kind" and
        // "osVersion".
        return new Gson().fromJson(device, Device.class);
    }

    /** "stb" on a TV device, "tablet" from 600dp smallest width, else "mobile". */
    public static String getDeviceKind(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "stb";
        }
        // Smallest width does not change with rotation, so a device keeps the same kind in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
    }

    /**
     * Stable id of this device. The MAC address is not readable on current Android versions, so
     * this is the ANDROID_ID ("" when unavailable).
     */
    public static String getMacAdress(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static int getNotificationIconId(Context context) {
        int icon = context.getApplicationInfo().icon;
        // 0 means the application declares no icon.
        return icon != 0 ? icon : R.mipmap.ic_launcher;
    }

    /**
     * Answers of the registration poll keyed by question id (the view tags): the picked spinner
     * item (position 0 is the prompt) and the non-empty texts. Shows an alert and returns null
     * when a required question is unanswered.
     */
    public static Map<String, String> getUserAnswers(Context context, List<Spinner> spinners,
                                                     List<EditText> editTexts, List<String> requiredIds) {
        Map<String, String> answers = new HashMap<>();
        if (spinners != null) {
            for (Spinner spinner : spinners) {
                if (spinner.getSelectedItemPosition() > 0) {
                    // Keyed by String.valueOf(tag); a view without a tag uses the key "null".
                    answers.put(String.valueOf(spinner.getTag()), spinner.getSelectedItem().toString());
                }
            }
        }
        if (editTexts != null) {
            for (EditText editText : editTexts) {
                // Trimmed, so a whitespace-only answer counts as unanswered.
                String answer = editText.getText().toString().trim();
                if (!answer.isEmpty()) {
                    answers.put(String.valueOf(editText.getTag()), answer);
                }
            }
        }
        // Only the presence of required ids is checked. An edit text with the same tag as a
        // spinner overwrites its answer.
        if (requiredIds != null && !answers.keySet().containsAll(requiredIds)) {
            showAlert(context, context.getString(R.string.invalid_value), context.getString(R.string.required_field),
                    context.getString(R.string.ok));
            return null;
        }
        return answers;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this lists only the app's own services, which is enough for checking its
        // own classes.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !android.text.TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** URL of the web ad player (served by the backend) for a local image/video, selfie or VAST ad. */
    public static String prepareWebViewAdURL(Context context, InsideAd ad) {
        return Uri.parse(UrlHandler.getBaseUrl()).buildUpon()
                .appendPath("adplayer")
                .appendQueryParameter("id", ad.getId())
                .appendQueryParameter("type", ad.getType())
                .appendQueryParameter("url", ad.getUrl())
                .appendQueryParameter("deviceKind", getDeviceKind(context))
                .build()
                .toString();
    }

    /** Terms (HTML) whose links open in the given web view, shown on click, instead of a browser. */
    public static CharSequence setTermsTextWithLinks(String termsText, LollipopFixedWebView webView) {
        // A plain WebViewClient keeps clicked links inside the web view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(termsText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // getSpans returns a snapshot array, so removing spans in the loop does not disturb it.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            String url = link.getURL();
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The URLSpan is removed, otherwise its own click would also open the link in a
            // browser. Clicks only reach these spans when the TextView uses LinkMovementMethod.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Shows a message with one dismissing button; returns the showing dialog. */
    public static AlertDialog showAlert(Context context, String title, String message, String button) {
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null));
    }

    /** Shows a dialog with an e-mail field (R.id.alert_email_edittext) and OK / Cancel. */
    public static AlertDialog showAlertForEnterEmail(Context context, String title, String message) {
        EditText email = new EditText(context);
        email.setId(R.id.alert_email_edittext);
        email.setHint(R.string.email_hint);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Callers find the field by R.id.alert_email_edittext.
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(email)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null));
    }

    /**
     * Shows the no-access message; with the voucher message enabled and a shop tab in the app it
     * also offers a button to the shop.
     */
    public static void showAlertNoAccess(Context context, String message, boolean showMessageForVaucher, boolean appHasShopTab) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.no_access_title)
                .setMessage(message)
                .setNegativeButton(R.string.ok, null);
        // The shop button needs both flags.
        if (showMessageForVaucher && appHasShopTab) {
            builder.setPositiveButton(R.string.shop, (dialog, which) ->
                    context.startActivity(ShopActivity.createIntent(context, false)));
        }
        builder.show();
    }

    /** Shows OK / Cancel; callers replace the positive button's click listener. */
    public static AlertDialog showAreYouSureDialog(Context context, String title, String message) {
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null));
    }

    /** Shows a date picker (R.id.register_birth_date_picker) limited to past dates. */
    public static AlertDialog showDateOfBirthDialog(Context context) {
        DatePicker datePicker = new DatePicker(context);
        datePicker.setId(R.id.register_birth_date_picker);
        // Future dates cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        return show(new AlertDialog.Builder(context)
                .setView(datePicker)
                .setPositiveButton(R.string.ok, null));
    }

    /** Like {@link #showAlert} but cannot be cancelled: the button is the only way out. */
    public static AlertDialog showOnlyAlert(Context context, String title, String message, String button) {
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, null));
    }

    /**
     * Shown before returning, because getButton returns null until the dialog is shown. Callers
     * replace button listeners through it, and a replaced listener does not dismiss the dialog.
     */
    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
