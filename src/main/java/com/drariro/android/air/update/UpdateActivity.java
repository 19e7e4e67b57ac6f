package com.drariro.android.air.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.TitleBar;

import org.json.JSONObject;

/**
 * App update: asks the server for the newest version and, when it is newer than this one, shows
 * what it brings and opens its download page.
 */
public class UpdateActivity extends Activity implements HttpRequester.ResponseListener {

    static final String DOWNLOAD_PAGE = "http://a.app.qq.com/o/simple.jsp?pkgname=com.drariro.android.air";

    private TextView messageView;
    private Button upgradeButton;
    private String downloadUrl = DOWNLOAD_PAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null).setTitle(R.string.update_title);
        messageView = (TextView) findViewById(R.id.msg);
        upgradeButton = (Button) findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }
        });
        ServerApi.checkAppVersion(this, this);
    }

    @Override
    public void onResponse(int what, JSONObject result) {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (result != null && result.optInt("verCode", 0) > pi.versionCode) {
                messageView.setText(result.optString("text", ""));
                downloadUrl = result.optString("url", DOWNLOAD_PAGE);
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                messageView.setText(R.string.update_latest);
            }
        } catch (Exception e) {
            messageView.setText(R.string.update_latest);
        }
    }

    @Override
    public void onError(int what, int code) {
        messageView.setText(R.string.update_failed);
    }
}
