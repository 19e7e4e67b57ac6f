/*
 * Builds a card session from an APDU connection. It first selects the root directory and then a
 * fixed identifier, and returns null if either selection fails. Otherwise it reads file 21,
 * fetches the balance, calls readRecords with 24, and loads those three responses into a new
 * builder.
 */
package com.drariro.android.air.card;

import android.content.res.Resources;

import com.drariro.android.air.card.Apdu.ApduController;
import com.drariro.android.air.card.Apdu.ApduResponse;

import java.util.ArrayList;

final class CardBuilder extends CardSession {
    private final static byte[] SIGNATURE = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};

    private CardBuilder(ApduController apducontroller, Resources resources) {
        super(apducontroller);
        info = null;
    }

    /** Both selections that must succeed before the card is read. */
    static boolean select(ApduController apducontroller) {
        // Because && short-circuits, the second select is sent only after the root directory has
        // been selected.
        return apducontroller.select(CardSession.ROOT_DIRECTORY).isSuccess()
                && apducontroller.select(SIGNATURE).isSuccess();
    }

    static final CardBuilder create(ApduController apducontroller, Resources resources) {
        // Callers must check for null, which means the card did not accept both selections.
        if(!select(apducontroller))
            return null;
        ApduResponse requestManufacturer = apducontroller.readFile(21);
        ApduResponse balance = apducontroller.getBalance(true);
        ArrayList resultArrayList = CardSession.readRecords(apducontroller, 24);
        CardBuilder builder = new CardBuilder(apducontroller, resources);
        builder.setBalance(balance);
        builder.parseInfo(requestManufacturer, 4, false);
        builder.setRecords(resultArrayList);
        return builder;
    }
}
