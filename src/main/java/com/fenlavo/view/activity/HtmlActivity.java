/*
 * Shows a web page in a WebView whose address comes from the launching intent's "URL_KEY" string
 * extra. onCreate inflates the layout, binds the WebView and ProgressBar, then configures the
 * WebView and starts loading. The progress bar is made visible when the chrome client is created
 * and hidden when that client reports the page finished. Back presses walk the WebView's history
 * before leaving the activity.
 */
package com.fenlavo.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ads.BaseActivity;

import support.BillingManager;

import ui.LayoutIds;
import ui.ViewIds;

@Deprecated
public class HtmlActivity extends BaseActivity {

    protected WebView webView;
    protected ProgressBar progressBar;

    /**
     * Called from setupWebView just before loadUrl, so the progress bar is visible for the whole
     * load. The anonymous BillingManager is returned as the WebChromeClient, and its
     * onPageFinished callback hides the bar.
     */
    protected WebChromeClient createWebChromeClient() {
        showProgress();
        return new BillingManager() {
            @Override
            public void onPageFinished() {
                hideProgress();
            }
        };
    }

    protected String getUrl() {
        return getIntent() != null ? getIntent().getStringExtra("URL_KEY") : null;
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void initViews() {
        webView = findViewById(ViewIds.webView);
        progressBar = findViewById(ViewIds.progressBar);
    }

    protected void initContent() {
        // The layout must be set before initViews looks views up, and views must be bound before
        // setupWebView dereferences webView.
        setContentView(LayoutIds.activityHtml);
        initViews();
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        webView.loadUrl(getUrl());
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // History goes back one page per press; only once the WebView has none left does the
        // activity handle the press itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }
}
