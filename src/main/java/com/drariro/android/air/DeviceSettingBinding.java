/*
 * Lets the user bind a step-counting device to the signed-in account, either by typing a serial
 * and password into a dialog or by scanning a code on a scan screen started for a result. Both
 * paths check the input, show a progress dialog and call bindDevice, which records the serial in
 * deviceId and sends the request with this activity as its response listener. Responses are
 * handled only while the activity is resumed, and a reply that arrives while paused is kept and
 * replayed from onResume. Outcomes reach the UI through the handler, whose success case saves the
 * device and step mode and closes the activity stack.
 */
package com.drariro.android.air;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.util.ActivityStack;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceSettingBinding extends BaseActivity implements
		View.OnClickListener, HttpRequester.ResponseListener {
	private TextView bindingName;
	private Button scanButton;
	private Button flameButton;
	private Button antButton;
	private Button scanAntButton;
	private ImageView deviceImage;

	private DeviceStore userPrefs;
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Set by onClick from the pressed button and read again by onResponse to pick the stored step
	 * mode: 4 for the two ANT buttons, 1 otherwise.
	 */
	private boolean antMode = false;
	/**
	 * Non-null when the launching intent carried a "from" string; then a successful bind also
	 * opens the home tab, and scanning passes "init" on.
	 */
	private String from;

	/**
	 * Case 0 is a successful bind (obj is the serial, arg1 the step mode), case 1 a device error
	 * and case 2 a network error; cases 0 to 2 dismiss the progress dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				userPrefs.saveDevice((String) msg.obj, "homepanel_step", msg.arg1);
				userPrefs.setStepMode(msg.arg1);
				if (from != null) {
					startActivity(new Intent(DeviceSettingBinding.this,
							HomeTabActivity.class));
				}
				finish();
				
				// After this activity finishes, the first activity on the stack is finished and
				// then all the rest; an empty stack or bad cast is only printed.
				try {
					Activity activity = (Activity)ActivityStack.getInstance().getActivities().get(0);
					activity.finish();
					ActivityStack.getInstance().finishAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(DeviceSettingBinding.this, getString(R.string.device_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(DeviceSettingBinding.this, getString(R.string.network_erro),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				showWarning("抱歉！设备提交异常，请稍后再试");
				break;
			case 4:
				showWarning("抱歉！帐号提交异常，请稍后再试");
				break;
			}
			super.handleMessage(msg);
		};
	};
	String accessToken;
	public void onClick(View v) {
		// Cleared on every click so that only the ANT buttons leave it true.
		antMode = false;
		switch (v.getId()) {
		case R.id.set_btn_scan:
		case R.id.set_btn_scan_ant:
			antMode = v.getId() == R.id.set_btn_scan_ant;
			Intent intent = new Intent(this, DeviceBindScanActivity.class);
			intent.putExtra("from", 2);
			// The later putExtra replaces the integer extra under the same key with the string
			// "init".
			if (from != null) {
				intent.putExtra("from", "init");
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.set_btn_flame:
		case R.id.set_btn_ant:
			antMode = v.getId() == R.id.set_btn_ant;
			showBindDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accessToken = SettingsStore.getInstance(this).getSessionId();
		setContentView(R.layout.setting_device_binding);
		from = getIntent().getStringExtra("from");
		TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null);
		titleBar.setLeftIcon(R.drawable.ic_top_arrow);
		titleBar.setTitle(R.string.setting_device_sportsdevice);
		bindViews();
		initPrefs();
	}

	/**
	 * Guarded so the stores are created only once per activity instance.
	 */
	private void initPrefs() {
		if (userPrefs == null) {
			sharedPreferences = getSharedPreferences(
					"com.drariro.android.lovewalk.preferences",
					Context.MODE_PRIVATE);
			userPrefs = new DeviceStore(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out
				.println("requestCode:" + requestCode + ";resultCode:" + resultCode);
		// Result code 20 marks a scan that returned a code in the "did" extra; any other result is
		// ignored.
		if (resultCode == 20) {
			String did = data.getStringExtra("did");
			if (did != null && did.contains("did") && did.contains("passwd")) {
				// For "did=72041234&passwd=ab" this takes "72041234" up to "&passwd" and the
				// password "ab" after "wd=".
				String did1 = did.substring(did.indexOf("did=") + "did=".length(),
						did.indexOf("&passwd"));
				String password = did.substring(did.indexOf("wd=") + "wd=".length(),
						did.length());
				if (did1.startsWith("7288") || did1.startsWith("7204")
						|| did1.startsWith("7209")) {
					if (!did1.equals("") && !password.equals("")) {
						if (DialogUtils.checkBindInput(getContentRoot(), did1, password)) {
							progressDialog = DialogUtils.showProgressDialog(this, true,
									getString(R.string.data_wait), null);
							// The device type comes from the serial prefix: 1 for "7288", 4 for
							// the other accepted prefixes.
							bindDevice(did1, password, !did1.startsWith("7288")
									? 4 : 1);
						}
					} else {
						Toast.makeText(this, R.string.device_bind_null,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "不是智能健康助手", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A scanned value without the did/passwd form is treated as a bare serial, and its
				// password is derived by computeCheckCode.
				if (did != null) {
					progressDialog = DialogUtils.showProgressDialog(this, true,
							getString(R.string.data_wait), null);
					bindDevice(did, computeCheckCode(did),
							!did.startsWith("7288") ? 4 : 1);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bindViews() {
		bindingName = (TextView) findViewById(R.id.set_binding_name);
		deviceImage = (ImageView) findViewById(R.id.set_device_img);
		ImageView tmp = (ImageView) findViewById(R.id.img);
		flameButton = (Button) findViewById(R.id.set_btn_flame);
		flameButton.setOnClickListener(this);
		scanButton = (Button) findViewById(R.id.set_btn_scan);
		scanButton.setOnClickListener(this);
		antButton = (Button) findViewById(R.id.set_btn_ant);
		antButton.setOnClickListener(this);
		scanAntButton = (Button) findViewById(R.id.set_btn_scan_ant);
		scanAntButton.setOnClickListener(this);
	}

	private void showBindDialog() {
		Context c = DialogUtils.getDialogContext(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.set_bindingdevice);
		LayoutInflater inflater = LayoutInflater.from(c);
		View layout = inflater.inflate(R.layout.layout_in_dialog, null);
		final EditText first = (EditText) layout.findViewById(R.id.edittext1);
		final EditText second = (EditText) layout.findViewById(R.id.edittext2);

		builder.setView(layout);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String edit1 = first.getText().toString();
						String edit2 = second.getText().toString();
						// Both fields must be non-empty before checkBindInput runs; otherwise a
						// toast asks for input and no request is sent.
						if (!edit1.equals("") && !edit2.equals("")) {
							if (DialogUtils.checkBindInput(getContentRoot(), edit1, edit2)) {
								progressDialog = DialogUtils.showProgressDialog(
										DeviceSettingBinding.this, true, getString(R.string.data_wait), null);
								bindDevice(edit1, edit2, !edit1.startsWith("7288")
										? 4 : 1);
							}
						} else {
							Toast.makeText(DeviceSettingBinding.this,
									R.string.device_bind_null, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		builder.setNegativeButton(R.string.can, null);
		builder.create().show();
	}

	/**
	 * Starts true, so a reply that arrives before the first onResume is deferred rather than
	 * shown.
	 */
	boolean paused = true;
	private JSONObject pendingResult;

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// The stored reply is cleared before replaying so that onResponse, now unpaused, handles
		// it once.
		if (pendingResult != null) {
			JSONObject r = pendingResult;
			pendingResult = null;
			onResponse(0, r);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	String deviceId = "";

	@Override
	public void onResponse(int requestCode, JSONObject result) {
		// While paused only the latest reply is kept; an earlier pending one is replaced.
		if (!paused) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Status "0" means success and "3" a device error; any other status only dismisses the
			// progress dialog.
			if (result.optString("status", "").equals("0")) {
				Message msgSuc = new Message();
				msgSuc.obj = deviceId;
				msgSuc.what = 0;
				// mode stored together with the bound device
				msgSuc.arg1 = antMode ? 4 : 1;
				handler.sendMessage(msgSuc);
			} else if (result.optString("status", "").equals("3")) {
				handler.sendEmptyMessage(1);
			}
		} else {
			pendingResult = result;
		}
	}

	@Override
	public void onError(int requestCode, int error) {
		// Errors that arrive while paused are not stored, unlike replies.
		if (!paused) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			handler.sendEmptyMessage(1);
		}
	}

	void showWarning(String msg) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	/**
	 * The serial is kept in deviceId so that onResponse can report it in the success message.
	 */
	private void bindDevice(String sn, String id, int deviceType) {
		deviceId = sn;
		ServerApi.setUserDevice(this, this, sn, id, deviceType,
				"homepanel_step");
	}

	// derives the binding password from the ten digits following the serial's prefix
	public static String computeCheckCode(String deviceSN) {
		String result = "";
		int[] Check = new int[10];
		int Checksum;
		int Total;
		int S;
		// Drops the first five characters; anything other than ten digits left returns "error",
		// and a serial shorter than five characters throws.
		String ID = deviceSN.substring(5, deviceSN.length());
		if (ID.length() != 10) {
			result = "error";
		} else {
			int[] char2ASCII = toIntArray(ID);
			Checksum = 0;
			// For digits 1234567891 the sum is 46, giving "6" and "4"; the last digit 1 gives
			// 46%1=0 and 46/1%10=6; then 1-9-8 is not positive so 5 is used, giving 46%5=1 and
			// 46/5%10=9, for "640619".
			for (int i = 0; i < 10; i++) {
				Check[i] = char2ASCII[i] - 48;
				Checksum += Check[i];
			}
			Total = Checksum % 10;
			result = "" + Total;

			S = Checksum / 10 % 10;
			result += S;

			Total = Checksum;
			// A last digit of zero is replaced by 12 as the divisor so the next two steps never
			// divide by zero.
			if (Check[9] == 0) {
				Checksum = Check[9] + 12;
				S = Total % Checksum % 10;
				result += S;

				S = Total / Checksum % 10;
				result += S;
			} else {
				Checksum = Check[9];
				S = Total % Checksum % 10;
				result += S;

				S = Total / Checksum % 10;
				result += S;
			}

			// A divisor at or below zero falls back to 5, which keeps the final pair of divisions
			// defined.
			Checksum = Check[9] - Check[8] - Check[7];
			if (Checksum <= 0) {
				Checksum = 5;
			}
			S = Total % Checksum % 10;
			result += S;

			S = Total / Checksum % 10;
			result += S;
		}
		return result;
	}

	/**
	 * Returns each character's code point; the caller subtracts 48 to turn '0' to '9' into 0 to 9.
	 */
	private static int[] toIntArray(String ID) {
		int[] char2ASCII = new int[ID.length()];
		for (int i = 0; i < ID.length(); i++) {
			char2ASCII[i] = (int) ID.charAt(i);
		}
		return char2ASCII;
	}

	/**
	 * Blocking form POST that sends the session token as a query parameter and the device type as
	 * text; network failures propagate as exceptions.
	 */
	public static String requestBindDevice(String access_token, String userId,
			int deviceId) throws Exception {
		String url = new StringBuffer(
				"https://api.pingan.com.cn/open/appsvr/health/partner/bind/device/")
				.append("YOUR_PARTNER_CODE").append("?access_token=")
				.append(access_token).toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("partyNo", userId);
		params.put("partnerCode", "YOUR_PARTNER_CODE");
		params.put("deviceType", "" + deviceId);
		return HttpUtil.postForm(url, params);
	}

	/**
	 * Like requestBindDevice but links a member number, and sends the token both in the query
	 * string and in the form body.
	 */
	public static String requestBindAccount(String access_token, String userId,
			String partnerMemberNo) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("partyNo", userId);
		params.put("partnerCode", "YOUR_PARTNER_CODE");
		params.put("partnerMemberNo", partnerMemberNo);
		String url = new StringBuffer("https://api.pingan.com.cn/").append("open/appsvr/health/partner/bind/account/")
				.append("YOUR_PARTNER_CODE").append("?access_token=")
				.append(access_token).toString();
		return HttpUtil.postForm(url, params);
	}
	
}
