package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.LinkedList;

/**
 * Writes a frame to one characteristic in chunks of at most 20 bytes: the first chunk at once,
 * each next one when the previous write is confirmed (ContinueSend, from onCharacteristicWrite).
 */
public class LEOutPutStream {
    private static final int CHUNK = 20;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();

    public LEOutPutStream(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    public synchronized void write(byte[] data, int offset, int length) throws Exception {
        if (characteristic == null) {
            throw new Exception("characteristic not found");
        }

        boolean idle = chunks.isEmpty();

        for (int i = offset; i < offset + length; i += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, offset + length - i)];
            System.arraycopy(data, i, chunk, 0, chunk.length);
            chunks.add(chunk);
        }

        if (idle) {
            sendHead();
        }
    }

    public synchronized void ContinueSend() {
        chunks.poll();
        sendHead();
    }

    private void sendHead() {
        byte[] chunk = chunks.peek();

        if (chunk != null) {
            characteristic.setValue(chunk);
            gatt.writeCharacteristic(characteristic);
        }
    }
}
