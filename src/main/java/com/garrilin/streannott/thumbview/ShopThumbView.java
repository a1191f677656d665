/*
 * Floating extended button that has no label or click handler until init sets them; each tap then
 * starts the shop screen from the context given to init, passing false to
 * ShopActivity.createIntent.
 */
package com.garrilin.streannott.thumbview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;

/**
 * Floating "Shop" button over the application layout; a tap opens the shop.
 */
public class ShopThumbView extends ExtendedFloatingActionButton {

    public ShopThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context) {
        setText(R.string.shop);
        setOnClickListener(view -> context.startActivity(ShopActivity.createIntent(context, false)));
    }
}
