/*
 * Shows a web page in a WebView inside a fragment. onCreateView loads the page named by the "url"
 * argument, then sets a plain WebViewClient and a WebChromeClient and turns on JavaScript. The
 * base address constant is read by other screens, which build full addresses from it.
 */
package com.drariro.android.air.newUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drariro.android.air.R;

public class AchievementFragment extends Fragment {
    /**
     * MessagesFragment appends "uid/" and the user id to this base.
     */
    public static final String ACHIEVEMENT_URL = "http://app.vendor.example/index.php/home/Device/achievement/";

    private View rootView;

    private WebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);

        // With no arguments, or a missing or empty "url", no page is loaded and the WebView stays
        // blank.
        if (getArguments() != null) {

            String url = getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
        webView.setWebViewClient(new WebViewClient(){

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

    return rootView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
