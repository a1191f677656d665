/*
 * Runs one Google Play purchase described by intent extras. It connects a BillingClient, fetches
 * details for the single product in storeId, and launches the billing flow. Purchases reported to
 * onPurchasesUpdated are registered with the server: an item is then consumed, and a package_plan
 * purchase is acknowledged. The screen finishes with result 1 on success. Failures set result 0
 * and then either finish at once or show a snackbar whose OK finishes. purchaseData, saved when
 * the flow starts, feeds the analytics events, and mProcessing blocks Back once a purchase is
 * being handled.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Receives purchase results through PurchasesUpdatedListener, since the billing client is built
 * with this as its listener.
 */
public class BuyActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Built in onCreate and closed in onDestroy.
     */
    private BillingClient mBillingClient;
    /**
     * Set when a purchase begins; only the success paths clear it, so Back stays blocked on error
     * screens until OK finishes.
     */
    private boolean mProcessing = false;
    /**
     * Stays null unless startBillingFlow ran in this activity.
     */
    private SkuDetails purchaseData;
    private String type;
    private String itemId;
    private String name;

    /**
     * amount must be an integer string for the purchase event; for example "5" logs 5, while
     * "4.99" fails to parse and only a log line is written. paymentType "subscription" selects a
     * subscription product.
     */
    public static Intent createIntent(Context context, String type, String id, String title, String amount, String token, String currency, String packageId, String paymentType) {
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("datatype", type);
        intent.putExtra("dataId", id);
        intent.putExtra("name", title);
        intent.putExtra("amount", amount);
        intent.putExtra("token", token);
        intent.putExtra("currency", currency);
        intent.putExtra("storeId", packageId);
        intent.putExtra("paymentType", paymentType);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        initData();
        // The client must be built with enablePendingPurchases.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        createBillingClientConnection();
        initActionBar();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("dataId");
            this.type = intent.getStringExtra("datatype");
            this.name = intent.getStringExtra("name");
        }
    }

    private void createBillingClientConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup codes other than OK leave the screen as it is, with no flow started.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects on every disconnect, and a successful reconnect queries and starts
                // the flow again.
                createBillingClientConnection();
            }
        });
    }

    /**
     * Despite the name, this fetches product details for the one storeId product and starts the
     * flow for the first entry whose id matches. A non-empty list without a match does nothing.
     */
    private void queryPurchases() {

        List<String> skuList = new ArrayList<>();
        skuList.add(getIntent().getStringExtra("storeId"));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(getBuyType());
        mBillingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    skuDetailsList != null && skuDetailsList.size() > 0) {

                String productKey = getIntent().getStringExtra("storeId");
                for (SkuDetails item : skuDetailsList) {
                    if (item.getSku().equals(productKey)) {
                        startBillingFlow(item);
                        return;
                    }
                }
            } else {
                setResult(0);
                // Uses the String overload inherited from BaseActivity; the "301 - " prefix marks
                // this lookup failure in the message.
                showSnackbarMessageWithAction("301 - " + getString(R.string.server_error), getString(R.string.ok), view -> finish());
            }
        });
    }

    private String getBuyType() {
        // Any other paymentType, including a missing one, is treated as a one-time in-app product.
        return "subscription".equals(getIntent().getStringExtra("paymentType")) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    private void startBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // Saved for the analytics and package request code that runs later; a purchase that Play
        // hands over without a flow started here has none.
        purchaseData = skuDetails;

        mBillingClient.launchBillingFlow(BuyActivity.this, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // OK and ITEM_ALREADY_OWNED with a purchase list are handled the same way, so an owned
        // item gets registered, and then consumed or acknowledged, again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            setResult(0);
            showSnackbarMessageWithAction(R.string.refund_is_in_process, R.string.ok, view -> finish());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            setResult(0);
            finish();
        } else {
            // The error event is sent only if purchaseData was set.
            sendSegmentBuyItemInAppError(billingResult.getDebugMessage());
            setResult(0);
            finish();
        }
    }

    private void handlePurchase(Purchase purchase) {
        mProcessing = true;

        // The datatype extra must be present, because equals is called on it; only "package_plan"
        // takes the plan path.
        if (getIntent().getStringExtra("datatype").equals("package_plan")) {
            handlePackagePurchase(purchase);
        } else {
            handleItemPurchase(purchase);
        }

    }

    private void handleItemPurchase(Purchase purchase) {
        // Both the stored device and the stored user must exist, because their fields are read
        // below.
        Device device = SharedPreferencesHelper.getDevice();
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();

        // Analytics failures are logged and never stop the server registration.
        if (getBuyType().equals(BillingClient.SkuType.INAPP)) {
            try {
                FacebookAnalytics.logPurchaseEvent(getIntent().getStringExtra("datatype"), getIntent().getStringExtra("dataId"), Integer.parseInt(getIntent().getStringExtra("amount")));
            } catch (Exception e) {
                Log.e("FacebookAnalytics", "logPurchaseEvent: ", e);
            }
        } else {
            try {
                FacebookAnalytics.logSubscribeEvent();
            } catch (Exception e) {
                Log.e("FacebookAnalytics", "logSubscribeEvent: ", e);
            }
        }

        // The purchase token goes to the server before consuming, so a registration failure leaves
        // the purchase unconsumed.
        AppController.getInstance().getApiInterface()
                .inAppPurchaseVod(SharedPreferencesHelper.getFullAccessToken(),
                        getIntent().getStringExtra("dataId"),
                        device.getId(),
                        device.getKind(),
                        device.getOsVersion(),
                        String.valueOf(user.getZip()),
                        TimeZone.getDefault().toString(),
                        purchase.getPackageName(),
                        getIntent().getStringExtra("storeId"),
                        purchase.getPurchaseToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<UserServicesDTO>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<UserServicesDTO> response) {
                        // The observable emits a Response wrapper, so any HTTP reply that arrives
                        // comes here, and its body is stored as it is.
                        SharedPreferencesHelper.putUserServices(response.body());
                        // Consuming lets the same in-app item be bought again.
                        consume(purchase, "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or conversion errors end here with result 0, and the OK button
                        // finishes the screen.
                        sendSegmentBuyItemInAppError(e.getMessage());
                        setResult(0);
                        showSnackbarMessageWithAction(R.string.something_went_wrong_refund, R.string.ok, (view) -> finish());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handlePackagePurchase(Purchase purchase) {
        Device device = SharedPreferencesHelper.getDevice();
        UserDTO user = UserDatabaseProvider.provideUserDataSource().getUser();

        if (getBuyType().equals(BillingClient.SkuType.INAPP)) {
            try {
                FacebookAnalytics.logPurchaseEvent(getIntent().getStringExtra("datatype"), getIntent().getStringExtra("dataId"), Integer.parseInt(getIntent().getStringExtra("amount")));
            } catch (Exception e) {
                Log.e("FacebookAnalytics", "logPurchaseEvent: ", e);
            }
        } else {
            try {
                FacebookAnalytics.logSubscribeEvent();
            } catch (Exception e) {
                Log.e("FacebookAnalytics", "logSubscribeEvent: ", e);
            }
        }


        // This record is stored in preferences only when the server call fails through the non-504
        // path.
        JSONObject inAppPurchaseRequest = new JSONObject();
        try {
            inAppPurchaseRequest.put("dataId", getIntent().getStringExtra("dataId"));
            inAppPurchaseRequest.put("storeId", getIntent().getStringExtra("storeId"));
            inAppPurchaseRequest.put("purchase", purchase.getPackageName());
            inAppPurchaseRequest.put("purchase", purchase.getPurchaseToken());
            // Price, currency and product id are included only when this activity launched the
            // flow.
            if (purchaseData != null) {
                inAppPurchaseRequest.put("amount", purchaseData.getPrice());
                inAppPurchaseRequest.put("currency", purchaseData.getPriceCurrencyCode());
                inAppPurchaseRequest.put("productId", purchaseData.getSku());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppController.getInstance().getApiInterface()
                .inAppPurchasePlan(SharedPreferencesHelper.getFullAccessToken(), getIntent().getStringExtra("dataId"),
                        device.getId(), device.getKind(), device.getOsVersion(), String.valueOf(user.getZip()),
                        TimeZone.getDefault().toString(), purchase.getPackageName(),
                        getIntent().getStringExtra("storeId"),
                        purchase.getPurchaseToken(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<UserServicesDTO>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<UserServicesDTO> response) {
                        SharedPreferencesHelper.putUserServices(response.body());
                        acknowledgePurchase(purchase, "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A message such as "HTTP 504 Gateway Timeout" is treated as accepted:
                        // user services are reloaded and the purchase is acknowledged, with the
                        // message kept for the error event.
                        if (e.getMessage().contains("504")){
                            RetrofitTasks.getOnlyUserServices(getApplicationContext());
                            acknowledgePurchase(purchase, e.getMessage());
                        }else {
                            sendSegmentBuyItemInAppError(e.getMessage());
                            // Keeps the purchase details in preferences before the failure is
                            // shown.
                            SharedPreferencesHelper.putInAppPurchaseRequest(inAppPurchaseRequest.toString());
                            setResult(0);
                            showSnackbarMessageWithAction(R.string.something_went_wrong_refund, R.string.ok, (view) -> finish());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void acknowledgePurchase(Purchase purchase, String message) {
        // An acknowledged purchase skips straight to success with result 1.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // message is empty after a normal server reply and holds the 504 text on the
                    // timeout path.
                    sendSegmentBuyItemInAppError(message);
                    showErrorWithRefund();
                } else {
                    sendSegmentBuyItemInAppSuccess();
                    setResult(1);
                    mProcessing = false;
                    finish();
                }
            });
        } else {
            sendSegmentBuyItemInAppSuccess();
            mProcessing = false;
            setResult(1);
            finish();
        }

    }


    private void consume(Purchase purchase, String message) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, (billingResult, s) -> {
                    Log.d("t", "consume:  " + String.valueOf(billingResult));
                    // Any non-OK consume result shows the refund message; result 1 is set only
                    // after the item is consumed.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        sendSegmentBuyItemInAppError(message);
                        showErrorWithRefund();
                    } else {
                        sendSegmentBuyItemInAppSuccess();
                        mProcessing = false;
                        setResult(1);
                        finish();
                    }
                }
        );
    }

    private void showErrorWithRefund() {
        // Result 0 is set before the snackbar, so the caller sees failure however the screen ends.
        setResult(0);
        showSnackbarMessageWithAction(R.string.something_went_wrong_refund, R.string.ok, (view) -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the client's connection when the screen goes away.
        mBillingClient.endConnection();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once a purchase is being processed.
        if (!mProcessing) {
            super.onBackPressed();
        }
    }

    @Override
    public void screenEvent() {
        new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendScreen("Buy")
                .buildAndSend("OpenScreen");
    }

    private void sendSegmentBuyItemInAppSuccess() {
        // A purchase Play delivers without a flow launched here sends no event, because price and
        // currency are unknown.
        if (purchaseData == null) {
            return;
        }
        new FirebaseAnalyticsBundleBuilder().sendSegmentBuyItemSuccess(itemId, type, name, purchaseData.getPrice(), purchaseData.getPriceCurrencyCode(), "inapp", purchaseData.getSku());
    }

    private void sendSegmentBuyItemInAppError(String message) {
        if (purchaseData == null) {
            return;
        }
        new FirebaseAnalyticsBundleBuilder().sendSegmentBuyItemError(itemId, type, name, purchaseData.getPrice(), purchaseData.getPriceCurrencyCode(), "inapp", purchaseData.getSku(), message);
    }

    private void initActionBar() {
        // Failures while building the custom bar are swallowed, leaving the default bar.
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, true, true));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dark_accent_color)));
            } catch (Exception e) {

            }

        }
    }
}
