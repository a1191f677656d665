/*
 * Shows the settings screen: a list of entries built from the stored reseller and the login state.
 * Tapping an entry opens another screen, asks before logging out of the app or a linked social
 * account, or opens a policy page. onCreate binds the views and the hidden debug tap counter.
 * onResume, which runs after onCreate and again on every return, rebuilds the list through
 * populateSettings and re-attaches a click listener keyed on each entry's tag. Logout
 * confirmations call populateSettings again so the entry drops from the list at once.
 */
package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SettingsAdapter;
import com.garrilin.streannott.alarms.AlarmActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application_layout.AppLayoutMixedContentFragment;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.media.MediaDownload;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.offline.ui.DownloadOptionsActivity;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

	/**
	 * Saved by onCreateOptionsMenu; it stays null until the menu is created, which onResume checks
	 * before use.
	 */
	private Menu menu;
	private ImageView settings_image;
	private ListView settings_listview;
	/**
	 * Counts taps on the settings image; debug mode switches on when the count reaches exactly 8.
	 */
	private int debugClicks = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Each creation sends two analytics events: an OpenScreen event carrying the user id and
		// screen name, and a separate screen-visit event.
		FirebaseAnalyticsBundleBuilder builderAnalytics = new FirebaseAnalyticsBundleBuilder();
		builderAnalytics.appendUserId(SharedPreferencesHelper.getUserId());
		builderAnalytics.appendScreen("Settings");
		builderAnalytics.buildAndSend("OpenScreen");

		new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Settings");

		// init must run first because setupDebugAction attaches its listener to settings_image,
		// which init looks up.
		init();
		setupDebugAction();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// menu.size() - 1 > 0 requires at least two items, and the last item is the one checked
		// for the notification icon, e.g. with three items index 2 is passed.
		if(menu != null && menu.size() - 1 > 0){
			Helper.checkNotificationIcon(this, menu.getItem(menu.size() - 1));
		}

		// Everything below runs only when a full reseller is stored; with a null reseller the
		// list, its listener and the title are left as they were.
		ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

		if(reseller != null) {
			populateSettings(reseller);

			// The listener is replaced on every resume and captures this resume's reseller, so the
			// URL and logout branches use the reseller read here, not at tap time.
			settings_listview.setOnItemClickListener((parent, view, position, id) -> {
			    AppSetting selectedSetting = (AppSetting) parent.getItemAtPosition(position);
			    String tag = selectedSetting.getTag();

			    // Dispatch is by the entry's tag string; a tag with no matching case does nothing.
			    switch (tag) {
					case "logoutTwitter":
						AlertDialog twitterLogoutDialog = Helper.showAreYouSureDialog(this, LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_twitter_title, SharedPreferencesHelper.getSelectedLanguage(), this),
								LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_twitter_text, SharedPreferencesHelper.getSelectedLanguage(), this));

						// Giving the positive button its own listener replaces the dialog's
						// built-in dismiss, so the listener calls dismiss itself; rebuilding first
						// removes the Twitter logout entry, since populateSettings adds it only
						// while a token is stored.
						twitterLogoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
							SharedPreferencesHelper.clearTwitterTokens();

							populateSettings(reseller);
							twitterLogoutDialog.dismiss();
						});
							break;
						case "logoutInstagram":
							AlertDialog instagramLogoutDialog = Helper.showAreYouSureDialog(this, LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_instagram_title, SharedPreferencesHelper.getSelectedLanguage(), this),
									LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_instagram_text, SharedPreferencesHelper.getSelectedLanguage(), this));

							// Same pattern as Twitter: clear the stored tokens, rebuild so the
							// entry disappears, then dismiss.
							instagramLogoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
								SharedPreferencesHelper.clearInstagramTokens();

								populateSettings(reseller);
								instagramLogoutDialog.dismiss();
							});
							break;
						case "logoutAmazon":
							AlertDialog amazonLogoutDialog = Helper.showAreYouSureDialog(this, LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_amazon_title, SharedPreferencesHelper.getSelectedLanguage(), this),
									LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_amazon_text, SharedPreferencesHelper.getSelectedLanguage(), this));

							// Once the stored user id is removed, the Amazon check in
							// populateSettings fails on rebuild, so the entry goes away.
							amazonLogoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
								SharedPreferencesHelper.removeAmazonUserId();

								populateSettings(reseller);
								amazonLogoutDialog.dismiss();
							});
							break;

			        case "createAccount":
						// The open category is reset and the session logged out right away, while
						// the splash screen starts 3000 ms later with the task cleared, so the old
						// back stack is no longer reachable.
						showGlobalProgress();
						mBaseHandler.postDelayed(()->{
							Intent intent = new Intent(this, SplashscreenActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}, 3000);

						AppLayoutMixedContentFragment.setCategoryOpen(null);
						SharedPreferencesHelper.logOut();
			            break;
			        case "language":
			            Intent languageIntent = new Intent(SettingsActivity.this, LanguageActivity.class);
			            startActivity(languageIntent);
			            break;

			        case "logout":
						// Download state is read once, when the entry is tapped; that value picks
						// the dialog text and later decides whether downloads are removed, even if
						// downloads end while the dialog is open.
						boolean isDownloading = DownloadedMediaUtil.isDownloading();
						String stringToPrint = "";

						if (isDownloading) {
							stringToPrint = LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_text_with_download, SharedPreferencesHelper.getSelectedLanguage(), this);
						} else {
							stringToPrint = LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_text, SharedPreferencesHelper.getSelectedLanguage(), this);
						}

						AlertDialog alertDialog = Helper.showAreYouSureDialog(this,
								LocaleHelper.getStringWithLocaleById(R.string.are_you_sure_logout_title, SharedPreferencesHelper.getSelectedLanguage(), this),
								stringToPrint);
						Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

						okButton.setOnClickListener(view1 -> {
							if (isDownloading) {
								MediaDownload.removeAllDownloads();
							}

							// Logout order: remove downloads if they were running at tap time,
							// show progress, clear the session, then after 3000 ms restart at the
							// splash screen in a fresh task.
							showGlobalProgress();
							SharedPreferencesHelper.logOut();

							mBaseHandler.postDelayed(() -> {
								Intent intent = new Intent(SettingsActivity.this, SplashscreenActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}, 3000);

							alertDialog.dismiss();

							// Sends a broadcast whose action is the close_float_action resource
							// string, reaching any receiver registered for that action.
							Intent intent = new Intent();
							intent.setAction(getString(R.string.close_float_action));
							sendBroadcast(intent);

						});
			            break;

			        case "inbox":
			            Intent inboxIntent = new Intent(SettingsActivity.this, InboxActivity.class);
			            startActivity(inboxIntent);
			            break;

			        case "reminder":
			        	startActivity(new Intent(this, ReminderActivity.class));
			        	break;

			        case "instructions":
			        	Intent instructionsIntent = new Intent(SettingsActivity.this, InstructionActivity.class);
			            startActivity(instructionsIntent);
			        	break;
					case "notification":
						Intent notificationIntent = new Intent(SettingsActivity.this, NotificationActivity.class);
						startActivity(notificationIntent);
						break;
			        case "linkAccount":
			            Intent linkAccount = new Intent(SettingsActivity.this, LinkAccountActivity.class);
			            startActivity(linkAccount);
			            break;

			        case "useCellularData":
			            Intent cellularDataIntent = new Intent(SettingsActivity.this, CellularDataActivity.class);
			            startActivity(cellularDataIntent);
			        	break;

					case "services":
			        	Intent shopApiIntent = new Intent(SettingsActivity.this, ShopActivity.class);
			        	startActivity(shopApiIntent);
			        	break;

					case "profile":
			        	Intent profileIntent = new Intent(SettingsActivity.this, ProfileActivity.class);
			        	startActivity(profileIntent);
			        	break;

					case "SEGMENT":
						Intent segmentIntent = new Intent(SettingsActivity.this, SegmentFileReadActivity.class);
						startActivity(segmentIntent);
						break;
					case "alarmClock":
						Intent alarmIntent = new Intent(SettingsActivity.this, AlarmActivity.class);
						startActivity(alarmIntent);
						break;
					case "sleep_timer":
						Intent sleepTimerIntent = new Intent(SettingsActivity.this, SleepTimerActivity.class);
						startActivity(sleepTimerIntent);
						break;
					case "download_options":
						Intent downloadOptionsIntent = new Intent(SettingsActivity.this, DownloadOptionsActivity.class);
						startActivity(downloadOptionsIntent);
						break;
					// Both tags share one not-ready alert.
					case "parental-control":
			        case "local-users":
						Helper.showAlert(this, LocaleHelper.getStringWithLocaleById(R.string.not_ready_title, SharedPreferencesHelper.getSelectedLanguage(), this),
								LocaleHelper.getStringWithLocaleById(R.string.not_ready_text, SharedPreferencesHelper.getSelectedLanguage(), this),
								LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
						break;
					case "qr_code_login":
						// QrScannerActivity.getIntent receives 0 for the login entry and 1 for the
						// buy entry; that int is the only difference between the two cases.
						startActivity(QrScannerActivity.getIntent(this, 0));
						break;
					case "qr_code_buy":
						startActivity(QrScannerActivity.getIntent(this, 1));
						break;
					case "login_code":
						Intent loginCodeIntent = new Intent(SettingsActivity.this, LoginCodeActivity.class);
						startActivity(loginCodeIntent);
						break;
					// Two tags lead to the same screen.
					case "login_code_new_menu":
					case "login_code_new":
						Intent loginCodeIntentNew = new Intent(SettingsActivity.this, LoginWithCodeActivity.class);
						startActivity(loginCodeIntentNew);
						break;
			        case "terms":
						// Each page opens only when its URL is non-null and contains "http";
						// otherwise the tap does nothing. Terms and privacy also send a
						// screen-visit event and build the intent through
						// WebViewActivity.createIntent, while cookies and removal policy put the
						// URL under the "intentWebURL" extra directly.
						if (reseller.getTermsOfUseURL() != null && reseller.getTermsOfUseURL().contains("http")) {
							new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Terms Of Use");
							startActivity(WebViewActivity.createIntent(this,
									reseller.getTermsOfUseURL()));
						}
			        	break;
			        case "privacy":
						if (reseller.getPrivacyURL() != null && reseller.getPrivacyURL().contains("http")) {
							new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Privacy");
							startActivity(WebViewActivity.createIntent(this,
									reseller.getPrivacyURL()));
						}
			        	break;
			        case "cookies":
						if (reseller.getCookiesUrl() != null && reseller.getCookiesUrl().contains("http")) {
					    	Intent intent = new Intent(this, WebViewActivity.class);
							intent.putExtra("intentWebURL", reseller.getCookiesUrl());
							startActivity(intent);
						}
			        	break;
			        case "removalPolicy":
						if (reseller.getRemovalPolicyUrl() != null && reseller.getRemovalPolicyUrl().contains("http")) {
					    	Intent intent = new Intent(this, WebViewActivity.class);
							intent.putExtra("intentWebURL", reseller.getRemovalPolicyUrl());
							startActivity(intent);
						}
			        	break;
			        case "updateCreditCard":
						startActivity(new Intent(SettingsActivity.this, PaymentInformationActivity.class));
			        	break;
			    }

			});

			// The title is set in the selected language on every resume, so returning from the
			// language screen updates it.
			TextView titleTextView = (TextView) findViewById(R.id.settings_title_text_view);
			titleTextView.setText(LocaleHelper.getStringWithLocaleById(R.string.settings, SharedPreferencesHelper.getSelectedLanguage(), this));
		}
	}

	/**
	 * Returns true when any entry's tag equals tag; a null or empty list gives false, and entries
	 * with a null tag are skipped.
	 */
	private boolean containsTag(List<AppSetting> settingsList, String tag) {
		if(settingsList == null || settingsList.isEmpty()) return false;

		for (AppSetting setting : settingsList) {
			if (setting.getTag() != null && setting.getTag().equals(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Populates the <code>ListView</code> of settings according to the <code>ResellerDTO</code>.
	 * @param reseller with the settings to display
	 */
	final void populateSettings(ResellerDTO reseller) {
		List<AppSetting> list = new ArrayList<AppSetting>();

		// There are two sources: the reseller's own list when it has entries, otherwise the
		// built-in default list in the else branch.
		List<AppSetting> settingSettings = reseller.getSettingSettings();

		Logger.log("populateSettings" + settingSettings);
		if (settingSettings != null && settingSettings.size() > 0) {
			// Checked before the loop so that a cellular entry is inserted only when the reseller
			// list lacks one.
			boolean cellularExists = containsTag(settingSettings, "useCellularData");

			int index = 0;
			for (AppSetting setting : settingSettings) {
				// Guest case: auto sign-in where the current username equals the auto sign-in
				// username, or a login by skipping. Guests do not see logout, profile, services,
				// inbox or linkAccount.
				if ((reseller.isAutoSignIn() && SharedPreferencesHelper.getUsername().equals(reseller.getAutoSignInUsername())) ||
                    SharedPreferencesHelper.getLoggedWithSkip()) {
					if (!setting.getTag().equals("logout") && !setting.getTag().equals("profile")
						&& !setting.getTag().equals("services") && !setting.getTag().equals("inbox")
						&& !setting.getTag().equals("linkAccount")) {
						list.add(setting);
					}
				} else {
					// For signed-in users, services is kept only when the local app settings store
					// holds a setting tagged shop.
					if (setting.getTag().equals("services")) {
						AppSetting shopSetting = AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop");
						if (shopSetting != null) {
							list.add(setting);
						}
					} else {
						list.add(setting);
					}
				}
				index++;

				// The cellular entry is added after the setting at position size-2, making it
				// second to last among these. With 4 settings, index reaches 3 after the third,
				// giving s1, s2, s3, cellular, s4 (before guest filtering). With one setting,
				// index becomes 1 and never equals 0, so no entry is added.
				if (!cellularExists) {
					if (index == settingSettings.size() - 1) {
						String cellularString = LocaleHelper.getStringWithLocaleById(R.string.cellular_data_usage, SharedPreferencesHelper.getSelectedLanguage(), this);
						list.add(new AppSetting("useCellularData", cellularString));
					}
				}
			}

			// Same guest test as inside the loop, with its two operands swapped.
			if(SharedPreferencesHelper.getLoggedWithSkip() ||
					(reseller.isAutoSignIn() && SharedPreferencesHelper.getUsername().equals(reseller.getAutoSignInUsername()))) {

				BasicResellerDTO basicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

				// && binds tighter than ||, so createAccount shows when registration from the app
				// is not restricted, or when a basic reseller exists and shows social logins.
				if (!reseller.isRestrictUserRegistrationFromApp() ||
						basicReseller != null && basicReseller.getShowSocialLogins()) {
					String visibleName = LocaleHelper.getStringWithLocaleById(R.string.create_account_title, SharedPreferencesHelper.getSelectedLanguage(), this);
					list.add(new AppSetting("createAccount", visibleName));
				}
			}

			// Debug mode is the flag set by eight taps on the settings image.
			if(SharedPreferencesHelper.getDebugMode()){
				list.add(new AppSetting("SEGMENT", "SEGMENT"));
			}

			// Each social logout entry appears only while its credential is stored. Twitter needs
			// only a non-null token, while Instagram and Amazon also need a non-empty value.
			if(SharedPreferencesHelper.getTwitterToken() != null){
				String visibleName = LocaleHelper.getStringWithLocaleById(R.string.settings_logout_twitter, SharedPreferencesHelper.getSelectedLanguage(), this);
				list.add(new AppSetting("logoutTwitter", visibleName));
			}

			if(SharedPreferencesHelper.getInstagramAccessToken() != null &&
					!SharedPreferencesHelper.getInstagramAccessToken().equals("")){
				String visibleName = LocaleHelper.getStringWithLocaleById(R.string.settings_logout_instagram, SharedPreferencesHelper.getSelectedLanguage(), this);
				list.add(new AppSetting("logoutInstagram", visibleName));
			}

			if(SharedPreferencesHelper.getAmazonUserId() != null &&
					!SharedPreferencesHelper.getAmazonUserId().equals("")){
				String visibleName = LocaleHelper.getStringWithLocaleById(R.string.settings_logout_amazon, SharedPreferencesHelper.getSelectedLanguage(), this);
				list.add(new AppSetting("logoutAmazon", visibleName));
			}

		} else {
			// In the fallback list, labels come from getString rather than from LocaleHelper with
			// the selected language, as used in the branch above.
			String changeLanguage = getString(R.string.settings_language);
			list.add(new AppSetting("language", changeLanguage));

			// Profile, link account and services are added only when neither auto sign-in nor skip
			// login applies; the empty branch leaves them out.
			if (reseller.isAutoSignIn() || SharedPreferencesHelper.getLoggedWithSkip()) {

			} else {
				String visibleName = getString(R.string.settings_my_profile);
				list.add(new AppSetting("profile", visibleName));
				visibleName = getString(R.string.settings_link_account);
				list.add(new AppSetting("linkAccount", visibleName));
				visibleName = getString(R.string.settings_services);
				list.add(new AppSetting("services", visibleName));
			}

			String visibleName = getString(R.string.settings_inbox);
			list.add(new AppSetting("inbox", visibleName));

			visibleName = getString(R.string.settings_reminder);
			list.add(new AppSetting("reminder", visibleName));

			visibleName = getString(R.string.settings_instructions);
			list.add(new AppSetting("instructions", visibleName));

			visibleName = getString(R.string.cellular_data_usage);
			list.add(new AppSetting("useCellularData", visibleName));

			// Auto sign-in accounts get no logout entries at all, including the social ones.
			if(!reseller.isAutoSignIn()) {
				if (SharedPreferencesHelper.getTwitterToken() != null) {
					visibleName = getString(R.string.settings_logout_twitter);
					list.add(new AppSetting("logoutTwitter", visibleName));
				}

				if (SharedPreferencesHelper.getInstagramAccessToken() != null &&
						!SharedPreferencesHelper.getInstagramAccessToken().equals("")) {
					visibleName = getString(R.string.settings_logout_instagram);
					list.add(new AppSetting("logoutInstagram", visibleName));
				}

				if (SharedPreferencesHelper.getAmazonUserId() != null &&
						!SharedPreferencesHelper.getAmazonUserId().equals("")) {
					visibleName = getString(R.string.settings_logout_amazon);
					list.add(new AppSetting("logoutAmazon", visibleName));
				}

				visibleName = getString(R.string.settings_logout);
				list.add(new AppSetting("logout", visibleName));
			}
		}

		// A new adapter replaces the old one on each call, so entries from earlier calls do not
		// pile up.
		SettingsAdapter adapter = new SettingsAdapter(this);
		adapter.addAll(list);

		settings_listview.setAdapter(adapter);
	}

	private void init() {
		settings_listview = (ListView) findViewById(R.id.settings_listview);
		settings_image = (ImageView) findViewById(R.id.settings_image);

		TextView versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText("v. 3.8.54");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the eighth tap acts. Later taps keep counting but never equal 8 again, and the count
	 * belongs to this activity instance.
	 */
	private void setupDebugAction(){
		settings_image.setOnClickListener(v -> {
			debugClicks++;
			Logger.log("debugClicks: " + debugClicks);
			if(debugClicks == 8){
				showSnackbarMessageWithAction(R.string.debug_mode_activated_text, R.string.ok);
				SharedPreferencesHelper.setDebugMode(true);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onResume can reach the last menu item; onResume may run before this, while menu
		// is still null.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

}
