package com.garrilin.streannott.util.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that can be inflated on Android 5.0-5.1, where WebView crashes with an AppCompat
 * context ("Resources$NotFoundException"); it gets a context with a plain configuration there.
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    private static Context getFixedContext(Context context) {
        // Applies only to API 21 and 22; other versions get the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A fresh Configuration drops the wrapped context's overrides. The caller's context
            // itself is not changed.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
