package com.drariro.android.air.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CrcUtilTest {

    @Test
    public void ccittCheckValuesAndZeroResidue() {
        byte[] data = "123456789".getBytes();
        assertEquals(0x29B1, CrcUtil.crc16(0xFFFF, data, 0, data.length));
        assertEquals(0x31C3, CrcUtil.crc16(0, data, 0, data.length));
        // a packet that ends in its own CRC, high byte first, checks to zero
        byte[] packet = {1, 2, 3, 4, 0, 0};
        int crc = CrcUtil.crc16(0, packet, 0, 4);
        packet[4] = (byte) (crc >> 8);
        packet[5] = (byte) crc;
        assertEquals(0, CrcUtil.crc16(0, packet, 0, 6));
    }
}
