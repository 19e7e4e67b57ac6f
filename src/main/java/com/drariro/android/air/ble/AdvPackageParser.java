package com.drariro.android.air.ble;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * Splits a BLE advertisement (scan record) into its AD structures: each is a length byte, a type
 * byte and length-1 data bytes; a zero length ends the record.
 */
public class AdvPackageParser {

    public static class ParsedAdvPackage {
        /** The data of each AD structure, by its type. */
        public final SparseArray<byte[]> typedData = new SparseArray<byte[]>();
    }

    public static ParsedAdvPackage parse(byte[] scanRecord) {
        ParsedAdvPackage parsed = new ParsedAdvPackage();
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0 || pos + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            parsed.typedData.put(type, Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length));
            pos += length + 1;
        }
        return parsed;
    }
}
