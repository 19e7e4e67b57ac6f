package com.drariro.android.air.card;

import android.content.Context;
import android.content.Intent;

import com.drariro.android.air.PayActivity;
import com.drariro.android.air.card.Apdu.ApduController;

/** The card package's entry for the band service: the transit card behind an ApduController. */
public final class CardReader {
    private CardReader() {
    }

    /** True when the card answers the selections CardBuilder makes before it reads. */
    public static boolean check(ApduController controller) {
        return CardBuilder.select(controller);
    }

    /**
     * Reads the card and broadcasts what the card screens receive: its number with its city code, its
     * balance, one record each (type 2 a load) and the end of the read; "swerr" when it is not the transit card.
     */
    public static void read(Context context, ApduController controller) {
        CardBuilder card = CardBuilder.create(controller, context.getResources());
        if (card == null) {
            context.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra(PayActivity.EXTRA_SWIPE_ERROR, true));
            return;
        }
        context.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra(PayActivity.EXTRA_CARD_NO, card.info)
                .putExtra(PayActivity.EXTRA_CITY_CODE, card.cityCode));
        context.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra(PayActivity.EXTRA_CASH, card.balance / 100f));
        for (byte[] r : card.records) {
            // serial (2), overdraft limit (3), amount in fen (4), type (1), terminal (6), date and time in BCD (7)
            if (r.length < 23) {
                continue;
            }
            int fen = ((r[5] & 0xFF) << 24) | ((r[6] & 0xFF) << 16) | ((r[7] & 0xFF) << 8) | (r[8] & 0xFF);
            String time = String.format("%02X%02X-%02X-%02X %02X:%02X:%02X", r[16], r[17], r[18], r[19], r[20], r[21], r[22]);
            context.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra(PayActivity.EXTRA_RECORD,
                    new PayActivity.TradeRecord(String.valueOf(r[9]), String.format("%.2f", fen / 100.0), time)));
        }
        context.sendBroadcast(new Intent(PayActivity.ACTION_READ).putExtra(PayActivity.EXTRA_OVER, true));
    }
}
