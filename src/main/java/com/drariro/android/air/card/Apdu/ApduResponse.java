package com.drariro.android.air.card.Apdu;

/** A card's answer to one APDU: the data followed by the two status bytes SW1 SW2. */
public class ApduResponse {
    private final byte[] raw;

    public ApduResponse(byte[] raw) {
        this.raw = raw == null ? new byte[0] : raw;
    }

    /** SW1 SW2 = 90 00. */
    public boolean isSuccess() {
        return raw.length >= 2 && raw[raw.length - 2] == (byte) 0x90 && raw[raw.length - 1] == 0;
    }

    /** The answer without its status bytes. */
    public byte[] getData() {
        byte[] data = new byte[Math.max(0, raw.length - 2)];
        System.arraycopy(raw, 0, data, 0, data.length);
        return data;
    }
}
