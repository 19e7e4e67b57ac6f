package com.drariro.android.air.card.Apdu;

import android.nfc.tech.IsoDep;

import com.drariro.air.ble.Parser;

import java.io.IOException;

/**
 * Sends the ISO 7816 / PBOC commands that reading a transit card takes over an IsoDep link, or
 * through the band's secure element channel (Parser.transiveAPDU).
 */
public class ApduController {
    private final IsoDep card;
    private final Parser band;

    public ApduController(IsoDep card) {
        this.card = card;
        this.band = null;
    }

    public ApduController(Parser band) {
        this.card = null;
        this.band = band;
    }

    /** Opens the link: the tag's connection, or the band's secure element channel. */
    public boolean open() {
        if (band != null) {
            return band.openSeChannel();
        }
        try {
            card.connect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (band != null) {
            band.closeSeChannel();
            return;
        }
        try {
            card.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends one command as it is (one the card issuer's platform made). */
    public ApduResponse transceive(byte[] command) {
        if (band != null) {
            return new ApduResponse(band.transiveAPDU(command));
        }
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

    /**
     * INITIALIZE FOR LOAD of the electronic purse: key 1, amount in fen, terminal 000000000000.
     * The answer is what the card issuer's platform signs the load with.
     */
    public ApduResponse initializeForLoad(int amount) {
        return transceive(new byte[] {(byte) 0x80, 0x50, 0, 2, 0x0B, 1, (byte) (amount >> 24), (byte) (amount >> 16),
                (byte) (amount >> 8), (byte) amount, 0, 0, 0, 0, 0, 0, 0x10});
    }
}
