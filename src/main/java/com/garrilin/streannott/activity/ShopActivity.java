/*
 * Shows the package plans a user can still buy and the ones already bought, and sends a chosen
 * plan to the payment flow named by the full reseller's Android purchase type. onCreate reads the
 * intro flag, binds the views, registers the ShopViewModel observers, loads the resellers and
 * currency, and then either shows the introduction fragment or asks the view model for all plans.
 * Loading is a chain of LiveData callbacks: all plans, then the split into viable and purchased
 * plans, then full data for purchased plans, with each step choosing which list is visible. A Play
 * Billing client is built on create but only connects when the restore row is tapped; it then
 * resends existing subscriptions to the backend. Fields such as mPlans, mViablePlans,
 * mPurchasedPlans and both resellers are shared between these callbacks and the click handlers.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ShopAdapter;
import com.garrilin.streannott.adapter.normal.ShopPurchasedAdapter;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.PlansIntroductionFragment;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;
import com.garrilin.streannott.util.XMSUtil;
import com.garrilin.streannott.view_models.ShopViewModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

public class ShopActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, ShopAdapterInteracted, PlansIntroductionFragment.Interactor, PurchasesUpdatedListener {
    private static final String TAG = ShopActivity.class.getSimpleName();
    /**
     * Request code for every payment screen started for a result here; onActivityResult reacts
     * only to this code.
     */
    private static final int BUY_REQUEST_CODE = 567;
    private BillingClient mBillingClient;
    /**
     * Full plan list from the last successful load; findByStoreId searches it to map a store
     * product id back to a plan id.
     */
    private List<PackagePlan> mPlans;
    /**
     * Set by itemPlanSelected; the continue button buys this plan and ignores taps while it is
     * null.
     */
    private PackagePlan selectedPlan;
    /**
     * Reseller currency set by setCurrency, or empty when no reseller is stored; the in-app, web
     * and Stripe flows pass it on, while the Razor flows work out their own.
     */
    private String currency;
    /**
     * Compared with "stb" in onBackPressed to pick which registration restriction applies.
     */
    private String mDeviceKind;
    private LinearLayout mRestoreWrapper;
    private TextView mViablePlansSubtitle;
    private TextView mBuyThirdPartyText;
    private Button mSwitchViewButton;
    private Button mPurchasePlan;

    /**
     * Cached by setCurrency; the full reseller decides the purchase flow and the disclaimer
     * footer, and the basic one is the fallback before sign-in.
     */
    private ResellerDTO mFullReseller;
    private BasicResellerDTO mBasicReseller;
    private ShopViewModel mViewModel;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * True when the activity was opened to show the plans introduction first; the first
     * viable-plans result then shows the viable list even if purchases exist, and the flag is
     * cleared afterwards.
     */
    private Boolean mShowPlansIntro = false;

    private LinearLayout mPaymentWrapper;
    private ConstraintLayout mPurchasedPlansWrapper;
    private List<PackagePlan> mViablePlans;
    private List<PackagePlan> mPurchasedPlans;
    private RelativeLayout mBuyInAppWrapper;
    private RelativeLayout mBuyIdealWrapper;
    private RelativeLayout mBuyThirdPartyWrapper;
    private RelativeLayout mBuyCCWrapper;
    private View progress;
    private ListView mPurchasedPlansLv;
    private ListView plan_lv;
    private FrameLayout mPlansIntroductionWrapper;

    /**
     * The flag is stored under the key that initIntentParams reads back, defaulting to false
     * there.
     */
    public static Intent createIntent(Context context, Boolean showPlansIntro) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("showIntroductionPlanIntent", showPlansIntro);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and locale are set before super.onCreate and setContentView, so the layout
        // and the strings read below come after the locale change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // Order matters: the intro flag must be read before setupView, views must exist before
        // observers touch them, mViewModel is needed by the subtitle check, and setCurrency loads
        // the resellers that purchasePlan and onBackPressed read.
        initIntentParams();
        initViews();
        initViewModels();
        initActionBar();
        setCurrency();

        if (mViewModel.showViablePlansSubtitle()) {
            final String subtitle = getString(R.string.plans_billing_period);
            mViablePlansSubtitle.setText(subtitle);
            mViablePlansSubtitle.setVisibility(View.VISIBLE);
        } else {
            mViablePlansSubtitle.setVisibility(View.GONE);
        }

        this.mDeviceKind = Helper.getDeviceKind(AppController.getInstance());

        // This activity is registered as the purchase listener, but no connection is made here; a
        // restore tap calls createBillingClientConnection.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Only the presence of the "success" extra is checked, not its value; the snackbar action
        // opens MainLayoutActivity.
        if (getIntent().hasExtra("success")) {
            showSnackbarMessageWithAction(getString(R.string.successfully_paid_title), getString(R.string.ok), view -> {
                startActivity(new Intent(ShopActivity.this, MainLayoutActivity.class));
            });
        }

        mPurchasePlan.setOnClickListener(view -> {
            if (selectedPlan != null) {
                purchasePlan(selectedPlan);
            }
        });

        // Runs last because it may start the plan load whose observers rely on everything set up
        // above.
        setupView();
    }

    /**
     * Registers one observer per view model stream; the plan observers form a chain, each result
     * asking the view model for the next step until a list is shown and the progress view is
     * hidden.
     */
    private void initViewModels() {
        mViewModel = new ViewModelProvider(this).get(ShopViewModel.class);
        mViewModel.packagePlansState.observe(this, response -> {
            // An error code answers success with no plans (e.g. 401 without a signed-in user).
            if (response.success && response.plans != null) {
                // Storing the list and asking for the viable split triggers
                // viablePackagePlansState below.
                mPlans = response.plans;
                mViewModel.getViablePackagePlans(mPlans);
            } else {
                showSnackbarMessage(R.string.server_error_try_again);
            }
            // The payment chooser is decided on every plans result, including a failed load.
            if(mViewModel.showPaymentOption()) {
                showPaymentOptions();
            } else {
                mPaymentWrapper.setVisibility(View.GONE);
            }
        });
        mViewModel.viablePackagePlansState.observe(this, response -> {
            mViablePlans = response.viablePlans;
            mPurchasedPlans = response.purchasedPlans;

            // With no purchases, or right after the introduction, the viable list is shown at
            // once; with, say, two purchased plans and no intro flag, full data is requested and
            // the progress view stays until purchasedPackagePlansState arrives.
            if (mPurchasedPlans.size() == 0 || mShowPlansIntro) {
                hidePurchasedPlans();
                showViablePlans();
                progress.setVisibility(View.GONE);
            } else {
                mViewModel.getPurchasedPlansFullData(mPurchasedPlans);
            }
            // Clearing the flag here means the load started by explorePlansClicked shows the
            // viable list once, while later reloads, such as the one after a valid code, follow
            // the purchased-plans branch.
            mShowPlansIntro = false;
        });
        mViewModel.purchasedPackagePlansState.observe(this, response -> {
            mPurchasedPlans = response.plans;
            hideViablePlans();
            showPurchasedPlans();

            // The button that switches to the viable list is hidden when there is nothing left to
            // buy, that is when the viable list is null or empty.
            if (mViablePlans == null || (mViablePlans != null && mViablePlans.size() == 0)) {
                mSwitchViewButton.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);
        });
        mViewModel.codeStateLiveData.observe(this, codeState -> {
            switch (codeState) {
                case VALID:
                    // A valid code reloads the plans so the new purchase shows up in the purchased
                    // list; a recreated page would get VALID again from the kept view model.
                    mViewModel.getAllPackagePlans();
                    showSnackbarMessageWithAction(R.string.plan_purchased, R.string.ok);
                    break;
                case INVALID:
                    showSnackbarMessageWithAction(R.string.wrong_access_code, R.string.ok);
                    break;
                case ERROR:
                    showSnackbarMessageWithAction(R.string.server_error, R.string.ok);
                    break;
                default:
                    break;
            }
        });
        // True means the Razor plan cancel succeeded, false that it failed; each only shows a
        // snackbar.
        mViewModel.razorCancelPlanState.observe(this, state -> {
            if (state) {
                showSnackbarMessageWithAction(R.string.unsubscribe_sucess, R.string.ok);
            } else {
                showSnackbarMessageWithAction(R.string.unsubscribe_fail, R.string.ok);
            }
        });
    }

    /**
     * Any exception while styling the bar is printed and swallowed, so the screen still opens with
     * whatever the bar had before.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setCustomView(Helper.createCenteredLogoActionBar(this));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dark_accent_color)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initIntentParams() {
        if (getIntent() != null) {
            mShowPlansIntro = getIntent().getBooleanExtra("showIntroductionPlanIntent", false);
        }
    }

    /**
     * Chooses between the two start paths: the introduction fragment with no load yet, or the
     * progress view plus a request for all plans.
     */
    private void setupView() {
        if (mShowPlansIntro) {
            progress.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.plans_introduction_container,
                    new PlansIntroductionFragment()).commitAllowingStateLoss();
            mPlansIntroductionWrapper.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            mViewModel.getAllPackagePlans();
        }
    }

    /**
     * Device and user are read once before connecting. When setup answers OK, active subscriptions
     * are listed, each one's first SKU is mapped to a plan id, and purchases whose SKU matches no
     * plan (empty id) are skipped. Every matched purchase is posted to the backend and the
     * returned user services are stored. The restore row is re-enabled only on an OK setup, right
     * after the requests are started rather than after they finish; on any other code it stays
     * disabled.
     */
    private void createBillingClientConnection() {
        Device device = SharedPreferencesHelper.getDevice();
        UserDTO userDTO = UserDatabaseProvider.provideUserDataSource().getUser();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                    for (Purchase purchase : purchases) {
                        // restore the purchases
                        String id = findByStoreId(purchase.getSkus().get(0));
                        if (!TextUtils.isEmpty(id)) {
                            AppController.getInstance().getApiInterface().inAppPurchasePlan(SharedPreferencesHelper.getFullAccessToken(),
                                    id, device.getId(), device.getKind(),
                                    device.getOsVersion(), String.valueOf(userDTO.getZip()),
                                    TimeZone.getDefault().toString(), purchase.getPackageName(),
                                    purchase.getSkus().get(0), purchase.getPurchaseToken(), true)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Response<UserServicesDTO>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Response<UserServicesDTO> userServicesDTOResponse) {
                                            SharedPreferencesHelper.putUserServices(userServicesDTOResponse.body());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An error whose message contains "504" triggers a
                                            // plain refresh of user services instead; any other
                                            // error cancels the result and the snackbar action
                                            // closes the shop.
                                            if (e.getMessage().contains("504")) { //gateway timeout
                                                RetrofitTasks.getOnlyUserServices(getApplicationContext());
                                            } else {
                                                setResult(RESULT_CANCELED);
                                                showSnackbarMessageWithAction(R.string.something_went_wrong_refund, R.string.ok,
                                                        view -> finish());
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        }
                    }

                    mRestoreWrapper.setClickable(true);
                    mRestoreWrapper.setEnabled(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects straight away from inside the listener, which registers a fresh
                // listener of the same kind.
                createBillingClientConnection();
            }
        });
    }

    /**
     * Linear search that returns the id of the first plan whose store product id equals the given
     * SKU, or an empty string when none matches, which the restore loop treats as skip.
     */
    public String findByStoreId(String id) {
        for (PackagePlan packagePlan : mPlans) {
            if (packagePlan.getGoogleInAppProductId().equals(id)) {
                return packagePlan.getId();
            }
        }
        return "";
    }

    /**
     * Resets the currency, reloads both resellers, and prefers the full reseller's currency over
     * the basic one, leaving an empty string when neither is stored.
     */
    public void setCurrency() {
        this.currency = "";

        mFullReseller = SharedPreferencesHelper.getFullReseller();
        mBasicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        if (mFullReseller != null) {
            currency = mFullReseller.getCurrency();
        } else if (mBasicReseller != null) {
            currency = mBasicReseller.getCurrency();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The soft input mode is set again on every resume, so the window pans rather than resizes
        // when a keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Compares the raw result codes 1 and 0; any other code for this request, RESULT_OK (-1)
     * included, shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUY_REQUEST_CODE) {
            if (resultCode == 1) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.string_success), Snackbar.LENGTH_SHORT).show();
            } else if (resultCode == 0) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.payment_failed), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A new adapter is built on each call, with the view model's code option deciding whether code
     * entry is offered; the footer is added before setAdapter.
     */
    private void populateViablePlans(List<PackagePlan> plans) {
        ShopAdapter adapter = new ShopAdapter(this, this, mViewModel.hasCodeOption());
        adapter.addAll(plans);
        addPlansDisclaimerFooter();
        plan_lv.setAdapter(adapter);
    }

    /**
     * Adds a disclaimer footer only for the "inapp" purchase type when a support email, privacy
     * URL and terms URL are all set. Any earlier footer with the same tag is removed first, so
     * repeated list loads leave a single footer. The text is the rent disclaimer with the email, a
     * newline, then the plans disclaimer with both URLs; each URL is made clickable where indexOf
     * first finds it in that combined text.
     */
    private void addPlansDisclaimerFooter() {
        if (mFullReseller != null &&
                !TextUtils.isEmpty(mFullReseller.getPurchaseTypeAndroid()) &&
                mFullReseller.getPurchaseTypeAndroid().equals("inapp") &&
                !TextUtils.isEmpty(mFullReseller.getSupportEmail()) &&
                !TextUtils.isEmpty(mFullReseller.getPrivacyURL()) &&
                !TextUtils.isEmpty(mFullReseller.getTermsOfUseURL())) {

            final View oldView = plan_lv.findViewWithTag("DisclaimerFooter");
            if (oldView != null) {
                plan_lv.removeFooterView(oldView);
            }

            final ViewGroup listViewFooter = (ViewGroup) getLayoutInflater().inflate(R.layout.item_plans_disclaimer, plan_lv, false);

            listViewFooter.setTag("DisclaimerFooter");
            final TextView disclaimerView = (TextView) listViewFooter.findViewById(R.id.plans_disclaimer);
            String terms = TextUtils.isEmpty(mFullReseller.getTermsOfUseURL()) ? "" : mFullReseller.getTermsOfUseURL();
            String privacy = TextUtils.isEmpty(mFullReseller.getPrivacyURL()) ? "" : mFullReseller.getPrivacyURL();
            String disclaimerText = String.format(getString(R.string.rent_disclaimer), mFullReseller.getSupportEmail())
                    + "\n" + String.format(getString(R.string.plans_disclaimer), terms, privacy);
            Spannable disclaimerSpan = new SpannableString(disclaimerText);

            Activity context = ShopActivity.this;
            ClickableSpan clickableTermsSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = WebViewActivity.createIntent(context, mFullReseller.getTermsOfUseURL(), true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "setTermsTv terms: ", e);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link spans get a fixed blue colour and no underline instead of the default
                    // link style.
                    ds.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan clickablePrivacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = WebViewActivity.createIntent(context, mFullReseller.getPrivacyURL(), true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "setTermsTv terms: ", e);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                    ds.setUnderlineText(false);
                }
            };

            // indexOf gives the first occurrence, so if the same URL text also appeared earlier,
            // such as inside the email sentence, the span would sit on that earlier spot.
            disclaimerSpan.setSpan(clickableTermsSpan, disclaimerText.indexOf(terms),
                    disclaimerText.indexOf(terms) + terms.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            disclaimerSpan.setSpan(clickablePrivacySpan, disclaimerText.indexOf(privacy),
                    disclaimerText.indexOf(privacy) + privacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            disclaimerView.setText(disclaimerSpan);
            // Added as a non-selectable footer with no data object, so tapping it does not select
            // a list row.
            plan_lv.addFooterView(listViewFooter, null, false);
        }
    }

    /**
     * Builds a fresh adapter for the purchased list each time it is shown.
     */
    private void populatePurchasedPlans(List<PackagePlan> plans) {
        ShopPurchasedAdapter adapter = new ShopPurchasedAdapter(this, this);
        adapter.addAll(plans);
        mPurchasedPlansLv.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
    }

    /**
     * Asks the backend for an order id for a one-time plan. On success the dialog is dismissed,
     * the "id" field becomes the order id, and BuyRazorActivity opens with the
     * "package_plan_one_time" type; this activity then finishes at once. On error only the dialog
     * is dismissed and an error snackbar shown.
     */
    private void getRazorPlanId(PackagePlan plan, ProgressDialog dialog, Activity activity) {
        AppController.getInstance().getApiInterface().getOrderIdPlan(SharedPreferencesHelper.getFullAccessToken(), plan.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject obj) {
                        dialog.dismiss();
                        String orderId = obj.get("id").getAsString();
                        // Currency precedence is plan, then full reseller, then basic reseller;
                        // for example a plan currency "eur" is sent as "EUR", and an empty plan
                        // currency with a full reseller on "usd" sends "USD".
                        String currency = "";
                        if (plan.getCurrency() != null && !plan.getCurrency().isEmpty()) {
                            currency = plan.getCurrency();
                        } else if (mFullReseller != null) {
                            currency = mFullReseller.getCurrency();
                        } else if (mBasicReseller != null) {
                            currency = mBasicReseller.getCurrency();
                        }
                        Intent intent = BuyRazorActivity.createIntent(activity, "package_plan_one_time", orderId, plan.getPackagePlanInfo().getName(), String.valueOf(plan.getPrice()), currency.toUpperCase(), plan.getId());
                        startActivityForResult(intent, BUY_REQUEST_CODE);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as getRazorPlanId but asks for a subscription id and opens BuyRazorActivity with
     * the "package_plan" type.
     */
    private void getRazorSubId(PackagePlan plan, ProgressDialog dialog, Activity activity) {
        AppController.getInstance().getApiInterface().getSubscriptionId(SharedPreferencesHelper.getFullAccessToken(), plan.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject obj) {
                        dialog.dismiss();
                        String orderId = obj.get("id").getAsString();
                        String currency = "";
                        if (plan.getCurrency() != null && !plan.getCurrency().isEmpty()) {
                            currency = plan.getCurrency();
                        } else if (mFullReseller != null) {
                            currency = mFullReseller.getCurrency();
                        } else if (mBasicReseller != null) {
                            currency = mBasicReseller.getCurrency();
                        }
                        Intent intent = BuyRazorActivity.createIntent(activity, "package_plan", orderId, plan.getPackagePlanInfo().getName(), String.valueOf(plan.getPrice()), currency.toUpperCase(), plan.getId());
                        startActivityForResult(intent, BUY_REQUEST_CODE);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Binds views and click handlers; both the in-app row and the card row open the same in-app
     * list view, and on devices with only HMS available the third-party row gets the generic
     * payment-methods label.
     */
    private void initViews() {
        progress = findViewById(R.id.progress);
        mRestoreWrapper = findViewById(R.id.restore_wrapper);
        plan_lv = findViewById(R.id.plan_listview);
        mPaymentWrapper = findViewById(R.id.plans_payment_wrapper);
        mBuyInAppWrapper = findViewById(R.id.buy_in_app_wrapper);
        mBuyIdealWrapper = findViewById(R.id.buy_ideal_wrapper);
        mBuyThirdPartyWrapper = findViewById(R.id.buy_third_party_wrapper);
        mBuyThirdPartyText = findViewById(R.id.buy_third_party_text);
        mBuyCCWrapper = findViewById(R.id.buy_cc_wrapper);
        mBuyThirdPartyText = findViewById(R.id.buy_third_party_text);
        mPurchasedPlansLv = findViewById(R.id.plans_purchased_listview);
        mPurchasedPlansWrapper = findViewById(R.id.plans_purchased_wrapper);
        mPlansIntroductionWrapper = findViewById(R.id.plans_introduction_container);
        mViablePlansSubtitle = findViewById(R.id.plans_viable_subtitle);
        mSwitchViewButton = findViewById(R.id.plans_purchased_switch_view);
        mPurchasePlan = findViewById(R.id.plans_viable_continue);

        ViewBackgroundHelper.setDefaultButtonView(mSwitchViewButton, this);
        mSwitchViewButton.setOnClickListener(view -> plansViewSwitched());

        // The restore row disables itself so a second tap cannot start another connection while
        // one is pending; a successful billing setup re-enables it.
        mRestoreWrapper.setOnClickListener(v -> {
            mRestoreWrapper.setClickable(false);
            mRestoreWrapper.setEnabled(false);
            createBillingClientConnection();
        });

        if (XMSUtil.isOnlyHMSAvailable()) {
            mBuyThirdPartyText.setText(getString(R.string.payment_methods));
        }

        mBuyInAppWrapper.setOnClickListener(view -> showInApp());
        mBuyIdealWrapper.setOnClickListener(view -> showIdealPayment());
        mBuyThirdPartyWrapper.setOnClickListener(view -> showThirdParty());
        mBuyCCWrapper.setOnClickListener(view -> showInApp());
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppController.isUserLoggedIn) {

        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The close icon in the action bar behaves exactly like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * The current fragment, if any, handles back first. Signed-in users leave normally, while
     * signed-out users are sent to a login screen and this activity is not finished. For example a
     * device kind of "stb" with the full reseller's STB restriction on opens LoginActivity, and a
     * phone with the general restriction off opens LoginConnectActivity.
     */
    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (!AppController.isUserLoggedIn) {
                // When registration is restricted for this device kind ("stb" or other), only
                // plain login is offered; otherwise the connect screen is. Before a sign-in only
                // the basic reseller is stored, whose restriction is for set-top boxes alone.
                if (mFullReseller != null ? (mFullReseller.isRestrictUserRegistrationFromApp() && !mDeviceKind.equals("stb")) || (mFullReseller.isRestrictUserRegistrationFromAppSTB() && mDeviceKind.equals("stb"))
                        : mBasicReseller.isRestrictUserRegistrationFromAppSTB() && mDeviceKind.equals("stb")) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, LoginConnectActivity.class));
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void screenEvent() {
        new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendScreen("Shop")
                .buildAndSend("OpenScreen");
        new FirebaseAnalyticsBundleBuilder()
                .sendSegmentScreenVisitedEvent("Shop");
    }

    @Override
    public void itemPlanClicked(Object item) {
        purchasePlan((PackagePlan) item);
    }

    @Override
    public void itemPlanSelected(PackagePlan plan) {
        selectedPlan = plan;

        final View oldView = plan_lv.findViewWithTag("ContinueFooter");

        if (oldView != null) {
            ((Button) oldView.findViewById(R.id.item_button)).setAlpha(1f);
        }
    }

    @Override
    public void itemCodeClicked(PackagePlan item) {
        if (mViewModel.hasCodeOption() && item != null) {
            if (item.isPurchasedByUser()) {
                return;
            }
            if (item.getPrice() > 0) {
                showCodeDialog(item);
            } else if (item.getPrice() == 0) {
                RetrofitTasks.buyFreePlan(this, item.getId(), "package_plan");
            }
        }
    }

    @Override
    public void plansViewSwitched() {
        hidePurchasedPlans();
        showViablePlans();
    }

    @Override
    public void codeSubmitted(String code) {
        // Sent without a plan, unlike the dialog path, which passes the plan the code is for.
        mViewModel.submitCode(null, code);
    }

    @Override
    public void itemRazorPlanCanceled(PackagePlan plan) {
        mViewModel.cancelRazorPlan(plan);
    }

    @Override
    public void itemInAppPlanCanceled(PackagePlan plan) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivity(Intent.createChooser(intent, ""));
        finish();
    }

    /**
     * Picks the flow from the full reseller's purchase type: "razor" shows a spinner and asks for
     * a subscription or one-time order id by payment type, "inapp" logs a checkout event and opens
     * BuyActivity, and "stripe" opens the web checkout. Without a full reseller, or with any other
     * type, nothing happens.
     */
    private void purchasePlan(PackagePlan plan) {
        if (mFullReseller != null) {
            if (mFullReseller.getPurchaseTypeAndroid().equals("razor")) {
                ProgressDialog progress = new ProgressDialog(this, R.style.ProgressDialog);
                progress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                progress.setMessage(getString(R.string.loading));
                progress.show();

                if (plan.getPaymentType().equals("subscription")) {
                    getRazorSubId(plan, progress, this);
                } else {
                    getRazorPlanId(plan, progress, this);
                }
            } else if (mFullReseller.getPurchaseTypeAndroid().equals("inapp")) {
                try {
                    // intValue drops any fraction, so a price like 9.99 reaches the event as 9; a
                    // failure here is only logged and does not stop the purchase.
                    FacebookAnalytics.logInitiateCheckoutEvent("package_plan", plan.getId(), plan.getPrice().intValue());
                } catch (Exception e) {
                    Log.e("FacebookAnalytics", "logInitiateCheckoutEvent: ", e);
                }
                startActivityForResult(BuyActivity.createIntent(this, "package_plan", plan.getId(),
                        plan.getPackagePlanInfo().getName(), String.valueOf(Helper.convertPrice(plan.getPrice())),
                        SharedPreferencesHelper.getAccessToken(), currency, plan.getGoogleInAppProductId(), plan.getPaymentType()), BUY_REQUEST_CODE);
            } else if (mFullReseller.getPurchaseTypeAndroid().equals("stripe")) {
                navigateToStripe(plan);
            }
        }
    }

    /**
     * The dialog offers three actions, each closing it first: buy goes to purchasePlan, cancel
     * just closes, and enter submits the typed code with this plan. Only a code that is blank
     * after trimming is skipped; the code itself is sent untrimmed, so "  ab " goes as typed.
     */
    public void showCodeDialog(PackagePlan planDto) {
        View codeLayout = getLayoutInflater().inflate(R.layout.dialog_shop, null);
        AlertDialog.Builder alertMessageBuilder = new AlertDialog.Builder(this);
        alertMessageBuilder.setView(codeLayout).setCancelable(true);
        AlertDialog alertDialog = alertMessageBuilder.create();
        alertDialog.show();
        codeLayout.findViewById(R.id.dialog_shop_buy).setOnClickListener(view -> {
            alertDialog.cancel();
            purchasePlan(planDto);
        });
        codeLayout.findViewById(R.id.dialog_shop_cancel).setOnClickListener(view -> alertDialog.cancel());
        codeLayout.findViewById(R.id.dialog_shop_enter).setOnClickListener(view -> {
            alertDialog.cancel();
            String code = ((TextView) codeLayout.findViewById(R.id.dialog_shop_code)).getText().toString();
            if (!code.trim().isEmpty()) {
                mViewModel.submitCode(planDto, code);
            }
        });
    }

    /**
     * Hides the payment chooser; a known empty purchased list shows the viable plans, and any
     * other case shows the purchased list.
     */
    public void showInApp() {
        findViewById(R.id.plans_payment_wrapper).setVisibility(View.GONE);
        if (mPurchasedPlans != null && mPurchasedPlans.size() == 0) {
            hidePurchasedPlans();
            showViablePlans();
        } else {
            hideViablePlans();
            showPurchasedPlans();
        }
    }

    /**
     * Nothing happens when no buy URL is configured; otherwise the URL template is filled with the
     * access token and lower-case language and opened in the web view in "hyperpay" mode.
     */
    public void showThirdParty() {
        String url = AppController.getBuyWebUrl();
        if (!TextUtils.isEmpty(url)) {
            startActivityForResult(WebViewActivity.createIntent(this, String.format(url, SharedPreferencesHelper.getAccessToken(),
                    SharedPreferencesHelper.getSelectedLanguage().toLowerCase()), "package_plan", SharedPreferencesHelper.getAccessToken(),
                    currency, SharedPreferencesHelper.getSelectedLanguage().toLowerCase(), "hyperpay"), BUY_REQUEST_CODE);
        }
    }

    /**
     * Same as showThirdParty but uses the iDEAL URL and the "ideal" mode.
     */
    public void showIdealPayment() {
        String url = AppController.getBuyIdealUrl();
        if (!TextUtils.isEmpty(url)) {
            startActivityForResult(WebViewActivity.createIntent(this, String.format(url, SharedPreferencesHelper.getAccessToken(),
                    SharedPreferencesHelper.getSelectedLanguage().toLowerCase()), "package_plan", SharedPreferencesHelper.getAccessToken(),
                    currency, SharedPreferencesHelper.getSelectedLanguage().toLowerCase(), "ideal"), BUY_REQUEST_CODE);
        }
    }

    /**
     * Unlike the other web flows, the URL is passed unformatted and the plan id, name and
     * converted price travel as separate arguments in "stripe" mode.
     */
    private void navigateToStripe(PackagePlan item) {
        String url = AppController.getBuyWebUrl();
        if (!TextUtils.isEmpty(url)) {
            startActivityForResult(WebViewActivity.createIntent(this, url, "package_plan", item.getId(),
                    item.getPackagePlanInfo().getName(), String.valueOf(Helper.convertPrice(item.getPrice())), SharedPreferencesHelper.getAccessToken(),
                    currency, SharedPreferencesHelper.getSelectedLanguage().toLowerCase(), "stripe"), BUY_REQUEST_CODE);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Purchase updates are not handled here
    }

    /**
     * Each of the four payment rows is shown or hidden by its own view model flag, after the whole
     * chooser is made visible.
     */
    private void showPaymentOptions() {
        mPaymentWrapper.setVisibility(View.VISIBLE);

        if (mViewModel.showCCPaymentOption()) {
            mBuyCCWrapper.setVisibility(View.VISIBLE);
        } else {
            mBuyCCWrapper.setVisibility(View.GONE);
        }
        if (mViewModel.showIdealPaymentOption()) {
            mBuyIdealWrapper.setVisibility(View.VISIBLE);
        } else {
            mBuyIdealWrapper.setVisibility(View.GONE);
        }
        if (mViewModel.showInAppPaymentOption()) {
            mBuyInAppWrapper.setVisibility(View.VISIBLE);
        } else {
            mBuyInAppWrapper.setVisibility(View.GONE);
        }
        if (mViewModel.showThirdPartyPayment()) {
            mBuyThirdPartyWrapper.setVisibility(View.VISIBLE);
        } else {
            mBuyThirdPartyWrapper.setVisibility(View.GONE);
        }
    }

    private void showPurchasedPlans() {
        populatePurchasedPlans(mPurchasedPlans);
        mPurchasedPlansWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * An empty viable list shows a snackbar whose OK goes back; the viable wrapper is made visible
     * in both cases.
     */
    private void showViablePlans() {
        if (mViablePlans.size() > 0) {
            populateViablePlans(mViablePlans);
        } else {
            showSnackbarMessageWithAction(getString(R.string.dont_have_shop), getString(R.string.ok), view -> onBackPressed());
        }

        findViewById(R.id.plans_viable_wrapper).setVisibility(View.VISIBLE);
    }

    private void hidePurchasedPlans() {
        mPurchasedPlansWrapper.setVisibility(View.GONE);
    }

    private void hideViablePlans() {
        findViewById(R.id.plans_viable_wrapper).setVisibility(View.GONE);
    }

    @Override
    public void explorePlansClicked() {
        mPlansIntroductionWrapper.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        mViewModel.getAllPackagePlans();
    }
}
