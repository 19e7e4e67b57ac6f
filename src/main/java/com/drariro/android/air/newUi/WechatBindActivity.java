package com.drariro.android.air.newUi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Binding WeChat: shows whether the account is bound and asks WeChat to authorise it. */
public class WechatBindActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_bind);
        findViewById(R.id.bind).setOnClickListener(this);
    }

    /** Shown again on the return from WeChat's authorisation. */
    @Override
    protected void onResume() {
        super.onResume();
        boolean bound = !TextUtils.isEmpty(SettingsStore.getInstance(this).getWxOpenid());
        ((TextView) findViewById(R.id.msg)).setText(bound ? R.string.wechat_bound : R.string.nobind);
    }

    @Override
    public void onClick(View v) {
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), WXEntryActivity.APP_ID);
        api.registerApp(WXEntryActivity.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind";
        api.sendReq(req);
    }
}
