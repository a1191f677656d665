/*
 * Shows a purchase dialog for one featured video-on-demand item passed in through the argument
 * bundle. It prices the item for the device's country and sends the buy button to one of three
 * payment flows, chosen by the full reseller's Android purchase type. The in-app flow fetches the
 * video to get its store product id and opens BuyActivity, the razor flow asks the server for an
 * order id and opens BuyRazorActivity, and the stripe flow opens WebViewActivity on the buy web
 * URL. The razor and stripe screens report back through onActivityResult under one request code. A
 * discount code can be checked on the server and, if accepted, starts the razor flow with that
 * coupon.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BuyActivity;
import com.garrilin.streannott.activity.BuyRazorActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Currency;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BuyVodDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the featured content and onCreate reads it back.
     */
    public static final String ARG_PARAM1 = "param1";
    /**
     * Request code shared by the razor and stripe payment screens; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int BUY_REQUEST_CODE = 222;
    /**
     * Currency sent only to the in-app purchase screen. init replaces this default with the
     * content's currency, or else the full reseller's, so "USD" remains only when both are null.
     */
    private String mCurrency = "USD";

    private FeaturedContentDTO mFeaturedContent;

    /**
     * Read from shared preferences in init and again in navigateToStripe. When it is null, the buy
     * button does nothing and the rent disclaimer is hidden.
     */
    private ResellerDTO mFullReseller;
    private BasicResellerDTO mBasicReseller;

    private TextInputLayout discountCodeInputLayout;
    private TextInputEditText discountCodeEt;
    private TextView rentDisclaimerTv;

    public BuyVodDialogFragment() {
    }

    /**
     * Use this factory rather than the empty constructor. init dereferences the featured content
     * without checking it, so a fragment created without this argument fails when its view is
     * built.
     */
    public static BuyVodDialogFragment newInstance(FeaturedContentDTO featuredContentDTO) {
        BuyVodDialogFragment fragment = new BuyVodDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, featuredContentDTO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFeaturedContent = (FeaturedContentDTO) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the size is applied again whenever the dialog comes back to the
        // foreground.
        if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getAttributes() != null) {
            Window window = getDialog().getWindow();
            // A transparent window background means only the layout's own background is drawn, not
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            // The width is 90% of the physical screen width taken from system display metrics, not
            // from the activity's window. On a 1080-pixel-wide screen it is (int)(1080 * 0.90) =
            // 972 pixels, while the height follows the content.
            Rect windowRectangle = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
            windowLayoutParams.width = (int) (windowRectangle.width() * 0.90f);       //set window size as a percentage
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowLayoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_vod, container);

        return init(view);
    }

    private View init(View view) {
        Button buy_btn = view.findViewById(R.id.buyBtnVodDialog);
        discountCodeEt = view.findViewById(R.id.discountCodeEt);
        discountCodeInputLayout = view.findViewById(R.id.discountCodeInputLayout);
        rentDisclaimerTv = view.findViewById(R.id.rentDisclaimerVodDialog);

        mFullReseller = SharedPreferencesHelper.getFullReseller();
        // The disclaimer is shown only when a support email exists, because the message has no
        // meaning without that address.
        if (mFullReseller == null || TextUtils.isEmpty(mFullReseller.getSupportEmail())) {
            rentDisclaimerTv.setVisibility(View.GONE);
        } else {
            // The rent disclaimer string is a format pattern, and its single argument is the
            // reseller's support email.
            String text = String.format(getString(R.string.rent_disclaimer), mFullReseller.getSupportEmail());
            rentDisclaimerTv.setText(text);
            rentDisclaimerTv.setVisibility(View.VISIBLE);
        }

        // The displayed price comes from this content's currency entry for the device's country,
        // converted by Helper before display. The order requests repeat the same lookup to get the
        // currency entry id.
        Currency currency = Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent);
        double price = Helper.convertPrice(currency.getPrice());
        String currencyTxt = Helper.convertCurrency(currency.getCurrency());

        // The label is the content name, a space, then the converted currency text followed
        // directly by the price with no separator.
        buy_btn.setText(mFeaturedContent.getName() + " " + currencyTxt + price);

        if (mFeaturedContent.getCurrency() != null) {
            mCurrency = mFeaturedContent.getCurrency();
        } else if (mFullReseller != null && mFullReseller.getCurrency() != null) {
            mCurrency = mFullReseller.getCurrency();
        }

        // Clearing the transformation method removes any all-caps transformation from the button
        // style, so the content name keeps its own casing.
        buy_btn.setTransformationMethod(null);
        buy_btn.setOnClickListener(this);
        view.findViewById(R.id.applyDiscountBtn).setOnClickListener(this);
        view.findViewById(R.id.closeBuyVodDialog).setOnClickListener(this);

        discountCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an error left by a failed coupon check, so the invalid-code
                // message disappears as soon as the user types.
                discountCodeInputLayout.setErrorEnabled(false);
            }
        });

        // usesRazorPayment always returns false, so the discount code wrapper keeps whatever
        // visibility the layout gives it.
        if (usesRazorPayment()) {
            view.findViewById(R.id.discount_code_wrapper).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBuyVodDialog:
                dismissAllowingStateLoss();
                break;
            case R.id.applyDiscountBtn:
                String discountCode = discountCodeEt.getText().toString();
                // An empty field is sent to the server as null rather than as an empty string.
                if (TextUtils.isEmpty(discountCode)) {
                    discountCode = null;
                }
                checkCouponCode(discountCode);
                break;
            case R.id.buyBtnVodDialog:
                // Without a full reseller, or with a purchase type other than the three listed,
                // this does nothing.
                if (mFullReseller == null) {
                    break;
                }
                if (mFullReseller.getPurchaseTypeAndroid().equals("razor")) {
                    navigateToRazor();
                } else if (mFullReseller.getPurchaseTypeAndroid().equals("inapp")) {
                    navigateToBuy();
                } else if (mFullReseller.getPurchaseTypeAndroid().equals("stripe")) {
                    navigateToStripe();
                }
                break;
        }
    }

    /**
     * Asks the server, on an io thread, whether the coupon is valid for the current account, and
     * handles the answer on the main thread. A returned package plan starts the razor order flow
     * carrying its coupon. Any error, including a rejected code, puts the invalid-code message on
     * the input.
     */
    private void checkCouponCode(String code) {
        Log.e("COUPON_", "check code" + code);
        AppController.getInstance()
                .getApiInterface().checkCouponCode(SharedPreferencesHelper.getFullAccessToken(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PackagePlan>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PackagePlan packagePlan) {
                        navigateToRazor(packagePlan);
                    }

                    @Override
                    public void onError(Throwable e) {
                        discountCodeInputLayout.setErrorEnabled(true);
                        discountCodeInputLayout.setError(getString(R.string.invalid_code));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the video by id because the in-app purchase screen needs its Google in-app product id,
     * which is read from the fetched video rather than from the featured content.
     */
    private void navigateToBuy() {
        AppController.getInstance()
                .getApiInterface().getVodById(SharedPreferencesHelper.getFullAccessToken(), mFeaturedContent.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoOnDemand>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VideoOnDemand videoOnDemand) {
                        if (videoOnDemand != null) {
                            // The analytics call has its own try block, so a failure there is only
                            // logged and the purchase screen still opens. Casting the price to int
                            // drops the fraction, so 4.99 is logged as 4.
                            try {
                                FacebookAnalytics.logInitiateCheckoutEvent("vod", mFeaturedContent.getId(), (int) mFeaturedContent.getPrice());
                            } catch (Exception e) {
                                Log.e("FacebookAnalytics", "logInitiateCheckoutEvent: ", e);
                            }

                            // The intent carries the plain access token, while the lookup used the
                            // full one. The price is converted by Helper, and the purchase mode is
                            // fixed to "onetime".
                            Intent intent = BuyActivity.createIntent(getActivity(), "vod", mFeaturedContent.getId(),
                                    mFeaturedContent.getName(), String.valueOf(Helper.convertPrice(mFeaturedContent.getPrice())),
                                    SharedPreferencesHelper.getAccessToken(),
                                    mCurrency, videoOnDemand.getGoogleInAppProductId(), "onetime");
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Errors are ignored here, so the dialog stays open and shows no message.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Dismisses the dialog after onNext has launched the purchase screen, so
                        // it is gone when the user returns. The error path never reaches this
                        // point.
                        dismiss();
                    }
                });
    }

    /**
     * Requests a payment order for this content at the country's currency entry, applying the
     * coupon from the validated plan. The server's JSON reply must hold an "id" string. That id
     * goes to BuyRazorActivity as a "package_plan" purchase named after the plan, with the
     * currency entry's unconverted price and upper-cased currency code.
     */
    private void navigateToRazor(PackagePlan packagePlan) {
        Log.e("COUPON_", Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent).getId());
        AppController.getInstance()
                .getApiInterface().getOrderId(SharedPreferencesHelper.getFullAccessToken(),
                mFeaturedContent.getId(),
                Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent).getId(),
                packagePlan.getCoupon())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        String id = jsonObject.get("id").getAsString();
                        Log.d("t", "onNext: test123 " + mFeaturedContent.getCurrency());
                        Currency currency = Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent);
                        Log.d("t", "onNext: test123 " + currency.getCurrency());
                        Intent intent = BuyRazorActivity.createIntent(getActivity(), "package_plan", id,
                                packagePlan.getPackagePlanInfo().getName(), String.valueOf(currency.getPrice()),
                                currency.getCurrency().toUpperCase(), packagePlan.getId());
                        // Started for a result so that onActivityResult can report the outcome and
                        // close this dialog.
                        startActivityForResult(intent, BUY_REQUEST_CODE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only show a generic error snackbar on the host activity's
                        // content view, and the dialog stays open.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the same order request as the coupon variant but with a null coupon. It then launches
     * the razor screen as a "vod" purchase, using the content's own name and id.
     */
    private void navigateToRazor() {
        AppController.getInstance()
                .getApiInterface().getOrderId(SharedPreferencesHelper.getFullAccessToken(),
                mFeaturedContent.getId(),
                Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent).getId(),
                null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        String id = jsonObject.get("id").getAsString();
                        Log.d("t", "onNext: test123 " + mFeaturedContent.getCurrency());
                        Currency currency = Helper.getCurrencyForCountry(Helper.getCountryCode(getActivity()), mFeaturedContent);
                        Log.d("t", "onNext: test123 " + currency.getCurrency());
                        Intent intent = BuyRazorActivity.createIntent(getActivity(), "vod", id,
                                mFeaturedContent.getName(), String.valueOf(currency.getPrice()),
                                currency.getCurrency().toUpperCase(), mFeaturedContent.getId());
                        startActivityForResult(intent, BUY_REQUEST_CODE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Re-reads the full reseller and loads the basic reseller from the app database. The currency
     * is taken from the full reseller first, then the basic one, and is otherwise an empty string.
     * Nothing happens when the buy web URL is empty; otherwise the web checkout gets the converted
     * price, the plain access token and the selected language in lower case.
     */
    private void navigateToStripe() {
        String url = AppController.getBuyWebUrl();
        mFullReseller = SharedPreferencesHelper.getFullReseller();
        mBasicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();

        String currency = mFullReseller != null ? mFullReseller.getCurrency() : mBasicReseller != null ? mBasicReseller.getCurrency() : "";
        if (!(TextUtils.isEmpty(url))) {
            Intent intent = WebViewActivity.createIntent(getContext(), url, "vod",
                    mFeaturedContent.getId(), mFeaturedContent.getName(),
                    String.valueOf(Helper.convertPrice(mFeaturedContent.getPrice())),
                    SharedPreferencesHelper.getAccessToken(),
                    currency,
                    SharedPreferencesHelper.getSelectedLanguage().toLowerCase(),
                    "stripe");
            startActivityForResult(intent, BUY_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUY_REQUEST_CODE) {
            // Only result codes 1 (success) and 0 (failure) are handled, and both show a snackbar
            // and close the dialog. Any other code, such as Activity.RESULT_OK (-1), leaves the
            // dialog open with no message.
            if (resultCode == 1) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.string_success), Snackbar.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
            } else if (resultCode == 0) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.payment_failed), Snackbar.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Always returns false. init uses it to decide whether to reveal the discount code wrapper.
     */
    private boolean usesRazorPayment() {
        return false;
    }

    private boolean usesStripe() {
        return false;
    }
}
