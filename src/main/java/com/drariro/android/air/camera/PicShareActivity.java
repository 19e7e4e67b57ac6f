package com.drariro.android.air.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.HomeTab.ShareUtils;
import com.drariro.android.air.R;
import com.drariro.android.air.newUi.UCenterActivty;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 图片结果分享
 */
public class PicShareActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private String shareKey;
	public static String imagePath;
	ProgressDialog progressDialog;
	Bitmap thumbnail;

	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (WXEntryActivity.ACTION_SHARE_FINISHED.equals(intent.getAction())) {
				finish();
			}
		}
	};
	private RadioButton wechatButton;
	private RadioButton weiboButton;
	private RadioButton timelineButton;
	/**
	 * These codes are only compared with each other in onCheckedChanged and share(). They are not
	 * WeChat SDK scene values; those are picked when the request is built.
	 */
	private static final int timelineShareScene = 252;
	private static final int wechatShareScene = 813;
	private static final int weiboShareScene = 214;
	private static final int	ucenterShareScene = 988;
	/**
	 * Defaults to the timeline scene, the same one the lovefit button selects, so sending without
	 * touching a button shares to the timeline.
	 */
	int shareScene = timelineShareScene;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button sets the scene. The unchecked button's callback is
		// ignored, so the order of the two callbacks does not matter.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.wechat:
				shareScene = wechatShareScene;
				break;
			case R.id.weibo:
				shareScene = weiboShareScene;
				break;
			case R.id.lovefit:
				shareScene = timelineShareScene;
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WXEntryActivity.ACTION_SHARE_FINISHED);
		// Finishes this screen when a share-finished broadcast arrives. It is unregistered in
		// onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, filter);
		}

		final String example = getIntent().getStringExtra("example");
		if (!TextUtils.isEmpty(example)) {
			progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						URL url = new URL(HttpUtil.serverUrl(example));
						InputStream in = url.openStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at a quarter of the width and height. For example, 1200x800
						// becomes 300x200, a sixteenth of the pixels, which keeps the thumbnail
						// small.
						options.inSampleSize = 4;
						// Stays null until this decode completes. A share sent earlier falls back
						// to the launcher icon.
						thumbnail = BitmapFactory.decodeStream(in, null, options);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
					}
				}
			}).start();
		}
		setContentView(R.layout.activity_pic_share);
		this.shareKey = getIntent().getStringExtra("key");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().finishAll();
				share(shareScene, shareKey, PicShareActivity.this);
			}
		});

		imagePath = getIntent().getStringExtra("picture");
		ImageView image = (ImageView) findViewById(R.id.image);
		Glide.with(this).load(imagePath).into(image);
		wechatButton = (RadioButton) findViewById(R.id.wechat);
		weiboButton = (RadioButton) findViewById(R.id.weibo);
		timelineButton = (RadioButton) findViewById(R.id.lovefit);

		// 添加单选按钮监听事件.
		wechatButton.setOnCheckedChangeListener(this);
		timelineButton.setOnCheckedChangeListener(this);
		weiboButton.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resultReceiver);
	}

	/**
	 * Sends to the target chosen by shareScene. With a key, WeChat gets a web page link; without
	 * one, the image at imagePath is sent.
	 */
	public void share(int shareScene, String key, final Context ctx) {
		switch (shareScene) {
		case ucenterShareScene:
			UCenterActivty.uploadImageAndPostWithCallback(imagePath, this,
					SettingsStore.getInstance(this).loadUserId(), false,
					new HttpRequester.ResponseListener() {

						@Override
						public void onError(int id, int result) {
						}

						@Override
						public void onResponse(int id, JSONObject json) {
						}
					});
			break;
		case timelineShareScene:
		case wechatShareScene:
			IWXAPI wxApi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), WXEntryActivity.APP_ID);
			wxApi.registerApp(WXEntryActivity.APP_ID);
			// Returns before any request is built, so nothing is sent when WeChat is missing.
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(ctx, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(key)) {
				// With no key there is no page to link, so the image file is sent directly. True
				// means chat, false means timeline.
				ShareUtils.shareImageFileToWechat(ctx, shareScene == wechatShareScene, imagePath);
			} else {

				// 初始化一个WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://app.example/home/device/shareIm/key/" + key;
				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "[" + SettingsStore.getInstance(ctx).getNickname() + "]完成了每日别样任务";
				msg.description = "和我一起挑战更多拍照任务吧~";

				if (null == thumbnail) {
					Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
					msg.setThumbImage(thumb);
				} else {
					msg.setThumbImage(thumbnail);
				}

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds tells one request apart from the next.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Only the timeline code maps to the timeline; the chat code maps to a chat
				// session.
				req.scene = shareScene == timelineShareScene ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				// 调用api接口发送数据到微信
				wxApi.sendReq(req);

			}
			break;
		case weiboShareScene:
			ShareUtils.share(ctx, "", "", 0, imagePath, new String[] { "com.sina.weibo", "com.sina.weibog3" });
			break;
		}
	}

}
