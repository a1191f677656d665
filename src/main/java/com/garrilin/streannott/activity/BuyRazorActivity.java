package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.streannott.R;

/**
 * Stand-in for the Razorpay checkout of an order, which can't be had here: it shows the order and
 * that card payment is not available, and answers "not paid" (result 0) to the caller.
 */
public class BuyRazorActivity extends BaseActivity {

    private static final String EXTRA_NAME = "intentName";
    private static final String EXTRA_PRICE = "intentPrice";
    private static final String EXTRA_CURRENCY = "intentCurrency";
    private static final int RESULT_NOT_PAID = 0;

    /**
     * @param type    "vod", "package_plan" or "package_plan_one_time"
     * @param orderId the Razorpay order (or subscription) the server created
     * @param id      the VOD or plan id
     */
    public static Intent createIntent(Context context, String type, String orderId, String name, String price,
                                      String currency, String id) {
        // Only name, price and currency go into the intent, and onCreate reads just these three
        // extras.
        return new Intent(context, BuyRazorActivity.class)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_PRICE, price)
                .putExtra(EXTRA_CURRENCY, currency);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_razor);
        // Set first, so leaving this screen any way, back included, answers 0 to the caller.
        setResult(RESULT_NOT_PAID);

        ((TextView) findViewById(R.id.buy_razor_name)).setText(getIntent().getStringExtra(EXTRA_NAME));
        ((TextView) findViewById(R.id.buy_razor_price)).setText(
                getIntent().getStringExtra(EXTRA_PRICE) + " " + getIntent().getStringExtra(EXTRA_CURRENCY));
    }
}
