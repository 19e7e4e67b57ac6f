/*
 * Shows a help page in a WebView under a title bar. The title bar's left button steps back through
 * the WebView's history. The page address takes its fragment anchor from DateUtil.getHelpAnchor,
 * and WebViewController makes the background transparent and then sets up and loads it.
 * ProgressChromeClient mirrors load progress on a progress bar and hides the bar when progress
 * reaches 100.
 */
package com.drariro.android.air.newUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.util.WebViewController;

public class HelpFragment extends Fragment {
    private View rootView;
    WebView webView;
    ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root view are
        // ignored.
        rootView = inflater.inflate(R.layout.airhelp, null);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        // The bar stays hidden until ProgressChromeClient reports a load in progress.
        progressBar.setVisibility(View.GONE);

        TitleBar titlebar = new TitleBar(rootView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the first page in the history, the back button does nothing.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
            }
            }
        }, new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });
        titlebar.setLeftIcon(R.drawable.ic_top_arrow);
        titlebar.setTitle(R.string.air_use_iv);

        webView = (WebView) rootView.findViewById(R.id.webView1);
        webView.requestFocus();
        WebSettings setting = webView.getSettings();
        setting.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new ProgressChromeClient());

        String url = "http://help.vendor.example/#" + DateUtil.getHelpAnchor();

        WebViewController webViewController = new WebViewController(getActivity(), webView, url);
        webViewController.makeBackgroundTransparent();
        webViewController.setupAndLoad();

        return rootView;
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar becomes INVISIBLE, which keeps its space, while the GONE set in
            // onCreateView does not. Any lower value shows the bar with that progress.
            if(newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    public class ErrorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            // The toast is posted through runOnUiThread on the fragment's activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.load_error, Toast.LENGTH_LONG).show();
                }
            });
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
