/*
 * Hosts the app's home page in a WebView, with a title bar whose back control follows the
 * WebView's history. The inflated root view is kept across onCreateView calls, so the WebView, its
 * page and its history survive when the fragment's view is recreated. firstCreate records whether
 * this is the first inflation, and onViewCreated applies settings and loads the start URL only
 * then. The paused flag, cleared in onResume and set in onPause, makes onResponse ignore replies
 * that arrive while the fragment is not in front.
 */
package com.drariro.android.air.HomeTab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.SearchFriendActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.FriendRequestActivity;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;

import org.json.JSONObject;

public class HomeWebFragment extends BackHandledFragment implements HttpRequester.ResponseListener, View.OnClickListener {
    /**
     * Request code whose successful reply is cached in settings under ucenter_info.
     */
    private static final int REQUEST_CODE_FIRST = 1;
    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBarLayout;
    private FloatingActionButton floatingActionButton;
    private int tabIndex;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                default:
                    break;
            }
        }

    };


    public HomeWebFragment() {

    }

    private TitleBar navBar;

    /**
     * Only REQUEST_CODE_FIRST is handled. A reply with status 0 (a missing status counts as -1) is
     * stored whole as a JSON string under ucenter_info; other codes and null replies change
     * nothing.
     */
    @Override
    public void onResponse(int requesCode, JSONObject rs) {
        // paused starts as true, so replies that arrive before the first onResume are dropped too.
        if (this.paused) {
            return;
        }
        switch (requesCode) {
            case REQUEST_CODE_FIRST:
                if (rs != null) {
                    int status = rs.optInt("status", -1);
                    if (status == 0) {
                        SettingsStore.getInstance(getActivity()).upsertSetting("ucenter_info", rs.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set by recordTouchDown from the last ACTION_DOWN event.
     */
    private float touchX = 0, touchY = 0;

    @Override
    public void onError(int w, int h) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    private int unusedCounterE = 0;
    private int unusedCounterF = 0;
    private int counter = 0;
    private int unusedIndex = -1;

    private ProgressDialog progressDialog;
    private View rootView = null;
    boolean firstCreate = true;


    /**
     * Consumes the back press while the WebView has history to return to; returning false leaves
     * the press to the activity.
     */
    @Override
    public boolean handleBackPressed() {


        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;

    }

    Uri photoUri;
    Uri cropUri;

    private static final int REQUEST_CODE_CAMERA = 1100;
    private static final int REQUEST_CODE_CROP = 1101;
    private static final int REQUEST_CODE_PICK_IMAGE = 1102;


    /**
     * Only a successful pick-image result is acted on; the chosen content Uri is saved through
     * SettingsStore.setUcenterBg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_PICK_IMAGE == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                Uri uri = data.getData();
                SettingsStore.getInstance(getActivity()).setUcenterBg(uri);
            }
        }
    }


    /**
     * Clicks on actionleft step back in WebView history and clicks on actionright reload the
     * current page; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionleft:
                webView.goBack();
                break;
            case R.id.actionright:
                webView.reload();
                break;

        }
    }

    private String homeUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reusing the first inflated view keeps the loaded WebView, so firstCreate is true only on
        // the first call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_home_web, null);
            firstCreate = true;
        } else {
            firstCreate = false;
        }


        // The cached view may still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();


        // The title text is reset on every resume to the first entry of the menu string array.
        if (null != rootView) {
            TextView tv = (TextView) rootView.findViewById(R.id.actiontitle);
            tv.setText(getResources().getStringArray(R.array.menu)[0]);

        }
        paused = false;


    }


    /**
     * Both menu ids start an activity, but the superclass result is returned either way instead of
     * reporting the item as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {
            case R.id.addfriend:
                startActivity(new Intent(getActivity(), SearchFriendActivity.class));
                break;
            case R.id.requests:
                startActivity(new Intent(getActivity(), FriendRequestActivity.class));
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Records the touch position only on ACTION_DOWN; move and up events leave touchX and touchY
     * unchanged.
     */
    public void recordTouchDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
    }


    WebView webView = null;

    /**
     * Removes pending handler messages, closes any visible progress dialog, and sets paused so
     * that onResponse ignores late replies.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        paused = true;
    }


    private boolean paused = true;
    private boolean loaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first listener steps back in WebView history and the second reloads the page; the
        // back control starts hidden until the WebView has history.
        final TitleBar titleBar = new TitleBar(view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        titleBar.setLeftIcon(R.drawable.reloadnew);
        titleBar.setRightIcon(R.drawable.ic_top_arrow);
        titleBar.setTitle(R.string.tab_home_sign);

        titleBar.setBackVisible(false);

        if (null != rootView) {
            TextView tv = (TextView) rootView.findViewById(R.id.actiontitle);
            tv.setText(getResources().getStringArray(R.array.menu)[0]);

        }
        if (null != rootView) {
            webView = (WebView) rootView.findViewById(R.id.wv);

            // Set on every view creation; when a page reaches 100 percent, the back control is
            // shown only if the WebView can go back.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress == 100) {
                        if (webView.canGoBack()) {
                            titleBar.setBackVisible(true);
                        } else {
                            titleBar.setBackVisible(false);
                        }
                    }
                }
            });


            // Settings, the start load and the WebViewClient are applied only on the first
            // inflation; later calls reuse the same WebView, which keeps them.
            if (firstCreate) {
                WebSettings s = webView.getSettings();
                s.setJavaScriptEnabled(true);


                s.setJavaScriptEnabled(true);


                s.setAllowFileAccess(true);
                s.setAllowContentAccess(true);
                // File and content URLs can be loaded, but scripts in pages loaded from file URLs
                // get no access to other files or origins.
                s.setAllowFileAccessFromFileURLs(false);
                s.setAllowUniversalAccessFromFileURLs(false);

                // Cached resources are used when present, even if expired, and the network is used
                // only on a cache miss.
                s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                s.setDomStorageEnabled(true);


                // The start URL carries the stored username, the password passed through
                // DialogUtils.encodePassword, and the nickname as query parameters, concatenated
                // exactly as stored.
                String pwd = DialogUtils.encodePassword(SettingsStore.getInstance(getContext()).getUserPwd());

                String url = "http://app.example/s4/index.html?username=" + SettingsStore.getInstance(getContext()).getUsername() + "&pwd=" + pwd + "&nickname=" + SettingsStore.getInstance(getContext()).getNickname();


                webView.loadUrl(url);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (webView.canGoBack()) {
                            titleBar.setBackVisible(true);
                        } else {
                            titleBar.setBackVisible(false);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Nullable
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {


                        // shouldInterceptRequest runs off the UI thread, so the back-control
                        // update is posted to the view's thread; it updates the control as soon as
                        // a navigation requests resources, before the page finishes.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView.canGoBack()) {
                                    titleBar.setBackVisible(true);
                                } else {
                                    titleBar.setBackVisible(false);
                                }
                            }
                        });

                        return super.shouldInterceptRequest(view, request);
                    }

                    // Returning false makes the WebView load every link itself instead of handing
                    // it to another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                });


            }


        }

    }


    /**
     * Builds a three-layer drawable, drawn bottom to top: a flat rounded layer in the given
     * colour, the shape_round_runnow drawable, and a rounded colour drawable from DialogUtils.
     */
    public LayerDrawable buildButtonBackground(int color) {

        Drawable background = null;
        background = getResources().getDrawable(R.drawable.shape_round_runnow);
        Drawable[] ds = new Drawable[3];
        ds[1] = background;

        ds[2] = DialogUtils.createRoundedDrawable(getActivity(), color, 300f);


        // Both gradient stops use the same colour, so this layer is a flat fill with 300 dp
        // corners.
        GradientDrawable myGrad = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color,
                        color});

        myGrad.setCornerRadius(DialogUtils.dpToPx(getActivity(), 300));
        ds[0] = myGrad;


        LayerDrawable ld = new LayerDrawable(ds);
        // Layer 2 sits 10 dp in from every edge and layer 0 sits 5 dp in, while layer 1 keeps the
        // full bounds.
        ld.setLayerInset(2, DialogUtils.dpToPx(getActivity(), 10), DialogUtils.dpToPx(getActivity(), 10), DialogUtils.dpToPx(getActivity(), 10), DialogUtils.dpToPx(getActivity(), 10));
        ld.setLayerInset(0, DialogUtils.dpToPx(getActivity(), 5), DialogUtils.dpToPx(getActivity(), 5), DialogUtils.dpToPx(getActivity(), 5), DialogUtils.dpToPx(getActivity(), 5));
        return ld;
    }


}
