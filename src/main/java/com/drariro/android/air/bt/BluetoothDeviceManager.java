package com.drariro.android.air.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

/**
 * The serial (SPP) link to a bonded oximeter. A reader thread takes its frames
 * (AA 55 0F len type data... crc) and broadcasts each SpO2/pulse reading as "com.drariro.spo2"
 * with "spo2" and "hr"; a lost link is reported as Spo2Service.CTRL_CODE_IDLE on
 * Spo2Service.ACTION_READ, and the end of the readings as spo2 -1. A given handler also gets the
 * control codes as message what.
 */
public class BluetoothDeviceManager {

    public static final String ACTION_DATA = "com.drariro.spo2";
    private static final int TYPE_PARAMS = 0x01;

    private final Context context;
    private final Handler handler;
    private BluetoothSocket socket;
    private Thread reader;
    private volatile boolean running;

    public BluetoothDeviceManager(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /** Opens the serial link to the device and starts reading it. */
    public synchronized void connect(final BluetoothDevice device) {
        stop();
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(Spo2Service.SPP_UUID);
                    socket.connect();
                    read(socket.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (BluetoothDeviceManager.this) {
                    if (reader != null && reader != Thread.currentThread()) {
                        return;
                    }
                }
                if (running) {
                    sendCtrl(Spo2Service.CTRL_CODE_IDLE);
                }
                context.sendBroadcast(new Intent(ACTION_DATA).putExtra("spo2", -1));
            }
        }, "spo2-reader");
        reader.start();
    }

    /** Marks the link as starting over: a stop before it no longer counts. */
    public void start2() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    /** Reads frames until the stream ends. */
    void read(InputStream in) throws IOException {
        int b;
        while (running && (b = in.read()) != -1) {
            if (b != 0xAA || in.read() != 0x55 || in.read() != 0x0F) {
                continue;
            }
            int length = in.read();
            if (length < 2) {
                continue;
            }
            byte[] body = new byte[length];
            int got = 0;
            while (got < length) {
                int n = in.read(body, got, length - got);
                if (n < 0) {
                    return;
                }
                got += n;
            }
            // body: type, data..., crc
            if ((body[0] & 0xFF) == TYPE_PARAMS && length >= 4) {
                int spo2 = body[1] & 0xFF;
                int hr = (body[2] & 0xFF) | ((body[3] & 0xFF) << 8);
                context.sendBroadcast(new Intent(ACTION_DATA).putExtra("spo2", spo2).putExtra("hr", hr));
            }
        }
    }

    private void sendCtrl(int ctrl) {
        context.sendBroadcast(new Intent(Spo2Service.ACTION_READ).putExtra(Spo2Service.EXTRA_CTRL, ctrl));
        if (handler != null) {
            handler.sendEmptyMessage(ctrl);
        }
    }
}
