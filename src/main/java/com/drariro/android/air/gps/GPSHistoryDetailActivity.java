package com.drariro.android.air.gps;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import mapview.AmapController;
import mapview.BaiduMapController;
import mapview.MapController;

import java.util.ArrayList;

/**
 * One saved run (extra "iid"): its track on the map, distance, time, pace, calories, and a bar
 * chart of the steps taken in each minute.
 */
public class GPSHistoryDetailActivity extends BaseActivity {
    private MapController mapController;

    /**
     * The bar chart style that the app's bar charts share, once their data is set: a label at
     * every granularity-th bar; a null formatter keeps the x labels.
     */
    public static void styleBarChart(BarChart chart, int granularity, ValueFormatter xFormatter) {
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.setDrawGridBackground(false);
        chart.setDescription(null);
        chart.setScaleYEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        BarData data = (BarData) chart.getData();
        if (data != null && data.getDataSetCount() > 0) {
            xAxis.setLabelCount(Math.max(1, data.getDataSetByIndex(0).getEntryCount() / granularity));
        }
        if (xFormatter != null) {
            xAxis.setValueFormatter(xFormatter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_history_detail);
        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);
        LinearLayout mapBorder = (LinearLayout) findViewById(R.id.mapBorder);
        if (SettingsStore.getInstance(this).getGpsMapMode() == 1) {
            com.baidu.mapapi.map.MapView mapView = new com.baidu.mapapi.map.MapView(this);
            mapBorder.addView(mapView);
            mapController = new BaiduMapController(mapView);
        } else {
            com.amap.api.maps.MapView mapView = new com.amap.api.maps.MapView(this);
            mapBorder.addView(mapView);
            mapController = new AmapController(mapView);
        }
        mapController.onCreate(savedInstanceState);
        int runId = getIntent().getIntExtra("iid", 0);
        DeviceStore store = new DeviceStore(this);
        ArrayList<GPSEntity> runs = store.loadRunEntities(runId);
        if (runs.isEmpty()) {
            finish();
            return;
        }
        GPSEntity run = runs.get(0);
        titleBar.setTitle(run.time);
        showTrack(store.loadTrackPoints(runId));
        ((TextView) findViewById(R.id.distance)).setText(String.format("%.2f %s", run.distance / 1000,
                getString(R.string.gps_unit_km)));
        ((TextView) findViewById(R.id.durance)).setText(String.format("%02d:%02d:%02d",
                run.durance / 3600, run.durance % 3600 / 60, run.durance % 60));
        int pace = run.distance > 0 ? (int) (run.durance * 1000 / run.distance) : 0;
        ((TextView) findViewById(R.id.pace)).setText(String.format("%s %d′%d″",
                getString(R.string.gps_pace), pace / 60, pace % 60));
        ((TextView) findViewById(R.id.kcal)).setText(String.format("%.1f %s", run.calorie,
                getString(R.string.gps_unit_kcal)));
        showSteps(run.stepArr);
    }

    /** Draws the points as one line from a start marker and frames them. */
    private void showTrack(ArrayList<TrackPoint> points) {
        if (points.isEmpty()) {
            return;
        }
        ArrayList<Location> line = new ArrayList<Location>();
        double north = -90, west = 180, south = 90, east = -180;
        boolean baidu = SettingsStore.getInstance(this).getGpsMapMode() == 1;
        for (TrackPoint point : points) {
            Location l = new Location("gps");
            l.setLatitude(point.getLatitude());
            l.setLongitude(point.getLongitude());
            GPSRunActivity.toMapCoordinates(this, baidu, l);
            line.add(l);
            north = Math.max(north, l.getLatitude());
            south = Math.min(south, l.getLatitude());
            east = Math.max(east, l.getLongitude());
            west = Math.min(west, l.getLongitude());
        }
        mapController.addStartMarker(R.drawable.icon_st, line.get(0).getLatitude(), line.get(0).getLongitude());
        mapController.drawPolyline(line, 0xFF49EDF7);
        mapController.zoomToBounds(north, west, south, east);
    }

    /** stepArr holds the steps of each minute, two bytes each, high byte first. */
    private void showSteps(byte[] stepArr) {
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        for (int i = 0; stepArr != null && i + 1 < stepArr.length; i += 2) {
            entries.add(new BarEntry(i / 2 + 1, ((stepArr[i] & 0xFF) << 8) | (stepArr[i + 1] & 0xFF)));
        }
        BarDataSet dataSet = new BarDataSet(entries, getString(R.string.gps_steps));
        dataSet.setColor(getResources().getColor(R.color.gps_title));
        BarChart chart = new BarChart(this);
        chart.setData(new BarData(dataSet));
        styleBarChart(chart, 1, null);
        ((LinearLayout) findViewById(R.id.chart)).addView(chart, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapController.onDestroy();
    }
}
