package com.drariro.android.air.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.ConfigTag;
import com.drariro.air.ble.DrariroGattCallBack;
import com.drariro.air.ble.LEOutPutStream;
import com.drariro.air.ble.Parser;
import com.drariro.android.air.PayActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.SocialTestBase;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardPaymentTest.PlainTabHost.class, CardPaymentTest.PlainTabSpec.class, CardPaymentTest.Band.class})
public class CardPaymentTest extends SocialTestBase {

    /** TabHost's own code: Robolectric's ShadowTabHost keeps the tabs out of the TabWidget that PayActivity reads. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    /**
     * The band SDK's Parser, which cannot start here (no licence, no native library): its secure
     * element channel opens and answers the queued APDU answers, keeping the commands; what the
     * service asks the band for once the SDK is up goes nowhere.
     */
    @Implements(Parser.class)
    public static class Band {
        static final java.util.Queue<String> answers = new java.util.concurrent.ConcurrentLinkedQueue<>();
        static final java.util.List<String> commands = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected boolean openSeChannel() {
            return true;
        }

        @Implementation
        protected boolean closeSeChannel() {
            return true;
        }

        @Implementation
        protected byte[] transiveAPDU(byte[] command) {
            commands.add(HexUtil.toHexString(command));
            return HexUtil.hexToBytes(answers.isEmpty() ? "6A83" : answers.poll());
        }

        @Implementation
        protected void readDeviceConfig(ConfigTag... tags) {
        }

        @Implementation
        protected void readDeviceBattery() {
        }
    }

    /** Starts the band service and hands it the SDK's Parser where the SDK does once it is up. */
    private static Parser startBand() {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
        Parser band = ReflectionHelpers.callConstructor(Parser.class);
        ReflectionHelpers.<DrariroGattCallBack>getField(service, "gattCallBack").onSdkInitOver(band);
        return band;
    }

    /** Gives the SDK's Parser the frame composer that the SDK's own start makes. */
    public static void giveFrames(Parser band) throws ClassNotFoundException {
        ReflectionHelpers.setField(band, "composePacket", ReflectionHelpers.callConstructor(
                Class.forName("com.drariro.air.ble.ComposePacket"),
                from(Context.class, RuntimeEnvironment.getApplication()), from(Parser.class, band)));
    }

    @Before
    public void emptyBandCard() {
        Band.answers.clear();
        Band.commands.clear();
    }

