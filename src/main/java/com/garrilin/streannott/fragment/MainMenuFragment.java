/*
 * Shows a main-menu grid built from stored app settings and, when account profiles apply, a
 * horizontal strip of the user's profiles. Each resume decides whether the profile strip is
 * visible, then loads the settings asynchronously, filters them into an ordered set and rebuilds
 * the grid adapter, sizing the columns by orientation and item count. A click on a grid item
 * dispatches on the setting's tag to start another activity, often finishing the host. The "live"
 * entry asks the API for a random channel or radio and opens a player. onAttach stores the host
 * and its optional callbacks, onCreateView binds the views that onResume needs, and onDetach drops
 * the callbacks and cancels pending requests.
 */
package com.garrilin.streannott.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.AccountProfileActivity;
import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.InsideLiveActivity;
import com.garrilin.streannott.activity.LoginCodeActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.LoginWithCodeActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.QrScannerActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.ReminderActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.WatchHistoryActivity;
import com.garrilin.streannott.activity.WishlistActivity;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.AccountProfileMenuAdapter;
import com.garrilin.streannott.adapter.normal.MainMenuAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.elements.CustomGridView;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainMenuFragment extends Fragment {
    private static final String TAG = MainMenuFragment.class.getSimpleName();

    /**
     * Compared with the device's OpenGL ES version string parsed as a double; for example "3.1"
     * gives 3.1, which passes.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;

    private RecyclerView account_profiles_rv;
    private OnFragmentInteraction mCallback;
    /**
     * Host activity, stored by onAttach(Activity); used to start activities and to finish the host
     * after many menu actions.
     */
    private FragmentActivity context;
    private View profiles_wrapper;
    private Button mEditProfileButton;
    private OnItemClickListener mMainLayoutCallback;
    /**
     * Holds the settings and live-content subscriptions so that onDetach can cancel them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RelativeLayout main_menu_wrapper;
    /**
     * Insertion-ordered, so the grid shows entries in the order the settings loop adds them, with
     * any nested login-code entry last.
     */
    private Set<AppSetting> mMainMenuSettings = new LinkedHashSet<>();
    private CustomGridView main_menu_gridview;
    private MainMenuAdapter mainMenuAdapter;
    /**
     * Read once in init, so onResume judges profiles against the reseller as stored when the view
     * was created; null hides the profile strip.
     */
    private ResellerDTO mFullReseller;
    /**
     * Stays null if inflation throws, and onCreateView then returns null.
     */
    private View view;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainMenuFragment.
     */
    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The strip shows only when the reseller is known, has account profiles, the user did not
        // log in with skip, and auto sign-in is either off or signed in under a different
        // username. Example: auto sign-in on and the stored username equals the auto sign-in
        // username, so the strip is hidden. These calls assume onCreateView bound
        // profiles_wrapper.
        if (mFullReseller != null && mFullReseller.isHasAccountProfiles() && !SharedPreferencesHelper.getLoggedWithSkip() && (!mFullReseller.isAutoSignIn() || !SharedPreferencesHelper.getUsername().equals(mFullReseller.getAutoSignInUsername()))) {
            getAccountProfiles();
            new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Select Profile");
            profiles_wrapper.setVisibility(View.VISIBLE);
        } else {
            profiles_wrapper.setVisibility(View.GONE);
        }

        // getAccountProfiles makes the button visible when the user has at least one profile, so
        // its label is re-localized here on every resume to follow the selected language.
        if (mEditProfileButton.getVisibility() == View.VISIBLE) {
            String buttonText = LocaleHelper.getStringWithLocaleById(R.string.edit_profile, SharedPreferencesHelper.getSelectedLanguage(), context);
            mEditProfileButton.setText(buttonText);
        }
        // The settings are reloaded and the grid rebuilt on every resume, but only while the
        // fragment is attached.
        if (isAdded()) {
            getResellerAppSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_main_menu, container, false);
            init(view);
        } catch (InflateException e) {
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, or this cast throws. The platform Fragment's
        // onAttach(Context) calls this method when the host is an activity.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Reports whether the device can run the insideAR entry: Android N or later and OpenGL ES 3.0
     * or higher.
     */
    private boolean isSupportedDevice() {
        // Devices below Android N are rejected without reading the GL version.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return false;
        }
        String openGlVersionString = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion();
        // Example: "2.0" parses to 2.0, which is below 3.0, so insideAR is hidden; "3.2" passes.
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the app settings, rebuilds mMainMenuSettings from them and then rebuilds the grid. The
     * later observeOn decides where the callbacks run, so both run on the main thread.
     */
    private void getResellerAppSettings() {

        mCompositeDisposable.add(AppDatabaseProvider.provideAppSettingsDataSource()
                .getAppSettingsAsync()
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appSettings -> {
                    Log.e("LANG_", "get app settings");
                    // A null result leaves the previous set as it was, and the grid is still
                    // rebuilt from it.
                    if (appSettings != null) {
                        mMainMenuSettings.clear();
                        // A nested login-code setting is shown only when no top-level one exists
                        Boolean containsLoginCodeNew = false;
                        AppSetting loginCodeNew = null;
                        for (AppSetting appSetting : appSettings) {
                            // Only settings with no parent id join the menu directly. Nested
                            // settings are dropped, except a login-code one, which is kept aside.
                            // Example: [home (top level), login_code_new (nested)] gives the menu
                            // home and then login_code_new. If a top-level login-code setting
                            // exists, the nested one is not added. Among several nested login-code
                            // settings, the last one wins.
                            if (appSetting.getParentSettingId() == null) {
                                if (appSetting.getTag().equals("login_code_new_menu") || appSetting.getTag().equals("login_code_new")) {
                                    containsLoginCodeNew = true;
                                }
                                mMainMenuSettings.add(appSetting);
                            } else {
                                if (appSetting.getTag().equals("login_code_new_menu") || appSetting.getTag().equals("login_code_new")) {
                                    if (TextUtils.isEmpty(appSetting.getImage())) {
                                        appSetting.setImage(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.login_code);
                                    }
                                    loginCodeNew = appSetting;
                                }
                            }
                        }
                        if (!containsLoginCodeNew && loginCodeNew != null) {
                            mMainMenuSettings.add(loginCodeNew);
                        }
                    }
                    populateMenus();

                }, throwable -> {
                }));
    }

    /**
     * Replaces the grid's adapter with a new one built from mMainMenuSettings, then sets the click
     * handling and the column count.
     */
    private void populateMenus() {
        Log.d(TAG, "populateMenus: ");
        // The old adapter is emptied and the grid's child views are removed so that no stale cells
        // stay while the new adapter is built.
        if (mainMenuAdapter != null) {
            mainMenuAdapter.clear();
            mainMenuAdapter = null;
            main_menu_gridview.removeAllViewsInLayout();
        }

        // An empty set or a detached fragment leaves mainMenuAdapter null, and the grid then gets
        // a click listener but no new adapter.
        if (!mMainMenuSettings.isEmpty() && getActivity() != null) {
            mainMenuAdapter = new MainMenuAdapter(getActivity());
            for (AppSetting setting : mMainMenuSettings) {
                // selfieAds is skipped on devices that Helper.checkIfSTB reports, and insideAR is
                // skipped on devices that isSupportedDevice rejects.
                if ((setting.getTag().equals("selfieAds") && Helper.checkIfSTB(getActivity()))
                        || (setting.getTag().equals("insideAR") && !isSupportedDevice())) {
                    continue;
                }
                mainMenuAdapter.add(setting);
            }
        }

        setOnItemClickListener();
        if (mainMenuAdapter == null) {
            return;
        }
        // The count is taken after filtering, so hidden entries do not widen the grid.
        setNumberOfColumns(mainMenuAdapter.getCount());
        main_menu_gridview.setAdapter(mainMenuAdapter);
    }

    /**
     * Dispatches on the clicked setting's tag. A null tag, or a tag that no case handles, does
     * nothing. Cases that call finish replace the host. The others leave the host below the new
     * activity.
     */
    private void setOnItemClickListener() {
        main_menu_gridview.setOnItemClickListener((parent, view, position, id) -> {
            AppSetting item = (AppSetting) parent.getItemAtPosition(position);
            if (item.getTag() != null) {
                switch (item.getTag()) {
                    case "home":
                        Intent intentHome = new Intent(context, MainLayoutActivity.class);
                        // CLEAR_TOP brings an existing MainLayoutActivity instance to the front
                        // and closes the activities above it, instead of stacking another copy.
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentHome);
                        break;
                    case "live":
                        liveClicked();
                        break;
                    case "recordings":
                        context.startActivity(new Intent(context, RecordingsActivity.class));
                        context.finish();
                        break;
                    case "movies":
                    case "VOD":
                        Intent intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("from", "movies");
                        context.startActivity(intent);
                        context.finish();
                        break;
                    case "tvshows":
                        intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("from", "tvshows");
                        context.startActivity(intent);
                        context.finish();
                        break;
                    case "tvnews":
                        intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("from", "tvnews");
                        startActivity(intent);
                        context.finish();
                        break;
                    case "qr_code_login":
                        // The argument picks the scanner mode: login uses 0 and buy uses 1.
                        // qr_code_login_menu opens the same login mode.
                        startActivity(QrScannerActivity.getIntent(context, 0));
                        break;
                    case "qr_code_buy":
                        startActivity(QrScannerActivity.getIntent(context, 1));
                        break;
                    case "qr_code_login_menu":
                        startActivity(QrScannerActivity.getIntent(context, 0));
                        break;
                    case "sotial":
                    case "guide":
                        // The host finishes once the notice is dismissed.
                        Helper.showAlert(context, LocaleHelper.getStringWithLocaleById(R.string.not_ready_title, SharedPreferencesHelper.getSelectedLanguage(), context)
                                , LocaleHelper.getStringWithLocaleById(R.string.not_ready_text, SharedPreferencesHelper.getSelectedLanguage(), getActivity())
                                , LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), context)
                        ).setOnDismissListener(dialog -> context.finish());
                        break;
                    case "tvlist":
                        context.startActivity(new Intent(context, DVRActivity.class));
                        context.finish();
                        break;
                    case "radio":
                        context.startActivity(new Intent(context, RadioActivity.class));
                        context.finish();
                        break;
                    case "shop":
                        context.startActivity(new Intent(context, ShopActivity.class));
                        // The host is finished only when the menu sits inside the live player. Any
                        // other host stays below the shop.
                        if (context instanceof LivePlayerWithAdsActivity) {
                            context.finish();
                        }
                        break;
                    case "settings":
                        Intent intentSettings = new Intent(context, SettingsActivity.class);
                        intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intentSettings);
                        break;
                    case "help":
                        context.startActivity(new Intent(context, HelpActivity.class));
                        break;
                    case "reminder":
                        context.startActivity(new Intent(context, ReminderActivity.class));
                        break;
                    case "youtube":
                        context.startActivity(new Intent(context, YoutubeActivity.class));
                        break;
                    case "events":
                        context.startActivity(new Intent(context, EventsActivity.class));
                        break;
                    case "tickets":
                        context.startActivity(new Intent(context, MyTicketsActivity.class));
                        break;
                    case "scan":
                        context.startActivity(new Intent(context, ScannerActivity.class));
                        break;
                    case "selfieAds":
                        // Opens only for users who did not log in with skip and are not signed in
                        // under the reseller's auto sign-in username. Here the check uses the
                        // stored auto-login flag and the stored reseller, not mFullReseller.
                        // Otherwise a snackbar offers to go to login, without logging out.
                        if (!SharedPreferencesHelper.getLoggedWithSkip() && (!SharedPreferencesHelper.isAutoLogin() || !SharedPreferencesHelper.getUsername().equals(SharedPreferencesHelper.getFullReseller().getAutoSignInUsername()))) {
                            context.startActivity(new Intent(context, SelfieAdCreateActivity.class));
                        } else {
                            Snackbar snackbar = Snackbar.make(main_menu_wrapper, R.string.selfie_ads_skip_user_message, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.ok, v -> {
                                snackbar.dismiss();
                                context.startActivity(new Intent(context, LoginConnectActivity.class));
                                context.finish();
                            }).show();
                        }
                        break;
                    case "insideLive":
                        if (!SharedPreferencesHelper.getLoggedWithSkip() && (!SharedPreferencesHelper.isAutoLogin() || !SharedPreferencesHelper.getUsername().equals(SharedPreferencesHelper.getFullReseller().getAutoSignInUsername()))) {
                            context.startActivity(new Intent(context, InsideLiveActivity.class));
                        } else {
                            // Unlike the selfieAds case, confirming this snackbar logs the user
                            // out before the login screen opens.
                            Snackbar snackbar = Snackbar.make(main_menu_wrapper, R.string.inside_live_skip_user_message, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.ok, v -> {
                                snackbar.dismiss();
                                SharedPreferencesHelper.logOut();
                                context.startActivity(new Intent(context, LoginConnectActivity.class));
                                context.finish();
                            }).show();
                        }
                        break;
                    case "insideGame":
                        // Same gate as insideLive. On success it also finishes the host, and on
                        // refusal it logs out before opening the login screen.
                        if (!SharedPreferencesHelper.getLoggedWithSkip() && (!SharedPreferencesHelper.isAutoLogin() || !SharedPreferencesHelper.getUsername().equals(SharedPreferencesHelper.getFullReseller().getAutoSignInUsername()))) {
                            context.startActivity(new Intent(context, InsideGameMainActivity.class));
                            context.finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(main_menu_wrapper, R.string.skip_user_inside_game_restricted, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.ok, v -> {
                                snackbar.dismiss();
                                SharedPreferencesHelper.logOut();
                                context.startActivity(new Intent(context, LoginConnectActivity.class));
                                context.finish();
                            }).show();
                        }
                        break;
                    case "wishlist":
                        context.startActivity(new Intent(context, WishlistActivity.class));
                        break;
                    case "downloads":
                        context.startActivity(new Intent(context, DownloadsActivity.class));
                        context.finish();
                        break;
                    case "login_code_new":
                    case "login_code_new_menu":
                        // login_code_new tags open LoginWithCodeActivity, while login_code_menu
                        // below opens LoginCodeActivity.
                        startActivity(new Intent(context, LoginWithCodeActivity.class));
                        break;
                    case "login_code_menu":
                        startActivity(new Intent(context, LoginCodeActivity.class));
                        break;
                    case "watch_history":
                        startActivity(new Intent(context, WatchHistoryActivity.class));
                        break;
                    case "externalUrl":
                        Intent intentExternal = new Intent(Intent.ACTION_VIEW);
                        // A null URL or one that no app handles is logged and the menu stays.
                        try {
                            // Gets the target from the setting's URL and hands it to any app that
                            // can view it.
                            intentExternal.setData(Uri.parse(item.getUrl()));
                            startActivity(intentExternal);
                        } catch (Exception e) {
                            Log.e(TAG, "externalUrl: ", e);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Asks the API for a random channel or radio on the io scheduler and handles the result on the
     * main thread. The host's liveClicked callback fires first, on both success and error, before
     * any player or alert appears.
     */
    private void liveClicked() {
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().getRandomChannelOrRadio(SharedPreferencesHelper.getFullAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mCallback != null) {
                        mCallback.liveClicked();
                    }
                    // Anything other than a channel or a radio is treated as no access to live content
                    if (response != null) {
                        // The response is parsed twice: first as FeaturedContentDTO, only to read
                        // its type, then as the concrete Channel or Radio that the player intent
                        // needs.
                        FeaturedContentDTO featuredContentDTO = new Gson().fromJson(response, FeaturedContentDTO.class);
                        if (featuredContentDTO != null) {
                            switch (featuredContentDTO.getType()) {
                                case "channel":
                                    Channel channel = new Gson().fromJson(response, Channel.class);
                                    startActivity(LivePlayerWithAdsActivity.getIntent(getActivity(), channel, " ", "", null));
                                    break;
                                case "radio":
                                    Radio radio = new Gson().fromJson(response, Radio.class);
                                    //noinspection ConstantConditions
                                    startActivity(LivePlayerWithAdsActivity.getIntent(getActivity(),
                                            radio,
                                            "",
                                            ""));
                                    break;
                                default:
                                    noAccess();
                                    break;
                            }
                        } else {
                            noAccess();
                        }

                    } else {
                        noAccess();
                    }
                }, throwable -> {
                    if (mCallback != null) {
                        mCallback.liveClicked();
                    }
                    // Request failures are only logged, with no alert to the user.
                    Log.e(TAG, "populateMenus: ", throwable);
                }));
    }

    /**
     * Shows the localized "no services" alert, using the selected language for the title, the text
     * and the button.
     */
    private void noAccess() {
        Helper.showAlert(
                getActivity(),
                LocaleHelper.getStringWithLocaleById(R.string.not_user_services_title, SharedPreferencesHelper.getSelectedLanguage(), getActivity()),
                LocaleHelper.getStringWithLocaleById(R.string.not_user_services_text, SharedPreferencesHelper.getSelectedLanguage(), getActivity()),
                LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), getActivity())

        );
    }

    /**
     * Fits the grid to the item count so that its width is exactly the number of columns times
     * default_logos_dimens. Any exception, such as missing layout params, is printed and the grid
     * keeps its previous size.
     */
    private void setNumberOfColumns(int count) {
        try {
            int orientation = getResources().getConfiguration().orientation;
            // Landscape uses 7 columns unless there are 8 or fewer items, in which case it uses
            // one column per item. Example: 8 items give 8 columns, 9 give 7 columns on two rows,
            // and 3 give 3.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.log("setNumberOfColumns params.width  " + "");
                int columns = 7;
                if (count <= 8) {
                    columns = count;
                }
                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().
                        getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            } else {
                // Portrait uses at most 4 columns. Example: 2 items give 2 columns and a width of
                // twice the logo dimension, and 6 items give 4 columns. A count of 0 gives 0
                // columns and a width of 0.
                int columns = 4;
                if (count <= 4) {
                    columns = count;
                }
                main_menu_gridview.setNumColumns(4);
                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().
                        getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                // This call sets the final column count, replacing the 4 set a few lines above.
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the profile strip from the stored user. It reads the user synchronously on the
     * calling thread. With no stored user, the strip stays empty and the edit button is left as it
     * was.
     */
    private void getAccountProfiles() {

        List<AccountProfile> accountProfiles = new ArrayList<>();

        account_profiles_rv.setAdapter(null);
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();

        if (user != null) {
            if (user.getAccountProfiles() != null && !user.getAccountProfiles().isEmpty()) {
                accountProfiles.addAll(user.getAccountProfiles());
                // The edit button appears only when the user has at least one profile, and nothing
                // in this class hides it again.
                mEditProfileButton.setVisibility(View.VISIBLE);
            }

            // A trailing entry holding the user's id, a fixed reseller id and the localized "add
            // profile" name is always appended, so the strip shows it even when the user has no
            // profiles.
            AccountProfile accountProfile = new AccountProfile();
            accountProfile.setUserId(user.getId());
            accountProfile.setResellerId("YOUR_RESELLER_ID");
            accountProfile.setName(LocaleHelper.getStringWithLocaleById(R.string.add_profile, SharedPreferencesHelper.getSelectedLanguage(), context));

            accountProfiles.add(accountProfile);
            // The adapter reports clicks to the host's OnItemClickListener, which is null if the
            // host does not implement it.
            account_profiles_rv.setAdapter(new AccountProfileMenuAdapter(mMainLayoutCallback, accountProfiles));
            account_profiles_rv.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            account_profiles_rv.setLayoutManager(layoutManager);


            mEditProfileButton.setOnClickListener(view -> {
                // The editor opens for the last logged-in profile. With none, an indefinite
                // snackbar stays until the user taps OK.
                if (SharedPreferencesHelper.getLastLoggedInAccountProfile() != null) {
                    Intent intent = new Intent(getActivity(), AccountProfileActivity.class);
                    intent.putExtra("accountProfileData", SharedPreferencesHelper.getLastLoggedInAccountProfile());
                    view.getContext().startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(main_menu_wrapper, R.string.account_profile_not_selected, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.ok, v -> {
                        snackbar.dismiss();
                    }).show();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        // The parent receives the context wrapped with the selected language, so the fragment
        // resolves resources in that locale.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));

        // Each callback is set only if the host implements that interface and otherwise stays
        // null; liveClicked checks mCallback for null before using it.
        if (context instanceof OnFragmentInteraction) {
            mCallback = (OnFragmentInteraction) context;
        }

        if (context instanceof OnItemClickListener) {
            mMainLayoutCallback = (OnItemClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
        mCallback = null;
        mMainLayoutCallback = null;
        // Cancels pending settings and live requests, so their results never reach the detached
        // fragment.
        mCompositeDisposable.dispose();
    }

    /**
     * Binds the views that onResume, populateMenus and getAccountProfiles use, and snapshots the
     * stored reseller. It must run before onResume, which is why onCreateView calls it.
     */
    private void init(View view) {
        main_menu_wrapper = view.findViewById(R.id.main_menu_wrapper);
        main_menu_gridview = view.findViewById(R.id.main_menu_gridview);
        main_menu_gridview.setExpanded(true);
        // The grid and the profile list are made non-focusable themselves.
        main_menu_gridview.setFocusable(false);
        account_profiles_rv = view.findViewById(R.id.account_profile_rv);
        account_profiles_rv.setFocusable(false);
        mEditProfileButton = view.findViewById(R.id.edit_profile_btn);
        profiles_wrapper = view.findViewById(R.id.profiles_wrapper);
        mFullReseller = SharedPreferencesHelper.getFullReseller();
    }

    /**
     * Callbacks the hosting activity can implement to react to menu actions.
     */
    public interface OnFragmentInteraction {
        void homeClicked();

        void liveClicked();
    }
}
