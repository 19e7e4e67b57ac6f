/*
 * Lists a user's runs stored on a server and downloads the GPS points of a chosen run into the
 * local DeviceStore. loadTracks fetches tracks in pages, starting at the number of rows already in
 * gpsList, and scrolling to the last row fetches the next page. A run whose time string matches a
 * date already saved locally is flagged as downloaded. Tapping a run that is not yet downloaded
 * requests its route. The activity is the listener for both request types and tells them apart by
 * request code, while isLoadingMore stops scrolling from starting a second page request before the
 * first one answers.
 */
package com.drariro.android.air.gps;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudGpsActivity extends BaseActivity implements HttpRequester.ResponseListener {
    /**
     * Request codes are passed to HttpRequester and switched on in onResponse and onError.
     */
    private static final int TRACK_REQUEST_CODE = 1;
    private static final int ROUTE_REQUEST_CODE = 2;
    private TitleBar toolbarHelper;
    private RecyclerView recyclerView;

    private DeviceStore gpsDatabase;
    private TrackAdapter adapter;
    private ArrayList<GPSEntity> gpsList = new ArrayList<GPSEntity>();
    private ProgressDialog progressDialog;
    private View loadingView;
    private LinearLayoutManager layoutManager;
    /**
     * Set before each page request and cleared by either callback for the track code. While it is
     * true, scrolling starts no new page.
     */
    private boolean isLoadingMore;
    /**
     * Read from SettingsStore in onCreate and sent as the "uid" parameter of each page request.
     */
    private int userId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = SettingsStore.getInstance(this).loadUserId();
        setContentView(R.layout.activity_cloudgps);

        gpsDatabase = new DeviceStore(this);

        toolbarHelper = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        }, null);
        loadingView = findViewById(R.id.loading);
        // show back nav button
        toolbarHelper.setLeftIcon(R.drawable.ic_top_arrow);
        toolbarHelper.setTitle("同步跑步记录");
        // gps tracks
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // adapter
        adapter = new TrackAdapter(gpsList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last visible row is the last entry in the list. For example, with
                // 20 rows loaded and position 19 visible, the next request starts at 20.
                if (gpsList.size() == layoutManager.findLastVisibleItemPosition() + 1 && !isLoadingMore) {
                    isLoadingMore = true;
                    showLoading();
                    loadTracks(gpsList.size());
                }
            }
        });

        // Collects the dates of runs already saved locally; onResponse compares each run's "time"
        // against this list. A null cursor leaves the list empty.
        Cursor cursor = gpsDatabase.queryDates();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                downloadedDates.add(cursor.getString(cursor.getColumnIndex("date")));
            }
        }

        // The flag is set before the first page is fetched, so a scroll event during that load
        // starts no second request.
        isLoadingMore = true;
        loadTracks(0);
    }

    /**
     * Records whether the loading strip was shown, so the callbacks start the hide animation only
     * when it was.
     */
    boolean loadingVisible = false;

    /**
     * The view is set to GONE only when the slide-out animation ends.
     */
    void hideLoading() {
        loadingVisible = false;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingView.startAnimation(animation);
    }

    /**
     * The view is set to VISIBLE only when the slide-in animation ends.
     */
    void showLoading() {
        loadingVisible = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingView.startAnimation(animation);
    }

    class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
        ArrayList<GPSEntity> entities;

        public TrackAdapter(ArrayList<GPSEntity> entities) {
            this.entities = entities;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(CloudGpsActivity.this).inflate(R.layout.listview_item_gps_history,
                    parent, false);
            return new TrackViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, final int position) {
            final GPSEntity entity = entities.get(position);
            holder.distanceText.setText(entity.showDis + "");
            holder.durationText.setText(entity.showDura + "");
            holder.startTimeText.setText(entity.startTime);
            // A downloaded row gets a marker appended to its date text.
            if (entity.isLoad) {
                holder.dateText.setText(entity.date + " [ 已下载 ] ");
            } else {
                holder.dateText.setText(entity.date + "");
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A run that is already downloaded only shows a toast; no request is made.
                    if (entity.isLoad) {
                        Toast.makeText(CloudGpsActivity.this, "已经下载完成", Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog = DialogUtils.showProgressDialog(CloudGpsActivity.this, true, "正在下载数据", null);
                        // The route is keyed by the run's tid. onResponse
                        // finds the row to update from the response's "obj" value.
                        requestRoute(entity.tid, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return entities.size();
        }

        class TrackViewHolder extends RecyclerView.ViewHolder {
            TextView distanceText, durationText, startTimeText, dateText, lineText;
            View rootView;

            public TrackViewHolder(View itemView) {
                super(itemView);
                distanceText = (TextView) itemView.findViewById(R.id.distance);
                durationText = (TextView) itemView.findViewById(R.id.durance);
                lineText = (TextView) itemView.findViewById(R.id.line);
                startTimeText = (TextView) itemView.findViewById(R.id.gpsStart);
                dateText = (TextView) itemView.findViewById(R.id.date);
                dateText.setTypeface(DrariroApplication.typeface);
                distanceText.setTypeface(DrariroApplication.typeface);
                durationText.setTypeface(DrariroApplication.typeface);
                startTimeText.setTypeface(DrariroApplication.typeface);

                itemView.setClickable(true);
                itemView.setBackgroundResource(R.drawable.ab_selector_set);
                rootView = itemView;
            }

        }
    }

    /**
     * The run's tid goes into the URL path, and pos is passed to HttpRequester together with
     * ROUTE_REQUEST_CODE.
     */
    private void requestRoute(int tid, int pos) {
        String url = "https://fitness.example/index.php/home/expand/getRouteByTid/tid/" + tid;
        HttpRequester.getInstance(this).get(url, null, this, ROUTE_REQUEST_CODE, pos);
    }

    /**
     * For a page request the flag is cleared so a later scroll can retry, and the loading strip is
     * hidden. For both request kinds any open progress dialog is closed and an error toast is
     * shown.
     */
    @Override
    public void onError(int requestCode, int errorCode) {
        if (requestCode == TRACK_REQUEST_CODE) {
            isLoadingMore = false;
            if (loadingVisible) {
                hideLoading();
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(CloudGpsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(int requestCode, JSONObject json) {
        switch (requestCode) {
            case TRACK_REQUEST_CODE: {
                // The flag is cleared on every page response, including one with an empty list, so
                // the next scroll can fetch again.
                isLoadingMore = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null != json) {
                    if (json.optInt("status", -1) == 0) {
                        JSONArray content_array = json.optJSONArray("content");
                        if (null != content_array && content_array.length() > 0) {
                            for (int i = 0; i < content_array.length(); i++) {
                                JSONObject item = content_array.optJSONObject(i);
                                if (item != null) {
                                    GPSEntity entity = new GPSEntity(item);
                                    // A run matches only when its full time string equals a stored
                                    // date; otherwise isLoad stays false. Both branches append the
                                    // entity, so the server's order is kept.
                                    if (downloadedDates != null && downloadedDates.contains(item.optString("time"))) {
                                        entity.isLoad = true;
                                        gpsList.add(entity);
                                    } else {
                                        gpsList.add(entity);
                                    }
                                }
                            }
                            if (loadingVisible) {
                                hideLoading();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero or missing status is treated as the end of the data.
                        Toast.makeText(CloudGpsActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                        if (loadingVisible) {
                            hideLoading();
                        }
                    }
                }
                break;
            }
            case ROUTE_REQUEST_CODE: {
                if (null != json) {
                    if (json.optInt("status", -1) == 0) {
                        JSONArray content_array = json.optJSONArray("content");
                        if (null != content_array && content_array.length() > 0) {
                            // All points of the route are written in one transaction, ended before
                            // the row is flagged.
                            SQLiteDatabase database = gpsDatabase.beginTransaction();
                            JSONObject item = null;
                            for (int i = 0; i < content_array.length(); i++) {
                                item = content_array.optJSONObject(i);
                                if (item != null) {
                                    gpsDatabase.saveTrackPoint(new TrackPoint(item));
                                }
                            }
                            // Success is marked before the transaction ends, the order SQLite
                            // needs for the points to be committed.
                            gpsDatabase.setTransactionSuccessful(database);
                            gpsDatabase.endTransaction(database);
                            // update the loaded information
                            GPSEntity target = gpsList.get(json.optInt("obj"));
                            target.isLoad = true;
                            // stored under its tid, the run id that its points carry
                            target.setId(target.tid);
                            adapter.notifyDataSetChanged();
                            // The entity is saved after its flag and id are changed, so the stored
                            // record is marked as downloaded and uses tid as its id.
                            gpsDatabase.saveGpsEntity(target);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(CloudGpsActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Filled only once, in onCreate. Runs downloaded during this session are marked through isLoad
     * on their entity instead.
     */
    private ArrayList<String> downloadedDates = new ArrayList<>();

    /**
     * startIndex is the number of runs already loaded and is sent as "start"; 0 loads the first
     * page. Each call also opens a progress dialog, which the callbacks close.
     */
    private void loadTracks(int startIndex) {
        progressDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait), null);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId + "");
        params.put("start", startIndex + "");
        HttpRequester.getInstance(this).get("https://fitness.example/index.php/home/expand/getTrackByUid", params, this, TRACK_REQUEST_CODE);

    }
}
