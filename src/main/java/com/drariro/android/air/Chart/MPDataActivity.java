/*
 * Displays a history chart of one health measurement read from the local device store, with the
 * type chosen by an intent extra. Steps go into a bar chart and every other handled type into a
 * line chart, added to the container. refreshChart reloads the chart whenever the range buttons,
 * the week selector's date or a finished server sync change the inputs. loadLineChart and
 * loadBarChart refill the shared dateLabels and axisLabels lists, which the marker and x-axis
 * formatters index by entry x. For a sparse 90-day step range, onResponse stores fetched steps and
 * posts a message through ChartHandler to reload.
 */
package com.drariro.android.air.Chart;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.drariro.android.air.ExpandActivity;
import com.drariro.android.air.HomeTab.HomeSportFragment;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.gps.GPSHistoryDetailActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.view.WeekSelector;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class MPDataActivity extends Activity implements CompoundButton.OnCheckedChangeListener, HttpRequester.ResponseListener{

    /**
     * Intent keys for the chart type code, the end date of the range and the title shown in the
     * title bar.
     */
    public  static final String EXTRA_CHART_TYPE = "chartType";
    public static final String EXTRA_CHART_DATE = "chartDate";
    public static final String EXTRA_CHART_NAME = "chartName";

    private int chartType = TYPE_STEP;
    /**
     * End date of the charted range as a date string; it is set from the intent and replaced by
     * the week selector's choice.
     */
    private String chartDate = null;
    /**
     * String form of the Monday last handled, so a repeated week-change callback for the same week
     * is ignored.
     */
    private String weekStart = null;

    private LineChart lineChart;
    private BarChart barChart;
    private TitleBar titleBar;
    private LinearLayout container;

    /**
     * One tenth of the screen height, e.g. 192 px on a 1920 px screen.
     */
    private float chartOffset;

    public static final int TYPE_WEIGHT = 248;
    public static final int TYPE_BLOOD_PRESSURE = 524;
    public static final int TYPE_BLOOD_OXYGEN = 534;
    public static final int TYPE_BLOOD_SUGAR = 544;
    public static final int TYPE_STEP = 561;
    public static final int TYPE_HEART_RATE = 511;
    public static final int TYPE_TEMPERATURE = 512;
    public static final int TYPE_SLEEP = 514;

    /**
     * Per-series colours indexed by data-set position. The array is static so the static
     * styleLineChart can read it, and it is filled in onCreate.
     */
    public static int[] chartColors;
    private static final int MSG_SYNC_DONE = 699;

    /**
     * Legend names kept parallel to the queried column names, one per data set.
     */
    ArrayList<String> legendLabels = new ArrayList<>();

    private WeekSelector weekSelector;

    int titleColor;

    private static TextView headerView;

    /**
     * Number of days back from chartDate to include; 0 switches to single-day labels or segments.
     */
    private int rangeDays = 7;
    /**
     * Full label for each x index, shown in the marker through dateAxisFormatter.
     */
    ArrayList<String> dateLabels = new ArrayList<>();

    private float barWidth;
    SimpleDateFormat dateFormat;

    /**
     * Recreated on each load so that onResponse can post a reload through it.
     */
    private ChartHandler uiHandler = null;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checking one button also unchecks another, so this fires for both; only the call for the
        // newly checked button changes the range and reloads.
        if (!b) return;
        switch (compoundButton.getId()) {
            case R.id.onday:
                rangeDays = 0;
                break;
            case R.id.seven:
                rangeDays = 7;
                break;
            case R.id.thirty:
                rangeDays = 30;
                break;
            case R.id.ninty:
                rangeDays = 90;
                break;
        }
        refreshChart();
    }

    /**
     * Stays true until a step reply has been handled, so loadBarChart requests older steps only
     * until then.
     */
    boolean syncPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpdata);

        // Seven colours, the first three repeated, so data sets 0 to 6 each get one.
        chartColors = new int[]{getResources().getColor(R.color.title_bar),
                getResources().getColor(R.color.yellow),
                getResources().getColor(R.color.warning),
                getResources().getColor(R.color.title_bar),
                getResources().getColor(R.color.yellow),
                getResources().getColor(R.color.warning),
                0xFF009688};
        // Turns millisecond timestamps stored as digit strings into readable labels.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        chartOffset = getResources().getDisplayMetrics().heightPixels * 0.1f;
        titleColor = getResources().getColor(R.color.title_bar);
        weekSelector = (WeekSelector) findViewById(R.id.date_picker);
        weekSelector.setOnDateSelectedListener(new WeekSelector.OnDateSelectedListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                // LocalDate.toString gives an ISO yyyy-MM-dd string, kept as the new range end.
                chartDate = date.toString();
                String str = date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
                Snackbar.make(MPDataActivity.this.findViewById(R.id.parent),
                        DialogUtils.formatDate(str, 0, "yyyy年MM月dd日").toString(),
                        Snackbar.LENGTH_SHORT).show();
                refreshChart();
            }
        });
        weekSelector.setOnWeekChangedListener(new WeekSelector.OnWeekChangedListener() {
            @Override
            public void onWeekChanged(LocalDate monday) {
                // Ignores a repeated callback for the week already shown.
                if (monday.toString().equals(weekStart)) return;
                weekStart = monday.toString();
                String str = monday.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
                LocalDate sunday = monday.plusDays(6);
                // Moves the selection to the new week's Sunday, which is Monday plus six days.
                weekSelector.selectDate(sunday);
                weekSelector.postInvalidate();
            }
        });
        // The left button acts as back. The right one opens ExpandActivity and is made visible
        // only for step charts.
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPDataActivity.this.onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPDataActivity.this.startActivity(new Intent(MPDataActivity.this, ExpandActivity.class));
            }
        });
        titleBar.setRightVisible(false);

        titleBar.setTitle(getIntent().getStringExtra(EXTRA_CHART_NAME));
        chartDate = getIntent().getStringExtra(EXTRA_CHART_DATE);
        RadioButton rb1 = (RadioButton) findViewById(R.id.onday);
        RadioButton rb7 = (RadioButton) findViewById(R.id.seven);
        RadioButton rb30 = (RadioButton) findViewById(R.id.thirty);
        RadioButton rb90 = (RadioButton) findViewById(R.id.ninty);
        container = (LinearLayout) findViewById(R.id.container);

        rb1.setOnCheckedChangeListener(this);
        rb7.setOnCheckedChangeListener(this);
        rb30.setOnCheckedChangeListener(this);
        rb90.setOnCheckedChangeListener(this);

        // Defaults to steps when the extra is missing. The chart kind each case creates must match
        // the one refreshChart loads: only steps get the bar chart.
        chartType = getIntent().getIntExtra(EXTRA_CHART_TYPE, TYPE_STEP);
        switch (chartType) {
            case TYPE_BLOOD_OXYGEN:
            case TYPE_BLOOD_PRESSURE:
            case TYPE_BLOOD_SUGAR:
            case TYPE_WEIGHT:
                addLineChart();
                rb1.setVisibility(View.VISIBLE);
                break;
            case TYPE_STEP:
                addBarChart();
                rb1.setVisibility(View.VISIBLE);
                titleBar.setRightVisible(true);

                break;
            case TYPE_HEART_RATE:
                // Heart rate always shows one day of three-minute slots, so every range button is
                // hidden and the range is forced to 0.
                rangeDays = 0;
                addLineChart();
                rb1.setVisibility(View.GONE);
                rb7.setVisibility(View.GONE);
                rb30.setVisibility(View.GONE);
                rb90.setVisibility(View.GONE);
                break;

            case TYPE_TEMPERATURE:
                addLineChart();
                // Temperature is queried by chartDate alone, so the groupDay view is hidden.
                findViewById(R.id.groupDay).setVisibility(View.INVISIBLE);
                break;
        }

        // Loads once with the current range. If rb7 was not already checked, checking it fires
        // onCheckedChanged, which sets the range to 7 and loads again.
        refreshChart();
        rb7.setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refreshChart() {

        // Must agree with onCreate: steps were given a bar chart and all other types a line chart.
        if (chartType == TYPE_STEP) {
            loadBarChart(rangeDays, chartType);
        } else {
            loadLineChart(rangeDays, chartType);
        }

        // 80% of the screen width is split over the labels; 1080 px and 7 labels give 864 / 7 ≈
        // 123.4 px. With no labels, barWidth keeps its old value.
        if (dateLabels.size() > 0) {
            barWidth = getResources().getDisplayMetrics().widthPixels;
            barWidth = (barWidth * 0.8f) / (dateLabels.size() * 1f);
        }
    }

    ValueFormatter dateAxisFormatter = new ValueFormatter() {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return dateLabels.get((int) value);
        }
    };

    /**
     * Every set is cast to LineDataSet, so lineData must hold only those. With chartColors
     * present, set i takes chartColors[i], so there must be no more sets than colours. The second
     * setCubicIntensity call is the one left in effect.
     */
    public static void styleLineChart(LineChart chart, LineData lineData) {
        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.setDrawGridBackground(false);

        chart.setDescription(null);
        chart.setScaleYEnabled(false);
        chart.setSelected(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(DrariroApplication.typeface);
        xAxis.setDrawGridLines(false);

        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ((LineDataSet) lineData.getDataSetByIndex(i)).setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            ((LineDataSet) lineData.getDataSetByIndex(i)).setCubicIntensity(0.2f);
            ((LineDataSet) lineData.getDataSetByIndex(i)).setDrawFilled(true);
            if (null != chartColors && chartColors.length > 0) {
                ((LineDataSet) lineData.getDataSetByIndex(i)).setColor(chartColors[i]);
            } else {
                ((LineDataSet) lineData.getDataSetByIndex(i)).setColor(0xFF17B4EB);
            }

            ((LineDataSet) lineData.getDataSetByIndex(i)).setCubicIntensity(0);
            ((LineDataSet) lineData.getDataSetByIndex(i)).setDrawHighlightIndicators(false);

        }
    }

    /**
     * Creates a line chart filling the container, with a marker showing whole-number values and
     * full labels, short axis labels, and a y-axis starting at 0.
     */
    private void addLineChart() {
        lineChart = new LineChart(this);
        lineChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lineChart.setMarker(new ChartMarkerView(this, "%.0f", dateAxisFormatter));
        lineChart.getXAxis().setValueFormatter(labelAxisFormatter);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        container.addView(lineChart);
    }

    ValueFormatter labelAxisFormatter = new ValueFormatter() {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return axisLabels != null && axisLabels.size() > value ? axisLabels.get((int) value) : "";
        }
    };
    ArrayList<String> axisLabels = new ArrayList<String>();

    /**
     * Rebuilds the line chart: the switch picks columns, legend names, divisor and cursor for the
     * type, then each cursor row becomes one x index with a value per column and a pair of labels.
     * Heart rate builds its own data set and returns early.
     */
    void loadLineChart(int days, int type) {

        dateLabels.clear();
        axisLabels.clear();
        lineChart.clear();

        // Every stored value is divided by this. Weight keeps 10, so 655 plots as 65.5;
        // temperature uses 100, so 3650 becomes 36.5; the blood types use 1.
        float delimiter = 10f;
        // One entry list per column; it starts as a single empty list so the cursor step below
        // sees no data yet.
        ArrayList<List<Entry>> values = new ArrayList<>();
        values.add(new ArrayList<Entry>());
        List<String> fields = new ArrayList<>();
        DeviceStore ds = new DeviceStore(this);
        Cursor cursor = null;
        // Defaults for any type without its own case; the default case runs no query, so one empty
        // set labelled with the step name is drawn.
        fields.clear();
        fields.add("step");
        legendLabels.clear();
        legendLabels.add(getString(R.string.step));
        switch (type) {
            case TYPE_WEIGHT:
            case 249:
                fields.clear();
                fields.add("weight");
                fields.add("fat");
                fields.add("muscle");
                fields.add("bone");
                fields.add("water");
                legendLabels.clear();
                legendLabels.add(getString(R.string.weight));
                legendLabels.add(getString(R.string.weight_fat));
                legendLabels.add(getString(R.string.weight_muscle));
                legendLabels.add(getString(R.string.weight_bone));
                legendLabels.add(getString(R.string.weight_water));
                // Reads rows from chartDate offset by -days up to chartDate, for an unrestricted
                // id.
                cursor = ds.queryWeight(DialogUtils.offsetDate(chartDate, -days).toString(),
                        chartDate,
                        -1);
                break;
            case TYPE_BLOOD_PRESSURE:
            case 525:
                fields.clear();
                fields.add("sp");
                fields.add("dp");
                fields.add("hr");
                legendLabels.clear();
                legendLabels.add("收缩压");
                legendLabels.add("舒张压");
                legendLabels.add("心率");
                cursor = ds.queryBloodPressure(DialogUtils.offsetDate(chartDate, -days).toString(), chartDate, -1);
                delimiter = 1f;
                break;
            case TYPE_BLOOD_OXYGEN:
                fields.clear();
                fields.add("sp02");
                fields.add("hr");
                legendLabels.clear();
                legendLabels.add("SpO2");
                legendLabels.add("心率");
                cursor = ds.queryBloodOxygen(DialogUtils.offsetDate(chartDate, -days).toString(), chartDate, -1);
                delimiter = 1f;
                break;
            case TYPE_BLOOD_SUGAR:
                fields.clear();
                fields.add("bs");
                legendLabels.clear();
                legendLabels.add("血糖");
                cursor = ds.queryBloodSugar(DialogUtils.offsetDate(chartDate, -days).toString(), chartDate, -1);
                delimiter = 1f;
                break;
            case TYPE_TEMPERATURE:
                delimiter = 100.f;
                fields.clear();
                fields.add("data");
                legendLabels.clear();
                legendLabels.add("体温");
                // Reads a single day only; days is not used.
                cursor = ds.queryTemperature(chartDate,
                        -1);
                break;
            case TYPE_HEART_RATE:
                fields.clear();
                fields.add("value");
                legendLabels.clear();
                legendLabels.add(getString(R.string.heart));
                // Fixes the y-axis at 0 to 300 for every heart-rate day.
                lineChart.getAxisLeft().setAxisMaximum(300f);
                lineChart.getAxisLeft().setAxisMinimum(0f);

                // Keyed by slot index; each record's value divided by its count is plotted.
                HashMap<Integer, DeviceStore.HeartRateRecord> base = ds.getHeartRateMap(chartDate);

                axisLabels.clear();
                // one slot every three minutes over a whole day
                int count = 24 * 20;
                LineDataSet set = new LineDataSet(null, getString(R.string.heart));
                HomeSportFragment.setupChart(lineChart);
                set.setDrawCircleHole(false);
                set.setMode(LineDataSet.Mode.LINEAR);
                set.setColor(getResources().getColor(R.color.title_bar));
                set.setDrawCircles(false);
                set.setDrawFilled(true);
                set.setFillDrawable(getResources().getDrawable(R.drawable.gradient_fill_titlecolor));

                lineChart.clear();
                if (null != base && base.size() > 0) {

                    // Labels are added for all 480 slots, but points only where a record exists,
                    // so x always equals the slot index. Slot 25 gives 25 / 20 = 1 and 75 % 60 =
                    // 15, i.e. "01:15".
                    for (int i = 0; i < count; i++) {
                        DeviceStore.HeartRateRecord record = base.get(i);
                        String time = String.format("%02d:%02d", i / 20, (i * 3) % 60);
                        dateLabels.add(time);
                        axisLabels.add(time);

                        if (null != record) {
                            set.addEntry(new Entry(i, record.value / record.count));
                        }
                    }
                }

                set.notifyDataSetChanged();
                // With an empty or null map, the chart still gets a set, but it has no entries and
                // no labels.
                ChartData<ILineDataSet> heartLineData = new LineData(set);
                heartLineData.setDrawValues(false);
                lineChart.setData(heartLineData);
                heartLineData.notifyDataChanged();
                lineChart.notifyDataSetChanged();
                // Skips the generic cursor path below.
                return;
            default:
                delimiter = 1f;
                break;
        }

        // Runs only when a query ran. It replaces the placeholder with one list per column, so
        // values.get(i) lines up with fields.get(i) and legendLabels.get(i).
        if (null != cursor && (values.get(0) == null || values.get(0).isEmpty())) {
            values.clear();
            for (int i = 0; i < fields.size(); i++) {
                values.add(new ArrayList<Entry>());
            }

            int index = 0;
            while (cursor.moveToNext()) {
                for (int i = 0; i < fields.size(); i++) {
                    // x is the row position, not the date, so the dates live only in the labels.
                    values.get(i).add(new BarEntry(index, (float) cursor.getDouble(cursor.getColumnIndex(fields.get(i))) / delimiter));
                }
                String time = cursor.getString(cursor.getColumnIndex("date"));
                // A digits-only date is taken as epoch milliseconds and formatted with dateFormat.
                if (TextUtils.isDigitsOnly(time)) {
                    time = dateFormat.format(new Date(Long.valueOf(time)));
                }
                dateLabels.add(time);

                // A date without a time shortens to its day, or to its month plus 月 on the first;
                // day 15 gives "15", and month 07 with day 01 gives "07月".
                if (!TextUtils.isEmpty(time) && time.contains("-") && !time.contains(":")) {
                    String[] array = time.split("-");
                    if (null != array && 3 == array.length) {
                        if ("01".equals(array[2])) {
                            time = array[1] + "月";
                        } else {
                            time = array[2];
                        }
                    }
                } else if (!TextUtils.isEmpty(time) && time.contains(":") && 0 == rangeDays) {

                    // Keeps from two characters before the first colon to two after it, so "…
                    // 08:30:00" becomes "08:30".
                    time = time.substring(time.indexOf(":") - 2, time.indexOf(":") + 3);
                } else if (0 != rangeDays) {
                    if (null != lineChart) {
                        lineChart.getXAxis().setLabelCount(3);
                    }
                    if (null != barChart) {
                        barChart.getXAxis().setLabelCount(3);
                    }
                }

                axisLabels.add(time);

                index++;
            }

            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }



        // One LineDataSet per column, so chartColors needs an entry for each of them, five for
        // weight.
        lineChart.clear();
        LineData lineData = new LineData();

        for (int i = 0; i < fields.size(); i++) {
            LineDataSet set = new LineDataSet(values.get(i), legendLabels.get(i));
            set.setColor(chartColors[i]);
            if (TYPE_HEART_RATE == type) {
                set.setDrawCircles(false);
                set.setDrawCircleHole(false);
                set.setDrawValues(false);
                set.setDrawFilled(true);
                set.setFillDrawable(getResources().getDrawable(R.drawable.gradient_fill_titlecolor));
            } else {
                set.setDrawCircleHole(false);
                set.setDrawCircles(true );
                set.setCircleRadius(2.4f);
            }
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineData.addDataSet(set);
        }

        // Styling runs before setData and resets each set's colour and mode again.
        styleLineChart(lineChart, lineData);
        lineChart.setData(lineData);
        lineData.notifyDataChanged();

        lineChart.notifyDataSetChanged();
        uiHandler = new ChartHandler(this);
    }

    /**
     * Rebuilds the step bar chart. A single day uses 20-minute segments from the store; a longer
     * range gives one bar per stored row, padded to at least seven. It may also ask the server for
     * older steps.
     */
    void loadBarChart(int days, int type) {

        dateLabels.clear();
        axisLabels.clear();

        float delimiter = 10f;
        ArrayList<List<BarEntry>> values = new ArrayList<>();
        values.add(new ArrayList<BarEntry>());
        List<String> fields = new ArrayList<>();
        DeviceStore ds = new DeviceStore(this);
        Cursor cursor = null;
        fields.clear();
        fields.add("step");
        legendLabels.clear();
        legendLabels.add(getString(R.string.step));
        switch (type) {
            case TYPE_STEP:
                delimiter = 1f;
                // A non-zero range queries stored rows. A zero range fills values directly and
                // leaves cursor null, so the block below is skipped.
                if (0 != days)
                    cursor = ds.queryStepRange(DialogUtils.offsetDate(chartDate, -days).toString(), chartDate);
                else
                {
                    // steps of a single day in 20-minute segments
                    int[] ints = ds.getDayStepSegments(chartDate);

                    for(int i =0; i < ints.length; i++)
                    {
                        values.get(0).add(new BarEntry(i, ints[i]));
                        // Segment i ends at (i + 1) × 20 minutes: i = 2 gives axis "1H" and marker
                        // "1H0M", and i = 0 gives "0H" and "0H20M".
                        axisLabels.add(((i + 1) * 20 / 60) + "H");
                        dateLabels.add(((i + 1) * 20 / 60) + "H" + ((i + 1)*20%60)+"M");
                    }
                }
                break;

        }

        if (null != cursor && (values.get(0) == null || values.get(0).isEmpty())) {
            values.clear();
            for (int i = 0; i < fields.size(); i++) {
                values.add(new ArrayList<BarEntry>());
            }
            // pad with empty bars in front so that at least seven are shown
            int count = cursor.getCount() < 7 ? 7 : cursor.getCount();
            int index = 0;
            for (int i = 0; i < count; i++) {

                // With 4 rows, count is 7, so x 0 to 2 become zero bars with blank labels and the
                // real rows sit at x 3 to 6.
                if (i < (count - cursor.getCount())) {
                    for (int y = 0; y < fields.size(); y++) {
                        values.get(y).add(new BarEntry(index, 0f));
                    }
                    axisLabels.add("");
                    dateLabels.add("");
                    index++;
                    continue;
                }

                if (cursor.moveToNext()) {
                    for (int j = 0; j < fields.size(); j++) {
                        values.get(j).add(new BarEntry(index, (float) cursor.getDouble(cursor.getColumnIndex(fields.get(j))) / delimiter));
                    }

                    String time = cursor.getString(cursor.getColumnIndex("date"));
                    if (TextUtils.isDigitsOnly(time)) {
                        time = dateFormat.format(new Date(Long.valueOf(time)));
                    }
                    dateLabels.add(time);

                    // Same day and month shortening as in loadLineChart; date-times are kept whole
                    // here.
                    if (!TextUtils.isEmpty(time) && time.contains("-") && !time.contains(":")) {
                        String[] array = time.split("-");
                        if (null != array && 3 == array.length) {
                            if ("01".equals(array[2])) {
                                time = array[1] + "月";
                            } else {
                                time = array[2];
                            }
                        }
                    }

                    axisLabels.add(time);
                    index++;
                }
            }

            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // few local records for the 90-day range: fetch older steps from the server once
        if (syncPending && chartType == TYPE_STEP && days == 90 && axisLabels.size() < 10) {
            // Covers the 90 days just before those already labelled: with 4 labels, the offsets
            // from chartDate are -94 and -4. The reply arrives in onResponse or onError.
            ServerApi.getStepRange(this, this,
                    DialogUtils.offsetDate(chartDate, -axisLabels.size() - 90).toString(),
                    DialogUtils.offsetDate(chartDate, -axisLabels.size()).toString());
        }

        // Each column becomes one BarDataSet coloured by its position, with values hidden on the
        // bars.
        barChart.clear();
        ChartData dataSet = new BarData();
        for (int i = 0; i < fields.size(); i++) {
            DataSet<BarEntry> barDataSet = new BarDataSet(values.get(i), legendLabels.get(i));
            barDataSet.setColor(chartColors[i]);
            barDataSet.setDrawValues(false);
            barDataSet.setValueTextColor(Color.WHITE);
            dataSet.addDataSet(barDataSet);
        }
        barChart.setData(dataSet);
        GPSHistoryDetailActivity.styleBarChart(barChart, 1, null);

        barChart.postInvalidate();
        uiHandler = new ChartHandler(this);
    }

    private void addBarChart() {
        barChart = new BarChart(this);
        barChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        barChart.setMarker(new ChartMarkerView(this, "%.0f", dateAxisFormatter));
        barChart.getXAxis().setValueFormatter(labelAxisFormatter);
        barChart.getAxisLeft().setAxisMinimum(0f);
        container.addView(barChart);
    }

    /**
     * Failures are ignored and syncPending stays true, so the next sparse 90-day load asks again.
     */
    @Override
    public void onError(int requestCode, int errorCode) {

    }

    @Override
    public void onResponse(int requestCode, JSONObject response) {

        // Only a reply with request code 9080 is handled. Clearing syncPending stops loadBarChart
        // from sending the request again.
        if (requestCode == 9080 && null != response) {
            syncPending = false;
            JSONArray array = response.optJSONArray("content");
            DeviceStore ds = new DeviceStore(this);
            if (null != array && array.length() > 0) {
                // All rows are saved in one transaction. It is marked successful only after every
                // save returns, and it is ended in finally even when a save throws.
                SQLiteDatabase sw = ds.beginTransaction();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // Missing fields come back as 0 from optInt and as an empty string from
                        // optString.
                        ds.saveStep(obj.optInt("step"), obj.optInt("distance"),
                                obj.optInt("calorie"), 0, obj.optString("time"), chartDate);
                    }
                    ds.setTransactionSuccessful(sw);
                    // Only a reply with more than three rows triggers a reload through the
                    // handler.
                    if (array.length() > 3) {
                        uiHandler.sendEmptyMessage(MSG_SYNC_DONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ds.endTransaction(sw);
                }
            }
        }
    }

    /**
     * Holds the activity weakly so that queued messages don't keep a finished activity alive; a
     * message arriving after it is gone is dropped.
     */
    private static class ChartHandler extends Handler {

        private WeakReference<MPDataActivity> activityReference;

        public ChartHandler(MPDataActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MPDataActivity theActivity = activityReference.get();
            if (theActivity == null)
                return;

            // MSG_SYNC_DONE reloads the chart, and any other code is ignored.
            switch (msg.what) {

                case MSG_SYNC_DONE:
                    theActivity.refreshChart();
                    break;
            }

        }
    }
}
