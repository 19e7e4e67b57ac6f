package com.drariro.android.air.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.drariro.android.air.PayActivity;
import com.drariro.android.air.R;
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
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardPaymentTest.PlainTabHost.class, CardPaymentTest.PlainTabSpec.class})
public class CardPaymentTest extends SocialTestBase {

    /** TabHost's own code: Robolectric's ShadowTabHost keeps the tabs out of the TabWidget that PayActivity reads. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    /** A card read before: with none ("0000") the screen pulls to refresh, whose animation never ends under Robolectric. */
    @Before
    public void keepCardNumber() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setCardNo("", "31040000");
    }

    @Test
    public void cardReadBroadcastShowsAndKeepsNumberBalanceAndTrades() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra("cardno", "31040001").putExtra("cash", 12.5f)
                .putExtra("record", new PayActivity.TradeRecord("2", "20.00", "2026-12-01 08:30:00")));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("31040001", ((TextView) pay.findViewById(R.id.cardNo)).getText().toString());
        assertEquals("12.50", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("31040001", settings.getCardNo(""));
        assertEquals("12.50", settings.getCardValue("31040001"));
        java.util.HashMap<String, String> trade = new DeviceStore(pay).getTrades("31040001").get(0);
        assertEquals("20.00", trade.get("value"));
        assertEquals("2026-12-01 08:30:00", trade.get("time"));
    }

    @Test
    public void topUpOrderIsCreatedOnTheServerAndStaysUnpaid() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.findViewById(R.id.radioButton20yuan).performClick();
        pay.findViewById(R.id.radioButtonAliPay).performClick();
        pay.findViewById(R.id.payconfirm).performClick();
        awaitCharge(pay);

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
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.d();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        Intent started = awaitCharge(pay);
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
