/*
 * Shows a transit card's balance and trade history, refreshed by pulling down the screen. A pull
 * asks BluetoothLeService to read the card, and results come back as ACTION_READ broadcasts. The
 * receiver updates the tip header, balance, card number and record list, saves them through
 * SettingsStore and DeviceStore, and ends the refresh. A received city code starts a server check
 * whose reply, handled in onResponse, may reveal a recharge button that launches another app or
 * offers to download it. onResume reloads stored trades for the current card after a short delay,
 * and static helpers build byte commands.
 */
package com.drariro.android.air.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.PayActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.ble.BluetoothLeService;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class MiCardActivity extends BaseActivity implements
        HttpRequester.ResponseListener {

    /**
     * One row of the trade list. It is parcelled as type, place, date, and CREATOR reads the
     * strings back in that same order, so writeToParcel and createFromParcel must change together.
     */
    public static class TradeRecord implements Parcelable {

        protected String type;
        protected String place;
        protected String date;

        public static final Creator<TradeRecord> CREATOR = new Creator<TradeRecord>() {
            public TradeRecord createFromParcel(Parcel p) {
                // The three readString calls run left to right, so they fill the constructor's
                // type, place and date parameters in the order they were written.
                return new TradeRecord(p.readString(), p.readString(), p.readString());
            }

            public TradeRecord[] newArray(int size) {
                return new TradeRecord[size];
            }
        };

        public TradeRecord() {
        }

        public TradeRecord(String type, String place, String date) {
            this.type = type;
            this.place = place;
            this.date = date;
        }

        @Override
        public int describeContents() {
            // Nothing parcelled here needs special handling, so the flags are 0.
            return 0;
        }

        public String getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public String getPlace() {
            return place;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        @Override
        public void writeToParcel(Parcel p, int arg1) {
            p.writeString(type);
            p.writeString(place);
            p.writeString(date);
        }
    }

    /**
     * Action of the card-read progress broadcasts. The receiver checks each extra below on its
     * own, so one intent may carry several of them at once.
     */
    public static final String ACTION_READ = "com.drariro.read";

    public static final String EXTRA_CARD_NO = "cardno";

    public static final String EXTRA_CITY_CODE = "cityCode";

    public static final String EXTRA_CASH = "cash";

    public static final String EXTRA_RECORD = "record";

    public static final String EXTRA_OVER = "over";

    public static final String EXTRA_DISCONNECT = "disconnect";

    public static final String EXTRA_SWERR = "swerr";

    /**
     * Holds the same value as the last-update key passed to the header in onCreate.
     */
    public static final String CARD_READ = "card_read";

    private TradeAdapter adapter;

    private TextView moneyView;

    private TextView cardNoView;

    private RecyclerView recyclerView;

    private ArrayList<TradeRecord> records = new ArrayList<>();

    private PtrFrameLayout refreshLayout;

    private PtrHeader tipsHeader;

    private TitleBar titleBar;

    private DeviceStore cardDb;

    private TextView rechargeButton;

    private String packageName;

    private String apkUrl;

    private String appName;

    /**
     * Counter shown in the progress tip. It is reset to 1 when a card number arrives and to 0 when
     * a balance arrives, and it is incremented for each record.
     */
    private int recordCount = 1;

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_READ)) {
                // The error and disconnect branches do not return, so later extras in the same
                // intent are still handled.
                if (intent.getBooleanExtra(EXTRA_SWERR, false)) {
                    tipsHeader.setCurrentTips("未发卡或卡片不支持");
                    // The one-second delay keeps the tip readable before the header closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                        }
                    }, 1000);
                }
                if (intent.getBooleanExtra(EXTRA_DISCONNECT, false)) {
                    tipsHeader.setCurrentTips("请等待设备连接成功后再试");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                        }
                    }, 1000);
                }

                String cardNo = intent.getStringExtra(EXTRA_CARD_NO);
                if (null != cardNo) {
                    recordCount = 1;
                    tipsHeader.setCurrentTips("正在读取余额");
                    cardNoView.setText(cardNo);
                    MiCardActivity.this.cardNo = cardNo;
                    // Saved under cardKey, which onCreate uses to read the card number back on the
                    // next launch.
                    SettingsStore.getInstance(context).setCardNo(cardKey, cardNo);
                }

                String cityCode = intent.getStringExtra(EXTRA_CITY_CODE);
                if (null != cityCode) {
                    // The server reply arrives in onResponse, which may reveal the recharge
                    // button.
                    ServerApi.checkJtCity(MiCardActivity.this, cityCode, MiCardActivity.this);
                }

                // hasExtra is needed because the 0f default of getFloatExtra cannot tell a missing
                // balance from a zero one.
                if (intent.hasExtra(EXTRA_CASH)) {
                    recordCount = 0;
                    tipsHeader.setCurrentTips("正在读取第1条记录");
                    float cash = intent.getFloatExtra(EXTRA_CASH, 0f);

                    // Both bounds are inclusive. For example, 12.5 is formatted as "12.50", stored
                    // under the shown card number and displayed, while -1 or 1000.01 only shows a
                    // snackbar and stores nothing.
                    if (cash < 0 || cash > 1000) {
                        Snackbar.make(findViewById(R.id.root), "读取失败，请重试", Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        String value = String.format("%.2f", Float.valueOf(cash));

                        // Keyed by the shown card number, which is the key onCreate passes to
                        // getCardValue.
                        SettingsStore.getInstance(context).setCardValue(cardNoView.getText().toString(), value);
                        moneyView.setText(value);
                    }
                }

                PayActivity.TradeRecord read = intent.getParcelableExtra(EXTRA_RECORD);
                // The type is kept, the amount goes into place and time2 into date. Date is what
                // the list shows, sorts and deduplicates on.
                TradeRecord record = read == null ? null : new TradeRecord(read.getType(), read.getAmount(), read.getTime2());
                if (null != record) {
                    // The counter increases even for duplicates. After a balance it is 0, so the
                    // first record makes it 1 and the second makes it 2.
                    recordCount++;
                    tipsHeader
                            .setCurrentTips(String.format("正在读取第%d条记录",
                                    Integer.valueOf(recordCount)));
                    // Deduplication is by date string: a record whose date is already in seenDates
                    // is not added, sorted or saved. onResume fills seenDates from the database,
                    // so stored trades are skipped.
                    if (!seenDates.contains(record.getDate())) {
                        records.add(record);
                        seenDates.add(record.getDate());
                        // newest record first
                        Collections.sort(records, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        // Example: trade1 at 10:00 and trade2 at 11:00 on the same
                                        // day give a positive diff and a result of 1, so trade1
                                        // sorts after trade2.
                                        return compareByDate((TradeRecord) lhs, (TradeRecord) rhs);
                                    }

                                    public int compareByDate(TradeRecord trade1,
                                            TradeRecord trade2) {
                                        int val = 0;
                                        try {
                                            // The pattern must match the date strings for parsing
                                            // to succeed.
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss");
                                            long diff = sdf.parse(trade2.getDate()).getTime() - sdf
                                                    .parse(trade1.getDate()).getTime();
                                            val = diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Any parse failure, such as a null date, sorts trade1
                                            // after trade2.
                                            val = 1;
                                        }
                                        return val;
                                    }
                                }

                        );
                        // The trade is stored under the shown card number, the key onResume passes
                        // to getTrades through cardNo.
                        cardDb.saveTrade(record.getDate(), record.getPlace(), record.getType(),
                                cardNoView.getText().toString());
                        // The null check guards against a broadcast that arrives before onCreate
                        // creates the adapter.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An EXTRA_RECORD key with no usable value ends the refresh at once.
                    if (intent.hasExtra(EXTRA_RECORD)) {
                        refreshLayout.refreshComplete();
                    }
                }

                if (intent.hasExtra(EXTRA_OVER)) {
                    // True ends the refresh at once; false shows a failure tip and ends it after
                    // one second.
                    if (intent.getBooleanExtra(EXTRA_OVER, false)) {
                        refreshLayout.refreshComplete();
                    } else {
                        tipsHeader.setCurrentTips("读取失败，请稍后再试");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.refreshComplete();
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    /**
     * Read in onCreate from DeviceStore and used as the SettingsStore key for the card number.
     */
    private String cardKey = null;

    private String cardNo;

    private String cityName;

    /**
     * Dates already listed or stored for the current card. Lookups on this list are linear.
     */
    private ArrayList<String> seenDates = new ArrayList<String>();

    /**
     * Only command 425 is handled. When status is 0 and content.recharge is true, the app name,
     * package, APK URL and city name are stored and the button is shown and enabled. Any other
     * reply leaves the button as it was.
     */
    @Override
    public void onResponse(int command, JSONObject result) {
        switch (command) {
            case 425: {
                int status = result.optInt("status", -1);
                if (status == 0) {
                    JSONObject data = result.optJSONObject("content");
                    boolean inputRecharge = data.optBoolean("recharge");
                    if (inputRecharge) {
                        appName = data.optString("appName");
                        packageName = data.optString("packetName");
                        apkUrl = data.optString("apkUrl");
                        cityName = data.optString("cityName");
                        rechargeButton.setVisibility(View.VISIBLE);
                        rechargeButton.setEnabled(true);
                    }
                }
            }
            break;
        }
    }

    /**
     * Errors are ignored, so the recharge button stays hidden.
     */
    @Override
    public void onError(int len, int target) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card);
        ((NestedScrollView) findViewById(R.id.scrollView)).setSmoothScrollingEnabled(false);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh);
        // The header is both the header view and a UI handler, so it tracks the pull state and
        // shows the tips the receiver sets.
        tipsHeader = new PtrHeader(this);
        tipsHeader.setBackgroundColor(Color.parseColor("#f2f4f1"));
        tipsHeader.setLastUpdateTimeKey("card_read");
        // After refreshComplete, the header closes over 1500 ms.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(tipsHeader);
        cardDb = new DeviceStore(this);
        refreshLayout.addPtrUIHandler(tipsHeader);
        // A completed pull calls onRefreshBegin, which starts a card read. The refresh ends only
        // when the receiver calls refreshComplete.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BluetoothLeService.readCard(MiCardActivity.this);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the content is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_READ);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life, even while it is paused.
        registerReceiver(recordReceiver, intentFilter);

        // The back listener calls onBackPressed; the second listener does nothing.
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rechargeButton = (TextView) findViewById(R.id.recharge);
        // Kept hidden and disabled until onResponse gets a reply that allows recharging.
        rechargeButton.setVisibility(View.INVISIBLE);
        rechargeButton.setEnabled(false);
        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openRecharge();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        // With nested scrolling off, the list moves with the enclosing NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new TradeAdapter();
        cardKey = cardDb.getDeviceAddress("homepanel_step");
        // An empty key only shows a snackbar; setup goes on and getCardNo is still called with
        // that key.
        if (TextUtils.isEmpty(cardKey)) {
            Snackbar.make(findViewById(R.id.root), "读取信息有误", Snackbar.LENGTH_SHORT).show();
        }

        // The card number is loaded before the balance because the balance is stored per card
        // number.
        cardNo = SettingsStore.getInstance(this).getCardNo(cardKey);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        titleBar.setTitle(R.string.cardinfo);
        moneyView = (TextView) findViewById(R.id.money);
        moneyView.setText(SettingsStore.getInstance(this).getCardValue(cardNo));
        moneyView.setTypeface(DrariroApplication.typeface);
        cardNoView = (TextView) findViewById(R.id.cardNo);
        cardNoView.setTypeface(DrariroApplication.typeface);
        cardNoView.setText(cardNo);
    }

    private void openRecharge() {
        Intent it;
        // The button becomes usable only after onResponse sets packageName.
        it = getPackageManager().getLaunchIntentForPackage(packageName);
        if (null != it) {
            // When the app is installed, this activity closes, the broadcast is sent and the app
            // is launched. Otherwise a dialog is shown, but only if apkUrl is set; if not, nothing
            // happens.
            finish();
            sendBroadcast(new Intent("com.lovefit.logout").putExtra("command", 0x1cb));
            startActivity(it);
        } else {
            if (!TextUtils.isEmpty(apkUrl)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.recharge_no_install);
                // appName is inserted by getString, so the outer format call has no arguments to
                // apply.
                dialog.setMessage(String.format(getString(R.string.recharge_apk_info, appName)));
                dialog.setPositiveButton(R.string.down, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no activity can open the URL, startActivity throws, and the catch
                        // shows a toast with the app name.
                        try {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(apkUrl));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MiCardActivity.this, "跳转失败，请至应用市场下载：" + appName,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // A null listener means the cancel button only dismisses the dialog.
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // seenDates is cleared at once, but reloading waits 300 ms. If cardNo is empty, seenDates
        // stays empty and records stays as it was.
        seenDates.clear();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if ("0000".equals(cardNo)) {
                    // Only when cardNo equals this literal is a refresh started without a pull,
                    // and it runs onRefreshBegin and the card read.
                    refreshLayout.autoRefresh(true, 1800);
                }
                if (!TextUtils.isEmpty(cardNo)) {
                    // A new list replaces the field. The adapter reads the field on every call, so
                    // it picks up the new list. The row keys type, value and time fill type, place
                    // and date.
                    records = new ArrayList<>();
                    for (HashMap<String, String> row : cardDb.getTrades(cardNo)) {
                        records.add(new TradeRecord(row.get("type"), row.get("value"), row.get("time")));
                    }
                    for (TradeRecord record : records) {
                        if (record != null) {
                            seenDates.add(record.getDate());
                        }
                    }
                    ((NestedScrollView) findViewById(R.id.scrollView))
                            .fullScroll(NestedScrollView.FOCUS_UP);
                    // The scroll view is moved to the top before the adapter is told the data
                    // changed.
                    adapter.notifyDataSetChanged();
                }
            }

        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(recordReceiver);
    }

    /**
     * Reads the outer records field on every call, so it follows any replacement of that list.
     */
    class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.TradeViewHolder> {

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public TradeViewHolder onCreateViewHolder(ViewGroup basketId, int index) {
            // Inflating with a null parent means the layout parameters of the item layout's root
            // are not applied.
            View view = LayoutInflater.from(basketId.getContext()).inflate(R.layout.item_trade, null);
            return new TradeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TradeViewHolder holder, int index) {
            bindRecord(holder, index);
        }

        public void bindRecord(TradeViewHolder holder, int i) {
            holder.dateView.setText(records.get(i).getDate());
            holder.placeView.setText(String.format("%s",
                    records.get(i).getPlace()));

            // Adding "" turns a null type into the text "null". Any type containing the digit 2,
            // such as "02" or "12", gets the recharge label and card_10; any other gets the
            // consumption label and card_07.
            holder.typeView.setText((records.get(i).getType() + "").contains("2") ? "充值" : "消费");
            holder.iconView
                    .setImageResource((records.get(i).getType() + "").contains("2") ? R.drawable.card_10
                            : R.drawable.card_07);
        }

        /**
         * Holds the row views, looked up once per item view, with the app typeface on the date and
         * place fields.
         */
        class TradeViewHolder extends RecyclerView.ViewHolder {

            TextView dateView;
            TextView placeView;
            ImageView iconView;
            TextView typeView;

            TradeViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                dateView = (TextView) itemView.findViewById(R.id.text1);
                dateView.setTypeface(DrariroApplication.typeface);
                placeView = (TextView) itemView.findViewById(R.id.text2);
                placeView.setTypeface(DrariroApplication.typeface);
                typeView = (TextView) itemView.findViewById(R.id.text3);
            }
        }
    }

    /**
     * Each call returns a new array, so a caller that changes it does not affect later calls.
     */
    public static byte[] getBalanceCommand() {
        return new byte[] {
                -128, 92, 0, 2, 4
        };
    }

    public static byte[] readBinaryCommand() {
        return new byte[] {
                0, -80, -107, 0, 30
        };
    }

    public static byte[] selectAppCommand() {
        return new byte[] {
                0, -92, 4, 0, 8, -96, 0, 0, 6, 50, 1, 1, 5, 0
        };
    }

    /**
     * The cast keeps only the low 8 bits of position, so 257 becomes 1 and 255 becomes -1.
     */
    public static byte[] readRecordCommand(int position) {
        return new byte[] {
                0, -78, (byte) position, -60, 23
        };
    }
}
