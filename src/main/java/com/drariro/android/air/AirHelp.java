/*
 * Activity that shows a web page in a WebView: the intent's url, or a help page by default. A
 * title bar offers back and, for URLs containing "weekly", a share button. Share opens a dialog
 * that either sends a WeChat link (chat or timeline) or uploads an image and posts it as a feed
 * item to the server. Page script can reach callNative through the "Android" bridge to install a
 * weekly report for the current user.
 */
package com.drariro.android.air;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.util.WebViewController;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirHelp extends BaseActivity {

	WebViewController webHelper;
	WebView webView;
	ProgressBar progressBar;
	String title = null;
	/**
	 * Loaded in onCreate; JsBridge uses it to tell the user's own report from someone else's.
	 */
	public int userId = -1;
	String url = null;

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Runs on a new thread. It uploads the decoded drawable, and only if the reply has status 0
	 * and a non-empty content array does it post a feed form with the first item's attach_id.
	 * Every failure, including bad JSON, is only printed.
	 */
	public static void uploadAndPostResource(final Context context, final int i, int resId, String title, String description, final String url) {
		final int resourceId = resId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int userId = SettingsStore.getInstance(context).loadUserId();

					String format = "http://api.wristband.example/index.php/home/Attach/ajaxUpload/uid/" + userId;
					String ret = HttpUtil.uploadBitmap(format, BitmapFactory.decodeResource(context.getResources(), resourceId));

					JSONObject jo = new JSONObject(ret);
					if (jo.getInt("status") == 0) {
						JSONArray jsonArray = jo.getJSONArray("content");
						if (jsonArray.length() > 0) {
							JSONObject jSonObject = (JSONObject) jsonArray.get(0);
							Map<String, String> params = new LinkedHashMap<>();
							params.put("uid", userId + "");
							params.put("source_url", url);
							params.put("from", "11");
							params.put("clubid", "0");
							params.put("type", "postimage");
							params.put("attach_id", jSonObject.getString("attach_id"));
							params.put("witch", "1");
							params.put("run", "0");
							String result = HttpUtil.postForm("http://api.wristband.example/index.php/home/Follow/PostFeed", params);
							System.out.println(result);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * item1 shares to a WeChat chat (type 1), item2 to the timeline (type 2), and item3 uploads
	 * and posts the report image; each one closes the dialog afterwards.
	 */
	public void showShareDialog(final Context context, final String title, final String des, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.set_share);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_share_wechat_lovefit, null);
		builder.setView(root);
		final AlertDialog dialog = builder.create();
		root.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(context, 1, R.drawable.week_report, title, des, url);
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirHelp.uploadAndPostResource(context, 0, R.drawable.week_report, title, des, url);
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(context, 2, R.drawable.week_report, title, des, url);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void btn_back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airhelp);
		userId = SettingsStore.getInstance(this).loadUserId();
		progressBar = (ProgressBar) findViewById(R.id.progress);
		final TitleBar titleBar = new TitleBar(this, backListener, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the page's current title and original URL, not the intent values, so it
				// follows in-page navigation.
				if (url.contains("weekly")) {
					showShareDialog(AirHelp.this, webView.getTitle(), "", webView.getOriginalUrl());
				}
			}
		});
		titleBar.setLeftIcon(R.drawable.ic_top_arrow);
		webView = (WebView) findViewById(R.id.webView1);

		webView.requestFocus();
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.addJavascriptInterface(new JsBridge(), "Android");

		getSharedPreferences("air", Context.MODE_MULTI_PROCESS);
		if (null != getIntent()) {
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
		}
		// With no url extra, the help site is loaded.
		if (null == url) {
			url = "http://help.wristband.example/";
		}
		// The share icon is only shown for weekly pages, matching the check in the share click
		// handler.
		if (url.contains("weekly")) {
			titleBar.setRightIcon(R.drawable.ic_share);
		}
		webHelper = new WebViewController(this, webView, url);
		webHelper.makeBackgroundTransparent();
		webHelper.setupAndLoad();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A title from the intent takes precedence. Otherwise the page title is taken
				// once, after loading reaches 80% and the page actually has a title.
				if (title == null && newProgress >= 80) {
					title = view.getTitle();
					if (title != null) {
						titleBar.setTitle(title);
					}
				}
				// The progress bar is hidden at exactly 100 and shown with the current value
				// otherwise.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

	}

	class JsBridge {
		/**
		 * 自动安装
		 */
		@JavascriptInterface
		public void callNative(int code) {
			// Code 11001 asks to install the viewed weekly report. A URL that contains the user
			// id's digits anywhere counts as the user's own report and only shows a message.
			if (code == 11001 && !TextUtils.isEmpty(url)) {
				if (url.contains("" + userId)) {
					Snackbar.make(findViewById(R.id.root), "已经是您的周报了！", -1)
							.show();
				} else {
					try {

						// Finds the segment after "time". For "a/time/X", the split gives [a,
						// time, X]; i reaches 2 at "time", so split[2] is X. Without a "time"
						// segment, i equals the length and the index throws, which the catch below
						// absorbs.
						String[] split = url.split("/");
						int i = 0;
						for (String s : split) {
							i++;
							if (s.equals("time")) {
								break;
							}
						}
						final String installUrl = String.format("http://api.wristband.example/index.php/home/device/weekly/install/1/uid/%1$s/time/%2$s", userId + "", split[i]);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(installUrl);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * callNative 中的安装请求码
	 */
	private static final int NATIVE_CALL_CODE = 11001;

	/**
	 * Consumes every key-up. Back steps through the WebView history first and leaves the activity
	 * only when there is no history left.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						onBackPressed();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Same upload-then-post flow as uploadAndPostResource, but with a bitmap supplied by the
	 * caller.
	 */
	public static void uploadAndPostBitmap(final Context context, int type, Bitmap bitmap, String title, String des, final String url) {
		final Bitmap bitmap1 = bitmap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int userId = SettingsStore.getInstance(context).loadUserId();
					String format = "http://api.wristband.example/index.php/home/Attach/ajaxUpload/uid/" + userId;
					String ret = HttpUtil.uploadBitmap(format, bitmap1);

					JSONObject jo = new JSONObject(ret);
					if (jo.getInt("status") == 0) {
						JSONArray jsonArray = jo.getJSONArray("content");
						if (jsonArray.length() > 0) {
							JSONObject jSonObject = (JSONObject) jsonArray.get(0);
							Map<String, String> params = new LinkedHashMap<>();
							params.put("uid", userId + "");
							params.put("source_url", url);
							params.put("from", "11");
							params.put("clubid", "0");
							params.put("type", "postimage");
							params.put("attach_id", jSonObject.getString("attach_id"));
							params.put("witch", "1");
							params.put("run", "0");
							String result = HttpUtil.postForm("http://api.wristband.example/index.php/home/Follow/PostFeed", params);
							System.out.println(result);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends a WeChat webpage message. The thumbnail is decoded at a third of its width and height
	 * (inSampleSize 3). Type 2 goes to the timeline and any other value to a chat, and the current
	 * time in milliseconds serves as the transaction id.
	 */
	public void shareToWeChat(Context context, int type, int resource, String title, String content, String url) {

		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXEntryActivity.APP_ID);
		api.registerApp(WXEntryActivity.APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;


		if (resource > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource, options);
			msg.setThumbImage(bmp);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (type == 2) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		api.sendReq(req);

	}
}
