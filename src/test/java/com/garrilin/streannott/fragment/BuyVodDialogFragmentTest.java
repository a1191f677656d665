/*
 * Walks the VOD rent dialog from pricing to a granted purchase. It checks that the buy button
 * shows title and price and that the server validates discount codes. Buying must hand the store
 * product and amount to the Play purchase screen, and the purchase returned through the billing
 * callback must grant access. Finally the stored full reseller is cleared, after which the buy
 * button starts no activity. Access is read through ShopActivityTest.hasAccess.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BuyActivity;
import com.garrilin.streannott.activity.BuyRazorActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.garrilin.streannott.activity.ShopActivityTest.hasAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyVodDialogFragmentTest extends BackendTestBase {

    @Test
    public void theRentDialogPricesTheVodAndBuysItByThePurchaseType() throws Exception {
        signIn("test@example.com", "secret123");
        // The host activity here only supplies the fragment manager and the string resources.
        SearchActivity host = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // as the movie header opens it for a VOD on sale
        FeaturedContentDTO vod = new FeaturedContentDTO(AppController.getInstance()
                .getApiInterface().getVodById(SharedPreferencesHelper.getFullAccessToken(), "vod-3").blockingFirst());
        BuyVodDialogFragment dialog = BuyVodDialogFragment.newInstance(vod);
        dialog.show(host.getSupportFragmentManager(), "buy");
        // show commits the fragment transaction asynchronously, so the view stays null until the
        // main looper runs it.
        awaitMain(() -> dialog.getView() != null);
        View view = dialog.getView();
        Button buy = view.findViewById(R.id.buyBtnVodDialog);
        // Button text is the title, a space, then the formatted price.
        assertEquals("Night Shift $3.99", buy.getText().toString());

        // a discount code is checked by the server: a wrong one is marked, a valid one opens a Razor order
        TextInputLayout code = view.findViewById(R.id.discountCodeInputLayout);
        code.getEditText().setText("NOPE");
        view.findViewById(R.id.applyDiscountBtn).performClick();
        // The error is set only after the server has answered, hence the wait.
        awaitMain(() -> code.getError() != null);
        assertEquals(host.getString(R.string.invalid_code), code.getError().toString());
        code.getEditText().setText("HALFOFF");
        view.findViewById(R.id.applyDiscountBtn).performClick();
        // A valid code opens the order screen straight away, without pressing buy.
        assertEquals(BuyRazorActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // the reseller sells through Google Play: buying opens the Play purchase of the VOD
        buy.performClick();
        Intent intent = awaitStarted();
        // Extras carry the store product id and the price as a plain decimal string without a
        // currency sign.
        assertEquals("vod_night_shift", intent.getStringExtra("storeId"));
        assertEquals("3.99", intent.getStringExtra("amount"));
        // Opening the purchase screen grants nothing by itself.
        assertFalse(hasAccess("vod-3", "vod"));

        // the purchase Play hands back is granted by the server
        BuyActivity play = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        // The purchase JSON names the same product id that was passed as storeId and purchaseState
        // 1, the purchased state; access appears only once the server has granted it.
        play.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"packageName\":\"com.garrilin.streannott\",\"productId\":\"vod_night_shift\","
                        + "\"purchaseToken\":\"play-token-2\",\"purchaseState\":1}", "signature")));
        awaitMain(() -> hasAccess("vod-3", "vod"));

        // with no full reseller stored the purchase route is unknown: buying starts nothing
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(null);
        BuyVodDialogFragment noReseller = BuyVodDialogFragment.newInstance(vod);
        noReseller.show(host.getSupportFragmentManager(), "buy");
        awaitMain(() -> noReseller.getView() != null);
        // Intents queued earlier, the order screen and the Play screen, are cleared so nextStarted
        // sees only what this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        noReseller.getView().findViewById(R.id.buyBtnVodDialog).performClick();
        // Idling runs anything the click posted before the test checks that nothing was started.
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());
    }
}
