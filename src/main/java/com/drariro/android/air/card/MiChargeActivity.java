/*
 * Takes the outcome of a payment screen and turns it into a card top-up or card activation on a
 * wearable, showing progress in a bar and a status line. onCreate reads the launch extras: a
 * status of "0" starts a background server query of the saved order, a missing order detail counts
 * as a failed payment, and otherwise the order fields are parsed and the screen is set up for
 * activation (type "0") or top-up. Work goes out as broadcasts: charge requests over BLE or with a
 * scanned NFC tag, and config writes for activation. ChargeResultReceiver reads the
 * acknowledgement codes, moves the progress bar, and writes paystatue 1, 2 or 3 back to
 * SettingsStore. Network calls run on new threads and hand their results to the handler. The order
 * fields are shared by onCreate, the handler, the receiver and both network methods.
 */
package com.drariro.android.air.card;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariro.android.air.PayActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener so that selections in the charge type radio group set
 * chargeMethod, which the confirm button reads when it is pressed.
 */
public class MiChargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Handler message whose obj is "0" when the order query reported the order as paid and "1"
     * otherwise.
     */
    private static final int MSG_PAY_RESULT = 3;    //支付结果处理
    /**
     * Handler message posted after confirmCharge finishes; obj is "0" when the server returned
     * status 0 and "1" in every other case.
     */
    private static final int MSG_CONFIRM_DONE = 4;  //充值确认结果处理
    private TitleBar titleBar;  //标题栏
    private TextView progressStatus;
    private TextView methodLabel;
    private ProgressBar chargeProgress;
    private RadioGroup chargeTypeGroup;
    private Button confirmButton;
    private Intent chargeIntent;
    /**
     * Set from the ORDERDETAIL extra or by queryOrderStatus; sent as "orderid" in each charge
     * broadcast and passed to confirmCharge.
     */
    private String orderId;
    private String cardNo;
    /**
     * Starts as the ORDERSTATUE launch extra and becomes "1" once a queried payment succeeds;
     * forwarded as "orderstatue" in every charge broadcast.
     */
    private String orderStatus;
    /**
     * Amount kept as a string and parsed as an integer only when the final success dialog shows it
     * divided by 100.
     */
    private String fee;
    /**
     * Holds the order saved in SettingsStore, but only when the launch status was "0"; it stays ""
     * otherwise, and the receiver then skips saving paystatue updates.
     */
    private String orderJson;

    private ChargeResultReceiver chargeReceiver;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    /**
     * Last tag delivered to onNewIntent, or null when the latest intent carried none; it is reused
     * as the "CARD" extra of the activation config write.
     */
    private Parcelable nfcTag = null;
    private IntentFilter[] nfcFilters;
    private String[][] nfcTechLists;
    /**
     * "0" selects card activation and "1" a user top-up. The empty default matches neither, so the
     * handler and the receiver treat it like activation.
     */
    private String orderType = "";
    /**
     * Stays BLE until the radio group reports a different selection.
     */
    private ChargeMethod chargeMethod = ChargeMethod.BLE;

    /**
     * Decides what the confirm button does: BLE sends a charge broadcast at once, while NFC only
     * shows instructions, because the NFC charge starts in onNewIntent when a tag is scanned.
     */
    public  enum  ChargeMethod{
        BLE,
        NFC
    }

    /**
     * Runs in this order: layout, title bar, receiver registration, NFC foreground dispatch setup,
     * a check of the launch intent for a tag, confirm button wiring, and finally the branch on the
     * payment extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_charge);
        //绑定标题栏
        titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second title bar listener opens PayActivity with request code 1; the first
                // acts as the back button.
                Intent intent = new Intent(MiChargeActivity.this, PayActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        progressStatus = (TextView) findViewById(R.id.progressBarStatue);
        chargeProgress = (ProgressBar) findViewById(R.id.chargeProgressBar);

        //注册广播接收
        IntentFilter filter = new IntentFilter();
        // The receiver gets two kinds of broadcast: numbered progress acknowledgements for charge
        // and activation steps, and the config write acknowledgement that ends activation. It must
        // be unregistered in onDestroy to match this call.
        filter.addAction("com.drariro.android.air.ble.LovefitAir.NFC.CARD.chargeack");
        filter.addAction("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK");
        if( chargeReceiver ==null) {
            chargeReceiver = new ChargeResultReceiver();
        }
        registerReceiver(chargeReceiver,filter);
        // Progress runs from 0 to 100. Activation steps use 33, 66 and 100; top-up steps use 16,
        // 32, 48, 64, 80 and 100.
        chargeProgress.setMax(100);
        chargeProgress.setProgress(0);

        titleBar.setTitle(R.string.pay_method);
        methodLabel = (TextView) findViewById(R.id.methodSelectView);
        chargeTypeGroup = (RadioGroup) findViewById(R.id.chargeTypeGroup);
        chargeTypeGroup.setOnCheckedChangeListener(this);

        //NFC初始化信息
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP delivers a scanned tag to onNewIntent of this running instance
        // instead of creating a new one. FLAG_MUTABLE lets the system add the tag extras to the
        // intent.
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MiChargeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // With the NDEF filter matching any MIME type and the tech list matching NfcA, foreground
        // dispatch sends most tags it sees to this activity while it is resumed.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The only type passed is the literal wildcard, so the checked exception is rethrown
            // unchecked instead of being handled.
            throw new RuntimeException("fail", e);
        }
        nfcFilters = new IntentFilter[]{ndef};
        nfcTechLists = new String[][]{new String[]{NfcA.class.getName()}};

        // Handles a launch intent that already carries a tag. An ordinary launch has no EXTRA_TAG,
        // so nothing is broadcast.
        onNewIntent(getIntent());

        //广播充值请求
        confirmButton = (Button) findViewById(R.id.chargeconfirm);
        // The button stays hidden until an order is known to be payable; it is shown for top-up
        // orders, for activation without a registered card, and after a successful payment query.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v){
                // The BLE request carries the current order fields. NFC only shows how to tap the
                // band, because the NFC request is sent from onNewIntent once a tag arrives.
                if(chargeMethod == ChargeMethod.BLE) {
                    Intent intent = new Intent("com.drariro.android.air.ble.LovefitAir.NFC.CARD.charge");
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("chargemethod", "BLE");
                    intent.putExtra("ordertype", orderType);
                    intent.putExtra("fee", fee);
                    intent.putExtra("orderstatue",orderStatus);
                    v.getContext().sendBroadcast(intent);
                }
                else if(chargeMethod == ChargeMethod.NFC){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MiChargeActivity.this);
                    dialog.setTitle("操作提示");
                    dialog.setMessage("若你手机支持NFC，打开NFC，将手环贴近手机背部,自动完成充值到卡");
                    dialog.setPositiveButton("是", null);
                    dialog.show();
                }
            }
        });
        // With no extras none of the branches below run, so the button stays hidden and nothing is
        // sent.
        Bundle bunde = getIntent().getExtras();
        this.orderJson = "";
        if(bunde !=null) {
            String payCode = bunde.getString("PAYCODE");
            String from = bunde.getString("ORDERSTATUE");
            this.orderStatus = from;
            // Status "0" means the payment result is still open, so the saved order is queried on
            // a new thread; network calls are not allowed on the main thread.
            if(from.equals("0")) { //交易不成功，重新查询
                orderJson=SettingsStore.getInstance(this).getCardchargeNo();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        //新创建线程，用于异步执行网络查询
                        JSONObject order = null;
                        try {
                            order = new JSONObject(orderJson);
                            // Only paystatue 0 is queried. Orders saved with 1, 2 or 3 by the
                            // handler or the receiver post no message, and the screen stays idle.
                            int paystatue = order.getInt("paystatue");
                            if(paystatue == 0) {
                                //查询交易状态
                                Message mes = new Message();
                                mes.what = MSG_PAY_RESULT;
                                // A true result is mapped to obj "0". The handler treats "0" as
                                // success, so this mapping must stay in line with it.
                                if(queryOrderStatus(order.getString("orderid"))){ //交易成功，查询订单状态
                                    mes.obj = "0";
                                }else{
                                    mes.obj = "1";
                                }
                                handler.sendMessage(mes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(runnable).start();
            }
            else if (bunde.getString("ORDERDETAIL") == null) { // WeChat's cancel or failure code: nothing was paid
                Message mes = new Message();
                mes.what = MSG_PAY_RESULT;
                mes.obj = "1";
                handler.sendMessage(mes);
            }
            else { //交易成功，从信息提取充值信息
                String orderDetail = bunde.getString("ORDERDETAIL");
                try {
                    // All four keys must be present; getString throws on a missing key, and the
                    // catch below then leaves the later fields unset and the button hidden.
                    JSONObject order = new JSONObject(orderDetail);
                    orderId = order.getString("ORDERID");
                    fee = order.getString("CHAGERFEE");
                    cardNo = order.getString("CHARGECARDNO");
                    orderType = order.getString("ORDERTYPE");
                    // Activation hides the BLE/NFC chooser, so the method stays at its BLE
                    // default.
                    if(orderType.equals("0")) {
                        //卡片激活类型
                        titleBar.setTitle("卡片激活");
                        progressStatus.setText("激活进度");
                        chargeTypeGroup.setVisibility(View.INVISIBLE);
                        methodLabel.setVisibility(View.INVISIBLE);

                        // A non-empty card number means the card is already registered: progress
                        // jumps to 33, and one second later the type 91 config write is broadcast
                        // without a tag.
                        if(!cardNo.equals("")){ //卡片登记成功，提示终端激活
                            chargeProgress.setProgress(33);
                            progressStatus.setText("卡验证成功");
                            // The delayed post runs on the main thread, so the broadcast goes out
                            // after onCreate has returned.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //激活卡片密钥
                                    Intent chargeIntent = new Intent();
                                    chargeIntent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
                                    chargeIntent.putExtra("type", 91);
                                    chargeIntent.putExtra("param","");
                                    sendBroadcast(chargeIntent);
                                }
                            },1000);
                        }
                        else{ //充值卡为登记，第一次激活
                            // With no registered card the user must press the button, which sends
                            // a BLE charge request with order type "0".
                            confirmButton.setText("继续激活");
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // For top-up the method chooser stays visible, and the button sends
                        // whichever method is selected when pressed.
                        confirmButton.setVisibility(View.VISIBLE);
                        //用户充值类型
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        }

        /**
         * Stores the chosen method. NFC also shows the tap instructions right away; ids other than
         * the two known buttons leave the method unchanged.
         */
        @Override
        public void onCheckedChanged(RadioGroup group,int checkId){
            switch (checkId) {
            case R.id.chargeble:
                this.chargeMethod = ChargeMethod.BLE;
                break;

            case R.id.chargenfc:
                this.chargeMethod = ChargeMethod.NFC;
                final AlertDialog.Builder dialog = new AlertDialog.Builder(MiChargeActivity.this);
                dialog.setTitle("操作提示");
                dialog.setMessage("若你手机支持NFC，打开NFC，将手环贴近手机背部,自动完成充值到卡");
                dialog.setPositiveButton("是", null);
                dialog.show();
                break;

            default:
                break;
          }
        }

    /**
     * Pairs with registerReceiver in onCreate, so the receiver is not kept after the activity is
     * gone.
     */
    protected  void onDestroy(){
        super.onDestroy();
        unregisterReceiver(chargeReceiver);
    }
    /**
     * Foreground dispatch and SINGLE_TOP route scanned tags here. Each tag sends a fresh NFC
     * charge request with the tag as "CARD", whatever chargeMethod is set to.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The field is overwritten on every intent, so an intent without a tag clears a tag stored
        // earlier.
        nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(nfcTag !=null) {
            Intent chargeIntent = new Intent("com.drariro.android.air.ble.LovefitAir.NFC.CARD.charge");
            chargeIntent.putExtra("orderid", orderId);
            chargeIntent.putExtra("chargemethod", "NFC");
            chargeIntent.putExtra("ordertype", orderType);
            chargeIntent.putExtra("fee", fee);
            chargeIntent.putExtra("CARD", nfcTag);
            chargeIntent.putExtra("orderstatue", orderStatus);
            getBaseContext().sendBroadcast(chargeIntent);
        }
    }

    /**
     * Created without an explicit Looper, it is bound to the thread that constructs the activity,
     * the main thread, so handleMessage can update views that the worker threads cannot touch.
     */
    private Handler handler = new Handler(){
        public void  handleMessage(Message mes){

            switch(mes.what){
                case MSG_PAY_RESULT:
                    String result = mes.obj.toString();
                    final AlertDialog.Builder dialog =new AlertDialog.Builder(MiChargeActivity.this);
                    dialog.setTitle("支付结果");
                    // "0" is posted only by the query thread, which runs after orderJson has been
                    // loaded, so the saved order can be reparsed here.
                    if(result.equals("0")){
                        orderStatus = "1";
                        // Top-up saves {"orderid", "paystatue":1} over the stored order and shows
                        // the button, so the user starts the card write themselves.
                        if(orderType.equals("1")){
                            try {
                                JSONObject order = new JSONObject(orderJson);
                                JSONObject queryorder = new JSONObject();
                                queryorder.accumulate("orderid",order.getString("orderid"));
                                queryorder.accumulate("paystatue",1); //设置为1，表示已经支付完成，待充值状态
                                SettingsStore.getInstance(MiChargeActivity.this).setCardchargeNo(queryorder.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            confirmButton.setVisibility(View.VISIBLE);
                            dialog.setMessage("支付成功,请继续完成金额到卡操作");
                            dialog.setPositiveButton("是", null);
                            dialog.show();
                        }
                        else { //如果是激活操作，则直接激活手环卡片
                            // Any order type other than "1" is sent straight to the band as a BLE
                            // charge request, with orderStatus already set to "1".
                            titleBar.setTitle("卡片激活");
                            progressStatus.setText("激活进度");
                            chargeTypeGroup.setVisibility(View.INVISIBLE);
                            methodLabel.setVisibility(View.INVISIBLE);
                            Intent chargeIntent = new Intent("com.drariro.android.air.ble.LovefitAir.NFC.CARD.charge");
                            chargeIntent.putExtra("orderid", orderId);
                            chargeIntent.putExtra("chargemethod", "BLE");
                            chargeIntent.putExtra("ordertype", orderType);
                            chargeIntent.putExtra("fee", fee);
                            chargeIntent.putExtra("orderstatue", orderStatus);
                            sendBroadcast(chargeIntent);
                        }

                    }
                    else{
                        // Pressing the dialog button reopens PayActivity and finishes this screen,
                        // so the user has to order again.
                        dialog.setMessage("支付失败，请重新完成下单支付");
                        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }
                    break;

                // Progress goes to 100 whatever the outcome. Only obj "0" gives the success
                // dialog; any other value updates just the status line.
                case MSG_CONFIRM_DONE:
                    //激活确认完成，提示确认结果
                    chargeProgress.setProgress(100);
                    if (!"0".equals(mes.obj)) { // the server did not confirm the activation
                        progressStatus.setText("平台确认失败");
                        break;
                    }
                    progressStatus.setText("平台确认成功");
                    AlertDialog.Builder confirmdialog = new AlertDialog.Builder(MiChargeActivity.this);
                    confirmdialog.setTitle("卡片激活结果");
                    confirmdialog.setMessage("卡片激活成功了，请刷新卡片信息页，完成一笔充值，开心的刷起来吧");
                    confirmdialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                            startActivity(payIntent);
                            MiChargeActivity.this.finish();
                        }
                    });
                    confirmdialog.show();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns dispatch back on each time the activity resumes, pairing with onPause.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcFilters, nfcTechLists);
        }
    }

    /**
     * Blocking call that must run off the main thread. The request is {"txninfo": "<order JSON as
     * a string>", "sign": Base64 of CardCrypto.sign over that same string}. For orderid "A1",
     * txninfo is the text {"orderid":"A1"}, and the signature covers exactly those characters.
     */
    public boolean queryOrderStatus(String orderid){
        boolean result = false;

        try {
            JSONObject requestparam = new JSONObject();
            //创建交易内容
            JSONObject tansdata = new JSONObject();
            tansdata.accumulate("orderid", orderid);
            //组装请求参数
            requestparam.accumulate("txninfo", tansdata.toString());
            // Base64.DEFAULT breaks lines and ends the output with a newline, and the signature is
            // sent in that form.
            String signstring = Base64.encodeToString(CardCrypto.sign(tansdata.toString()),Base64.DEFAULT);
            requestparam.accumulate("sign", signstring);
            // A null response falls through to false, just like a non-zero status.
            String response = HttpUtil.postString(requestparam.toString(), "https://api.example/index.php/home/Pay/orderStatue");
            if (response != null) {
                String jsonString = new String(response);
                JSONObject statueresult = new JSONObject(jsonString);
                // A missing "status" key throws JSONException, which is caught below and gives
                // false.
                int status = statueresult.getInt("status");
                if (status == 0) {
                    // The "message" value is parsed again as JSON, so the server must send the
                    // order details as a JSON-encoded string that holds "ordertype" and "fee".
                    String message = statueresult.getString("message");
                    JSONObject orderinfo = new JSONObject(message);
                    // These fields are set before the caller posts its message, so the handler
                    // sees the new orderType when it branches on it.
                    this.orderId = orderid;
                    this.orderType = orderinfo.getString("ordertype");
                    fee= orderinfo.getString("fee");
                    return true;
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on a null response, a non-zero status or a JSON error, and returns false in each
        // case.
        return  result;
    }

    /**
     * Uses the same signed envelope as queryOrderStatus but a different endpoint. Returns true
     * only when the server answers with status 0, and changes no fields.
     */
    public boolean confirmCharge(String orderid){
        boolean result = false;
        try {
            JSONObject requestparam = new JSONObject();
            //创建交易内容
            JSONObject tansdata = new JSONObject();
            tansdata.accumulate("orderid", orderid);
            //组装请求参数
            requestparam.accumulate("txninfo", tansdata.toString());
            String signstring = Base64.encodeToString(CardCrypto.sign(tansdata.toString()),Base64.DEFAULT);
            requestparam.accumulate("sign", signstring);
            String response = HttpUtil.postString(requestparam.toString(), "https://api.example/index.php/home/Pay/chargeSucConfirm");
            if (response != null) {
                String jsonString = new String(response);
                JSONObject statueresult = new JSONObject(jsonString);
                int status = statueresult.getInt("status");
                if (status == 0) {
                    return true;
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Registered with no handler argument, so onReceive runs on the main thread and can update the
     * views and show dialogs directly.
     */
    private  class  ChargeResultReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent){
            String action = intent.getAction();

            if("com.drariro.android.air.ble.LovefitAir.NFC.CARD.chargeack".equals(action)){
                // A missing "msg" extra gives 0, which reaches the default case and changes
                // nothing.
                int result = intent.getIntExtra("msg", 0);

                // Each case sets a fixed progress value and status text. Failure cases that need
                // user action show a dialog, and most of those reopen PayActivity and finish this
                // screen.
                switch(result) {
                    case 8912896:
                        chargeProgress.setProgress(33);
                        progressStatus.setText("激活初始化失败");
                        break;

                    case 8912897:
                        chargeProgress.setProgress(33);
                        progressStatus.setText("激活初始化成功");
                        break;

                    case 8913152:
                        chargeProgress.setProgress(66);
                        progressStatus.setText("激活请求失败");
                        break;

                    case 8913153:
                        chargeProgress.setProgress(66);
                        progressStatus.setText("激活请求成功");
                        break;

                    case 8913408:
                        chargeProgress.setProgress(100);
                        progressStatus.setText("激活确认失败");
                        break;

                    case 8913409:
                        chargeProgress.setProgress(100);
                        progressStatus.setText("激活确认成功");
                        break;

                    // Verification failure sends the user back to PayActivity instead of allowing
                    // a retry here.
                    case 8913664: //卡验证失败
                        chargeProgress.setProgress(16);
                        progressStatus.setText("卡验证失败");
                        AlertDialog.Builder dialog2 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog2.setTitle("充值结果");
                        dialog2.setMessage("卡验证失败，请检查你充值的卡片为石家庄交通联合卡");
                        dialog2.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog2.show();
                        break;

                    // For top-up this step only updates progress. For activation, one second later
                    // it sends the same type 91 config write as onCreate, this time with nfcTag
                    // attached.
                    case 8913665: //卡验证成功
                        if(orderType.equals("1")) {
                            //用户充值类型
                            chargeProgress.setProgress(16);
                            progressStatus.setText("卡验证成功");
                        }
                        else {
                            //卡片激活类型，写入激活配置
                            chargeProgress.setProgress(33);
                            progressStatus.setText("卡验证成功");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent chargeIntent = new Intent();
                                    chargeIntent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
                                    chargeIntent.putExtra("type", 91);
                                    chargeIntent.putExtra("param","");
                                    chargeIntent.putExtra("CARD", nfcTag); //卡验证所用的NFC标签，无则蓝牙
                                    sendBroadcast(chargeIntent);
                                }
                            },1000);
                        }
                        break;

                    // The dialog has no action and the button stays visible, so the user can press
                    // it again to retry.
                    case 8913920:
                        //创建充值订单异常
                        chargeProgress.setProgress(32);
                        progressStatus.setText("下单失败");
                        AlertDialog.Builder dialog6 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog6.setTitle("充值结果");
                        dialog6.setMessage("卡片充值平台下单失败，请点击开始充值按钮重试");
                        dialog6.setPositiveButton("是", null);
                        dialog6.show();
                        break;

                    case 8913921:
                        chargeProgress.setProgress(32);
                        progressStatus.setText("下单成功");
                        break;

                    // Initialization failure sends the user back to PayActivity, where the dialog
                    // tells them to find the unusual order and check that its card number matches
                    // the card being charged.
                    case 8914176:
                        //充值初始化失败
                        chargeProgress.setProgress(48);
                        progressStatus.setText("充值初始化失败");
                        AlertDialog.Builder dialog4 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog4.setTitle("充值结果");
                        dialog4.setMessage("卡片充值初始化失败，返回卡片信息页，刷新后在我的订单里面找到异常订单，确认你所充值的订单所属的卡号和你正在充值的卡号一致，继续充值");
                        dialog4.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog4.show();
                        break;

                    case 8914177:
                        chargeProgress.setProgress(48);
                        progressStatus.setText("充值初始化成功");
                        break;

                    // Request failure also returns to PayActivity; the dialog says to find the
                    // unusual order there and continue the charge.
                    case 8914432:
                        //充值请求失败
                        chargeProgress.setProgress(64);
                        progressStatus.setText("充值请求失败");
                        AlertDialog.Builder dialog8 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog8.setTitle("充值结果");
                        dialog8.setMessage("卡片充值请求失败，请返回卡片信息页，刷新后在我的订单里面找到异常订单继续充值");
                        dialog8.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog8.show();
                        break;

                    case 8914433:
                        chargeProgress.setProgress(64);
                        progressStatus.setText("充值请求成功");
                        break;

                    // The dialog is shown before the progress and text change, but the user sees
                    // all three together because they run in the same callback.
                    case 8914688:
                        //充值到卡失败提示
                        AlertDialog.Builder dialog7 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog7.setTitle("充值结果");
                        dialog7.setMessage("卡片充值失败，请返回卡片信息页，刷新后在我的订单里面找到异常订单继续充值");
                        dialog7.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog7.show();
                        chargeProgress.setProgress(80);
                        progressStatus.setText("充值确认失败");
                        break;

                    case 8914689:
                        // Disabling the button after the card write succeeds stops a second charge
                        // request for the same order.
                        confirmButton.setEnabled(false);  //确认响应过程完成，设置按钮不可用
                        chargeProgress.setProgress(80);
                        progressStatus.setText("充值到卡成功，等待平台确认……");
                        // Saves paystatue 2 only when orderJson was loaded at launch; orders that
                        // came in through ORDERDETAIL were never saved, so there is nothing to
                        // update.
                        if(!orderJson.isEmpty()) {
                          try {
                            JSONObject order = new JSONObject(orderJson);
                            JSONObject queryorder = new JSONObject();
                            queryorder.accumulate("orderid",order.getString("orderid"));
                            queryorder.accumulate("paystatue",2); //设置为2，表示已经充值到卡，待平台确认
                            SettingsStore.getInstance(MiChargeActivity.this).setCardchargeNo(queryorder.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // The card write already succeeded here; the status line tells the user that
                    // the amount on the card is what counts.
                    case 8914944:
                        //充值到卡成功，平台确认失败
                        chargeProgress.setProgress(100);
                        progressStatus.setText("充值到卡成功，平台确认失败，具体以实际到卡金额为主。");
                        AlertDialog.Builder confirmFailDialog = new AlertDialog.Builder(MiChargeActivity.this);
                        confirmFailDialog.setTitle("充值结果");
                        confirmFailDialog.setMessage("平台确认失败");
                        confirmFailDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        confirmFailDialog.show();
                        break;

                    case 8914945:
                        //充值到卡成功，平台确认成功
                        if(!orderJson.isEmpty()) {
                            // Marks the saved order with paystatue 3. A relaunch with status "0"
                            // then finds a value other than 0 and skips the query.
                            try {
                                JSONObject order = new JSONObject(orderJson);
                                JSONObject queryorder = new JSONObject();
                                queryorder.accumulate("orderid",order.getString("orderid"));
                                queryorder.accumulate("paystatue",3); //设置为3，表示平台已确认充值到卡
                                SettingsStore.getInstance(MiChargeActivity.this).setCardchargeNo(queryorder.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        chargeProgress.setProgress(100);
                        progressStatus.setText("充值到卡成功，平台确认成功。");
                        AlertDialog.Builder dialog5 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog5.setTitle("充值结果");
                        // Fee is stored in the smallest unit: "1050" parses to 1050, and 1050 /
                        // 100.0 shows as 10.5.
                        int payFee  = Integer.parseInt(fee);
                        // The card number shown comes from the broadcast's "cardno" extra, not
                        // from the cardNo field parsed at launch.
                        dialog5.setMessage("此订单已经成功充值金额" + String.valueOf(payFee / 100.0) + "元到卡" + intent.getStringExtra("cardno"));
                        dialog5.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        dialog5.show();
                        // Only the label changes; the button remains disabled if the earlier
                        // card-write success code has already arrived.
                        confirmButton.setText("充值完成");
                        break;

                    // Busy order table: the dialog only closes, and the user retries with the
                    // button.
                    case 8916480:
                        AlertDialog.Builder queryFaildialog = new AlertDialog.Builder(MiChargeActivity.this);
                        queryFaildialog.setTitle("充值异常");
                        queryFaildialog.setMessage("查询订单表资源忙，请点击开始充值按钮重新尝试");
                        queryFaildialog.setPositiveButton("是", null);
                        queryFaildialog.show();
                        break;
                    // An order status that needs manual handling ends the flow and returns to
                    // PayActivity.
                    case 8916481:
                        AlertDialog.Builder querystatuefaildialog = new AlertDialog.Builder(MiChargeActivity.this);
                        querystatuefaildialog.setTitle("充值异常");
                        querystatuefaildialog.setMessage("此订单状态异常，需要转人工处理");
                        querystatuefaildialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        querystatuefaildialog.show();
                        break;
                    // An unconfirmed charge result also ends the flow and returns to PayActivity.
                    case 8916482:
                        AlertDialog.Builder resultfaildialog = new AlertDialog.Builder(MiChargeActivity.this);
                        resultfaildialog.setTitle("充值异常");
                        resultfaildialog.setMessage("充值结果未确认，需要人工审核");
                        resultfaildialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到订单界面
                                Intent payIntent = new Intent(MiChargeActivity.this, PayActivity.class);
                                startActivity(payIntent);
                                MiChargeActivity.this.finish();
                            }
                        });
                        resultfaildialog.show();
                        break;

                    // The dialog tells the user to retry or to switch to NFC; the radio group
                    // stays as it was.
                    case 8916736: //充值通道打开异常
                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(MiChargeActivity.this);
                        dialog1.setTitle("充值异常");
                        dialog1.setMessage("蓝牙充值通道打开异常，请点击开始充值按钮重试，若手机支持NFC可选这NFC方式充值尝试");
                        dialog1.setPositiveButton("是", null);
                        dialog1.show();
                        break;

                    default:
                        break;
                }
            }
            else if("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK".equals(action)){
                //设备激活成功，向平台确认
                   chargeProgress.setProgress(66);
                   // Any config write acknowledgement leads here, since no extras are checked, and
                   // each one starts a confirmation request for the current orderId.
                   progressStatus.setText("设备卡片激活成功");
                // confirmCharge blocks on the network, so it runs on a new thread and reports back
                // through MSG_CONFIRM_DONE.
                final Runnable confirmRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //新创建线程，用于异步执行网络查询
                        Message mes = new Message();
                        mes.what = MSG_CONFIRM_DONE;
                        // A true result becomes obj "0", the only value the handler treats as a
                        // confirmed activation.
                        if(confirmCharge(orderId)){
                            mes.obj = "0";
                        }else{
                            mes.obj = "1";
                        }
                        handler.sendMessage(mes);
                    }
                };
                new Thread(confirmRunnable).start();
            }
        }
    }




    }
