package com.drariro.android.air.card.Apdu;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/** Sends the ISO 7816 / PBOC commands that reading a transit card takes over an IsoDep link. */
public class ApduController {
    private final IsoDep card;

    public ApduController(IsoDep card) {
        this.card = card;
    }

    private ApduResponse transceive(byte[] command) {
        try {
            return new ApduResponse(card.transceive(command));
        } catch (IOException e) {
            return new ApduResponse(null);
        }
    }

    /** SELECT by name (directory or application id). */
    public ApduResponse select(byte[] name) {
        byte[] command = new byte[name.length + 6];
        command[1] = (byte) 0xA4;
        command[2] = 0x04;
        command[4] = (byte) name.length;
        System.arraycopy(name, 0, command, 5, name.length);
        return transceive(command);
    }

    /** READ BINARY of the elementary file with the short id sfi. */
    public ApduResponse readFile(int sfi) {
        return transceive(new byte[] {0, (byte) 0xB0, (byte) (0x80 | sfi), 0, 0});
    }

    /** GET BALANCE of the electronic purse (or, when false, of the electronic deposit). */
    public ApduResponse getBalance(boolean purse) {
        return transceive(new byte[] {(byte) 0x80, 0x5C, 0, (byte) (purse ? 2 : 1), 4});
    }

    /** READ RECORD number index of the file with the short id sfi. */
    public ApduResponse readRecord(int sfi, int index) {
        return transceive(new byte[] {0, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 4), 0});
    }
}
