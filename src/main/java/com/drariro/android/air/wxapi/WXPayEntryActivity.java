/*
 * Receives WeChat Pay results and passes them on to the charge screen. onCreate and onNewIntent
 * both hand the current intent to the SDK's handleIntent, which calls back into onResp on this
 * handler. A pay response then opens MiChargeActivity with the result code and closes this
 * activity.
 */
package com.drariro.android.air.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drariro.android.air.R;
import com.drariro.android.air.card.MiChargeActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "WXPayEntryActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payresult);
		
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		
        // api is set just above, and onNewIntent reuses it, so onCreate must run first.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest delivery.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored, leaving this activity open on the payresult layout.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			Intent intent = new Intent(this, MiChargeActivity.class);
			intent.putExtra("PAYCODE","wepay");
		    // errCode is sent as a decimal string, e.g. 0 becomes "0".
		    intent.putExtra("ORDERSTATUE", String.valueOf(resp.errCode));
		    startActivity(intent);
		    // finish removes this screen, so Back does not return to it.
		    finish();
		}
	}

}
