package com.drariro.android.air.util;

/** A raw step row waiting for upload: its date and its data as hex (DeviceStore.getRawDataRecord). */
public class RawDataRecord {
    public String time, blob;
}
