/*
 * Shows a wearable's transit card (balance and transactions), its server-side orders, and a
 * recharge and activation payment flow. A pull-to-refresh starts a card read through
 * BluetoothLeService. Results come back as broadcasts, which the receiver turns into the number,
 * balance and a de-duplicated, newest-first trade list that is also saved to DeviceStore. Opening
 * the orders tab sends message 1 to orderHandler, which calls b() on a worker thread; b() posts
 * message 2 back with the JSON that fills the orders list. The radio groups and the activation
 * dialog set amountFen, orderType and payType, which c() then reads on a background thread to post
 * a signed order request and hand the reply to the WeChat or Alipay SDK.
 */
package com.drariro.android.air;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.drariro.air.ble.ConfigTag;
import com.drariro.air.ble.Parser;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.card.CardCrypto;
import com.drariro.android.air.card.MiChargeActivity;
import com.drariro.android.air.card.PayResult;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HttpRequester listener for the city check started by the receiver, and as the
 * checked-change listener for the three radio groups wired in onCreate.
 */
public class PayActivity extends BaseActivity implements HttpRequester.ResponseListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Must equal the action added to the IntentFilter in onCreate; the receiver compares against
     * the same literal, so changing only one of them stops read broadcasts from being handled.
     */
    public static final String ACTION_READ = "com.drariro.read";
    /**
     * Extras of the read broadcast; the receiver uses literals with these same values and tests
     * each of them on every intent, so one broadcast may carry several at once.
     */
    public static final String EXTRA_CARD_NO = "cardno";
    public static final String EXTRA_CITY_CODE = "cityCode";
    public static final String EXTRA_CASH = "cash";
    public static final String EXTRA_RECORD = "record";
    public static final String EXTRA_OVER = "over";
    public static final String EXTRA_DISCONNECT = "disconnect";
    public static final String EXTRA_SWIPE_ERROR = "swerr";
    /**
     * The values match the literals the handlers switch on: 1 starts an order fetch, 2 delivers
     * the fetched list, 3 carries a toast text.
     */
    private static final int MSG_FETCH_ORDERS = 1;
    private static final int MSG_ORDERS_LOADED = 2;
    private static final int MSG_SHOW_TOAST = 3;
    /**
     * Request code passed by i() and checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 1002;
    /**
     * Same value as the platform's Context.RECEIVER_NOT_EXPORTED. It is passed only on API 33 and
     * later, where that flag constant exists.
     */
    private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
    /**
     * Key under which the pull header keeps its last-refresh time; onCreate passes the literal
     * with the same value.
     */
    public static final String LAST_UPDATE_KEY = "card_read";
    /**
     * Backing list of TradeAdapter. The receiver appends to it and re-sorts it newest first, and
     * onResume replaces it with a list rebuilt from DeviceStore; the adapter reads the field on
     * every call, so the swap is picked up by the next notify.
     */
    private ArrayList<TradeRecord> trades = new ArrayList();
    /**
     * Backing list of OrderAdapter; cleared and refilled only by orderHandler message 2.
     */
    private ArrayList<PayActivity.OrderItem> orders = new ArrayList();
    private TitleBar titleBar;
    private RecyclerView tradeList;
    private RecyclerView orderList;
    /**
     * Created in onCreate. The receiver saves each new trade here, onResume reads trades back per
     * card number, and it also supplies the device address used as the homePanel key.
     */
    private DeviceStore localStore;
    private PtrFrameLayout refreshLayout;
    private PtrHeader cardHeaderView;
    private TextView cardTitleView;
    private TextView moneyView;
    private TextView cardNoView;
    private ImageView cardPhotoView;
    private PayActivity.TradeAdapter tradeAdapter;
    private PayActivity.OrderAdapter orderAdapter;
    /**
     * Loaded in onCreate from SettingsStore under the homePanel key and replaced whenever a read
     * broadcast carries a card number; onResume uses it to reload stored trades.
     */
    private String cardNumber;
    /**
     * Loaded once in onCreate and sent by b(); c() reads the user id from SettingsStore again at
     * request time instead of using this field.
     */
    private int userId;
    private TextView tipView;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private RadioButton radio5Yuan;
    private RadioButton radio20Yuan;
    private RadioButton radio50Yuan;
    private RadioButton radio100Yuan;
    private RadioButton radio200Yuan;
    private RadioButton radio300Yuan;
    private RadioGroup payTypeGroup;
    private RadioGroup fee1Group;
    private RadioGroup fee2Group;
    /**
     * Sent as "ordertype". The pay button sets "charge" and the activation dialog sets "active",
     * each just before calling c(), which reads it on its worker thread.
     */
    private String orderType = "";
    private String cityName;
    private String appName;
    /**
     * appName, downloadUrl and targetPackage are filled by onResponse after the city check; h()
     * uses them to launch the other app or to offer its download.
     */
    private String downloadUrl;
    private String targetPackage;
    private final int firstCode = 1;
    private final int secondCode = 2;
    /**
     * Progress counter for the header tip. A card number sets it to 1 and a balance sets it to 0,
     * and each record raises it before the tip is shown. After a balance, the first record
     * therefore shows 1 and the third shows 3.
     */
    private int recordCount = 1;
    /**
     * Amount in fen, sent as "fee": 500 is 5 yuan, which matches the 5-yuan button. The amount
     * radios overwrite it, and d() replaces it with activationFee.
     */
    private int amountFen = 500;
    /**
     * 1500 fen, that is 15 yuan; copied into amountFen by both buttons of the activation payment
     * dialog.
     */
    private int activationFee = 1500;
    private String chargeUrl = "http://api.example/index.php/home/Pay/getOrder";
    /**
     * Chooses the branch in c(). It is set to WEPAY in the constructor and changed by the pay-type
     * radios or by the activation dialog.
     */
    private PayActivity.PAYTYPE payType;
    /**
     * Holds only the most recent WeChat request thread; the Alipay branch uses a local thread
     * instead.
     */
    private Thread payThread;
    /**
     * Handles message 3 by toasting its text. It is created in the constructor, so it binds to the
     * looper of the thread that constructs the activity.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler resultHandler;
    /**
     * Handles both the card-read action and the device config action. It is registered in onCreate
     * and unregistered in onDestroy, so it only runs while the activity exists.
     */
    private BroadcastReceiver payResultReceiver;
    /**
     * Device address read from DeviceStore in onCreate; it is the key under which SettingsStore
     * keeps the card number.
     */
    private String homePanel;
    /**
     * Set to false in onCreate and replaced by the SE-power flag from each config broadcast, where
     * it can become null. onRefreshBegin reads the card directly only when this is exactly TRUE.
     */
    private Boolean hasSePower;
    /**
     * Order-tab handler: message 1 shows a progress dialog and starts b(), and message 2, sent
     * from b()'s worker thread, parses the order list on the handler's looper.
     */
    private Handler orderHandler;
    /**
     * Shown by orderHandler message 1 and dismissed by message 2; message 2 assumes message 1 has
     * already created it.
     */
    ProgressDialog loadingDialog;
    /**
     * Time strings of the records already in trades, used as duplicate keys for incoming records;
     * cleared and rebuilt in onResume from the stored trades.
     */
    private ArrayList<String> seenRecordIds;

    /**
     * Builds the handlers and the receiver eagerly. They are anonymous inner classes, so each
     * keeps a reference to this activity and reads its fields only when it runs.
     */
    public PayActivity() {
        this.payType = PayActivity.PAYTYPE.WEPAY;
        this.resultHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        PayResult payResult = new PayResult((Map) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                        }
                        break;
                    // Shows msg.obj's text as a long toast; duration 1 is Toast.LENGTH_LONG.
                    case 3:
                        String errMsg = msg.obj.toString();
                        Toast.makeText(PayActivity.this.getBaseContext(), errMsg, 1).show();
                }
            }
        };
        this.payResultReceiver = new BroadcastReceiver() {
            private Parser parser;

            // Every check below runs in turn on the same intent, so one broadcast can set the
            // number, the balance, a record and the end-of-read state together.
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.drariro.read")) {
                    String cardNo;
                    String code;
                    String value;
                    // Swipe error: shows the not-issued or unsupported tip and closes the header
                    // one second later so the tip can be read; the rest of the intent is still
                    // processed.
                    if (intent.getBooleanExtra("swerr", false)) {
                        PayActivity.this.cardHeaderView.setCurrentTips("未发卡或卡片不支持");
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                PayActivity.this.refreshLayout.refreshComplete();
                            }
                        }, 1000L);
                    }

                    Logger l = Logger.getLogger("卡片存在");
                    // Device not connected: same delayed close, with a tip to wait for the
                    // connection.
                    if (intent.getBooleanExtra("disconnect", false)) {
                        PayActivity.this.cardHeaderView.setCurrentTips("请等待设备连接成功后再试");
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                PayActivity.this.refreshLayout.refreshComplete();
                            }
                        }, 1000L);
                    }

                    l = Logger.getLogger("设备连接成功");
                    // A card number resets the record counter, shows the number, keeps it in
                    // cardNumber and persists it under homePanel, so the next onCreate shows it
                    // before any read.
                    cardNo = intent.getStringExtra("cardno");
                    if (cardNo != null) {
                        PayActivity.this.recordCount = 1;
                        PayActivity.this.cardHeaderView.setCurrentTips("正在读取余额");
                        PayActivity.this.cardNoView.setText(cardNo);
                        PayActivity.this.cardNumber = cardNo;
                        SettingsStore.getInstance(context).setCardNo(PayActivity.this.homePanel, cardNo);
                    }

                    // The city code is checked with the server; the reply arrives in this
                    // activity's onResponse, which may reveal the order and recharge tabs.
                    code = intent.getStringExtra("cityCode");
                    if (code != null) {
                        ServerApi.checkJtCity(PayActivity.this, code, PayActivity.this);
                    }

                    // A balance switches the tip to the first record. Only values from 0 to 1000
                    // inclusive are accepted: 12.5 is formatted as "12.50", stored under the card
                    // number currently shown and displayed. Anything outside that range only
                    // raises a retry snackbar and keeps the old text.
                    if (intent.hasExtra("cash")) {
                        PayActivity.this.recordCount = 0;
                        PayActivity.this.cardHeaderView.setCurrentTips("正在读取第1条记录");
                        float cash = intent.getFloatExtra("cash", 0.0F);
                        if (cash < 0.0 || cash > 1000.0) {
                            Snackbar.make(PayActivity.this.findViewById(R.id.root), "读取失败，请重试", -1).show();
                        } else {
                            value = String.format("%.2f", new Object[]{cash});
                            SettingsStore.getInstance(context).setCardValue(PayActivity.this.cardNoView.getText().toString(), value);
                            PayActivity.this.moneyView.setText(value);
                        }
                    }

                    // A parcelled TradeRecord advances the tip counter and is added only if its
                    // time string is new. Records already loaded from DeviceStore in onResume are
                    // therefore skipped rather than shown twice.
                    PayActivity.TradeRecord record = (PayActivity.TradeRecord) intent.getParcelableExtra("record");
                    if (record != null) {
                        ++PayActivity.this.recordCount;
                        PayActivity.this.cardHeaderView.setCurrentTips(String.format("正在读取第%d条记录", new Object[]{PayActivity.this.recordCount}));
                        if (!PayActivity.this.seenRecordIds.contains(record.getTime2())) {
                            PayActivity.this.trades.add(record);
                            PayActivity.this.seenRecordIds.add(record.getTime2());
                            // newest record first
                            Collections.sort(PayActivity.this.trades, new Comparator<TradeRecord>() {
                                @Override
                                public int compare(TradeRecord r1, TradeRecord r2) {
                                    long time2;
                                    long time1;

                                    // Sorts by time parsed as "yyyy-MM-dd HH:mm:ss". If either
                                    // time fails to parse, the comparison returns 1 and the stack
                                    // trace is printed.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        time2 = simpleDateFormat.parse(r2.getTime2()).getTime();
                                        time1 = simpleDateFormat.parse(r1.getTime2()).getTime();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return 1;
                                    }
                                    // Arguments are reversed so later times sort first: r1 at
                                    // 10:00 and r2 at 09:00 give a negative result, placing r1
                                    // before r2.
                                    return Long.compare(time2, time1);
                                }
                            });
                            // Persisted under the card number text shown on screen, which is where
                            // onResume looks when it reloads.
                            PayActivity.this.localStore.saveTrade(record.getTime2(), record.getAmount(), record.getType(), PayActivity.this.cardNoView.getText().toString());
                            if (PayActivity.this.tradeAdapter != null) {
                                PayActivity.this.tradeAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (intent.hasExtra("record")) {
                        // A "record" extra that yields no TradeRecord ends the read and closes the
                        // header at once.
                        PayActivity.this.refreshLayout.refreshComplete();
                    }

                    // "over" true closes the header immediately; false shows a read-failed tip and
                    // closes after one second.
                    if (intent.hasExtra("over")) {
                        if (intent.getBooleanExtra("over", false)) {
                            PayActivity.this.refreshLayout.refreshComplete();
                        } else {
                            PayActivity.this.cardHeaderView.setCurrentTips("读取失败，请稍后再试");
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    PayActivity.this.refreshLayout.refreshComplete();
                                }
                            }, 1000L);
                        }
                    }
                }

                // Config broadcast from the BLE side, carrying a map under "KEY". Its SE-power
                // entry decides the next step: null just closes the header, true starts the card
                // read, and false closes the header and shows the activation agreement.
                if (intent.getAction().equals("com.drariro.android.air.ble_READ_CONFIG")
                        && intent.hasExtra("KEY")) {
                    HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("KEY");
                    PayActivity.this.hasSePower = (Boolean) map.get(ConfigTag.TAG_CTRL_SEPOWER);
                    if (PayActivity.this.hasSePower == null) {
                        PayActivity.this.refreshLayout.refreshComplete();
                    } else {
                        if (PayActivity.this.hasSePower) {
                            BluetoothLeService.readCard(PayActivity.this);
                        } else {
                            PayActivity.this.refreshLayout.refreshComplete();
                            final AlertDialog dialog = new AlertDialog.Builder(PayActivity.this).setTitle("Acme石家庄一卡通业务使用须知")
                                    .setMessage("    请您仔细阅读以下协议的全部内容，如您不同意本协议任意内容，请不要进行下一步激活卡操作。否则您一旦激活卡操作，使用本业务，将视为对本协议的接受，否则因此导致可能的风险及损失，示例科技不承担任何责任。\n\n"+
                                            "1.本业务是示例科技与石家庄一卡通有限公司合作推出的业务。Acme石家庄一卡通卡具体使用范围及使用规则遵循石家庄一卡通公司的规则与相关管理办法。\n\n"+
                                            "2.Acme石家庄一卡通卡是预置在示例科技穿戴设备上的一种特殊卡种，需要在“Acme”APP 上开通卡功能业务并且需要支付开卡服务费，开卡服务费一旦支付则不支持退还。由于穿戴设备与预置卡模块一一对应，所以更换穿戴设备后，需要在新穿戴设备上重新开通Acme石家庄一卡通。\n\n" +
                                            "3.根据石家庄一卡通公司提供的数据，Acme石家庄一卡通为交通联合卡属性【“交通联合卡”属性定义具体参见交通部官方定义】，理论上可以通刷全国开通交通联合的终端设备，具体使用范围以及解释权归石家庄一卡通有限公司所有，将来若有拓展和扩充使用范围，以石家庄一卡通公司的官方公告为准。\n\n" +
                                            "4.在手机移动终端安装“Acme”APP应用，并通过APP激活Acme一卡通，您即可在上述描述的使用范围内用Acme一卡通穿戴设备进行小额支付。支付时需要确保Acme一卡通穿戴设备有充足电量，且本卡有充足余额，否则可能无法支付成功。\n\n" +
                                            "5.您可在本软件中对Acme石家庄一卡通账户进行查询和充值。本软件在充值时的资金划拨将通过第三方移动支付渠道进行，您需阅读和同意第三方移动支付渠道的协议。\n\n" +
                                            "6.您可通过以下渠道充值：“Acme”APP，石家庄一卡通科技有限公司微信公众号，以及官方公告的其他充值渠道。通过非“Acme”APP渠道充值 ，Acme官方对充值金额以及产生的纠纷不负任何负责。\n\n" +
                                            "7.关于Acme 石家庄一卡通卡片及卡内余额处理\n\n" +
                                            "（1）若您因穿戴设备主板维修、卡片损坏原因导致穿戴设备上的Acme石家庄一卡通不可继续使用，您可致电Acme官方热线000-00000000申请更换卡片模块及开卡服务费、卡内余额退款。卡片成功更换后，卡内余额将退还至用户原扣款所用的账户内，开卡服务费以其他形式返还。\n\n" +
                                            "（2）若非因卡片损坏原因需要更换一张新的卡片【更换穿戴设备】，您可通过消费的方式处理卡内余额，或致电acme官方热线000-00000000申请删除卡片，卡内余额将退还给用户，开卡服务费不支持退还。\n\n" +
                                            "（3）若您将穿戴设备丢失，穿戴设备上的石家庄一卡通不支持挂失，卡内余额，开卡服务费均不支持退还。您同意，以上Acme石家庄一卡通账户余额以石家庄一卡通公司的相关记录与数据为准，并遵守石家庄一卡通的相关管理办法。\n\n" +
                                            "8.本卡因不可抗拒力无法正常运作时，acme官方不承担责任。\n\n" +
                                            "9.本业务虽然经过详细的测试，但不能保证与所有的软硬件系统完全兼容，不能保证本业务完全没有错误，如果出现终端设备及应用不兼容情况，你可致电官方技术客服，如果无法解决兼容性问题，您可以取消本业务，开卡费不予退还，卡内余额不予退还。")
                                    .setPositiveButton("立即激活", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Accepting the agreement opens the payment-method
                                            // dialog for activation; the negative button only
                                            // dismisses.
                                            PayActivity.this.d();
                                        }
                                    }).setNegativeButton("稍后激活", (DialogInterface.OnClickListener) null).show();
                            // enlarge the title and shrink the message text through the dialog's inner views
                            try {
                                // Reads the support AlertDialog's private helper and its title and
                                // message views by field name. A missing field or refused access
                                // is caught and printed, leaving the default sizes.
                                Class dialogs = AlertDialog.class;
                                Field el1 = dialogs.getDeclaredField("mAlert");
                                el1.setAccessible(true);
                                Object obj2 = el1.get(dialog);
                                Class clazz = obj2.getClass();
                                Field el2 = clazz.getDeclaredField("mTitleView");
                                el2.setAccessible(true);
                                TextView title = (TextView) el2.get(obj2);
                                title.setTextSize(20);
                                Field el3 = clazz.getDeclaredField("mMessageView");
                                el3.setAccessible(true);
                                TextView message = (TextView) el3.get(obj2);
                                message.setTextSize(10);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        this.homePanel = null;
        this.orderHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Message 1 comes from selecting the orders tab; the dialog is kept in
                        // loadingDialog so message 2 can dismiss it.
                        PayActivity.this.loadingDialog = DialogUtils.showProgressDialog(PayActivity.this, true, "获取中.....", null);
                        PayActivity.this.b();
                        break;
                    case 2:
                        PayActivity.this.loadingDialog.dismiss();
                        String result = msg.getData().getString("OrderList");
                        try {
                            // The list is cleared before parsing, so each reload replaces the
                            // orders instead of appending to them; on malformed JSON the list
                            // stays as far as it got and the trace is printed.
                            PayActivity.this.orderList.removeAllViews();
                            PayActivity.this.orders.clear();
                            JSONArray orderArray = new JSONArray(result);
                            JSONObject temp = new JSONObject();

                            int i = 0;

                            // Each element becomes an OrderItem; the adapter is notified after
                            // every item, so rows appear as they are added.
                            for(int l = orderArray.length(); i < l; ++i) {
                                temp = orderArray.getJSONObject(i);
                                PayActivity.OrderItem orderItem = new PayActivity.OrderItem(temp);
                                PayActivity.this.orders.add(orderItem);
                                if (PayActivity.this.orderAdapter != null) {
                                    PayActivity.this.orderAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }
        };
        this.seenRecordIds = new ArrayList<>();
    }

    /**
     * Amounts are kept in fen and the buttons are split between two groups. Choosing one clears
     * the other group with check(-1), so only one amount stays selected; that check fires this
     * listener again with id -1, which matches no case.
     */
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.radioButton100yuan:
                if (this.radio100Yuan.isChecked()) {
                    // 10000 fen is 100 yuan; the 200 and 300 cases follow the same scale, giving
                    // 20000 and 30000.
                    this.amountFen = 10000;
                    this.fee1Group.check(-1);
                }
                break;
            case R.id.radioButton200yuan:
                if (this.radio200Yuan.isChecked()) {
                    this.amountFen = 20000;
                    this.fee1Group.check(-1);
                }
                break;
            case R.id.radioButton20yuan:
                if (this.radio20Yuan.isChecked()) {
                    this.amountFen = 2000;
                    this.fee2Group.check(-1);
                }
                break;
            case R.id.radioButton300yuan:
                if (this.radio300Yuan.isChecked()) {
                    this.amountFen = 30000;
                    this.fee1Group.check(-1);
                }
                break;
            case R.id.radioButton50yuan:
                if (this.radio50Yuan.isChecked()) {
                    this.amountFen = 5000;
                    this.fee2Group.check(-1);
                }
                break;
            case R.id.radioButton5yuan:
                // 500 fen matches the initial amountFen, so the default 5-yuan choice and an
                // explicit click send the same fee.
                if (this.radio5Yuan.isChecked()) {
                    this.amountFen = 500;
                    this.fee2Group.check(-1);
                }
                break;
            // Only payType changes here; the amount already chosen is kept.
            case R.id.radioButtonAliPay:
                this.payType = PayActivity.PAYTYPE.ALIPAY;
                break;
            case R.id.radioButtonWePay:
                this.payType = PayActivity.PAYTYPE.WEPAY;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_card);
        NestedScrollView scrollView =  findViewById(R.id.scrollView);
        // Smooth scrolling is turned off so the fullScroll call in onResume jumps to the top at
        // once.
        scrollView.setSmoothScrollingEnabled(false);
        this.refreshLayout = this.findViewById(R.id.refresh);
        this.cardHeaderView = new PtrHeader(this);
        this.cardHeaderView.setBackgroundColor(Color.parseColor("#f2f4f1"));
        // The header stores its last refresh time under this key and takes part in the refresh UI
        // callbacks added below.
        this.cardHeaderView.setLastUpdateTimeKey("card_read");
        this.refreshLayout.setDurationToCloseHeader(1500);
        this.refreshLayout.setHeaderView(this.cardHeaderView);
        this.localStore = new DeviceStore(this);
        this.refreshLayout.addPtrUIHandler(this.cardHeaderView);
        // A pull is only allowed when the content is scrolled to its top; the default handler
        // performs that check.
        this.refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // For one specific device name, the card is read directly only when hasSePower is
                // TRUE. Otherwise a config write of type 90 is broadcast, and the receiver's
                // config branch decides whether to read or to show the agreement. Other devices
                // always read directly.
                if (SettingsStore.getInstance(PayActivity.this.getBaseContext()).getAirName().equals("快刷3")) {
                    if (!Boolean.TRUE.equals(PayActivity.this.hasSePower)) {
                        Intent intent = new Intent();
                        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
                        intent.putExtra("type", 90);
                        intent.putExtra("param", "");
                        PayActivity.this.sendBroadcast(intent);
                    } else {
                        BluetoothLeService.readCard(PayActivity.this);
                    }
                } else {
                    BluetoothLeService.readCard(PayActivity.this);
                }

            }
        });
        // Both the read and the config actions go to the same receiver, which tells them apart by
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drariro.read");
        filter.addAction("com.drariro.android.air.ble_READ_CONFIG");
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.payResultReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.payResultReceiver, filter);
        }
        this.titleBar = new TitleBar(this, new View.OnClickListener() {
            public void onClick(View view) {
                PayActivity.this.onBackPressed();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Used only by b() when fetching orders.
        this.userId = SettingsStore.getInstance(this).loadUserId();
        this.tradeList = this.findViewById(R.id.recyclerView);
        this.tradeList.setLayoutManager(new LinearLayoutManager(this));
        this.tradeList.setHasFixedSize(false);
        this.tradeList.setNestedScrollingEnabled(false);
        this.orderList = this.findViewById(R.id.chargebleRcView);
        this.orderList.setLayoutManager(new LinearLayoutManager(this));
        this.orderList.setHasFixedSize(false);
        this.orderList.setNestedScrollingEnabled(false);
        this.tradeAdapter = new PayActivity.TradeAdapter();
        this.orderAdapter = new PayActivity.OrderAdapter();
        // An empty device address only shows an error snackbar; setup continues, and the card
        // number lookup below then uses that empty key.
        this.homePanel = this.localStore.getDeviceAddress("homepanel_step");
        if (TextUtils.isEmpty(this.homePanel)) {
            Snackbar.make(this.findViewById(R.id.root), "读取信息有误", -1).show();
        }

        this.cardNumber = SettingsStore.getInstance(this).getCardNo(this.homePanel);
        this.tradeList.setAdapter(this.tradeAdapter);
        // Both lists are disabled and have nested scrolling off, so the outer NestedScrollView
        // alone handles scrolling.
        this.tradeList.setEnabled(false);
        this.orderList.setAdapter(this.orderAdapter);
        this.orderList.setEnabled(false);
        this.titleBar.setTitle(R.string.cardinfo);
        this.cardPhotoView = this.findViewById(R.id.cardPhoto);
        this.cardTitleView = this.findViewById(R.id.cardTitle);
        this.moneyView = this.findViewById(R.id.money);
        // Shows the cached balance for the stored card number before any new read.
        String walletStr = SettingsStore.getInstance(this).getCardValue(this.cardNumber);
        this.moneyView.setText(walletStr);
        this.moneyView.setTypeface(DrariroApplication.typeface);
        this.cardNoView = this.findViewById(R.id.cardNo);
        this.cardNoView.setTypeface(DrariroApplication.typeface);
        this.cardNoView.setText(this.cardNumber);
        // Three tabs: card trades, my orders and card recharge. The orders and recharge tabs are
        // hidden (4 is View.INVISIBLE) until onResponse recognises the second city.
        this.tabHost = this.findViewById(R.id.tabhost);
        this.tabHost.setup();
        this.tabWidget = this.tabHost.getTabWidget();
        this.tabHost.addTab(this.tabHost.newTabSpec("tab1").setIndicator("卡片交易",
                null).setContent(R.id.tabs1));
        this.tabHost.addTab(this.tabHost.newTabSpec("tab2").setIndicator("我的订单",
                null).setContent(R.id.tabs2));
        this.tabHost.addTab(this.tabHost.newTabSpec("tab3").setIndicator("卡片充值",
                null).setContent(R.id.tabs3));
        // Switching to the orders tab sends message 1, which shows the progress dialog and starts
        // b(); every switch to it fetches again.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String s) {
                if (s.equals("tab2")) {
                    Message oMsg = new Message();
                    oMsg.what = 1;
                    PayActivity.this.orderHandler.sendMessage(oMsg);
                }

            }
        });
        this.tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(4);
        // Starting from false means the first pull for the special device name sends the config
        // write rather than reading directly.
        this.hasSePower = false;
        this.tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(4);
        // All three groups report to this activity's onCheckedChanged, which uses the radio button
        // fields looked up just below.
        this.payTypeGroup = this.findViewById(R.id.payTypeGroup);
        this.payTypeGroup.setOnCheckedChangeListener(this);
        this.fee1Group = this.findViewById(R.id.fee1TypeRadioGroup);
        this.fee1Group.setOnCheckedChangeListener(this);
        this.fee2Group = this.findViewById(R.id.fee2TypeRadioGroup);
        this.fee2Group.setOnCheckedChangeListener(this);
        this.radio5Yuan = this.findViewById(R.id.radioButton5yuan);
        this.radio20Yuan = this.findViewById(R.id.radioButton20yuan);
        this.radio50Yuan = this.findViewById(R.id.radioButton50yuan);
        this.radio100Yuan = this.findViewById(R.id.radioButton100yuan);
        this.radio200Yuan = this.findViewById(R.id.radioButton200yuan);
        this.radio300Yuan = this.findViewById(R.id.radioButton300yuan);
        Button btnpay = this.findViewById(R.id.payconfirm);
        // The pay button charges the amount currently in amountFen with the selected payType.
        btnpay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PayActivity.this.orderType = "charge";
                PayActivity.this.c();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is registered exactly once per
        // instance.
        this.unregisterReceiver(this.payResultReceiver);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1002) {
            if (grantResults.length == 0) {
                return;
            }

            int i = 0;

            for(int l = grantResults.length; i < l; ++i) {
                if (grantResults[i] == -1) {
                    return;
                }
            }
        }
    }

    /**
     * Clears the duplicate keys at once, then after 300 ms rebuilds trades and the keys from the
     * store for the current card.
     */
    protected void onResume() {
        super.onResume();
        seenRecordIds.clear();
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // The card number "0000" triggers an automatic pull, which starts a card read
                // through the PtrHandler set in onCreate.
                if ("0000".equals(PayActivity.this.cardNumber)) {
                    PayActivity.this.refreshLayout.autoRefresh(true, 1800);
                }

                // Stored rows map "type", "value" and "time" onto the TradeRecord constructor's
                // type, amount and time in that order.
                if (!TextUtils.isEmpty(PayActivity.this.cardNumber)) {
                    PayActivity.this.trades = new ArrayList<>();
                    for (HashMap<String, String> row : PayActivity.this.localStore.getTrades(PayActivity.this.cardNumber)) {
                        PayActivity.this.trades.add(new TradeRecord(row.get("type"), row.get("value"), row.get("time")));
                    }
                    // The keys are refilled from the reloaded trades, so read broadcasts for
                    // records already stored are skipped by the receiver.
                    for (TradeRecord r : PayActivity.this.trades) {
                        if (r != null)
                            PayActivity.this.seenRecordIds.add(r.getTime2());
                    }
                    NestedScrollView scrollView =  findViewById(R.id.scrollView);
                    scrollView.fullScroll(View.FOCUS_UP);
                    PayActivity.this.tradeAdapter.notifyDataSetChanged();
                }

            }
        }, 300L);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("temp", "zzw");
    }

    /**
     * Each call builds a new array, so a caller may change the returned bytes without affecting
     * later calls.
     */
    public static byte[] selectAppCommand() {
        return new byte[]{0, -92, 4, 0, 8, -96, 0, 0, 6, 50, 1, 1, 5, 0};
    }

    public static byte[] readCardInfoCommand() {
        return new byte[]{0, -80, -107, 0, 30};
    }

    /**
     * The cast keeps only the low 8 bits of id: 1 stays 1, and 257 also becomes 1.
     */
    public static byte[] readRecordCommand(int id) {
        return new byte[]{0, -78, (byte) id, -60, 23};
    }

    public static byte[] getBalanceCommand() {
        return new byte[]{-128, 92, 0, 2, 4};
    }

    /**
     * If the package from the city check is installed, this activity finishes, sends a logout
     * broadcast with command 459 and launches that app. Otherwise, if a download URL is known, it
     * asks to open that URL with ACTION_VIEW. With neither, nothing happens.
     */
    private void h() {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.targetPackage);
        String info;
        if (intent != null) {
            this.finish();
            this.sendBroadcast((new Intent("com.lovefit.logout")).putExtra("command", 459));
            this.startActivity(intent);
        } else if (!TextUtils.isEmpty(this.downloadUrl)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.recharge_no_install);
            info = String.format(this.getString(R.string.recharge_apk_info, new Object[]{this.appName}));
            builder.setMessage(info);
            builder.setPositiveButton(R.string.down, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(PayActivity.this.downloadUrl);
                        intent.setData(content_url);
                        PayActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PayActivity.this, "跳转失败，请至应用市场下载：" + PayActivity.this
                                .appName, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
            builder.show();
        }

    }

    /**
     * Requests both permissions together when either is not granted (0 is PERMISSION_GRANTED). The
     * request is asynchronous, so c() continues without waiting for the answer.
     */
    private void i() {
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_PHONE_STATE") != 0 || ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
        }

    }

    /**
     * Starts a payment for the current orderType and amountFen. The server reply's "message" is
     * itself a JSON string holding "orderid" and "payinfo"; the order id is saved with "paystatue"
     * 0 before the SDK is called. Network and parse errors are only logged or printed.
     */
    void c() {
        this.i();
        // A WeChat API object is created and registered on every call; the WeChat branch uses it
        // from its worker thread.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        Runnable payRunnable;

        switch (this.payType) {
            case WEPAY:
                this.payThread = new Thread() {
                    public void run() {
                        try {
                            // The body holds txninfo as a JSON string plus a Base64 signature of
                            // exactly that string. For example, uid 42 charging 5 yuan sends
                            // txninfo
                            // {"uid":"42","paytype":"wechat","ordertype":"charge","fee":500}. The
                            // signature must be computed over the same toString output that is
                            // sent.
                            JSONObject root = new JSONObject();
                            JSONObject txnInfo = new JSONObject();
                            txnInfo.accumulate("uid", String.valueOf(SettingsStore.getInstance(PayActivity.this)
                                    .loadUserId()));
                            txnInfo.accumulate("paytype", "wechat");
                            txnInfo.accumulate("ordertype", PayActivity.this.orderType);
                            txnInfo.accumulate("fee", PayActivity.this.amountFen);
                            root.accumulate("txninfo", txnInfo.toString());
                            root.accumulate("sign", Base64.encodeToString(CardCrypto.sign(txnInfo
                                    .toString()), Base64.DEFAULT));
                            // Blocking network call, which is why this runs off the main thread.
                            String result = HttpUtil.postString(root.toString(), PayActivity.this.chargeUrl);
                            if (result != null && result.length() > 0) {
                                String resultStr = new String(result);
                                Log.e("get server pay params:", resultStr);
                                JSONObject jsonObject = new JSONObject(resultStr);
                                // Only status 0 continues. For WeChat, payinfo is parsed again as
                                // JSON, and its fields fill the PayReq sent to the WeChat app.
                                if (jsonObject.getInt("status") == 0) {
                                    JSONObject jsonMessage = new JSONObject(jsonObject.getString("message"));
                                    JSONObject jsonPayInfo = new JSONObject(jsonMessage.getString("payinfo"));
                                    JSONObject jsonOrderRecord = new JSONObject();
                                    jsonOrderRecord.accumulate("orderid", jsonMessage.getString("orderid"));
                                    jsonOrderRecord.accumulate("paystatue", 0);
                                    SettingsStore.getInstance(PayActivity.this).setCardchargeNo(jsonOrderRecord
                                            .toString());
                                    PayReq request = new PayReq();
                                    request.appId = jsonPayInfo.getString("appid");
                                    request.partnerId = jsonPayInfo.getString("partnerid");
                                    request.prepayId = jsonPayInfo.getString("prepayid");
                                    request.nonceStr = jsonPayInfo.getString("noncestr");
                                    request.timeStamp = jsonPayInfo.getString("timestamp");
                                    request.packageValue = jsonPayInfo.getString("package");
                                    request.sign = jsonPayInfo.getString("sign");
                                    request.extData = "app data";
                                    api.sendReq(request);
                                } else {
                                    Log.d("PAY_GET", "返回错误" + jsonObject.getString("retmsg"));
                                }
                            } else {
                                Log.d("PAY_GET", "服务器请求错误");
                            }
                        } catch (Exception e) {
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                        }

                    }
                };
                this.payThread.start();
                break;
            case ALIPAY:
                // Alipay path: payinfo is passed to the SDK unparsed. The request body matches the
                // WeChat one except for paytype "alipay".
                payRunnable = new Runnable() {
                    public void run() {
                        try {
                            JSONObject root = new JSONObject();
                            JSONObject txnInfo = new JSONObject();
                            txnInfo.accumulate("uid", String.valueOf(SettingsStore.getInstance(PayActivity.this)
                                    .loadUserId()));
                            txnInfo.accumulate("paytype", "alipay");
                            txnInfo.accumulate("ordertype", PayActivity.this.orderType);
                            txnInfo.accumulate("fee", PayActivity.this.amountFen);
                            root.accumulate("txninfo", txnInfo.toString());
                            root.accumulate("sign", Base64.encodeToString(CardCrypto.sign(txnInfo
                                    .toString()), Base64.DEFAULT));
                            String result = HttpUtil.postString(root.toString(), PayActivity.this.chargeUrl);
                            if (result != null && result.length() > 0) {
                                String resultStr = new String(result);
                                Log.e("get server pay params:", resultStr);
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.getInt("status") == 0) {
                                    JSONObject jsonMessage = new JSONObject(jsonObject.getString("message"));
                                    String payInfo = jsonMessage.getString("payinfo");
                                    JSONObject jsonOrderRecord = new JSONObject();
                                    jsonOrderRecord.accumulate("orderid", jsonMessage.getString("orderid"));
                                    jsonOrderRecord.accumulate("paystatue", 0);
                                    SettingsStore.getInstance(PayActivity.this).setCardchargeNo(jsonOrderRecord.toString());
                                    // payV2 blocks this worker thread until the Alipay flow
                                    // returns; its result map is not read here.
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    alipay.payV2(payInfo, true);
                                    // After payment returns, the screen moves to MiChargeActivity
                                    // with PAYCODE "alipay" and ORDERSTATUE "0", and this activity
                                    // finishes.
                                    Intent intent = new Intent(PayActivity.this, MiChargeActivity.class);
                                    intent.putExtra("PAYCODE", "alipay");
                                    intent.putExtra("ORDERSTATUE", "0");
                                    PayActivity.this.startActivity(intent);
                                    PayActivity.this.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };
                Thread thread1 = new Thread(payRunnable);
                thread1.start();
        }

    }

    /**
     * Payment-method dialog for activation. Each item sets orderType to "active", copies the
     * 1500-fen activation fee into amountFen and fixes payType before calling c(). The amount
     * chosen in the recharge tab is overwritten.
     */
    public void d() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择支付方式");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_card_active_pay_method,
                (ViewGroup) null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        view.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PayActivity.this.orderType = "active";
                PayActivity.this.amountFen = PayActivity.this.activationFee;
                PayActivity.this.payType = PayActivity.PAYTYPE.WEPAY;
                PayActivity.this.c();
            }
        });
        view.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PayActivity.this.orderType = "active";
                PayActivity.this.amountFen = PayActivity.this.activationFee;
                PayActivity.this.payType = PayActivity.PAYTYPE.ALIPAY;
                PayActivity.this.c();
            }
        });
        dialog.show();
    }

    /**
     * Fetches this user's orders on a worker thread with the same signed txninfo format as c(),
     * holding only the uid. Only a reply with status 0 reaches orderHandler as message 2, with the
     * "message" string under "OrderList".
     */
    public void b() {
        Runnable getOrderThread = new Runnable() {
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    JSONObject txnInfo = new JSONObject();
                    txnInfo.accumulate("uid", String.valueOf(PayActivity.this.userId));
                    root.accumulate("txninfo", txnInfo.toString());
                    root.accumulate("sign", Base64.encodeToString(CardCrypto.sign(txnInfo
                            .toString()), Base64.DEFAULT));
                    String result = HttpUtil.postString(root.toString(),
                            "http://api.example/index.php/home/Pay/cardOrderAcquire");
                    // An empty or null reply ends the fetch without sending any message.
                    if (result == null || result.length() == 0) {
                        return;
                    }
                    String resultStr = new String(result);
                    JSONObject jsonObject = new JSONObject(resultStr);
                    if (jsonObject.getInt("status") == 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("OrderList", jsonObject.getString("message"));
                        msg.setData(bundle);
                        PayActivity.this.orderHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Thread thread1 = new Thread(getOrderThread);
        thread1.start();
    }

    /**
     * Handles only request code 425. When status is 0 and content.recharge is true, it stores the
     * other app's name, package and download URL and adjusts the tabs by city name.
     */
    @Override
    public void onResponse(int requestCode, JSONObject resp) {
        if (requestCode == 425) {
            int status = resp.optInt("status", -1);
            if (status == 0) {
                JSONObject content = resp.optJSONObject("content");
                if (content.optBoolean("recharge")) {
                    this.appName = content.optString("appName");
                    this.targetPackage = content.optString("packetName");
                    this.downloadUrl = content.optString("apkUrl");
                    this.cityName = content.optString("cityName");
                    // The hash switch followed by equals maps the first city name to 0 and the
                    // second to 1; any other name keeps -1 and changes no views.
                    byte cityIndex = -1;
                    switch (this.cityName.hashCode()) {
                        case 681525:
                            if (this.cityName.equals("南京")) {
                                cityIndex = 0;
                            }
                            break;
                        case 30261441:
                            if (this.cityName.equals("石家庄")) {
                                cityIndex = 1;
                            }
                    }

                    // City 0 hides the recharge tab. City 1 hides the card title, shows that
                    // city's card image and makes the orders and recharge tabs visible (0 is
                    // View.VISIBLE).
                    switch (cityIndex) {
                        case 0:
                            this.tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(4);
                            break;
                        case 1:
                            this.cardTitleView.setVisibility(4);
                            this.cardPhotoView.setImageResource(R.drawable.shijiazhuang);
                            this.tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(0);
                            this.tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(0);
                    }
                }
            }
        }

    }

    @Override
    public void onError(int requestCode, int error) {
    }

    class OrderAdapter extends RecyclerView.Adapter<PayActivity.OrderAdapter.OrderViewHolder> {
        OrderAdapter() {
        }

        /**
         * Turns a Unix time in seconds into text by appending "000" to get milliseconds:
         * "1500000000" becomes 1500000000000 ms. Null, empty and the literal "null" give an empty
         * string, and an empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
         */
        public String formatTime(String pTime, String pattern) {
            if(null == pTime || pTime.isEmpty() || pTime.equals("null")) return "";
            if(null == pattern || pattern.isEmpty()) pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat(pattern);
            return simpleDataFormat.format(new Date(Long.valueOf(pTime+"000")));
        }

        @Override
        public PayActivity.OrderAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View orderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charge,
                    (ViewGroup) null);
            return new PayActivity.OrderAdapter.OrderViewHolder(orderView);
        }

        /**
         * Builds each order row from the OrderItem at this position.
         */
        @Override
        public void onBindViewHolder(final PayActivity.OrderAdapter.OrderViewHolder holder, final int position) {
            String timestamp = ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getTimestamp();
            holder.titleView.setText(formatTime(timestamp,null));
            String orderNo = "订单: "+((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderId();
            holder.orderIdView.setText(orderNo);
            String amountStr;
            // An order type containing "1" is a recharge, anything else an activation fee. The fee
            // is in fen, so "1500" becomes 15.0 and is shown as "激活卡费: 15.0元".
            if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                double db = Integer.parseInt(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getFee());
                db = db/100;
                amountStr = "充值: "+db+"元";
            }else {
                double db = Integer.parseInt(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getFee());
                db = db/100;
                amountStr = "激活卡费: "+db+"元";
            }

            String status = ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getPayStatus();
            // Pay type "0" is labelled WeChat; any other value is labelled Alipay.
            if(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getPayType().equals("0")){
                holder.payTypeView.setText("微信");
            } else {
                holder.payTypeView.setText("支付宝");
            }
            // Status "1" means paid but not yet on the card, "2" paid with the order placed, "3"
            // paid and on the card. Statuses 1 and 2 get a blue continue-recharge or
            // continue-activation label and a red status text.
            switch(status) {
                case "1":
                    holder.payTypeView.setTextColor(Color.BLUE);
                    if(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getPayType().equals("0")){
                        if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                            holder.payTypeView.setText("微信 继续充值");
                        } else{
                            holder.payTypeView.setText("微信 继续激活");
                        }

                    }else{
                        if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                            holder.payTypeView.setText("支付宝 继续充值");
                        } else{
                            holder.payTypeView.setText("支付宝 继续激活");
                        }

                    }
                    holder.statusView.setTextColor(Color.RED);
                    holder.statusView.setText("支付成功未到卡");
                    break;
                case "2":
                    if(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getPayType().equals("0")){
                        if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                            holder.payTypeView.setText("微信 继续充值");
                        } else{
                            holder.payTypeView.setText("微信 继续激活");
                        }
                    } else{
                        if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                            holder.payTypeView.setText("支付宝 继续充值");
                        } else{
                            holder.payTypeView.setText("支付宝 继续激活");
                        }
                    }

                    holder.payTypeView.setTextColor(Color.BLUE);
                    holder.statusView.setTextColor(Color.RED);
                    holder.statusView.setText("支付成功已下单");
                    break;
                case "3":
                    if(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getPayType().equals("0")){
                        holder.payTypeView.setText("微信");
                    } else{
                        holder.payTypeView.setText("支付宝");
                    }
                    holder.statusView.setText("支付成功已到卡");
                    break;

            }
            // timeView holds the order's card number, and the icon follows the same recharge test
            // as the amount text.
            holder.timeView.setText(((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getCardNo());

            holder.amountView.setText(amountStr);
            holder.iconView.setImageResource(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1") ?
                    R.drawable.card_10 : R.drawable.card_07);
            // Only status 1 and 2 rows get a click handler. It opens MiChargeActivity with the pay
            // code, the status, and an ORDERDETAIL JSON of order id, fee, card number and a
            // "1"/"0" type flag, then finishes this activity.
            switch (status){
                case "1":
                case "2":
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(PayActivity.this.getBaseContext(),
                                    MiChargeActivity.class);
                            // PAYCODE is chosen by comparing the current label text to the bare
                            // WeChat label; any other text gives "alipay".
                            if(holder.payTypeView.getText().toString().equals("微信")){
                                intent.putExtra("PAYCODE", "wepay");
                            } else{
                                intent.putExtra("PAYCODE", "alipay");
                            }

                            intent.putExtra("ORDERSTATUE", status);
                            JSONObject jsonObject = new JSONObject();

                            try {
                                jsonObject.accumulate("ORDERID",((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderId());
                                jsonObject.accumulate("CHAGERFEE",((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getFee());
                                jsonObject.accumulate("CHARGECARDNO",((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getCardNo());
                                if(("" + ((PayActivity.OrderItem)PayActivity.this.orders.get(position)).getOrderType()).contains("1")){
                                    jsonObject.accumulate("ORDERTYPE","1");
                                }else{
                                    jsonObject.accumulate("ORDERTYPE","0");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("ORDERDETAIL", jsonObject.toString());
                            PayActivity.this.startActivity(intent);
                            PayActivity.this.finish();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return PayActivity.this.orders.size();
        }

        class OrderViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView statusView;
            TextView amountView;
            TextView orderIdView;
            TextView payTypeView;
            TextView timeView;

            /**
             * text1 to text6 map to time, status, amount, card number, order id and pay type; only
             * the first two take the app typeface.
             */
            OrderViewHolder(View itemView) {
                super(itemView);
                this.iconView = itemView.findViewById(R.id.icon);
                this.titleView = itemView.findViewById(R.id.text1);
                this.titleView.setTypeface(DrariroApplication.typeface);
                this.statusView = itemView.findViewById(R.id.text2);
                this.statusView.setTypeface(DrariroApplication.typeface);
                this.amountView = itemView.findViewById(R.id.text3);
                this.timeView = itemView.findViewById(R.id.text4);
                this.orderIdView = itemView.findViewById(R.id.text5);
                this.payTypeView = itemView.findViewById(R.id.text6);
            }
        }
    }

    class TradeAdapter extends RecyclerView.Adapter<PayActivity.TradeAdapter.TradeViewHolder> {
        TradeAdapter() {
        }

        /**
         * A trade type containing "2" is shown as a recharge with the recharge icon; anything else
         * is shown as a purchase.
         */
        @Override
        public void onBindViewHolder(PayActivity.TradeAdapter.TradeViewHolder holder, int position) {
            holder.timeView.setText(((PayActivity.TradeRecord) PayActivity.this.trades.get
                    (position)).getTime2());
            holder.amountView.setText(String.format("%s", ((PayActivity.TradeRecord) PayActivity
                    .this.trades.get(position)).getAmount()));
            holder.typeView.setText(("" + ((PayActivity.TradeRecord) PayActivity.this.trades.get(position))
                    .getType()).contains("2") ? "充值" : "消费");
            holder.iconView.setImageResource(("" + ((PayActivity.TradeRecord) PayActivity.this.trades.get(position)).getType()).contains("2") ? R.drawable.card_10 : R.drawable.card_07);
        }

        @Override
        public PayActivity.TradeAdapter.TradeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade, (ViewGroup) null);
            return new PayActivity.TradeAdapter.TradeViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return PayActivity.this.trades.size();
        }

        /**
         * text1 holds the record time, text2 the amount and text3 the recharge or purchase label.
         */
        class TradeViewHolder extends RecyclerView.ViewHolder {
            TextView timeView;
            TextView amountView;
            TextView typeView;
            ImageView iconView;

            TradeViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.icon);
                this.timeView = (TextView) itemView.findViewById(R.id.text1);
                this.timeView.setTypeface(DrariroApplication.typeface);
                this.amountView = (TextView) itemView.findViewById(R.id.text2);
                this.amountView.setTypeface(DrariroApplication.typeface);
                this.typeView = (TextView) itemView.findViewById(R.id.text3);
            }
        }
    }

    /**
     * Order parsed from one element of the server's order array; all values stay strings,
     * including fee in fen and the Unix timestamp in seconds.
     */
    public static class OrderItem implements Parcelable {
        protected String orderId;
        protected String payType;
        protected String timestamp;
        protected String payStatus;
        protected String orderType;
        protected String merchantId;
        protected String fee;
        protected String cardNo;

        public String getCardNo() {
            return this.cardNo;
        }

        public String getFee() {
            return this.fee;
        }

        public String getMerchantId() {
            return this.merchantId;
        }

        public String getOrderType() {
            return this.orderType;
        }

        public String getOrderId() {
            return this.orderId;
        }

        public String getPayStatus() {
            return this.payStatus;
        }

        public String getPayType() {
            return this.payType;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes all eight fields as strings in declaration order.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.orderId);
            dest.writeString(this.payType);
            dest.writeString(this.timestamp);
            dest.writeString(this.payStatus);
            dest.writeString(this.orderType);
            dest.writeString(this.merchantId);
            dest.writeString(this.fee);
            dest.writeString(this.cardNo);
        }

        public OrderItem() {
        }

        /**
         * Reads the keys in the order below. The first missing key throws, so that field and every
         * later one stay null, and the trace is printed.
         */
        public OrderItem(JSONObject source) {
            try {
                this.orderId = source.getString("orderid");
                this.payType = source.getString("paytype");
                this.timestamp = source.getString("timestamp");
                this.payStatus = source.getString("paystatue");
                this.orderType = source.getString("ordertype");
                this.merchantId = source.getString("mchid");
                this.fee = source.getString("fee");
                this.cardNo = source.getString("cardno");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public static final Parcelable.Creator<PayActivity.TradeRecord> CREATOR = new Parcelable.Creator<PayActivity.TradeRecord>() {
            public PayActivity.TradeRecord createFromParcel(Parcel source) {
                return new PayActivity.TradeRecord(source.readString(), source.readString(),
                        source.readString());
            }

            public PayActivity.TradeRecord[] newArray(int size) {
                return new PayActivity.TradeRecord[size];
            }
        };
    }

    /**
     * One card transaction as received in the read broadcast or rebuilt from DeviceStore, with
     * type, amount and time kept as strings.
     */
    public static class TradeRecord implements Parcelable {
        protected String type;
        protected String amount;
        protected String time;

        public TradeRecord() {
        }

        public TradeRecord(String type, String amount, String time) {
            this.type = type;
            this.amount = amount;
            this.time = time;
        }

        /**
         * Returns the time string, which serves as both the duplicate key and the sort key; the
         * sort parses it as "yyyy-MM-dd HH:mm:ss".
         */
        public String getTime2() {
            return this.time;
        }

        public String getType() {
            return this.type;
        }

        public String getAmount() {
            return this.amount;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes type, amount and time in that order; CREATOR reads them back in the same order,
         * so a parcel round trip keeps each field in place.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.amount);
            dest.writeString(this.time);
        }

        public static final Parcelable.Creator<PayActivity.TradeRecord> CREATOR = new Parcelable.Creator<PayActivity.TradeRecord>() {
            public PayActivity.TradeRecord createFromParcel(Parcel source) {
                return new PayActivity.TradeRecord(source.readString(), source.readString(),
                        source.readString());
            }

            public PayActivity.TradeRecord[] newArray(int size) {
                return new PayActivity.TradeRecord[size];
            }
        };
    }

    /**
     * Selects the request and SDK branch in c(): WEPAY sends "wechat", ALIPAY sends "alipay".
     */
    public static enum PAYTYPE {
        WEPAY,
        ALIPAY;

        private PAYTYPE() {
        }
    }
}
