/*
 * Shows a screen with two tabs whose radio buttons swap a left or right recommendation fragment
 * into one container, plus a header text that opens a region filter popup. The popup reads a city
 * list from an app asset and fills a province spinner from it. Two more spinners are chained to
 * it, so picking a province loads its cities and picking a city loads its districts. The fields
 * cityJson, provinces, districts, towns and cityArray hold that cascade's state between listener
 * calls. The query button only prints the chosen names and closes the popup.
 */
package com.drariro.android.air.friend;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drariro.android.air.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends FragmentActivity implements View.OnClickListener {
	ImageView leftIcon;
	TextView rightTextView;
	LinearLayout container;
	RadioGroup switchGroup;
	RadioButton leftRadio;
	RadioButton rightRadio;
	Context themedContext;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionleft:
			finish();
			break;
		case R.id.rightText:
			PopupWindow window = createQueryPopup();
			window.showAsDropDown(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommad);
		// The Holo themes exist from API 11. The wrapped context is used only for the province
		// adapter, so its rows take the Holo Light look while the city and district adapters use
		// the activity's own theme.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
		} else {
			themedContext = this;
		}
		// The views are looked up by id, so initViews must run after setContentView.
		initViews();
	}

	private String cityJson;
	private ArrayList<String> provinces = new ArrayList<String>();
	private ArrayList<String> districts;
	private ArrayList<String> towns;
	private JSONArray cityArray;

	/**
	 * Each call inflates a new popup, rereads and reparses the asset, and attaches new listeners.
	 * Only the list fields carry over between calls, and they are cleared or replaced.
	 */
	private PopupWindow createQueryPopup() {
		View qview = getLayoutInflater().inflate(R.layout.query, null);
		final PopupWindow popup = new PopupWindow(qview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button male = (Button) popup.getContentView().findViewById(R.id.btn_male);
		Button female = (Button) popup.getContentView().findViewById(R.id.btn_female);
		Button queryButton = (Button) popup.getContentView().findViewById(R.id.btn_ok);
		final Spinner spinnerPro = (Spinner) popup.getContentView().findViewById(R.id.spinnerPro);
		final Spinner spinnerCity = (Spinner) popup.getContentView().findViewById(R.id.spinnerCity);
		final Spinner spinnerDis = (Spinner) popup.getContentView().findViewById(R.id.spinnerDis);

		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// readAssetFile joins lines with no separators, which leaves JSON content valid.
		cityJson = readAssetFile("sell/script/city.min.js").toString();

		try {
			JSONObject jsonObject = new JSONObject(cityJson);
			// The asset must be an object whose "citylist" array holds provinces. Each province
			// has a name under "p" and a city array under "c"; each city has a name "n" and a
			// district array "a" of objects whose name is under "s".
			final JSONArray jsonArray = jsonObject.getJSONArray("citylist");
			// The provinces list is reused across popups, so it is cleared before refilling;
			// otherwise each tap would append the provinces again.
			provinces.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				provinces.add(jsonObject2.getString("p"));

			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(themedContext, R.layout.spinner_item, provinces);
			adapter.setDropDownViewResource(R.layout.spinner_list_city);
			spinnerPro.setAdapter(adapter);
			spinnerPro.setSelection(provinces.indexOf(1));
			spinnerPro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
					// New lists are built for each selection, so an adapter from an earlier
					// province never sees its list change underneath it.
					districts = new ArrayList<String>();
					cityArray = new JSONArray();
					try {
						// The cities are kept in a field rather than a local so that the nested
						// city listener below reads the cities of the province currently selected.
						cityArray = jsonArray.getJSONObject(position).getJSONArray("c");
						for (int i = 0; i < cityArray.length(); i++) {
							districts.add(cityArray.getJSONObject(i).getString("n"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						districts.clear();
						districts.add(getString(R.string.without));
					}
					spinnerCity.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(RecommendActivity.this, R.layout.spinner_item, districts);
					adapter1.setDropDownViewResource(R.layout.spinner_list_city);
					spinnerCity.setAdapter(adapter1);

					spinnerCity.setSelection(0);
					// The city listener is replaced on every province change, so a city selection
					// always looks up districts in the current province's cityArray.
					spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							towns = new ArrayList<String>();
							try {
								JSONArray jsonArray2 = cityArray.getJSONObject(position).getJSONArray("a");
								for (int i = 0; i < jsonArray2.length(); i++) {
									towns.add(jsonArray2.getJSONObject(i).getString("s"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								e.printStackTrace();
								towns.clear();
								towns.add(getString(R.string.without));
							}
							spinnerDis.setVisibility(View.VISIBLE);
							ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(RecommendActivity.this, R.layout.spinner_item, towns);
							adapter2.setDropDownViewResource(R.layout.spinner_list_city);
							spinnerDis.setAdapter(adapter2);
							try {
								spinnerDis.setSelection(towns.indexOf(0));
							} catch (Exception e) {
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			popup.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three outcomes, by how deep the selection goes. With no real city, the
				// "111" line prints. With a city but no real district, the "222" line prints. With
				// a full province, city and district choice, the "333" line prints. In every case
				// the popup is then dismissed.
				if (spinnerCity.getSelectedItem().toString().length() < 1 || spinnerCity.getSelectedItem().toString().equals("无")) {
					System.out.println("111" + spinnerPro.getSelectedItem().toString()
							+ spinnerPro.getSelectedItem().toString() + spinnerPro.getSelectedItem().toString());
				} else {
					if (spinnerDis.getSelectedItem().toString().length() < 1 || spinnerDis.getSelectedItem().toString().equals("无")) {
						System.out.println("222" + spinnerPro.getSelectedItem().toString() + spinnerPro.getSelectedItem().toString()
								+ spinnerCity.getSelectedItem().toString());
					} else {
						System.out.println("333" + spinnerPro.getSelectedItem().toString() + spinnerCity.getSelectedItem().toString()
								+ spinnerDis.getSelectedItem().toString());
					}
				}
				popup.dismiss();
			}
		});
		// On older platform versions, setOutsideTouchable only dismisses the popup on an outside
		// tap when a background drawable is set.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		return popup;
	}
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Fragment fragment;
			switch (checkedId) {
			case R.id.recleft:
				leftRadio.setChecked(true);
				leftRadio.setTextColor(getResources().getColor(R.color.home_header));
				rightRadio.setChecked(false);
				rightRadio.setTextColor(getResources().getColor(R.color.white));
				rightTextView.setVisibility(View.VISIBLE);
				fragment = new RecommendLeftFragment();
				// commitAllowingStateLoss lets the swap go through even after the activity state
				// has been saved, but the change is then not restored.
				getSupportFragmentManager().beginTransaction().replace(R.id.choose, fragment).commitAllowingStateLoss();
				break;
			case R.id.recright:
				rightRadio.setChecked(true);
				rightRadio.setTextColor(getResources().getColor(R.color.home_header));
				leftRadio.setTextColor(getResources().getColor(R.color.white));
				rightTextView.setVisibility(View.GONE);
				leftRadio.setChecked(false);
				fragment = new RecommendRightFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.choose, fragment).commitAllowingStateLoss();
				break;

			}
		}
	};
	private void initViews() {
		leftIcon = (ImageView) findViewById(R.id.actionleft);
		leftIcon.setOnClickListener(this);
		rightTextView = (TextView) findViewById(R.id.rightText);
		leftRadio = (RadioButton) findViewById(R.id.recleft);
		rightRadio = (RadioButton) findViewById(R.id.recright);
		rightTextView.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.choose);
		switchGroup = (RadioGroup) findViewById(R.id.change);
		switchGroup.setOnCheckedChangeListener(checkedChangeListener);

		// The first fragment comes from whichever radio button the layout marks as checked. If
		// neither is checked, the container stays empty until the user taps one.
		if (leftRadio.isChecked()) {
			Fragment fragment = new RecommendLeftFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.choose, fragment).commitAllowingStateLoss();
		} else if (rightRadio.isChecked()) {
			Fragment fragment = new RecommendRightFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.choose, fragment).commitAllowingStateLoss();
		}

	}

	/**
	 * Reads an asset as text in the default charset and returns all its lines joined with no line
	 * breaks, or null if opening or reading throws.
	 */
	public StringBuffer readAssetFile(String str) {
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(str));
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuffer Result = new StringBuffer();
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				Result.append(line);
			}
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
