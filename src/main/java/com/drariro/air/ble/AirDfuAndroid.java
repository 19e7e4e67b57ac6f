/*
 * Runs a firmware update over BLE GATT through a service with a control characteristic (1531) and
 * a data characteristic (1532). startUpgrade loads hex records, adds up the type-0 payload lengths
 * into imageSize, runs the native checksum routines into checker and finds the service;
 * prepareDfuPacket then turns on notifications on 1531 and sets parser.inDfuProgress. From there,
 * listenDfuPacket handles the descriptor, dfuCharacteristicCtrl handles written characteristics,
 * and dfuCharacteristicData handles values read from 1531. Between them they move STATE_FW through
 * the start, size, init, receive and validate steps and stream data records in bursts of uuuMax.
 * callBack reports every step, and codes below 100, or 107, end the upgrade on parser.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class AirDfuAndroid {

    private BleOptionCallBack dfuProgress;
    /**
     * Copied from parser.dfu; if it is zero, startUpgrade throws before reading any file.
     */
    private int dfu = 0;

    private BluetoothGattService dfuService;

    /**
     * The usual order: START, then RECEIVE_INIT after the reply 10 01 01, RECEIVE_FW after 10 02
     * 01, RECEIVE_FW_2 once 08 08 00 is written, and RECEIVE_FW_3 while records stream.
     */
    private static final int STATE_FW_START = 0;
    private static final int STATE_FW_RECEIVE_INIT = 1;
    private static final int STATE_FW_RECEIVE_FW = 2;
    private static final int STATE_FW_VALIDATE = 3;
    private static final int STATE_FW_VALIDATE_2 = 32;
    private static final int STATE_FW_RECEIVE_FW_2 = 22;
    private static final int STATE_FW_RECEIVE_FW_3 = 23;
    private int STATE_FW = STATE_FW_START;

    /**
     * Low byte first, from the checkAirII result; it is written to 1532 as the init value.
     */
    protected byte[] checker = new byte[2];
    /**
     * Total data bytes as four bytes, low byte first: 70000 (0x00011170) is stored as 70 11 01 00.
     */
    protected byte[] imageSize = new byte[4];

    private int passLen = 0;
    /**
     * Total payload bytes of type-0 records; used as the denominator for progress.
     */
    private int datalen = 0;

    /**
     * Every decoded line of the hex file, including records that are not data; index is the next
     * record to look at and bytei counts the payload bytes sent so far.
     */
    private ArrayList<byte[]> buffer = new ArrayList<>();
    private int index = 0;

    private int bytei = 0;

    private Context context;
    private Parser parser;

    /**
     * The first record of a burst sets uuu to 7, each finished write on 1532 sends one more and
     * decrements it, so a burst is 8 records before the device's 0x11 notification starts the next
     * one.
     */
    private int uuuMax = 8;//mtu data

    private int uuu = 0;//flag how the number of bytes

    /**
     * Both natives fold one record's payload (array, offset, length) into a running value seeded
     * with 0xFFFF; only the checkAirII value is stored in checker.
     */
    private native int checkAirI(int p, byte[] u, int off, int len);

    private native int checkAirII(int p, byte[] u, int off, int len);

    static {
        // Loaded when the class loads, so the natives are bound before any instance calls them; a
        // missing library fails class loading.
        System.loadLibrary(Parser.NDK_SO_NAME);

    }

    public AirDfuAndroid(Context context, BleOptionCallBack dfuProgress, Parser parser) {
        this.dfuProgress = dfuProgress;
        this.context = context;
        this.parser = parser;
        dfu = parser.dfu;
    }

    /**
     * Codes below 100 are failures and 107 means the transfer is over; both are written to parser
     * as "code|message" and end the update there. Every code also goes to the listener when one is
     * set.
     */
    void callBack(int code, String message, int progress) {
        if (code < 100 || code == 107) {
            parser.writeEvent("receiveDfuProgress", code + "|" + message);
            parser.dfuUpgradeOver();
        }
        if (null != this.dfuProgress) {
            this.dfuProgress.receiveDfuProgress(code, message, progress);
        }
    }

    private boolean isWorking() {
        return parser.inDfuProgress;
    }

    /**
     * What a finished write on 1531 leads to depends on STATE_FW: START sends imageSize on 1532,
     * RECEIVE_INIT sends checker, RECEIVE_FW sends 08 08 00, and RECEIVE_FW_2 sends the first data
     * record.
     */
    public void dfuCharacteristicCtrl(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (Parser.UUID_AIR_DFU_1531.equals(characteristic.getUuid())) {
            if (isWorking()) {
                switch (STATE_FW) {

                    case STATE_FW_RECEIVE_INIT://hex head

                        BluetoothGattCharacteristic dfuSend = dfuService
                                .getCharacteristic(Parser.UUID_AIR_DFU_1532);
                        dfuSend.setValue(checker);
                        gatt.writeCharacteristic(dfuSend);
                        callBack(106, "check hex value", 0);

                        break;
                    case STATE_FW_START:
                        dfuSend = dfuService
                                .getCharacteristic(Parser.UUID_AIR_DFU_1532);
                        System.out.println("imageSize");
                        dfuSend.setValue(imageSize);
                        gatt.writeCharacteristic(dfuSend);
                        callBack(106, "check hex size", 0);

                        break;
                    case STATE_FW_RECEIVE_FW:


                        // The state moves before the write, so the completion of this write is
                        // handled by the RECEIVE_FW_2 branch.
                        STATE_FW = STATE_FW_RECEIVE_FW_2;
                        characteristic.setValue(new byte[]{0x08, 0x08, 0x00});
                        gatt.writeCharacteristic(characteristic);


                        break;
                    case STATE_FW_RECEIVE_FW_2:

                        STATE_FW = STATE_FW_RECEIVE_FW_3;

                        BluetoothGattCharacteristic dfuSend_ = dfuService
                                .getCharacteristic(Parser.UUID_AIR_DFU_1532);


                        byte[] tmp = null;

                        // Records whose type byte is not 0 are skipped; byte 0 gives the payload
                        // length and the payload is copied from offset 4. If no data record is
                        // left, nothing is written.
                        if (index < buffer.size()) {

                            while (index < buffer.size()) {

                                byte[] data = buffer.get(index);

                                if (0 != data[3]) {
                                    index += 1;
                                    continue;
                                }

                                index += 1;

                                tmp = new byte[data[0]];

                                bytei += data[0];

                                System.arraycopy(data, 4, tmp, 0, data[0]);

                                break;
                            }

                            if (null != tmp) {
                                dfuSend_.setValue(tmp);
                                gatt.writeCharacteristic(dfuSend_);
                            }
                        }

                        uuu = uuuMax - 1;

                        break;
                }

            }

        } else if (Parser.UUID_AIR_DFU_1532.equals(characteristic.getUuid())) {

            // Each finished data write sends the next record while the burst allowance lasts.
            if (STATE_FW == STATE_FW_RECEIVE_FW_3) {

                if (uuu > 0) {

                    BluetoothGattCharacteristic dfuSend_ = dfuService
                            .getCharacteristic(Parser.UUID_AIR_DFU_1532);

                    byte[] tmp = null;

                    while (index < buffer.size()) {

                        byte[] data = buffer.get(index);

                        if (0 != data[3]) {
                            index += 1;
                            continue;
                        }

                        index += 1;

                        tmp = new byte[data[0]];

                        bytei += data[0];

                        System.arraycopy(data, 4, tmp, 0, data[0]);

                        break;
                    }

                    if (null != tmp) {
                        dfuSend_.setValue(tmp);
                        gatt.writeCharacteristic(dfuSend_);
                    }

                    if (null != dfuProgress) {
                        // For example, 35000 of 70000 bytes reports 50.
                        callBack(100, "data trans", (int) (((float) bytei / ((float) datalen)) * 100f));
                    }

                    uuu--;
                }
            }
        }
    }

    /**
     * The three-byte replies 10 03 01, 10 04 01 and 10 04 05 are checked before the state switch
     * and act in any state: the first writes 04 (validate), the second writes 05 and reports 107,
     * and the third reports failure code 5.
     */
    public void dfuCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {
        System.out.println("dfuCharacteristicData:" + Converter.byteArrayToHexString(characteristic
                .getValue()));
        if (Parser.UUID_AIR_DFU_1531.equals(characteristic.getUuid()) && isWorking()) {
            byte[] value = characteristic.getValue();

            if (value.length == 3) {

                if (value[0] == 0x10 && value[1] == 0x03 && value[2] == 0x01) {
                    System.out.println("4");
                    STATE_FW = STATE_FW_VALIDATE;
                    characteristic.setValue(new byte[]{0x04});
                    gatt.writeCharacteristic(characteristic);
                    return;
                }

                if (value[0] == 0x10 && value[1] == 0x04 && value[2] == 0x01) {
                    System.out.println("5");

                    STATE_FW = STATE_FW_VALIDATE_2;
                    characteristic.setValue(new byte[]{0x05});
                    gatt.writeCharacteristic(characteristic);
                    callBack(107, "data trans over", (int) (((float) bytei / ((float) datalen)) * 100f));
                    return;
                }
                if (value[0] == 0x10 && value[1] == 0x04 && value[2] == 0x05) {

                    callBack(5, "check hex file failed", 0);
                    return;
                }


            }


            switch (STATE_FW) {
                case STATE_FW_START:
                    // 10 01 01 means the size was accepted, so 02 is written and the state moves
                    // on. On any other reply the third byte becomes the failure code, except 0x04,
                    // which is reported as 6.
                    if (value[0] == 0x10 && value[1] == 0x01 && value[2] == 0x01) {
                        System.out.println("2");
                        STATE_FW = STATE_FW_RECEIVE_INIT;
                        characteristic.setValue(new byte[]{0x02});
                        gatt.writeCharacteristic(characteristic);
                    } else {
                        // Reported as image size too large, which ends the upgrade with code 6;
                        // any other refusal ends it with the device's own error code.
                        if(value[2] == 0x04){
                            callBack(6, "image size too large", 0);
                        }else {

                            Log.e("PARSER", "dfu error code :" + value[2]);
                            callBack(value[2], "dfu error code :" + value[2], 0);
                        }
                    }
                    break;

                case STATE_FW_RECEIVE_INIT:
                    // 10 02 01 accepts the init value and 03 starts the data phase; any other
                    // reply leaves the state as it is.
                    if (value[0] == 0x10 && value[1] == 0x02 && value[2] == 0x01) {
                        System.out.println("3");
                        STATE_FW = STATE_FW_RECEIVE_FW;
                        characteristic.setValue(new byte[]{0x03});
                        gatt.writeCharacteristic(characteristic);
                    }

                    break;

                case STATE_FW_RECEIVE_FW_3:

                    // 0x11 from the device opens a new burst: one record is sent now and the
                    // allowance is reset to 7.
                    if (value[0] == 0x11) {

                        BluetoothGattCharacteristic dfuSend_ = dfuService
                                .getCharacteristic(Parser.UUID_AIR_DFU_1532);


                        byte[] tmp = null;

                        while (index < buffer.size()) {

                            byte[] data = buffer.get(index);

                            if (0 != data[3]) {
                                index += 1;
                                continue;
                            }

                            index += 1;

                            tmp = new byte[data[0]];

                            bytei += data[0];

                            System.arraycopy(data, 4, tmp, 0, data[0]);

                            break;
                        }

                        if (null != tmp) {
                            dfuSend_.setValue(tmp);
                            gatt.writeCharacteristic(dfuSend_);
                        }

                        if (null != dfuProgress)
                            callBack(100, "data trans", (int) (((float) bytei / ((float) datalen)) * 100f));
                        uuu = uuuMax - 1;
                        break;


                    }
                    break;
            }


        }
    }

    /**
     * Runs once notifications are on for 1531 while still in START; writing 01 there causes the
     * START branch of dfuCharacteristicCtrl to send the size.
     */
    public void listenDfuPacket(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor) {
        if (STATE_FW == STATE_FW_START) {
            if (descriptor.getCharacteristic().getUuid().equals(Parser.UUID_AIR_DFU_1531)) {
                BluetoothGattCharacteristic DFU_CP = dfuService
                        .getCharacteristic(Parser.UUID_AIR_DFU_1531);
                DFU_CP.setValue(new byte[]{0x01});
                bluetoothGatt.writeCharacteristic(DFU_CP);
                callBack(103, "start check", 0);
            }
        }
    }

    /**
     * Error 4 if 1531 is missing. The first descriptor of 1531 is used for notifications, and
     * state and inDfuProgress are set in the same call, so they are ready before the asynchronous
     * descriptor write is answered.
     */
    protected void prepareDfuPacket(BluetoothGatt bluetoothGatt) {

        BluetoothGattCharacteristic target = dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1531);

        if (target == null) {

            callBack(4, "can not find characteristic with " + Parser.UUID_AIR_DFU_1531, 0);

            return;
        } else {

            bluetoothGatt.setCharacteristicNotification(target, true);

            BluetoothGattDescriptor descriptor = target.getDescriptors().get(0);

            if (null != descriptor) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }

            STATE_FW = STATE_FW_START;

            parser.inDfuProgress = true;

            callBack(105, "wait notify", 0);

        }
    }

    /**
     * Reads from assets or from a file path; it reports 1 if the file is missing, 2 if the GATT is
     * null and 3 if the service is missing, and otherwise reports 104 and enables notifications.
     */
    public void startUpgrade(String path, BluetoothGatt bluetoothGatt, boolean isAssets) throws Exception {
        if (dfu == 0) throw new ClassNotFoundException("AirDfuAndroid");


        InputStream input = null;
        if (isAssets) {
            try {
                input = context.getResources().getAssets().open(path);

            } catch (Exception e) {
                callBack(1, "hex file not found", 0);
                return;
            }
        } else {
            File f = new File(path);
            if (!f.exists()) {
                callBack(1, "hex file not found", 0);
                return;
            }
            input = new FileInputStream(f);
        }

        if (null == input) {

            callBack(1, "hex file not found", 0);
            return;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));

        String mLine = "";
        datalen = 0;
        try {
            // Reading stops at end of file or at the first line of one character or less; a parse
            // exception is logged and the records read before it are kept.
            while ((mLine = reader.readLine()) != null && mLine.length() > 1) {
                buffer.add(Converter.strToBytes(mLine.substring(1, mLine.length())));
            }
        } catch (Exception e) {
            System.out.println("EXCEPTION ABOUT:" + mLine);
        }

        reader.close();
        int lastcrc = 0xffff;
        int f = 0xffff;
        // Only type-0 records count: two 16-byte data records give datalen 32 and are each passed
        // through both checksums.
        for (int i = 0; i < buffer.size(); i++) {
            byte[] arr = buffer.get(i);
            if (0 == arr[3]) {
                datalen += buffer.get(i)[0];
                int offset = 4;
                lastcrc = checkAirI(lastcrc, arr, offset, arr[0]);
                f = checkAirII(f, arr, offset, arr[0]);
            }
        }

        imageSize[3] = (byte) ((datalen >>> 24) & 0xFF);
        imageSize[2] = (byte) ((datalen >>> 16) & 0xFF);
        imageSize[1] = (byte) ((datalen >>> 8) & 0xFF);
        imageSize[0] = (byte) ((datalen) & 0xFF);

        System.out.println("LEN:" + datalen);

        checker[1] = (byte) ((f >>> 8) & 0xFF);
        checker[0] = (byte) ((f) & 0xFF);


        if (bluetoothGatt == null) {
            callBack(2, "gatt is null", 0);
            return;
        }

        dfuService = bluetoothGatt
                .getService(Parser.UUID_AIR_DFU_1530);

        if (dfuService == null) {

            callBack(3, "can not find service with " + Parser.UUID_AIR_DFU_1530.toString(), 0);

            return;
        }

        callBack(104, "hex file loaded", 0);

        prepareDfuPacket(bluetoothGatt);
    }
}
