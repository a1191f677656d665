/*
 * Takes a Play purchase through BuyActivity while Play billing can't be reached. It opens the shop
 * as a signed-in user, taps buy on the first viable plan and builds the BuyActivity that starts.
 * It then passes the activity a purchase update directly, checks that the server grants channel
 * access, and checks that the failed acknowledgement ends the screen with a refund message.
 */
package com.garrilin.streannott.activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.garrilin.streannott.activity.ShopActivityTest.hasAccess;
import static com.garrilin.streannott.activity.ShopActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest extends BackendTestBase {

    @Test
    public void aPlayPurchaseIsGrantedByTheServerThenAcknowledged() throws Exception {
        ShopActivity shop = ShopActivityTest.openShop("test@example.com", "secret123");
        ShopActivityTest.viablePlanRows(shop)[0].findViewById(R.id.item_shop_plan_buy).performClick();
        // The buy tap starts BuyActivity, built here with that intent.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, nextStarted()).setup().get();
        // Play billing can't be reached here: the screen waits and nothing is granted
        ShadowLooper.idleMainLooper();
        assertFalse(buy.isFinishing());
        assertFalse(hasAccess("ch-sports", "channel"));

        // The purchase is marked not yet acknowledged, so the screen must acknowledge it after the
        // server grants access.
        buy.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.garrilin.streannott\","
                        + "\"productId\":\"plan_premium\",\"purchaseToken\":\"play-token-1\",\"purchaseState\":1,\"acknowledged\":false}", "signature")));
        // The grant runs in the background, so access is polled until the server has recorded it.
        awaitMain(() -> hasAccess("ch-sports", "channel"));
        // the acknowledgement can't reach Play either: the user is told of the refund, the result is "not paid"
        String refund = buy.getString(R.string.something_went_wrong_refund);
        awaitMain(() -> shows(buy, refund));
        // Tapping the snackbar action finishes the screen.
        buy.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(buy.isFinishing());
        // 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(buy).getResultCode());
    }
}
