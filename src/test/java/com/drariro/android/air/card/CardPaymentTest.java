package com.drariro.android.air.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.drariro.android.air.PayActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.card.Apdu.ApduController;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.SocialTestBase;
import com.drariro.android.air.util.DeviceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardPaymentTest.PlainTabHost.class, CardPaymentTest.PlainTabSpec.class, CardPaymentTest.BandCard.class})
public class CardPaymentTest extends SocialTestBase {

    /** TabHost's own code: Robolectric's ShadowTabHost keeps the tabs out of the TabWidget that PayActivity reads. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    /** The band's card held to the phone: every IsoDep link to it answers the queued APDU answers, and keeps the commands. */
    @Implements(IsoDep.class)
    public static class BandCard extends ShadowIsoDep {
        static final java.util.Queue<String> answers = new java.util.concurrent.ConcurrentLinkedQueue<>();
        static final java.util.List<String> commands = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected byte[] transceive(byte[] command) {
            commands.add(HexUtil.toHexString(command));
            return HexUtil.hexToBytes(answers.isEmpty() ? "6A83" : answers.poll());
        }
    }

    private static Tag bandTag() {
        return Tag.createMockTag(new byte[4], new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0);
    }

    @Before
    public void emptyBandCard() {
        BandCard.answers.clear();
        BandCard.commands.clear();
    }

    /** A card read before: with none ("0000") the screen pulls to refresh, whose animation never ends under Robolectric. */
    @Before
    public void keepCardNumber() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setCardNo("", "31040000");
    }

    @Test
    public void cardReadTurnsTheCardsAnswersIntoNumberBalanceAndTradesShownAndKept() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        java.util.Collections.addAll(BandCard.answers, "9000", "9000",
                "00000000" + "31040000000000001234" + "0000000000000000000000000000000000" + "9000",
                "000004E2" + "9000",
                "0001" + "000000" + "000007D0" + "02" + "000000000001" + "20261201083000" + "9000");
        CardReader.read(pay, new ApduController(IsoDep.get(bandTag())));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("31040000000000001234", ((TextView) pay.findViewById(R.id.cardNo)).getText().toString());
        assertEquals("12.50", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("31040000000000001234", settings.getCardNo(""));
        assertEquals("12.50", settings.getCardValue("31040000000000001234"));
        java.util.HashMap<String, String> trade = new DeviceStore(pay).getTrades("31040000000000001234").get(0);
        assertEquals("20.00", trade.get("value"));
        assertEquals("2", trade.get("type"));
        assertEquals("2026-12-01 08:30:00", trade.get("time"));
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
    public void paidTopUpHeldToTheBandIsCheckedInitialisedAndRefusedByTheIssuer() throws Exception {
        Intent started = orderTopUpOf20Yuan(Robolectric.buildActivity(PayActivity.class).setup().get());
        assertTrue(server.markOrderPaid(server.records("cardorders").getJSONObject(0).getString("orderid")));
        Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        org.robolectric.android.controller.ActivityController<MiChargeActivity> charge =
                Robolectric.buildActivity(MiChargeActivity.class, started).setup();
        await(() -> charge.get().findViewById(R.id.chargeconfirm).getVisibility() == android.view.View.VISIBLE);

        java.util.Collections.addAll(BandCard.answers, "9000", "9000", "000004E2000100010102030405060708" + "9000");
        charge.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, bandTag()));
        await(() -> "充值请求失败".equals(((TextView) charge.get().findViewById(R.id.progressBarStatue)).getText().toString()));
        assertEquals("805000020B01000007D0000000000000" + "10", BandCard.commands.get(2));
        assertEquals(java.util.Arrays.asList(0x880301, 0x880501, 0x880600), acks());
    }

    @Test
    public void paidActivationHeldToTheBandIsRefusedByTheIssuer() throws Exception {
        Intent started = orderActivation(Robolectric.buildActivity(PayActivity.class).setup().get());
        JSONObject order = server.records("cardorders").getJSONObject(0);
        assertTrue(server.markOrderPaid(order.getString("orderid")));
        Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        org.robolectric.android.controller.ActivityController<MiChargeActivity> charge =
                Robolectric.buildActivity(MiChargeActivity.class, started).setup();
        // the band is not connected, so the activation sent over Bluetooth cannot open the card
        await(() -> acks().contains(0x880F00));

        java.util.Collections.addAll(BandCard.answers, "9000", "9000", "9000", "9000",
                "00000000" + "31040000000000001234" + "0000000000000000000000000000000000" + "9000");
        charge.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, bandTag()));
        await(() -> acks().contains(0x880301));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> "激活请求失败".equals(((TextView) charge.get().findViewById(R.id.progressBarStatue)).getText().toString()));
        assertEquals(java.util.Arrays.asList(0x880F00, 0x880301, 0x880001, 0x880100), acks());
        assertTrue(!sent(BluetoothLeService.ACTION_WRITE_CONFIG_ACK));
        assertEquals("1", order.getString("paystatue"));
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
