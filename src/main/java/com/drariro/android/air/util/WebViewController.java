package com.drariro.android.air.util;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a screen's WebView for the app's web pages and loads the page in it.
 */
public class WebViewController {

    private final WebView webView;

    private final String url;

    public WebViewController(Context context, WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    public void makeBackgroundTransparent() {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /** Scripts and storage on, links opened in the same view, then the page loaded. */
    public void setupAndLoad() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
