package com.drariro.android.air.util;

/**
 * CRC-16/CCITT (polynomial 0x1021, no reflection), the check of the band's packets; the same
 * computation as the band SDK's own crc16_compute.
 */
public class CrcUtil {

    public static int crc16(int crc, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            int value = ((crc << 8 | crc >> 8 & 0xFF) & 0xFFFF ^ data[offset + i] & 0xFF) & 0xFFFF;
            value = (value ^ (value & 0xFF) >> 4) & 0xFFFF;
            value = (value ^ value << 12) & 0xFFFF;
            crc = (value ^ (value & 0xFF) << 5) & 0xFFFF;
        }
        return crc;
    }
}
