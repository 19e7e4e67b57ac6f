/*
 * Lets a user who arrived through a social sign-in pick a username and password and register them
 * against that social account. onCreate reads the social identity (openId, source, nick, token,
 * expiry, photo) from the launching intent and routes both the keyboard action and the sign-in
 * button to attemptLogin. attemptLogin validates the form and sends the registration request,
 * passing this activity as the response listener. onResponse then stores session, profile, goal,
 * device and bound-account data locally and opens NewUiInitUserData with the same social identity.
 */
package com.drariro.android.air.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.newUi.NewUiInitUserData;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillUserNameActivity extends Activity implements HttpRequester.ResponseListener {


    /**
     * Created by attemptLogin when a request is sent and dismissed at the start of onResponse; it
     * stays null until the first valid submission.
     */
    private ProgressDialog progressDialog;

    private TextInputEditText emailField;
    private TextInputEditText passwordField;
    private ImageView photoView;
    /**
     * photo, openId, source, nick, token and expiresIn are read once from intent extras in
     * onCreate and forwarded unchanged to the request or to the next activity.
     */
    private String photo;
    private String openId;
    private String source;
    private String nick;
    private String token;
    private String expiresIn;
    private String email, password;
    /**
     * Holds the password submitted with the pending request so onResponse can store its MD5 hash
     * after the server accepts it.
     */
    private String savedPassword=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed here and removed in onDestroy; the two calls must stay paired so the stack does
        // not keep a destroyed activity.
        ActivityStack.getInstance().push(this);

        setContentView(R.layout.activity_fill_user_name);

        TitleBar mTitleBar = new TitleBar(this, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, null);
        mTitleBar.setTitle(R.string.bindacc);

        photoView = (ImageView) findViewById(R.id.userPhoto);
        // Any missing extra leaves its field null, and that null is then passed on as is.
        openId = getIntent().getStringExtra("openId");
        source = getIntent().getStringExtra("source");
        photo = getIntent().getStringExtra("photo");
        nick = getIntent().getStringExtra("nick");
        token = getIntent().getStringExtra("token");
        expiresIn = getIntent().getStringExtra("expires_in");
        Glide.with(FillUserNameActivity.this).load(photo).transform(new CircleCropTransform(FillUserNameActivity.this, 2, 0)).into(photoView);

        emailField = (TextInputEditText) findViewById(R.id.email);

        passwordField = (TextInputEditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom R.id.login action or IME_NULL, which is what a hardware Enter
                // key reports, submits the form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Despite the name, accepts a username: a letter followed by 4 to 15 letters, digits or
     * underscores, so 5 to 16 characters in all; "alice_01" passes, while "ab1" (too short) and
     * "1alice" (starts with a digit) fail.
     */
    private boolean isEmailValid(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN =
                "^[a-zA-Z][a-zA-Z0-9_]{4,15}" ;
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);

        return matcher.matches();
    }

    private boolean isPasswordValid(String password) {
        // A password of 6 or more characters passes, so "abcdef" is accepted and "abc12" is not.
        if (password.length() < 6) {
            return false;
        }
        return true;
    }

    /**
     * Attempts to sign in or register the account specified by the login form. If there are form
     * errors (invalid email, missing fields, etc.), the errors are presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        email = emailField.getText().toString();
        password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.not_setting));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user registerWithSocialAccount attempt.
            final String jpushId = JPushInterface.getRegistrationID(this);
            progressDialog = DialogUtils.showProgressDialog(FillUserNameActivity.this, true, getString(R.string.data_wait), null);
            // Kept in a field because onResponse needs the password that was actually submitted,
            // not whatever the field holds when the reply arrives.
            savedPassword=  password ;
            ServerApi.registerWithSocialAccount(FillUserNameActivity.this,FillUserNameActivity.this ,
                    email, password, openId, source,jpushId,token,expiresIn,nick);
        }
    }


    @Override
    public void onError(int what, int percent) {

    }

    @Override
    public void onResponse(int what, JSONObject data) {
        // Dismissed for every response, before the request type is checked.
        if (progressDialog!=null &&progressDialog.isShowing())progressDialog.dismiss();


        // register with social account
        if (what== ServerApi.SN_REGISTER_REQUEST){
            // A status of 0 means success; any other status, or a missing status read as -1, falls
            // through to the message branch below.
            if (data != null && data.optInt("status", -1) == 0) {
                JSONObject obj = data.optJSONObject("content");
                int uid = obj.optInt("uid");
                SettingsStore.getInstance(FillUserNameActivity.this).setUserId(uid);
                // bind & device information
                JSONObject bind = data.optJSONObject("target");
                JSONObject device = data.optJSONObject("device");
                JSONObject json_account = data.optJSONObject("account");
                JSONArray bindInfo = data.optJSONArray("bind");
                if (bindInfo != null && bindInfo.length() > 0) {
                    for (int i = 0; i < bindInfo.length(); i++) {
                        JSONObject thirdBind = bindInfo.optJSONObject(i);
                        // The lower-cased source is matched by substring, so any source containing
                        // "q" counts; this local shadows the source field only inside the loop.
                        String source = thirdBind.optString("source", "").toLowerCase();
                        if (source.contains("q")) {
                            // A token of 5 characters or fewer is not stored, so an entry such as
                            // "abc" leaves the saved token unchanged.
                            if (thirdBind.optString("accessToken", "").length() > 5) {
                                SettingsStore.getInstance(FillUserNameActivity.this).setQqToken(thirdBind.optString("accessToken", ""));
                            }
                            // The null default only tests whether screenName is present; the value
                            // is then read again with the "not bound" string as its fallback.
                            if (thirdBind.optString("screenName", null) != null) {
                                SettingsStore.getInstance(FillUserNameActivity.this).setNameOfSn(thirdBind.optString("screenName", getString(R.string.nobind)));
                            }
                        }
                    }
                }
                String sessionId = obj.optString("session_id");
                String session_time = obj.optString("session_time");
                int flagIsMember = obj.optInt("ismember");
                String lovefitId = obj.optString("lovefitid");
                // The account's "email" value is stored as phoneNumber and "mobile" as telePhone,
                // in that order, in saveUserInfo.
                String phoneNumber = json_account.optString("email");
                String telePhone = json_account.optString("mobile");
                // user profile information

                int sex = obj.optInt("sex", 0);
                // Missing profile values fall back to sex 0, height 170 and weight 60.
                int height = obj.optInt("height", 170);
                int weight = obj.optInt("weight", 60);
                DeviceStore mDeviceStore = new DeviceStore(FillUserNameActivity.this);

                // The username saved is the text the user typed, not a value returned by the
                // server.
                SettingsStore.getInstance(this).setUsername(email);
                SettingsStore.getInstance(this).setLovefitId(lovefitId);
                SettingsStore.getInstance(this).setWxOpenid(null);
                SettingsStore.getInstance(this).setSessionId(sessionId);
                // Only the MD5 hash of the submitted password is stored.
                SettingsStore.getInstance(this).setUserPwd(DialogUtils.md5(savedPassword));

                // The birthday is a fixed text built from "1990", the localized year label, "1"
                // and the localized month label, not data from the response.
                mDeviceStore.saveUserInfo(uid, email, flagIsMember,
                        sex, height, weight,
                        lovefitId, phoneNumber,
                        telePhone, "1990"+getString(R.string.year)+"1"+getString(R.string.month), obj.optString("username"));
                // save goals
                if (bind != null) {
                    mDeviceStore.saveTarget(bind.optInt("type", 0), bind.optDouble("weight_bef", 60),
                            bind.optDouble("weight_end", 60), bind.optInt("step"), bind.optInt("sleepmode"), bind.optInt("weightmode"), bind.optInt("bmimode"));
                }
                //save device info
                if (device != null) {
                    // Only the device type and ID come from the response; the second and fourth
                    // arguments are always 0 and an empty string.
                    mDeviceStore.saveDevice(device.optInt("devicetype", 0), 0,
                            device.optString("deviceid"), "");
                }

                Intent mIntent = new Intent(FillUserNameActivity.this, NewUiInitUserData.class);
                // source here is the field from the launching intent, since the loop variable
                // above is out of scope.
                mIntent.putExtra("photo", photo).putExtra("openId", openId).putExtra("source", source);
                mIntent.putExtra("nick", nick);
                startActivity(mIntent);

            } else if (data != null) {
                // The server's message text is shown as is, and an empty string is shown if the
                // response has none.
                Snackbar.make(getWindow().getDecorView().findViewById(R.id.parent), data.optString("message", ""), Snackbar.LENGTH_SHORT).show();
            }
        }


    }





}
