package com.drariro.air.ble;

/** Hex text and bytes. */
public class Converter {

    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (byte b : data) {
            sb.append(byteToHexString(b));
        }

        return sb.toString();
    }

    public static String byteToHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** "A7B8" gives {0xA7, 0xB8}; the text needs an even number of hex digits. */
    public static byte[] strToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];

        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }

        return out;
    }
}
