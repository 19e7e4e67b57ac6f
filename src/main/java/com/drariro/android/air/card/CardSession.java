package com.drariro.android.air.card;

import com.drariro.android.air.card.Apdu.ApduController;
import com.drariro.android.air.card.Apdu.ApduResponse;

import java.util.ArrayList;

/** What one reading of a transit card gave: its number, city code, balance (in fen) and trade records. */
class CardSession {
    /** The payment system environment, "1PAY.SYS.DDF01". */
    static final byte[] ROOT_DIRECTORY = "1PAY.SYS.DDF01".getBytes();

    protected final ApduController controller;
    protected String info;
    protected String cityCode;
    protected int balance = -1;
    protected ArrayList<byte[]> records = new ArrayList<>();

    CardSession(ApduController controller) {
        this.controller = controller;
    }

    /** The records of the cyclic file sfi, newest first, up to the first one the card refuses. */
    static ArrayList<byte[]> readRecords(ApduController controller, int sfi) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ApduResponse response = controller.readRecord(sfi, i);
            if (!response.isSuccess()) {
                break;
            }
            list.add(response.getData());
        }
        return list;
    }

    void setBalance(ApduResponse response) {
        byte[] data = response.getData();
        if (response.isSuccess() && data.length >= 4) {
            balance = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        }
    }

    /**
     * The card number: the ten bytes from offset as hex digits, or, when numeric, as a decimal number;
     * and the city code, bytes 2 and 3 of the issuer data, as hex digits.
     */
    void parseInfo(ApduResponse response, int offset, boolean numeric) {
        byte[] data = response.getData();
        if (!response.isSuccess() || data.length < offset + 10) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < offset + 10; i++) {
            text.append(String.format("%02X", data[i] & 0xFF));
        }
        info = numeric ? new java.math.BigInteger(text.toString(), 16).toString() : text.toString();
        cityCode = String.format("%02X%02X", data[2] & 0xFF, data[3] & 0xFF);
    }

    void setRecords(ArrayList<byte[]> records) {
        this.records = records;
    }
}
