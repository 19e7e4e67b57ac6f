package com.drariro.android.air.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat returns here (by class name) after a share or an authorisation; a finished share is
 * broadcast so that the sharing screen can close, a granted authorisation binds WeChat and the
 * bindings are read back before the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, HttpRequester.ResponseListener {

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
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ServerApi.bindWechat(this, this, ((SendAuth.Resp) resp).code);
			return;
		}
		finish();
	}

	@Override
	public void onResponse(int what, JSONObject json) {
		if (what == ServerApi.GET_PLATFORM_BIND_REQUEST) {
			ServerApi.saveThirdPartyBindings(this, json);
		} else if (json != null && json.optInt("status", -1) == 0) {
			ServerApi.getPlatformBind(this, this);
			return;
		}
		finish();
	}

	@Override
	public void onError(int what, int code) {
		finish();
	}
}
