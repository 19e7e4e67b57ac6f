/*
 * Lets the user search for a district by name and pick one from the results. searchCity sends the
 * typed name through ServerApi and turns each entry of the response's "content" array into a map
 * holding a display label, a district id and a district name. It then refills cityList, which the
 * inner adapter reads directly by position. Tapping a row stores the chosen district in
 * SettingsStore and closes the screen. Only the keyboard's search action starts a search; the
 * button in the layout leaves the screen through onBackPressed.
 */
package com.drariro.android.air.gps;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoseCityActivity extends AppCompatActivity {
    private EditText cityNameInput;
    private Button searchButton;
    private RecyclerView recyclerView;
    private CityAdapter cityAdapter;
    ProgressDialog progressDialog;

    /**
     * Shared by searchCity, which rebuilds it, and CityAdapter, which reads it by position. Each
     * map holds the keys "name", "districtId" and "districtName".
     */
    private ArrayList<HashMap<String, String>> cityList = new ArrayList<>();

    /**
     * An empty entry only shows a toast and sends no request. Otherwise a progress dialog stays up
     * until one of the two callbacks dismisses it.
     */
    void searchCity() {
        if (cityNameInput.getText().toString().length() < 1) {
            Toast.makeText(this,getString(R.string.input_error),Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
        ServerApi.searchCityIdByName(this, cityNameInput.getText().toString(), new HttpRequester.ResponseListener() {
            @Override
            public void onResponse(int requestCode, JSONObject json) {
                JSONArray content_array = json.optJSONArray("content");
                progressDialog.dismiss();
                // The list is cleared before the status check, so a failed or empty search also
                // empties the rows on screen.
                cityList.clear();
                // A missing "status" defaults to 1, so only an explicit 0 together with a
                // non-empty array counts as success.
                if (json.optInt("status", 1) == 0 && content_array != null && content_array.length() > 0) {
                    for (int i = 0; i < content_array.length(); i++) {
                            JSONObject item = content_array.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The label joins the province, city and district with three tabs
                            // between each. A missing field shows as an empty string because
                            // optString is used.
                            map.put("name", String.format("%s\t\t\t%s\t\t\t%s", item.optString("provinceName"), item.optString("cityName"), item.optString("districtName")));
                            map.put("districtId", item.optString("districtId"));
                            map.put("districtName", item.optString("districtName"));
                            cityList.add(map);
                    }
                    cityAdapter.notifyDataSetChanged();
                } else {
                    // The adapter is still notified here because the list was cleared above, so
                    // stale rows from the previous search disappear.
                    cityAdapter.notifyDataSetChanged();
                    Toast.makeText(ChoseCityActivity.this, getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int requestCode, int errorCode) {
                progressDialog.dismiss();
                Toast.makeText(ChoseCityActivity.this, getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_city);
        cityNameInput = (EditText) findViewById(R.id.cityName);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        cityAdapter = new CityAdapter();
        recyclerView.setAdapter(cityAdapter);
        searchButton = (Button) findViewById(R.id.search);
        // This button does not run a search; it leaves the screen the same way the back key does.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cityNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action triggers the request. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                }
                return false;
            }
        });
    }

    class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        @Override
        public int getItemCount() {
            return cityList.size();
        }

        @Override
        public void onBindViewHolder(CityViewHolder cityViewHolder, int position) {
            final HashMap<String, String> city = cityList.get(position);
            cityViewHolder.nameText.setText(city.get("name"));
            cityViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the chosen district (the weather lookup reads its name) and clears the
                    // stored weather info, so weather from the previous city is not kept for the
                    // new one. The activity then closes.
                    SettingsStore.getInstance(ChoseCityActivity.this).setCityCode(city.get("districtId"));
                    SettingsStore.getInstance(ChoseCityActivity.this).setCityName(city.get("districtName"));
                    SettingsStore.getInstance(ChoseCityActivity.this).setWeatherInfo(null);
                    finish();
                }
            });
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated with no parent, so the layout's own root layout params are not
            // applied. The view holder sets them instead.
            return new CityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_single_line, null));
        }

        class CityViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            CityViewHolder(View convertView) {
                super(convertView);
                nameText = (TextView) convertView.findViewById(R.id.text1);
                // Each row is forced to the full screen width with wrapped height, replacing the
                // params that were lost by inflating without a parent.
                convertView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
