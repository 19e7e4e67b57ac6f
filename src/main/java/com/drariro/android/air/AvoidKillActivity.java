/*
 * Activity that shows instructions for keeping the app running on the user's phone brand. It sends
 * Build.MANUFACTURER to the server and fills the phone name, message and image from the reply. If
 * the reply names a settings activity, it reveals a button that launches it: by explicit component
 * when a package is given, otherwise by using the name as an intent action.
 */
package com.drariro.android.air;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.HttpRequester.ResponseListener;
import com.drariro.android.air.util.TitleBar;

import org.json.JSONObject;

public class AvoidKillActivity extends AppCompatActivity {
    TextView phoneNameView;
    TextView messageView;
    Button settingsButton;
    String packageName;
    String activityName = null;
    /**
     * Starts true and is cleared in onCreate, so a reply that arrives after onDestroy only shows a
     * toast and leaves the views alone.
     */
    boolean isDestroyed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);isDestroyed = false;

        setContentView(R.layout.activity_avoid_kill);
        phoneNameView = (TextView)this.findViewById(R.id.your);
        messageView = (TextView)this.findViewById(R.id.msg);
        settingsButton = (Button)this.findViewById(R.id.goSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button does nothing until a reply has supplied an activity name.
                if(!TextUtils.isEmpty(activityName)){
                    try {
                        if(TextUtils.isEmpty(packageName)){
                            // With no package, activityName is used as an intent action string.
                            AvoidKillActivity.this.startActivity(new Intent(activityName));
                        }else{
                            // With a package, an explicit launcher intent targets that package and
                            // class.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName(packageName, activityName);
                            intent.setComponent(cn);
                            AvoidKillActivity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed launch, such as a missing or protected activity, tells the user
                        // to set it up by hand.
                        Toast.makeText(AvoidKillActivity.this, "跳转失败，请尝试手动设置",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        View.OnClickListener backListener = new View.OnClickListener() {public void onClick(View v) {
            onBackPressed();
        }};
        TitleBar mTitleBar = new TitleBar(this, backListener, null);
        mTitleBar.setTitle(R.string.avoidKill);
        ServerApi.checkDevicePermission(this, Build.MANUFACTURER, new ResponseListener() {
            @Override
            public void onResponse(int requestCode, JSONObject result) {
                // A reply with no image counts as an unsupported device.
                if (isDestroyed || TextUtils.isEmpty(result.optString("image", ""))) {
                    Toast.makeText(AvoidKillActivity.this, "抱歉，暂未收录", Toast.LENGTH_SHORT).show();
                } else {
                    // The server key here is "packetName".
                    packageName = result.optString("packetName", "");
                    activityName = result.optString("activityName", "");
                    if (!TextUtils.isEmpty(activityName)) {
                        settingsButton.setVisibility(View.VISIBLE);
                    } else {
                        settingsButton.setVisibility(View.INVISIBLE);
                    }
                    messageView.setText(result.optString("msg", ""));
                    // The reported phone name is inserted into the yourPhone format string.
                    phoneNameView.setText(String.format(getString(R.string.yourPhone), new Object[]{result.optString("phoneName")}));
                    Glide.with(AvoidKillActivity.this).load(result.optString("image")).placeholder(R.drawable.image_load_small).into((ImageView) AvoidKillActivity.this.findViewById(R.id.icon));
                }
            }

            @Override
            public void onError(int requestCode, int errorCode) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }
}
