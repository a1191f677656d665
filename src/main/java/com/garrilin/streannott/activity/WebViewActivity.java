package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrilin.streannott.R;

import java.nio.charset.StandardCharsets;

/**
 * In-app browser for web pages (terms, privacy, ads' "learn more", YouTube fallback) and for web
 * payment pages. A payment page gets the order's fields posted as a form; the payment flow ends by
 * loading a page whose last path segment is "success" (result 1) or "failure" (result 0), e.g.
 * {@code <base>payment/success}. Leaving the page earlier also answers 0 (not paid).
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "intentWebURL";
    private static final String EXTRA_RETURN_TO_CALLER = "returnToCaller";
    private static final String EXTRA_PAYMENT_FORM = "paymentForm";
    private static final String PAGE_SUCCESS = "success";
    private static final String PAGE_FAILURE = "failure";
    /**
     * RESULT_NOT_PAID equals Activity.RESULT_CANCELED (0), so a failed payment and leaving with
     * back look the same to the caller.
     */
    private static final int RESULT_PAID = 1;
    private static final int RESULT_NOT_PAID = 0;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    /**
     * @param returnToCaller the action bar's up arrow goes back to the calling screen (a page read
     *                       in the middle of a form), not to the main screen
     */
    public static Intent createIntent(Context context, String url, boolean returnToCaller) {
        return createIntent(context, url).putExtra(EXTRA_RETURN_TO_CALLER, returnToCaller);
    }

    /** Payment page for a plan (the page's URL already carries the token and the language). */
    public static Intent createIntent(Context context, String url, String type, String accessToken, String currency,
                                      String lang, String paymentMethod) {
        return createPaymentIntent(context, url, "type", type, "accessToken", accessToken, "currency", currency,
                "lang", lang, "paymentMethod", paymentMethod);
    }

    /** Payment page for one item: a plan or a VOD (type "package_plan" / "vod") with its id, name and price. */
    public static Intent createIntent(Context context, String url, String type, String id, String name, String price,
                                      String accessToken, String currency, String lang, String paymentMethod) {
        return createPaymentIntent(context, url, "type", type, "id", id, "name", name, "price", price,
                "accessToken", accessToken, "currency", currency, "lang", lang, "paymentMethod", paymentMethod);
    }

    /** fields: name, value, name, value...; fields without a value are left out of the form. */
    private static Intent createPaymentIntent(Context context, String url, String... fields) {
        // The builder only form-encodes the pairs. getEncodedQuery gives the POST body, e.g.
        // "type=vod&id=7&price=9.99".
        Uri.Builder form = new Uri.Builder();
        // Fields must come in name/value pairs; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.appendQueryParameter(fields[i], fields[i + 1]);
            }
        }
        return createIntent(context, url).putExtra(EXTRA_PAYMENT_FORM, form.build().getEncodedQuery());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String paymentForm = getIntent().getStringExtra(EXTRA_PAYMENT_FORM);
        // Without a form the page loads by GET and never sets a result.
        if (paymentForm == null) {
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    // Only the last path segment counts, so host and query are ignored:
                    // ".../payment/success?x=1" gives "success".
                    String page = Uri.parse(pageUrl).getLastPathSegment();
                    // Checked on every finished page, redirects included; the first success or
                    // failure page ends the screen.
                    if (PAGE_SUCCESS.equals(page) || PAGE_FAILURE.equals(page)) {
                        setResult(PAGE_SUCCESS.equals(page) ? RESULT_PAID : RESULT_NOT_PAID);
                        finish();
                    }
                }
            });
            // Posted as UTF-8 bytes of the already URL-encoded form.
            webView.postUrl(url, paymentForm.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen only when returnToCaller was set; otherwise the base class handles
        // it.
        if (item.getItemId() == android.R.id.home && getIntent().getBooleanExtra(EXTRA_RETURN_TO_CALLER, false)) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
