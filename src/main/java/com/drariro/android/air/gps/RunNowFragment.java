/*
 * Drives the running home screen. Each onResume rebuilds lifetime run statistics from locally
 * stored GPS records, refreshes a weather badge from a six-hour cache or the server, and wires
 * buttons that check GPS before launching GPSRunActivity. A bottom-sheet dialog writes map and
 * voice-report preferences into SettingsStore through the shared mapListener. loadNextPage and
 * historyCallback page remote tracks in steps of 20, saving each track of at least 100 locally and
 * fetching its route points, which are tied back to the track through entitiesById. settings is
 * assigned in onCreateView and read by the later callbacks, so onCreateView must run first.
 */
package com.drariro.android.air.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.support.ui.dialog.custom.CustomDialog;

import com.drariro.air.ble.Weather;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunNowFragment extends Fragment implements View.OnClickListener {

	private TextView distanceText;
	private TextView timesText;
	private TextView durationText;
	private DeviceStore gpsDatabase;
	/**
	 * These totals are reset and recomputed on every onResume, counting only records whose
	 * distance is at least 100.
	 */
	private int runCount;
	private double totalDistance;
	private int totalDuration;
	private ArrayList<GPSEntity> entities;
	private TextView maxDistanceText;
	private TextView dayText;
	View weatherButton;
	TextView airQltText;
	SettingsStore settings;
	private ProgressDialog loadingDialog;
	/**
	 * Ignores null replies and any nonzero status. Before caching the JSON in settings, it stamps
	 * the JSON with the current time under "time". It shows content.qlty, or content.now followed
	 * by ℃ when qlty is empty, "None" or "null".
	 */
	HttpRequester.ResponseListener weatherCallback = new HttpRequester.ResponseListener() {

		@Override
		public void onResponse(int key, JSONObject result) {
			if (result == null || result.optInt("status", -1) != 0) {
				return;
			}
			try {
				result.accumulate("time", System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
			settings.setWeatherInfo(result.toString());
			String airQlt = result.optJSONObject("content").optString("qlty",
					"");
			StringBuffer buffer = new StringBuffer();
			if (TextUtils.isEmpty(airQlt) || airQlt.equalsIgnoreCase("None")
					|| airQlt.equalsIgnoreCase("null")) {
				buffer.append(result.optJSONObject("content").optString("now"))
						.append("℃");
			} else {
				buffer.append(airQlt);
			}
			airQltText.setText(buffer.toString());
		}

		@Override
		public void onError(int key, int errorCode) {

		}
	};
	/**
	 * Holds the insight mode last picked in the settings sheet: 0, 1 or 2 for inSlight, keepCenter
	 * and freedom. mapListener writes the same value into settings.
	 */
	int mapMode = 0;
	/**
	 * Shared by every control in the settings sheet. Radio buttons write only when checked, so the
	 * callback fired for the deselected sibling writes nothing. The report switch stores both
	 * states.
	 */
	CompoundButton.OnCheckedChangeListener mapListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.amap:
				if (isChecked) {
					settings.setGpsMapMode(0);
				}
				break;
			case R.id.bmap:
				if (isChecked) {
					settings.setGpsMapMode(1);
				}
				break;
			case R.id.inSlight:
				if (isChecked) {
					settings.setGpsInsight(RunNowFragment.this.mapMode = 0);
				}
				break;
			case R.id.keepCenter:
				if (isChecked) {
					settings.setGpsInsight(RunNowFragment.this.mapMode = 1);
				}
				break;
			case R.id.freedom:
				if (isChecked) {
					settings.setGpsInsight(RunNowFragment.this.mapMode = 2);
				}
				break;
			case R.id.report:
				settings.setReportOpen(isChecked);
				break;
			}
		}
	};
	private View rootView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Runs only once GPS is on. Unless gpsState equals 3, a warning dialog appears first; its
		// negative button still starts the run, while its positive button just closes it.
		case R.id.start:
			if (checkGpsEnabled()) {
				if (gpsState != 3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning);
					builder.setMessage("GPS信号较差！可能影响记录结果");
					builder.setPositiveButton(R.string.isee, null);
					builder.setNegativeButton("仍然去跑", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startRun();
						}
					});
					builder.show();
				} else {
					startRun();
				}
			}
			break;
		case R.id.weather:
			// Uses cached weather under six hours old. Otherwise it requests fresh data, and opens
			// city selection when ServerApi.getWeatherInfo returns false.
			Weather info = settings.getWeatherInfo();
			if (info != null
					&& System.currentTimeMillis() - info.getTimeStamp() < 6 * DateUtils.HOUR_IN_MILLIS) {
				showWeatherDialog(info);
			} else if (!ServerApi.getWeatherInfo(getActivity(),
					weatherCallback, 222)) {
				startActivity(new Intent(getActivity(), ChoseCityActivity.class));
			}
			break;
		}

	}

	/**
	 * Shows the blocking progress dialog only for the first page (offset 0), then requests the
	 * page at pageOffset. Without network it does nothing, which also ends the paging chain that
	 * historyCallback continues.
	 */
	private void loadNextPage() {
		if (HttpUtil.isNetworkAvailable(getContext())) {
			if (pageOffset == 0) {
				loadingDialog = ProgressDialog.show(getActivity(),
						getString(R.string.warning),
						getString(R.string.cube_ptr_refreshing), true);
			}
			requestTracks(pageOffset);
		}
	}

	@Override
	public void onAttach(Activity arg0) {
		super.onAttach(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ac_runnow, null);
		// Must be set before onResume and the callbacks, all of which read settings.
		settings = SettingsStore.getInstance(getActivity());
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GpsHistoryActivity.class));
			}
		};
		rootView.findViewById(R.id.panel).setOnClickListener(listener);
		rootView.findViewById(R.id.right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((HomeTabActivity) getActivity()).showRightMenu(v);
					}
				});
		rootView.findViewById(R.id.settings).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSettingsDialog();
					}
				});
		// The digital font is applied to the five statistic fields below.
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"font/DS-DIGI.TTF");
		distanceText = (TextView) rootView.findViewById(R.id.distance);
		maxDistanceText = (TextView) rootView.findViewById(R.id.maxdistance);
		timesText = (TextView) rootView.findViewById(R.id.times);
		durationText = (TextView) rootView.findViewById(R.id.duration);
		dayText = (TextView) rootView.findViewById(R.id.day);
		maxDistanceText.setTypeface(typeFace);
		dayText.setTypeface(typeFace);
		distanceText.setTypeface(typeFace);
		timesText.setTypeface(typeFace);
		durationText.setTypeface(typeFace);
		// This button only checks that GPS is on and skips the weak-signal warning used by the
		// start button.
		rootView.findViewById(R.id.run).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkGpsEnabled()) {
							startRun();
						}
					}
				});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Views and the weather badge are rebound on every resume. The run button gets a new
		// layered background in the title bar colour.
		rootView.findViewById(R.id.run).setBackground(
				createRunButtonBackground(getResources().getColor(
						R.color.title_bar)));
		((TextView) rootView.findViewById(R.id.actiontitle))
				.setText(getResources().getStringArray(R.array.menu)[2]);
		weatherButton = rootView.findViewById(R.id.weather);
		airQltText = (TextView) rootView.findViewById(R.id.airQlt);
		airQltText.setTypeface(DrariroApplication.typeface);
		weatherButton.setOnClickListener(this);
		Weather info = settings.getWeatherInfo();
		// A cache under six hours old is shown directly. When air quality is empty, "None" or
		// "null", the current temperature is shown truncated to whole degrees, e.g. 23.7 shows
		// "23℃". A stale or missing cache clears the text and requests data for weatherCallback to
		// fill in.
		if (info != null && System.currentTimeMillis() - info.getTimeStamp() < 6 * DateUtils.HOUR_IN_MILLIS) {
			weatherButton.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(info.getAirQlt()) || info.getAirQlt().equalsIgnoreCase("None") || info.getAirQlt().equalsIgnoreCase("null")) {
				airQltText.setText((int) info.getNowTemperature()+"℃");
			}else
			airQltText.setText(info.getAirQlt());
		} else {
			airQltText.setText("");
			ServerApi
					.getWeatherInfo(getActivity(), weatherCallback, 222);
		}
		// Totals restart at zero here so that repeated resumes do not add the same records twice.
		gpsDatabase = new DeviceStore(getActivity());
		runCount = 0;
		totalDistance = 0;
		totalDuration = 0;
		entities = gpsDatabase.getGpsEntities();
		double maxDistance = 0;
		int prevDay = 0;
		int sum = 0;
		ArrayList<Integer> sums = new ArrayList<Integer>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Refreshes the static flag that startRun passes on.
		voiceEnabled = settings.isReportOpen();
		for (GPSEntity em : entities) {
			// Records under 100 are left out of every statistic, including maximum distance and
			// the day streak.
			if (em.distance >= 100) {
				if (em.distance > maxDistance) {
					maxDistance = em.distance;
				}
				// count runs on consecutive days
				try {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(sdf.parse(em.time));
					int today = calendar.get(Calendar.DAY_OF_YEAR);
					// A day-of-year difference of 1 in either direction extends the streak, and a
					// repeated day leaves it unchanged. The first record or any other gap restarts
					// it at 1. Example: days 40, 41, 41, 42, 45 give sums 1, 2, 2, 3, 1.
					int diff = today - prevDay;
					if (diff != 0) {
						if (prevDay == 0 || Math.abs(diff) != 1) {
							sum = 1;
						} else {
							sum++;
						}
						prevDay = today;
					}
				} catch (ParseException e) {
					// On a parse failure the record still counts toward the totals and reuses the
					// current sum.
					e.printStackTrace();
				}
				totalDistance += em.distance;
				totalDuration += em.durance;
				runCount++;
				sums.add(sum);
			}
		}
		// The largest recorded sum is the longest streak, and after sorting it is the last
		// element.
		if (sums.size() > 0) {
			Collections.sort(sums);
			dayText.setText(sums.get(sums.size() - 1) + " ");
		} else {
			dayText.setText("0 ");
		}
		// Example: totalDistance 12345 shows "12", maxDistance 5678 shows "5.7", and totalDuration
		// 5400 gives 5400/3600 and shows "1.5".
		distanceText.setText(String.format("%.0f", totalDistance / 1000) + " ");
		maxDistanceText.setText(String.format("%.1f", maxDistance / 1000)
				+ " ");
		timesText.setText(runCount + " ");
		durationText.setText(String.format("%.1f", totalDuration / 3600f) + " ");

		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * Writes nothing into outState and does not call the superclass.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Shows a toast, then opens the system location settings screen.
	 */
	public static final void openLocationSettings(Context context) {
		Toast.makeText(context,
				context.getResources().getString(R.string.gps_turn_on),
				Toast.LENGTH_SHORT).show();
		context.startActivity(new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Each control is set to its stored value before mapListener is attached, so these initial
	 * checks do not write back to settings. An insight value outside 0 to 2 leaves no option
	 * checked, and any map mode other than 1 selects amap.
	 */
	private void showSettingsDialog() {
		BottomSheetDialog dialog = new BottomSheetDialog(
				getActivity());
		// This local variable shadows the fragment's rootView field.
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.gps_settings, null);
		Switch reportSwitch = (Switch) rootView.findViewById(R.id.report);
		reportSwitch.setChecked(settings.isReportOpen());
		reportSwitch.setOnCheckedChangeListener(mapListener);
		rootView.findViewById(R.id.map).setVisibility(View.VISIBLE);
		RadioGroup mapCtrl = (RadioGroup) rootView.findViewById(R.id.mapCtrl);
		RadioGroup mapChose = (RadioGroup) rootView.findViewById(R.id.mapChose);
		switch (settings.getGpsInsight()) {
		case 0:
			mapCtrl.check(R.id.inSlight);
			break;
		case 1:
			mapCtrl.check(R.id.keepCenter);
			break;
		case 2:
			mapCtrl.check(R.id.freedom);
			break;
		}
		if (settings.getGpsMapMode() == 1) {
			mapChose.check(R.id.bmap);
		} else {
			mapChose.check(R.id.amap);
		}
		RadioButton inSlight = (RadioButton) rootView.findViewById(R.id.inSlight);
		RadioButton keepCenter = (RadioButton) rootView
				.findViewById(R.id.keepCenter);
		RadioButton mapFriDom = (RadioButton) rootView
				.findViewById(R.id.freedom);
		RadioButton amap = (RadioButton) rootView.findViewById(R.id.amap);
		RadioButton bmap = (RadioButton) rootView.findViewById(R.id.bmap);
		amap.setOnCheckedChangeListener(mapListener);
		bmap.setOnCheckedChangeListener(mapListener);
		inSlight.setOnCheckedChangeListener(mapListener);
		keepCenter.setOnCheckedChangeListener(mapListener);
		mapFriDom.setOnCheckedChangeListener(mapListener);
		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * Returns the GPS state at once. When GPS is off it also shows a dialog whose OK button opens
	 * location settings, so callers simply stop and the user retries.
	 */
	public boolean checkGpsEnabled() {
		boolean enabled = isGpsEnabled(getActivity());
		if (!enabled) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.gps_location);
			builder.setNegativeButton(R.string.can, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					openLocationSettings(getActivity());
				}
			});
			builder.create().show();
		}
		return enabled;
	}

	/**
	 * The static voiceEnabled flag travels to the run screen as the "isVoice" extra.
	 */
	void startRun() {
		Intent intent = new Intent(getActivity(), GPSRunActivity.class);
		intent.putExtra("isVoice", voiceEnabled);
		startActivity(intent);
	}

	/**
	 * Static, so it is shared across fragment instances. It stays true until the first onResume
	 * reads settings.
	 */
	private static boolean voiceEnabled = true;

	public static final boolean isGpsEnabled(Context context) {
		LocationManager lm = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * These keys tell historyCallback which kind of reply it received.
	 */
	private static final int ROUTE_REQUEST = 697;
	private static final int TRACK_REQUEST = 928;
	private int pageOffset = 0;
	/**
	 * Maps a track's id to its entity so that a later route reply can mark that entity as loaded.
	 */
	HashMap<Integer, GPSEntity> entitiesById = new HashMap<Integer, GPSEntity>();
	HttpRequester.ResponseListener historyCallback = new HttpRequester.ResponseListener() {

		@Override
		public void onResponse(int key, JSONObject result) {
			JSONObject json;
			JSONArray array;
			switch (key) {
			// For each track object of at least 100: saves it, records it by id, and requests its
			// route. A non-empty page then advances the offset by 20 and loads the next page. A
			// nonzero status closes the progress dialog.
			case TRACK_REQUEST:
				if (result != null) {
					if (result.optInt("status", -1) == 0) {
						array = result.optJSONArray("content");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								json = array.optJSONObject(i);
								if (json != null) {
									GPSEntity entity = new GPSEntity(json);
									if (entity.distance >= 100) {

										gpsDatabase.saveGpsEntity(entity);
										entitiesById.put(entity.getId(), entity);
										loadRoute(entity.tid, entity.getId());
									}
								}
							}
							// A missing or empty content array stops paging without advancing the
							// offset.
							pageOffset += 20;
							loadNextPage();
						}
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}
				break;

			// Saves all route points in one transaction. It then finds the entity by the reply's
			// "obj" value among the ids placed in entitiesById, sets isLoad, and saves the entity
			// again.
			case ROUTE_REQUEST:
				if (result == null || result.optInt("status", -1) != 0) {
					return;
				}
				array = result.optJSONArray("content");
				if (array != null && array.length() > 0) {
					SQLiteDatabase database = gpsDatabase.beginTransaction();
					for (int i = 0; i < array.length(); i++) {
						json = array.optJSONObject(i);
						if (json != null) {
							gpsDatabase.saveTrackPoint(new TrackPoint(json));
						}
					}
					gpsDatabase.setTransactionSuccessful(database);
					gpsDatabase.endTransaction(database);
					GPSEntity entity = entitiesById.get(result
							.optInt("obj"));
					entity.isLoad = true;
					gpsDatabase.saveGpsEntity(entity);
				}
				break;

			}
		}

		@Override
		public void onError(int key, int errorCode) {

		}
	};

	/**
	 * Sends the user id and the start offset of the page.
	 */
	private void requestTracks(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid",
				SettingsStore.getInstance(getContext()).loadUserId() + "");
		params.put("start", start + "");
		HttpRequester.getInstance(getActivity()).request(
				"https://api.tracker.example/index.php/home/expand/getTrackByUid",
				params, historyCallback, TRACK_REQUEST);
	}

	/**
	 * Compared with 3 before a run: only the value 3 skips the weak-signal warning.
	 */
	int gpsState = 0;

	/**
	 * Builds three layers drawn bottom to top: a gradient inset 5dp, the border drawable at full
	 * size, and a rounded fill inset 10dp. Both gradient colours equal color, so the gradient
	 * renders as a solid fill.
	 */
	public LayerDrawable createRunButtonBackground(int color) {
		final int colorTrans = color;
		final int colorMain = color;
		final Drawable[] layers = new Drawable[3];
		final Drawable border = getResources().getDrawable(
				R.drawable.shape_round_runnow);
		layers[1] = border;
		final Drawable mainBg = DialogUtils.createRoundedDrawable(getActivity(),
				colorMain, 300f);
		layers[2] = mainBg;
		final GradientDrawable trans = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { colorMain,
						colorTrans });
		trans.setCornerRadius(DialogUtils.dpToPx(getActivity(), 300f));
		layers[0] = trans;
		final LayerDrawable layerDrawable = new LayerDrawable(layers);
		int padding = DialogUtils.dpToPx(getActivity(), 10f);
		int margin = DialogUtils.dpToPx(getActivity(), 5f);
		layerDrawable.setLayerInset(2, padding, padding, padding, padding);
		layerDrawable.setLayerInset(0, margin, margin, margin, margin);
		return layerDrawable;
	}

	/**
	 * Passes the track id as the request tag alongside the track's tid in the URL.
	 */
	private void loadRoute(int tid, int id) {
		HttpRequester.getInstance(getActivity()).requestWithTag(
				"https://api.tracker.example/index.php/home/expand/getRouteByTid/tid/" + tid, null,
				historyCallback, ROUTE_REQUEST, id);

	}

	/**
	 * The sync time is formatted only when the timestamp is positive; otherwise it shows the
	 * "none" string. The neutral button clears the badge and re-requests, with a toast if the
	 * request cannot start. The positive button opens city choice.
	 */
	private void showWeatherDialog(Weather weather) {
		CustomDialog.AlertDialogBuilder b = new CustomDialog.AlertDialogBuilder(
				getActivity());
		String sync = getString(R.string.none);
		if (weather.getTimeStamp() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sync = sdf.format(new Date(weather.getTimeStamp()));
		}
		b.setMessage(String.format(getString(R.string.weather_tempe),
				weather.getPM25(), weather.getNowTemperature(),
				weather.getCityName(), sync));
		b.setNegativeButton(R.string.close, null);
		b.setNeutralButton(R.string.upgrade_upgrading, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				airQltText.setText("");
				if (!ServerApi.getWeatherInfo(
						getActivity(), weatherCallback, 222)) {
					Toast.makeText(getActivity(),
							getString(R.string.getCityError),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		b.setPositiveButton(R.string.changeCity, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getActivity(), ChoseCityActivity.class));
			}
		});
		b.show();
	}
}
