/*
 * Shows the layout's URL in a WebView built in code, with JavaScript enabled. Only the URL string
 * is stored in the arguments, and nothing loads when it is null.
 */
package com.garrilin.streannott.application_layout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrilin.streannott.model.content.AppLayout;

/**
 * Page of an "external_url" layout: the layout's web page, links opening in the same view.
 */
public class AppLayoutExternalUrlFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static AppLayoutExternalUrlFragment newInstance(AppLayout appLayout) {
        AppLayoutExternalUrlFragment fragment = new AppLayoutExternalUrlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, appLayout.getUrl());
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made each time the view is created, so the loaded page is not kept when
        // the view is recreated.
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient is what keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        String url = requireArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
