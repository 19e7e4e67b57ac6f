package com.drariro.android.air.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns here (by class name) after a share; a finished share is broadcast so that the
 * sharing screen can close.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	public static final String ACTION_SHARE_FINISHED = "com.drariro.android.air.wxapi.SHARE_FINISHED";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			sendBroadcast(new Intent(ACTION_SHARE_FINISHED).putExtra("errCode", resp.errCode));
		}
		finish();
	}
}
