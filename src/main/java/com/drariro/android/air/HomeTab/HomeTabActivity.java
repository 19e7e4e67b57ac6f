/*
 * Runs the app's main screen: a bottom tab bar of five fragments, plus a hub that turns server
 * replies and broadcasts from the device and data services into calls on registered
 * BaseResponseHandler listeners. onCreate builds the tabs, registers one receiver for many actions
 * and starts a version check. When no city name is stored, it also starts a permission and
 * locating flow that ends in a server city lookup saved to SettingsStore. Fragments join through
 * addListener and then get values keyed by action as int, string or byte arrays. It also hosts a
 * side menu, a queue of achievement popups shown one after another, a one-shot camera capture and
 * WeChat sharing of a screenshot.
 */
package com.drariro.android.air.HomeTab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.service.PushService;

import com.drariro.android.air.AirHelp;
import com.drariro.android.air.Logger;
import com.drariro.android.air.NewUiClub.ClubListActivity;
import com.drariro.android.air.PersonalSettings;
import com.drariro.android.air.R;
import com.drariro.android.air.SettingsActivity;
import com.drariro.android.air.ble.BleLog;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.camera.OverlaySurfaceManager;
import com.drariro.android.air.camera.utils.FileNameUtils;
import com.drariro.android.air.camera.utils.StoragePaths;
import com.drariro.android.air.gps.RunNowFragment;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.AlarmActivity;
import com.drariro.android.air.newUi.MiMatchActivity;
import com.drariro.android.air.newUi.UCenterActivty;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.user.LoginActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.LocationFinder;
import com.drariro.android.air.util.NotificationHelper;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.ScreenshotUtils;
import com.drariro.android.air.wxapi.WXEntryActivity;
import com.drariro.android.lovewalk.bluetooth.service.StepService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class HomeTabActivity extends FragmentActivity implements HttpRequester.ResponseListener, BackHandledInterface {
	/**
	 * Handler message code that stops the services and kills the process; it reaches
	 * HomeTabHandler as the "command" extra of a LOGOUT_ACTION broadcast.
	 */
	public static final int MSG_KILL_PROCESS = 459;
	/**
	 * The link fields below are written only by the AIR_RSSI_STATUS case of dataReceiver. They are
	 * public statics so other screens can read the latest values without a reference to this
	 * activity. deviceConnected is true only when the status extra is exactly 1, and the others
	 * fall back to 0 when their extra is missing.
	 */
	public static boolean deviceConnected;
	public static int rssiC;
	public static int rssiA;
	public static int deviceBattery;
	public static String lastInfo;
	public static boolean pendingFlag;
	/**
	 * Set in onCreate to a server query URL built from the device name. downloadDeviceImage later
	 * sets it to the image URL, or to the local cached file once that file exists.
	 */
	private static String deviceImagePath;

	public static String getDeviceImagePath() {
		return deviceImagePath;
	}

	/**
	 * Dismisses the shared snackbar only when one has been made and is on screen; the instance is
	 * kept for reuse by the show methods.
	 */
	protected void hideSnackbar() {
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Gives the user tab fragment every touch first for its swipe handling, then dispatches as
		// usual. An exception from either step is printed, and the event is reported as unhandled
		// (false) instead of crashing the activity.
		try {
			if (mainFragment != null)
				mainFragment.handleSwipeGesture(ev);
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Also added to the receiver filter in onCreate; the broadcast's "command" extra chooses which
	 * HomeTabHandler message runs.
	 */
	final public static String LOGOUT_ACTION = "com.lovefit.logout";

	final public static int MSG_LOGOUT = 728;

	private FragmentTabHost tabHost;

	/**
	 * Set by onAttachFragment when a UserHomeFragment attaches; it stays null until then, which is
	 * why dispatchTouchEvent checks it.
	 */
	UserHomeFragment mainFragment;

	/**
	 * One Snackbar reused for every tip: it is created on the first show, and later calls only
	 * swap its text and duration.
	 */
	Snackbar snackbar;

	private HomeTabHandler handler;

	/**
	 * SettingsStore singleton taken in onCreate; read for the device name, the hex version that
	 * gates the alarm menu item, and the user id used when sharing.
	 */
	public SettingsStore deviceManager;

	/**
	 * Runs from onCreate and again on every location-provider change. It only acts while no city
	 * name is stored, so once reportLocation saves a city, later calls do nothing.
	 */
	void ensureLocationCheck() {
		if (TextUtils.isEmpty(SettingsStore.getInstance(this).getCityName())) {
			requestLocationPermission();
		}
	}

	/**
	 * tabIcons, tabTitles and tabClasses are parallel: index i gives the icon, title and fragment
	 * class of tab i. They must keep the same length and order, because onCreate loops over
	 * tabIcons.length and indexes the other two.
	 */
	private int[] tabIcons = { R.drawable.home_tab_bottom_selector_sport, R.drawable.home_tab_bottom_selector_data,
			R.drawable.home_tab_bottom_selector_gps, R.drawable.home_tab_bottom_selector_me,
			R.drawable.home_tab_bottom_selector_sign };

	private int[] tabTitles = { R.string.tab_home_web, R.string.tab_home_page, R.string.tab_home_run,
			R.string.tab_home_me, R.string.tab_home_sign };

	private Class[] tabClasses = { HomeWebFragment.class, HomeSportFragment.class, RunNowFragment.class,
			UserHomeFragment.class, SignInCalendarFragment.class };

	/**
	 * DeviceStore that supplies pending events to showAchievements and stores each shown
	 * achievement back from dismissListener.
	 */
	DeviceStore achievementHelper;

	/**
	 * Handlers that fragments add and remove. onResponse and each dataReceiver branch loop over
	 * them; a handler stays here, and keeps getting calls, until removeListener is called.
	 */
	private ArrayList<BaseResponseHandler> listeners = new ArrayList<BaseResponseHandler>();

	/**
	 * True outside the onStart..onStop window. All snackbar methods show nothing while it is set,
	 * and it starts true, so no tip can show before the first onStart.
	 */
	boolean isStopped = true;

	/**
	 * Holds the activity through a WeakReference, so a delayed message does not keep a finished
	 * activity alive. If the activity has already been collected, the message is dropped.
	 */
	private static class HomeTabHandler extends Handler {
		private WeakReference<HomeTabActivity> activityRef;

		public HomeTabHandler(HomeTabActivity context) {
			activityRef = new WeakReference<HomeTabActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity context = activityRef.get();
			if (null != context) {
				switch (msg.what) {
				// Each stop runs in its own try block, so a failure in one does not skip the next.
				// The config broadcast carries command 2, and the second notification id is
				// cancelled before the step service stops.
				case MSG_KILL_PROCESS:
					try {
						context.stopService(new Intent(context, BluetoothLeService.class));
					} catch (Exception e) {

						e.printStackTrace();
					}
					try {
						context.stopService(new Intent(context, PushService.class));
					} catch (Exception e) {

						e.printStackTrace();
					}
					try {
						Intent intent = new Intent("DrariroConfig");
						intent.putExtra("command", 2);
						context.sendBroadcast(intent);
						NotificationManager mNotifyMgr = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotifyMgr.cancel(NotificationHelper.notifyIdSecond);
						context.stopService(new Intent(context, StepService.class));
					} catch (Exception e) {

					}
					// Reached even when the steps above failed, because their exceptions are
					// caught, so the process always ends on this message.
					Process.killProcess(Process.myPid());
					break;
				// Stops the same two services, wipes the named preference file, closes this screen
				// and opens LoginActivity with the extra "value" set to "re".
				case MSG_LOGOUT:
					try {
						context.stopService(new Intent(context, BluetoothLeService.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						context.stopService(new Intent(context, PushService.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
					context.getSharedPreferences("com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE).edit()
							.clear().commit();
					context.finish();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("value", "re");
					context.startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Only UserHomeFragment is captured. Other fragments pass straight through to the default
		// handling.
		if (fragment instanceof UserHomeFragment) {
			this.mainFragment = (UserHomeFragment) fragment;
		}
		super.onAttachFragment(fragment);
	}

	private BackHandledFragment backPressHandler;

	@Override
	public void onBackPressed() {

		// The selected BackHandledFragment gets the first chance only when it is set and visible;
		// short-circuiting means handleBackPressed is never called on a hidden fragment. If the
		// fragment declines by returning false, one back-stack entry is popped. Only with an empty
		// stack does the default back behaviour run.
		if (backPressHandler == null || !backPressHandler.isVisible() || !backPressHandler.handleBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		this.achievementHelper = new DeviceStore(this);
		deviceManager = SettingsStore.getInstance(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup must come before any addTab; tab fragments are placed in the realtabcontent
		// container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabHost.getTabWidget().setDividerDrawable(null);

		// The device name fills the %s; if getAirName returns null, String.format inserts the text
		// "null".
		deviceImagePath = String.format("http://www.vendor.example/air/deviceimg/imageurl.php?name=%s",
				deviceManager.getAirName());

		// Each tab's tag is its localized title, and its indicator is the view from createTabView.
		// The indicator background is made fully transparent after the tab is added.
		for (int i = 0; i < tabIcons.length; i++) {
			View indicator = createTabView(i);
			TabHost.TabSpec tab = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(indicator);
			tabHost.addTab(tab, tabClasses[i], null);
			indicator.setBackgroundColor(Color.parseColor("#00000000"));
		}
		// The high priority puts this receiver ahead of lower-priority receivers for ordered
		// broadcasts. That matters because the step_changed branch aborts the broadcast.
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1001);
		filter.addAction("com.drariro.android.air.ble_step_changed");
		filter.addAction("com.drariro.android.air.ble.LovefitAir.DEVICE_ALARM");
		filter.addAction("lovefit.achievemenet");
		filter.addAction("com.drariro.bp.data");
		filter.addAction("com.drariro.spo2");
		filter.addAction("com.lovefit.logout");
		filter.addAction("com.drariro.android.air.ble_hr_changed");
		filter.addAction("tempe_ctrl");
		filter.addAction("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS");
		filter.addAction("com.drariro.spo2.read");
		filter.addAction("lovefit.vscale.getweightandfat");
		filter.addAction("lovefit.vscale.getweight");
		filter.addAction("LovefitAir.DATA_AIRSCALE.tempe");
		filter.addAction("lovefit.vscale.ctrl");
		filter.addAction("DrariroStep");
		filter.addAction("LovefitAir.DATA_AIRSCALE.ECG");
		filter.addAction("LovefitAir.DATA_AIRSCALE.ECG.RES");
		filter.addAction("LovefitAir.DATA_AIRSCALE.BLEINFO");
		filter.addAction("com.drariro.android.air.ble_AUTO_REPORT");
		filter.addAction("lovefit_fee0_read");
		filter.addAction("com.drariro.android.air.ble_READ_PROGRESS");
		// Every action added above has a matching case in dataReceiver; an action added without a
		// case would be ignored by the switch.
		ReceiverUtil.registerForApp(this, dataReceiver, filter);
		// Serves the delayed logout and kill messages that dataReceiver posts for LOGOUT_ACTION.
		handler = new HomeTabHandler(this);
		// The version check is skipped offline; its reply comes back through onResponse as
		// CHECK_LOVEFIT_VERSION_REQUEST.
		if (HttpUtil.isNetworkAvailable(this)) {
			ServerApi.checkAppVersion(this, this);
		}
		initialized = true;
		ensureLocationCheck();
		// Watches the allowed location providers setting, so turning location on later re-runs
		// ensureLocationCheck through locationObserver.
		getContentResolver().registerContentObserver(Secure.getUriFor(Secure.LOCATION_PROVIDERS_ALLOWED), false,
				locationObserver);
	}

	protected void onDestroy() {
		// Undoes what onCreate and startCamera set up: releases any open camera, then removes the
		// receiver and the location observer.
		releaseCamera();
		unregisterReceiver(dataReceiver);
		getContentResolver().unregisterContentObserver(locationObserver);
		super.onDestroy();
	}

	/**
	 * Created with a null Handler, so onChange may run off the main thread. The check is therefore
	 * posted to the UI thread, since it can request permissions.
	 */
	private final ContentObserver locationObserver = new ContentObserver(null) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ensureLocationCheck();
				}
			});
		}
	};

	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics agent can track each visible session.
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume sends a control broadcast with task 12 to the Bluetooth side, including the
		// first resume after onCreate.
		Intent intent = new Intent("com.drariro.android.air.ble.com.air.ctrl");
		intent.putExtra("task", 12);
		this.sendBroadcast(intent);
		BleLog.log("########", "MainActivityResume");
	}

	protected void onStart() {
		isStopped = false;
		super.onStart();
	}

	protected void onStop() {
		isStopped = true;
		super.onStop();
	}

	/**
	 * Non-null while the side menu is open; showRightMenu uses it to toggle the menu closed.
	 */
	private PopupWindow menuPopup;
	private String[] menuItems;

	/**
	 * A call while the menu is showing only closes it. Otherwise the list has six entries, plus
	 * the alarm entry when the stored hex version is non-empty, so it holds six or seven. Clicks
	 * are matched by the item's text, not its position, so changing the order does not break
	 * dispatch.
	 */
	public void showRightMenu(View view) {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			menuPopup = null;
			return;
		}
		String hex = deviceManager.getHexVersion();
		final ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.set_share));
		items.add(getString(R.string.set_person));
		items.add(getString(R.string.appiont));
		items.add(getString(R.string.ab_club));
		items.add(getString(R.string.ab_race));
		items.add(getString(R.string.lovefit_help));
		if (!TextUtils.isEmpty(hex))
			items.add(getString(R.string.novoice_alarm));
		// toArray fills the exactly sized array and returns it, so menuItems and items hold the
		// same strings in the same order.
		menuItems = items.toArray(menuItems = new String[items.size()]);
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_left_menu, null);
		// -1 is MATCH_PARENT for both sizes, so the popup covers the window; a tap outside the
		// list lands on contentView, which dismisses it.
		menuPopup = new PopupWindow(-1, -1);
		menuPopup.setAnimationStyle(R.style.LeftMenu);
		menuPopup.setContentView(contentView);
		menuPopup.setFocusable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				menuPopup.dismiss();
			}
		});
		ListView mListView = (ListView) contentView.findViewById(R.id.listView);
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				menuItems);
		mListView.setAdapter(listAdapter);
		Animation makeInAnimation = AnimationUtils.makeInAnimation(this, true);
		makeInAnimation.setDuration(500);
		menuPopup.showAsDropDown(view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the final local list rather than menuItems, so the clicked text
				// always matches what this popup showed.
				String name = items.get(position);
				if (getString(R.string.set_share).equals(name)) {
					// The screenshot of the whole window is saved to a fixed cache path before the
					// dialog opens. shareToWeChat later reads that same file for the image body
					// and for the in-app post.
					Bitmap screen = ScreenshotUtils.captureView(getWindow().getDecorView());
					ScreenshotUtils.saveBitmap(screen,
							Environment.getExternalStorageDirectory().getPath() + "/drariro/cache//a.png");

					showShareDialog(screen);
				} else if (getString(R.string.ab_race).equals(name)) {
					startActivity(new Intent(HomeTabActivity.this, MiMatchActivity.class));
				} else if (getString(R.string.lovefit_help).equals(name)) {
					startActivity(new Intent(HomeTabActivity.this, AirHelp.class));
				} else if (getString(R.string.ab_club).equals(name)) {
					startActivity(new Intent(HomeTabActivity.this, ClubListActivity.class));
				} else if (getString(R.string.appiont).equals(name)) {
					startActivity(new Intent(HomeTabActivity.this, SettingsActivity.class));
				} else if (getString(R.string.novoice_alarm).equals(name)) {

					startActivity(new Intent(HomeTabActivity.this, AlarmActivity.class));
				} else if (getString(R.string.set_person).equals(name)) {
					startActivity(new Intent(HomeTabActivity.this, PersonalSettings.class));
				}
				// Runs after any item, including one with no matching branch, so every click
				// closes the menu.
				menuPopup.dismiss();
			}
		});
	}

	@Override
	public void onResponse(final int command, JSONObject result) {
		// Every server reply goes to all listeners first; the switch below then handles the
		// version check itself.
		if (null != listeners && listeners.size() > 0) {
			for (BaseResponseHandler listener : listeners) {
				listener.onResultReceived(command, result);
			}
		}
		switch (command) {
		case ServerApi.CHECK_LOVEFIT_VERSION_REQUEST:
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				// The dialog appears only when the server verCode is above the installed
				// versionCode: server 42 against installed 41 shows it, and 41 against 41 does
				// not. A missing verCode reads as 0 and never shows it, and any exception here is
				// swallowed.
				if (result != null && result.optInt("verCode", 0) > pi.versionCode) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.upgrade_found_new);
					alert.setMessage(result.optString("text", ""));
					alert.setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							startActivity(new Intent(HomeTabActivity.this, UpdateActivity.class));
						}
					});
					alert.setNegativeButton(R.string.upgrade_dont_upgrade, null);
					alert.show();

				}
			} catch (Exception e) {

			}
			break;
		}
	}

	void requestLocationPermission() {
		// If both permissions are already held, locating starts at once. Otherwise, on API 23 and
		// up both are requested together under GPS_CHECK_PERMISSIONS and the answer arrives in
		// onRequestPermissionsResult. Below API 23, permissions are granted at install time, so
		// locating starts anyway.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION }, GPS_CHECK_PERMISSIONS);
			} else
				startLocationUpdate();
		} else {
			startLocationUpdate();
		}
	}

	private final static int GPS_CHECK_PERMISSIONS = 11;

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
		case GPS_CHECK_PERMISSIONS:
			// Only the first result is checked, which is fine location because it comes first in
			// the requested array. An empty array (a cancelled request) counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocationUpdate();
			} else {
				Log.d("gps check permission", "=== NOT got granted");
			}
			break;
		}
	}

	void startLocationUpdate() {
		// Each call makes a new LocationFinder. The city lookup is skipped when either coordinate
		// is exactly 0, and coordinates are passed on as decimal strings through concatenation, so
		// 31.2 becomes "31.2".
		final LocationFinder finder = new LocationFinder();
		finder.startLocating(this, new LocationFinder.LocationCallback() {

			@Override
			public void onLocationFound(double latitude, double longitude) {
				System.out.println("■■■■■■■■■■■■■■■■■■■■■■■■■■" + latitude);

				if (latitude != 0 && longitude != 0)
					reportLocation(latitude + "", longitude + "");
			}
		});
	}

	public static void downloadDeviceImage(final String url) {
		// The cache folder on external storage is created on demand, and the file name comes from
		// FileNameUtils.toFileName(url). A cached file makes the path local at once. Otherwise the
		// path is set to the URL, and a background thread copies the image in 1 KB chunks and only
		// then switches the path to the local file. If the download fails, the path stays the URL.
		String path = Environment.getExternalStorageDirectory() + File.separator + "Drariro" + File.separator + "CACHE";
		File folder = new File(path);
		if (!folder.exists())
			folder.mkdirs();
		String fileName = FileNameUtils.toFileName(url);
		final File file = new File(path + File.separator + fileName);
		if (file.exists()) {

			deviceImagePath = file.getPath();

			Log.e("#", "文件：" + deviceImagePath);
		} else {
			deviceImagePath = url;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The download address is the given URL passed through HttpUtil.serverUrl,
						// not the raw argument.
						URL local = new URL(HttpUtil.serverUrl(url));
						InputStream is = local.openStream();
						OutputStream os = new FileOutputStream(file);
						byte bs[] = new byte[1024];

						int len = -1;
						while ((len = is.read(bs)) != -1) {
							System.out.println(len);
							os.write(bs, 0, len);
						}
						is.close();
						os.close();

						deviceImagePath = file.getPath();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onError(int current, int total) {

		System.out.println("/////" + current);
	}

	/**
	 * Handlers are kept in insertion order, and a handler added twice is called twice per event.
	 * removeListener takes away one occurrence per call.
	 */
	protected void addListener(BaseResponseHandler listener) {
		listeners.add(listener);
	}

	protected void removeListener(BaseResponseHandler listener) {
		listeners.remove(listener);
	}

	/**
	 * Anchored to the root view. length is a Snackbar duration: -1 is LENGTH_SHORT, and the 20000
	 * used by dataReceiver is a duration in milliseconds.
	 */
	protected void showSnackbar(String text, int length) {
		if (!isStopped) {
			if (snackbar == null) {
				snackbar = Snackbar.make(findViewById(R.id.root), text, length);
			} else {
				snackbar.setText(text);
				snackbar.setDuration(length);
			}
			snackbar.show();
		}
	}

	/**
	 * Same as showSnackbar, but the text comes from a string resource.
	 */
	protected void showSnackbarRes(int res, int length) {
		if (!isStopped) {
			if (snackbar == null) {
				snackbar = Snackbar.make(findViewById(R.id.root), getString(res), length);
			} else {
				snackbar.setText(getString(res));
				snackbar.setDuration(length);
			}
			snackbar.show();
		}
	}

	/**
	 * showSnackbarRes always leaves snackbar non-null while not stopped, which is why the callback
	 * can be added right after; while stopped, both the show and the callback are skipped.
	 */
	protected void showSnackbarAction(int res, int length, Snackbar.Callback listener) {
		if (!isStopped) {
			showSnackbarRes(res, length);
			snackbar.addCallback(listener);
		}
	}

	/**
	 * Same pairing as showSnackbarAction, but with plain text.
	 */
	protected void showSnackbarWithAction(String text, int length, Snackbar.Callback listener) {
		if (!isStopped) {
			showSnackbar(text, length);
			snackbar.addCallback(listener);
		}
	}

	private void reportLocation(final String latitude, final String longitude) {
		// Asks the server for the city matching the coordinates. Only status 0 saves the city code
		// from "content" and the name from "cityname", which ends the ensureLocationCheck loop. A
		// missing status reads as 1 and is ignored, as are errors.
		if (!TextUtils.isEmpty(latitude)) {
			HttpRequester.ResponseListener listener = new HttpRequester.ResponseListener() {
				@Override
				public void onResponse(int i, JSONObject jsonObject) {
					if (jsonObject.optInt("status", 1) == 0) {
						SettingsStore.getInstance(HomeTabActivity.this)
								.setCityCode(jsonObject.optString("content"));
						SettingsStore.getInstance(HomeTabActivity.this)
								.setCityName(jsonObject.optString("cityname"));
						Log.e("######", latitude + "|" + longitude + "|" + jsonObject.toString());
					}
				}

				@Override
				public void onError(int i, int i1) {

				}
			};
			ServerApi.getCityIdByLocation(this, latitude, longitude, listener);
		}
	}

	/**
	 * Achievement events waiting to be shown, oldest first; showAchievements fills it and
	 * dismissListener drains it one popup at a time.
	 */
	LinkedList<DeviceStore.EventItem> achievementQueue = new LinkedList<DeviceStore.EventItem>();

	/**
	 * Queues every event of type "achievement" from getEvents(true). If no popup is showing, the
	 * first queued item is shown now, and dismissListener shows the rest one by one. While a popup
	 * is open, new items only wait in the queue. A poll on an empty queue, or an item without a
	 * known image, makes createAchievementPopup return null and nothing shows.
	 */
	public void showAchievements() {
		List<DeviceStore.EventItem> items = achievementHelper.getEvents(true);
		for (DeviceStore.EventItem item : items) {
			if ("achievement".equals(item.type))
				achievementQueue.add(item);
		}
		if (achievementPopup == null || !achievementPopup.isShowing()) {
			achievementPopup = createAchievementPopup(this, achievementQueue.poll());
			if (achievementPopup == null)
				return;
			achievementPopup.setOnDismissListener(dismissListener);
			achievementPopup.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
		}
	}

	PopupWindow achievementPopup;
	/**
	 * The item behind the popup now showing. createAchievementPopup sets it, and dismissListener
	 * saves it with status 1 and clears it.
	 */
	static DeviceStore.EventItem currentAchievement;
	/**
	 * After each popup closes, saves the shown item and then opens the next queued one,
	 * reattaching itself so the chain continues. If the next item has no known image, the chain
	 * stops there, and any items still queued wait for the next showAchievements call.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			achievementPopup = null;
			if (currentAchievement != null) {
				currentAchievement.status = 1;
				achievementHelper.saveEvent(currentAchievement);
				currentAchievement = null;
			}
			if (achievementQueue.size() != 0) {
				DeviceStore.EventItem item = achievementQueue.poll();
				achievementPopup = createAchievementPopup(HomeTabActivity.this, item);
				if (achievementPopup == null)
					return;
				achievementPopup.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
				// The listener is attached after the popup is shown; closing it runs this same
				// listener for the next item.
				achievementPopup.setOnDismissListener(this);
			}
		}
	};

	/**
	 * item.data is parsed as an int, so a non-numeric value throws NumberFormatException. Only the
	 * listed ids map to a drawable, and any other id returns null with no popup.
	 * currentAchievement is set before that check, so an unknown id still becomes the current
	 * item.
	 */
	public static PopupWindow createAchievementPopup(final Activity activity, final DeviceStore.EventItem item) {
		if (item == null)
			return null;
		currentAchievement = item;
		int id = Integer.valueOf(item.data);
		int res = 0;
		switch (id) {
		case 2043:
			res = R.drawable.a20431;
			break;
		case 20338:
			res = R.drawable.a203381;
			break;
		case 20610:
			res = R.drawable.a206101;
			break;
		case 101000:
			res = R.drawable.a1010001;
			break;
		case 201800:
			res = R.drawable.a2018001;
			break;
		case 206700:
			res = R.drawable.a2067001;
			break;
		case 1010000:
			res = R.drawable.a10100001;
			break;
		case 1020000:
			res = R.drawable.a10200001;
			break;
		case 1030000:
			res = R.drawable.a10300001;
			break;
		default:
			break;
		}
		if (res == 0)
			return null;
		final PopupWindow popup = new PopupWindow(-1, -1);
		final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_achieve, null);
		// The tag carries the drawable id to the share handlers, which read it back with toString
		// and Integer.valueOf.
		view.setTag(res);
		ImageView image = (ImageView) view.findViewById(R.id.imageIcon);
		((TextView) view.findViewById(R.id.achname)).setText(item.title);
		((TextView) view.findViewById(R.id.content)).setText(item.content);
		image.setImageResource(res);
		ViewCompat.setElevation(image, 15f);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		view.findViewById(R.id.shareComment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button and the next one send the same page to WeChat and differ only in the
				// final boolean argument.
				ShareUtils.shareWebpageToWechat(activity, item.title, item.content,
						"http://app.vendor.example/index.php/home/Device/achievement/uid/"
								+ SettingsStore.getInstance(activity).loadUserId(),
						Integer.valueOf(view.getTag().toString()), false);
				popup.dismiss();
			}
		});
		view.findViewById(R.id.shareWechat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareWebpageToWechat(activity, item.title, item.content,
						"http://app.vendor.example/index.php/home/Device/achievement/uid/"
								+ SettingsStore.getInstance(activity).loadUserId(),
						Integer.valueOf(view.getTag().toString()), true);
				popup.dismiss();
			}
		});
		view.findViewById(R.id.shareWeibo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shares a fresh screenshot of the calling activity to the listed packages, and
				// shows a toast when shareBitmapToPackages returns false.
				if (!ShareUtils.shareBitmapToPackages(activity,
						ScreenshotUtils.captureView(activity.getWindow().getDecorView()),
						new String[] { "com.sina.weibo", "com.sina.weibog3" }))
					Toast.makeText(activity, "未安装微博应用", Toast.LENGTH_SHORT).show();
				popup.dismiss();
			}
		});
		// The full-screen popup is focusable so it takes key input; soft input resizes the
		// content.
		popup.setAnimationStyle(R.style.BottomMenu);
		popup.setContentView(view);
		popup.setFocusable(true);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return popup;

	}

	@SuppressLint("NewApi")
	public void startCamera(SurfaceView sfv) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {//0是后置，1是前置
				camera = Camera.open(0);
			} else {
				camera = Camera.open();
			}
			if (camera != null) {
				camera.setPreviewDisplay(sfv.getHolder());
				camera.startPreview();
				camera.setDisplayOrientation(90);
				camera.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						System.out.println("");
						camera.takePicture(null, null, new Camera.PictureCallback() {

							@Override
							public void onPictureTaken(byte[] data, Camera camera) {
								System.out.println("");
								try {
									// The JPEG is named by the current time in milliseconds, so
									// each capture gets a new file in the picture directory.
									File file = new File(
											StoragePaths.getPictureDir() + "/" + System.currentTimeMillis() + ".jpg");
									FileOutputStream fos = new FileOutputStream(file);
									fos.write(data);
									fos.flush();
									fos.close();
									try {
										// Adds the picture to the media store; a
										// FileNotFoundException here is printed and does not stop
										// the scan broadcast or the overlay removal.
										MediaStore.Images.Media.insertImage(HomeTabActivity.this.getContentResolver(),
												file.getAbsolutePath(), file.getName(), null);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
									OverlaySurfaceManager.removeOverlay();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs after the save whether or not it succeeded, so each
								// startCamera call yields at most one picture.
								releaseCamera();
							}
						});
					}
				});
				camera.setPreviewCallback(new Camera.PreviewCallback() {

					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						System.out.println("////");
					}
				});
			}
		} catch (Exception e) {
			Logger.debug("aa", e.toString());
			releaseCamera();
		}
	}

	/**
	 * Non-null only between Camera.open in startCamera and releaseCamera.
	 */
	Camera camera;

	private void releaseCamera() {
		if (camera != null) {
			try {
				// The preview callback is cleared before stopping and releasing. The field is
				// nulled even if release threw, so the next startCamera opens a fresh camera.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Called through BackHandledInterface by the fragment that wants first claim on the back
		// key.
		this.backPressHandler = selectedFragment;
	}

	/**
	 * Created and registered once, on the first shareToWeChat call.
	 */
	private IWXAPI wxApi;

	private void showShareDialog(final Bitmap screen) {
		// Three tiles from one layout sit in a horizontal scroller. Each tile closes the dialog
		// and passes its mode, 1, 2 or 3, together with the screenshot to shareToWeChat.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.set_share);
		HorizontalScrollView scrollview = new HorizontalScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		View wx_freends = LayoutInflater.from(this).inflate(R.layout.home_layout_more, null);
		((TextView) wx_freends.findViewById(R.id.text)).setText(R.string.wx_tofriend);
		((ImageView) wx_freends.findViewById(R.id.icon)).setImageResource(R.drawable.weixin);
		layout.addView(wx_freends);

		View wx_create_group = LayoutInflater.from(this).inflate(R.layout.home_layout_more, null);
		((TextView) wx_create_group.findViewById(R.id.text)).setText(R.string.wx_tocommunity);
		((ImageView) wx_create_group.findViewById(R.id.icon)).setImageResource(R.drawable.white_comment);

		layout.addView(wx_create_group);

		View wx_club = LayoutInflater.from(this).inflate(R.layout.home_layout_more, null);
		((TextView) wx_club.findViewById(R.id.text)).setText(R.string.ab_friend);
		((ImageView) wx_club.findViewById(R.id.icon)).setImageResource(R.drawable.friends);

		layout.addView(wx_club);
		scrollview.addView(layout);
		scrollview.setHorizontalScrollBarEnabled(false);
		dialog.setView(scrollview);
		final AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		wx_freends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				shareToWeChat(1, screen);
			}
		});
		wx_club.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				shareToWeChat(3, screen);
			}
		});

		wx_create_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				shareToWeChat(2, screen);
			}
		});
	}

	// mode: 1 = WeChat friends, 2 = WeChat moments, 3 = in-app friends, 0 = nothing
	private void shareToWeChat(int mode, Bitmap screen) {
		// Registration happens before the mode check, so even mode 0 creates the API.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WXEntryActivity.APP_ID);
			wxApi.registerApp(WXEntryActivity.APP_ID);
		}
		if (mode == 0) {
			return;
		}
		// The in-app post uploads the cached screenshot file, not the bitmap, so it depends on the
		// save made in showRightMenu.
		if (mode == 3) {
			UCenterActivty.uploadImageAndPost(
					Environment.getExternalStorageDirectory().getPath() + "/drariro/cache//a.png", this,
					deviceManager.loadUserId(), false);
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.drariro.android.air";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "Lovefit";
		msg.description = "lovefit";
		// The thumbnail is a full-width band starting at one seventh of the height and half the
		// height tall, scaled to 0.3. For example, a 1080x1920 screen gives a band at y=274 of
		// 1080x960, scaled to about 324x288.
		Matrix matrix = new Matrix();
		matrix.postScale(0.3f, 0.3f);

		Bitmap thumb = Bitmap.createBitmap(screen, 0, screen.getHeight() / 7, screen.getWidth(), screen.getHeight() / 2,
				matrix, false);
		msg.setThumbImage(thumb);
		WXImageObject mediaObject = new WXImageObject();

		mediaObject.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/drariro/cache//a.png");
		msg.mediaObject = mediaObject;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the current time in milliseconds, so each request gets a new id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Mode 2 goes to the timeline scene; mode 1, the only other value that reaches this line,
		// goes to a chat session.
		req.scene = mode == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.drariro.bp.data":
				// Each listener parses its own JSONObject, so a parse failure skips only that
				// listener. An unsaved reading shows a short snackbar instead.
				boolean saved = intent.getBooleanExtra("saved", false);
				if (saved) {
					if (listeners.size() > 0) {
						for (BaseResponseHandler listener : listeners) {
							try {
								JSONObject result = new JSONObject(intent.getStringExtra("value"));
								listener.onResultReceived(intent.getIntExtra("type", -1), result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					showSnackbar("自动获取血压数据失败了，请手动刷新", -1);
				}
				break;
			case "com.drariro.android.air.ble.LovefitAir.DEVICE_ALARM":
				int type1 = intent.getIntExtra("type", 0);
				// Only alarm type 4 reaches SettingsStore, through getFindphoneCtrl(1); other
				// types are ignored.
				if (type1 == 4) {
					SettingsStore settingsStore = SettingsStore.getInstance(context);
					settingsStore.getFindphoneCtrl(1);
				}
				break;
			case "lovefit.achievemenet":
				showAchievements();
				break;
			case "com.drariro.android.air.ble_step_changed":
				// Stops lower-priority receivers of an ordered broadcast. It is wrapped because
				// abortBroadcast can throw when no result is pending.
				try {
					abortBroadcast();
				} catch (Exception e) {
				}
				// The long extras are cast to int. Listeners get them in step, dis, cal order,
				// while the upload call takes step, cal, dis.
				int step = (int) intent.getLongExtra("steps", 0);
				int dis = (int) intent.getLongExtra("dis", 0);
				int cal = (int) intent.getLongExtra("cal", 0);
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { step, dis, cal });
					}
				}
				ServerApi.uploadStepDataByUid(context, HomeTabActivity.this, step, cal, dis);
				break;
			case "com.drariro.android.air.ble_AUTO_REPORT":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("step", 0),
								intent.getIntExtra("cal", 0) });
					}
				}
				break;
			case "DrariroStep":
				int step1 = intent.getIntExtra("step", 0);
				// Distance is divided by 100 and truncated, and calories are multiplied by 100.
				// For example, dis 12345 becomes 123 and cal 7 becomes 700, sent in the same step,
				// dis, cal order as step_changed.
				int dis1 = (int) (intent.getIntExtra("dis", 0) / 100f);
				int cal1 = intent.getIntExtra("cal", 0) * 100;
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { step1, dis1, cal1 });
					}
				}
				break;
			case "com.drariro.android.air.ble_READ_PROGRESS":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("KEY", 0),
								intent.getIntExtra("PRO", 0) });
					}
				}
				break;
			case "lovefit_fee0_read":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						// The boolean is sent as 1 or 0, defaulting to 0 when the extra is
						// missing.
						listener.onIntsReceived(action, new int[] { intent.getBooleanExtra("hasService", false)
								? 1 : 0 });
					}
				}
				break;
			case "LovefitAir.DATA_AIRSCALE.BLEINFO":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onStringsReceived(action, new String[] { intent.getStringExtra("info") });
					}
				}
				break;
			case "LovefitAir.DATA_AIRSCALE.ECG.RES":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						// The result action is forwarded under the ECG data action with null
						// bytes, so listeners tell a result from data by the null.
						listener.onBytesReceived("LovefitAir.DATA_AIRSCALE.ECG", null);
					}
				}

				break;
			case "LovefitAir.DATA_AIRSCALE.ECG":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onBytesReceived("LovefitAir.DATA_AIRSCALE.ECG", intent.getByteArrayExtra("data"));
					}
				}
				break;
			case "com.drariro.spo2.read":
				// Each known ctrl code shows a status tip; ongoing states use 20000 ms and
				// finished ones a short duration. Only 0x34e sets connecting, which the next spo2
				// reading clears.
				int ctrl = intent.getIntExtra("ctrl", -1);
				switch (ctrl) {
				case 0x37:
					showSnackbar("正在搜索设备", 20000);
					break;
				case 0xb7:
					showSnackbar("连接已断开", -1);
					break;
				case 0x1b9:
					showSnackbar("开始配对", 20000);
					break;
				case 0x34e:
					connecting = true;
					showSnackbar("正在连接设备", 20000);
					break;
				default:
					break;
				}
				break;
			case "com.drariro.spo2":
				if (listeners.size() > 0) {
					// For each listener the checks run in order: end marker, then waveform bytes,
					// then a spo2 and heart-rate pair. The end tip is shown once per listener,
					// while the connected tip shows only once because connecting is cleared on
					// first use.
					for (BaseResponseHandler listener : listeners) {
						// -1 marks the end of a measurement
						if (intent.getIntExtra("spo2", 0) == -1) {
							showSnackbar("测量结束", -1);
							listener.onIntsReceived(action, new int[] { 0 });
							continue;
						}
						if (intent.hasExtra("lineData")) {
							listener.onBytesReceived(action, intent.getByteArrayExtra("lineData"));
							continue;
						}
						if (connecting) {
							connecting = false;
							showSnackbar("已连接", -1);
						}
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("spo2", 0),
								intent.getIntExtra("hr", 0) });
					}
				}
				break;
			case "com.drariro.android.air.ble_hr_changed":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("type", 0),
								intent.getIntExtra("hr", 0) });
					}
				}
				break;
			case LOGOUT_ACTION:
				// The command extra becomes the handler message code after 50 ms. A missing extra
				// gives 0, which matches no case in HomeTabHandler and is ignored.
				int command = intent.getIntExtra("command", 0);
				handler.sendEmptyMessageDelayed(command, 50);
				break;
			case "com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS":
				deviceConnected = (intent.getIntExtra("status", 0) == 1);
				rssiC = intent.getIntExtra("rssi_c", 0);
				rssiA = intent.getIntExtra("rssi_a", 0);
				deviceBattery = intent.getIntExtra("device_battery", 0);
				break;
			case "tempe_ctrl":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("ctrl", -1) });
					}
				}
				break;
			case "LovefitAir.DATA_AIRSCALE.tempe":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("data", 0),
								intent.getIntExtra("batt", 0) });
					}
				}
				break;
			case "lovefit.vscale.getweightandfat":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						// Thirteen values in a fixed order, each 0 when its extra is missing;
						// listeners read them by position, so the order must not change.
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("bmi", 0),
								intent.getIntExtra("weight", 0), intent.getIntExtra("bone", 0),
								intent.getIntExtra("calories", 0), intent.getIntExtra("fat", 0),
								intent.getIntExtra("fatorgans", 0), intent.getIntExtra("muscle", 0),
								intent.getIntExtra("water", 0), intent.getIntExtra("score", 0),
								intent.getIntExtra("ageOfBody", 0), intent.getIntExtra("stateOfNutrition", 0),
								intent.getIntExtra("obesityLevel", 0), intent.getIntExtra("desirableWeight", 0) });
					}
				}
				break;
			case "lovefit.vscale.getweight":
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { intent.getIntExtra("bmi", 0),
								intent.getIntExtra("weight", 0) });
					}
				}
				break;
			case "lovefit.vscale.ctrl":
				// A missing key code is sent as -1.
				int ctrl2 = intent.getIntExtra("keyctrl", -1);
				if (null != listeners && listeners.size() > 0) {
					for (BaseResponseHandler listener : listeners) {
						listener.onIntsReceived(action, new int[] { ctrl2 });
					}
				}
				break;
			}
		}

	};

	/**
	 * Set when the spo2 connecting code arrives and cleared by the next spo2 reading, which then
	 * shows the connected tip.
	 */
	boolean connecting = false;

	private View createTabView(final int i) {
		// Builds one bottom tab indicator from tab_bottom_button, using index i into tabIcons and
		// tabTitles.
		View view = getLayoutInflater().inflate(R.layout.tab_bottom_button, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(tabIcons[i]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(tabTitles[i]);
		return view;
	}

	/**
	 * Called by the data tab on each thermometer status ("tempe_ctrl"): the tip of the last status
	 * is taken down, so that only the new one (if any) shows.
	 */
	protected void onTemperatureCtrl() {
		hideSnackbar();
	}

	/**
	 * Set true at the end of onCreate, once the tabs, receiver and handler are in place.
	 */
	protected boolean initialized = false;
	long lastTime = 0;
}