    /** A card read before: with none ("0000") the screen pulls to refresh, whose animation never ends under Robolectric. */
    @Before
    public void keepCardNumber() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setCardNo("", "31040000");
    }

    @Test
    public void bandReadTurnsTheCardsAnswersIntoNumberBalanceAndTradesShownAndKept() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        MiCardActivity card = Robolectric.buildActivity(MiCardActivity.class).setup().get();
        String trade20Yuan = "0001" + "000000" + "000007D0" + "02" + "000000000001" + "20261201083000" + "9000";
        bandHolds("0000", "31040000000000001234", trade20Yuan);
        answerSePowered(startBand());
        await(() -> !new DeviceStore(pay).getTrades("31040000000000001234").isEmpty());

        assertEquals("31040000000000001234", ((TextView) pay.findViewById(R.id.cardNo)).getText().toString());
        assertEquals("12.50", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("31040000000000001234", settings.getCardNo(""));
        assertEquals("12.50", settings.getCardValue("31040000000000001234"));
        java.util.HashMap<String, String> trade = new DeviceStore(pay).getTrades("31040000000000001234").get(0);
        assertEquals("20.00", trade.get("value"));
        assertEquals("2", trade.get("type"));
        assertEquals("2026-12-01 08:30:00", trade.get("time"));
        // MiCardActivity, open at the same time, lists the record too
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // a second pull on the open screens (the screen's own pull handler; the pull's animation never ends under
        // Robolectric) lists and keeps the record no more
        int kept = new DeviceStore(pay).getTrades("31040000000000001234").size();
        bandHolds("0000", "31040000000000001234", trade20Yuan);
        final int[] overs = {0};
        pay.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                overs[0] += intent.hasExtra(PayActivity.EXTRA_OVER) ? 1 : 0;
            }
        }, new IntentFilter(PayActivity.ACTION_READ), Context.RECEIVER_NOT_EXPORTED);
        PtrFrameLayout refresh = pay.findViewById(R.id.refresh);
        ReflectionHelpers.<PtrHandler>getField(refresh, "mPtrHandler").onRefreshBegin(refresh);
        await(() -> overs[0] == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) pay.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(kept, new DeviceStore(pay).getTrades("31040000000000001234").size());
    }

    @Test
    public void theCardScreenOpenedAgainListsTheRecordsOfTheCardItRead() throws Exception {
        ActivityController<MiCardActivity> screen = Robolectric.buildActivity(MiCardActivity.class).setup();
        bandHolds("0000", "31040000000000004321", "0001" + "000000" + "000007D0" + "02" + "000000000001" + "20261201083000" + "9000");
        startBand();
        BluetoothLeService.readCard(screen.get());
        await(() -> !new DeviceStore(screen.get()).getTrades("31040000000000004321").isEmpty());

        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void readCardOfAListedCityOpensTheTopUpAndOneOfAnUnlistedCityDoesNot() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
            MiCardActivity card = Robolectric.buildActivity(MiCardActivity.class).setup().get();
            TabWidget tabs = ((TabHost) pay.findViewById(R.id.tabhost)).getTabWidget();
            Parser band = startBand();

            // a Shanghai card (city code 2000), a city the backend does not list: no tab, no recharge button
            bandHolds("2000", "31040000000000005678");
            answerSePowered(band);
            await(() -> "31040000000000005678".equals(((TextView) pay.findViewById(R.id.cardNo)).getText().toString()));
            ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpRequester.getInstance(pay), "executor");
            await(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, tabs.getChildTabViewAt(1).getVisibility());
            assertEquals(View.INVISIBLE, tabs.getChildTabViewAt(2).getVisibility());
            assertEquals(View.INVISIBLE, card.findViewById(R.id.recharge).getVisibility());

            // a Shijiazhuang card (city code 0500): the orders and top-up tabs and the recharge button show
            bandHolds("0500", "31040000000000001234");
            answerSePowered(band);
            await(() -> tabs.getChildTabViewAt(2).getVisibility() == View.VISIBLE
                    && card.findViewById(R.id.recharge).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, tabs.getChildTabViewAt(1).getVisibility());

            // the top-up started from the visible tab
            tabs.getChildTabViewAt(2).performClick();
            assertEquals("tab3", ((TabHost) pay.findViewById(R.id.tabhost)).getCurrentTabTag());
            orderTopUpOf20Yuan(pay);
            assertEquals("2000", backend.records("cardorders").getJSONObject(0).getString("fee"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aCardCommandTheBandLeavesUnansweredHoldsBackNoLaterCommand() throws Exception {
        Parser band = startBand();
        Context app = RuntimeEnvironment.getApplication();
        // what the SDK's own start sets up: its frames and the band's card channel
        giveFrames(band);
        ReflectionHelpers.setField(band, "stmOutStream", new LEOutPutStream(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55").connectGatt(app, false, new BluetoothGattCallback() {
                }), new BluetoothGattCharacteristic(java.util.UUID.randomUUID(), 0, 0)));
        Parser.APDU_TIME_OUT = 1;

        // the real card channel (not the shadow's): the band gives no answer in time
        Shadow.directlyOn(band, Parser.class, "transiveAPDU", from(byte[].class, HexUtil.hexToBytes("00B0950000")));
        // the next band command goes out
        band.pairDeviceOnce();
        assertTrue(band.anyCmdInQueue());
    }

    /** The band's card answers to one read: the selections, the issuer data (city code, number), 12.50 yuan, the records. */
    private static void bandHolds(String cityCode, String number, String... records) {
        java.util.Collections.addAll(Band.answers, "9000", "9000",
                "0000" + cityCode + number + "0000000000000000000000000000000000" + "9000", "000004E2" + "9000");
        java.util.Collections.addAll(Band.answers, records);
    }

    /** The band answers the configuration read once the SDK is up: its card is powered, so PayActivity reads it. */
    private static void answerSePowered(Parser band) {
        java.util.HashMap<ConfigTag, Object> config = new java.util.HashMap<>();
        config.put(ConfigTag.TAG_CTRL_SEPOWER, true);
        ReflectionHelpers.<BleOptionCallBack>getField(band, "bleOptionCallBack").receiveDeviceConfigInfo(config);
    }

    @Test
    public void topUpOrderIsCreatedOnTheServerAndStaysUnpaid() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        orderTopUpOf20Yuan(pay);

        JSONObject order = server.records("cardorders").getJSONObject(0);
        assertEquals("2000", order.getString("fee"));
        assertEquals("1", order.getString("ordertype"));
        String orderId = order.getString("orderid");
        assertEquals(orderId, new JSONObject(SettingsStore.getInstance(pay).getCardchargeNo()).getString("orderid"));

        // the Alipay answer was unpaid, so the server reports the order unpaid and no top-up is offered
        MiChargeActivity charge = Robolectric.buildActivity(MiChargeActivity.class, new Intent()
                .putExtra("PAYCODE", "alipay").putExtra("ORDERSTATUE", "0")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败，请重新完成下单支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", server.records("cardorders").getJSONObject(0).getString("paystatue"));
    }

    @Test
    public void paidActivationIsSentToTheBandAndConfirmedAfterItsAcknowledgement() throws Exception {
        Intent started = orderActivation(Robolectric.buildActivity(PayActivity.class).setup().get());
        JSONObject order = server.records("cardorders").getJSONObject(0);
        assertEquals("0", order.getString("ordertype"));
        assertEquals("1500", order.getString("fee"));
        assertTrue(server.markOrderPaid(order.getString("orderid")));

        MiChargeActivity charge = Robolectric.buildActivity(MiChargeActivity.class, started).setup().get();
        await(() -> sent("com.drariro.android.air.ble.LovefitAir.NFC.CARD.charge"));
        assertEquals("1", order.getString("paystatue"));
        charge.sendBroadcast(new Intent("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK"));
        await(() -> "平台确认成功".equals(((TextView) charge.findViewById(R.id.progressBarStatue)).getText().toString()));
        assertEquals("3", order.getString("paystatue"));
    }

    @Test
    public void cancelledWeChatPaymentIsReported() throws Exception {
        Robolectric.buildActivity(MiChargeActivity.class, new Intent()
                .putExtra("PAYCODE", "wepay").putExtra("ORDERSTATUE", "-2")).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败，请重新完成下单支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void activationTheServerDoesNotConfirmIsNotReportedAsDone() throws Exception {
        MiChargeActivity charge = Robolectric.buildActivity(MiChargeActivity.class, new Intent().putExtra("PAYCODE", "wepay")
                .putExtra("ORDERSTATUE", "1").putExtra("ORDERDETAIL", "{\"ORDERID\":\"unknown\",\"CHAGERFEE\":\"1500\","
                        + "\"CHARGECARDNO\":\"\",\"ORDERTYPE\":\"0\"}")).setup().get();
        charge.sendBroadcast(new Intent("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK"));
        await(() -> "平台确认失败".equals(((TextView) charge.findViewById(R.id.progressBarStatue)).getText().toString()));
    }

    @Test
    public void paidTopUpReachesTheBandIsCheckedInitialisedAndRefusedByTheIssuer() throws Exception {
        Intent started = orderTopUpOf20Yuan(Robolectric.buildActivity(PayActivity.class).setup().get());
        assertTrue(server.markOrderPaid(server.records("cardorders").getJSONObject(0).getString("orderid")));
        startBand();
        MiChargeActivity charge = Robolectric.buildActivity(MiChargeActivity.class, started).setup().get();
        await(() -> charge.findViewById(R.id.chargeconfirm).getVisibility() == android.view.View.VISIBLE);

        java.util.Collections.addAll(Band.answers, "9000", "9000", "000004E2000100010102030405060708" + "9000");
        charge.findViewById(R.id.chargeconfirm).performClick();
        await(() -> "充值请求失败".equals(((TextView) charge.findViewById(R.id.progressBarStatue)).getText().toString()));
        assertEquals("805000020B01000007D0000000000000" + "10", Band.commands.get(2));
        assertEquals(java.util.Arrays.asList(0x880301, 0x880501, 0x880600), acks());
    }

    @Test
    public void paidActivationReachesTheBandAndIsRefusedByTheIssuer() throws Exception {
        Intent started = orderActivation(Robolectric.buildActivity(PayActivity.class).setup().get());
        JSONObject order = server.records("cardorders").getJSONObject(0);
        assertTrue(server.markOrderPaid(order.getString("orderid")));
        startBand();
        java.util.Collections.addAll(Band.answers, "9000", "9000", "9000", "9000",
                "00000000" + "31040000000000001234" + "0000000000000000000000000000000000" + "9000");
        MiChargeActivity charge = Robolectric.buildActivity(MiChargeActivity.class, started).setup().get();

        await(() -> "卡验证成功".equals(((TextView) charge.findViewById(R.id.progressBarStatue)).getText().toString()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> "激活请求失败".equals(((TextView) charge.findViewById(R.id.progressBarStatue)).getText().toString()));
        assertEquals(java.util.Arrays.asList(0x880301, 0x880001, 0x880100), acks());
        assertTrue(!sent(BluetoothLeService.ACTION_WRITE_CONFIG_ACK));
        assertEquals("1", order.getString("paystatue"));
    }

    @Test
    public void pullAfterABandConfigWithoutTheCardPowerAsksTheBandAgain() throws Exception {
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setAirName("快刷3");
        try {
            PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
            java.util.HashMap<ConfigTag, Object> config = new java.util.HashMap<>();
            config.put(ConfigTag.TAG_HEARTRATE_AUTO_WORK, true);
            pay.sendBroadcast(new Intent(BluetoothLeService.ACTION_READ_CONFIG).putExtra("KEY", config));
            shadowOf(Looper.getMainLooper()).idle();
            PtrFrameLayout refresh = pay.findViewById(R.id.refresh);
            ReflectionHelpers.<PtrHandler>getField(refresh, "mPtrHandler").onRefreshBegin(refresh);
            assertTrue(sent("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE"));
        } finally {
            settings.setAirName("");
        }
    }

    /** The codes the band service answered MiChargeActivity with. */
    private static java.util.List<Integer> acks() {
        java.util.List<Integer> codes = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BluetoothLeService.ACTION_CHARGE_ACK.equals(intent.getAction())) {
                codes.add(intent.getIntExtra("msg", 0));
            }
        }
        return codes;
    }

    /** Orders a top-up of 20 yuan paid with Alipay; the intent that starts MiChargeActivity. */
    private static Intent orderTopUpOf20Yuan(PayActivity pay) throws Exception {
        pay.findViewById(R.id.radioButton20yuan).performClick();
        pay.findViewById(R.id.radioButtonAliPay).performClick();
        pay.findViewById(R.id.payconfirm).performClick();
        return awaitCharge(pay);
    }

    /** Orders the card's activation (its fee paid with Alipay); the intent that starts MiChargeActivity. */
    private static Intent orderActivation(PayActivity pay) throws Exception {
        pay.d();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        return awaitCharge(pay);
    }

    /** The intent that starts MiChargeActivity once the order is placed. */
    private static Intent awaitCharge(PayActivity pay) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(pay).getNextStartedActivity()) != null && started[0].getComponent() != null
                && MiChargeActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
