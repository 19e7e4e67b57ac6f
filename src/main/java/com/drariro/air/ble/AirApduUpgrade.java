/*
 * Sends a firmware image to a device over BLE through a LEOutPutStream, in frames that begin F3 3F
 * and end F4 4F. startApduUpgrade reads a hex text file, keeps the payloads of type-0 records in
 * HexAll, computes their XOR checksum on a background thread and sends the start frame. Each
 * device reply is then passed to checkApduNext, which picks the next frame: the next 128-byte
 * chunk, the checksum frame, or the closing F5 5F frame. cardIndex is the shared cursor into
 * HexAll and is reset on start, on status replies and when the device accepts the request.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class AirApduUpgrade {

    /**
     * True from the moment the start frame is queued until the device reports completion with
     * subcommand 0x65.
     */
    protected boolean hexMode = false;

    private BleOptionCallBack dfuProgress;
    /**
     * Event code passed to receiveDfuProgress when the background checksum finishes.
     */
    private final static int FLAG_CHECK_OVER = 1111;
    protected LEOutPutStream output7816;
    /**
     * Payload bytes of every type-0 record, joined in file order; the chunks that are sent are
     * slices of this array.
     */
    private byte[] HexAll;
    /**
     * XOR of all bytes of HexAll, written by the checksum thread and sent in the checksum frame
     * once every chunk has gone out.
     */
    private byte checker = 0x00;
    private byte[] group;
    /**
     * Offset in HexAll of the first byte not yet sent.
     */
    private int cardIndex = 0;
    private Context context;

    protected AirApduUpgrade(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.context = context;
        output7816 = new LEOutPutStream(gatt, characteristic);
    }

    /**
     * Drops the first character of a record line and decodes the rest as hex pairs, so byte 0 is
     * the payload length, byte 3 the record type and the payload starts at byte 4.
     */
    private byte[] ParserHex(String str) {

        String StringStr = str.substring(1, str.length());

        byte[] sedBuf = decodeHex(StringStr.toCharArray());

        return sedBuf;
    }

    /**
     * Folds every byte with XOR, so {0x12, 0x34} gives 0x26; the result and its callback come from
     * a new thread, not the caller's.
     */
    private void checker(final byte[] alls) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                checker = 0x00;
                for (byte i : alls) {
                    checker ^= i;
                }
                if (null != dfuProgress)
                    dfuProgress.receiveDfuProgress(FLAG_CHECK_OVER, "得出校验：" + Converter.byteToHexString(checker), 0);
            }
        }).start();

    }

    /**
     * Layout: F3 3F, length byte (1 + data length), command 0x00, the data, F4 4F. A 128-byte
     * chunk becomes 134 bytes with length byte 0x81.
     */
    private byte[] composePktUpdate(byte[] data) {
        int pktlen = 6 + data.length;
        byte[] tmp = new byte[pktlen];
        pktlen = 0;
        tmp[pktlen++] = (byte) 0xf3;
        tmp[pktlen++] = (byte) 0x3f;
        tmp[pktlen++] = (byte) (1 + data.length);
        tmp[pktlen++] = (byte) 0x00;

        System.arraycopy(data, 0, tmp, pktlen, data.length);
        pktlen += data.length;
        tmp[pktlen++] = (byte) 0xf4;
        tmp[pktlen++] = (byte) 0x4f;

        return tmp;
    }

    /**
     * Reads two characters per output byte, high nibble first, so "0A1F" gives {0x0A, 0x1F}; an
     * odd number of characters runs past the end of the array and throws.
     */
    private static byte[] decodeHex(char[] data) {

        int len = data.length;

        byte[] out = new byte[len >> 1];

        for (int i = 0, j = 0; j < len; i++) {
            int f = Character.digit(data[j], 16) << 4;
            j++;
            f = f | Character.digit(data[j], 16);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    private byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];

        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i];
        }

        return bytes;
    }


    /**
     * With no output stream, a toast is shown and nothing is sent; callers catch any exception the
     * write throws.
     */
    private void writePacket(byte[] bytes) throws Exception {
        if (output7816 != null) {
            output7816.write(bytes, 0, bytes.length);
            Log.e("APDUUPGRAD", Converter.byteArrayToHexString(bytes));
        } else {
            Toast.makeText(context, "没有相关服务，请正确连接设备", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Start frame: length 2, command 0x01, subcommand 0x73.
     */
    private byte[] composeStartUpdate() {
        byte[] tmp = new byte[7];
        tmp[0] = (byte) 0xf3;
        tmp[1] = (byte) 0x3f;
        tmp[2] = (byte) 0x02;
        tmp[3] = (byte) 0x01;
        tmp[4] = (byte) 0x73;
        tmp[5] = (byte) 0xf4;
        tmp[6] = (byte) 0x4f;
        return tmp;
    }

    /**
     * Replies that do not begin F3 3F are ignored; byte 3 selects the command group and byte 4 the
     * subcommand, so at least five bytes are read.
     */
    protected void checkApduNext(byte[] value) {
        int cmd = (((int) value[0]) & 0xff);
        if (cmd != 0xf3) {
            return;
        }
        cmd = (((int) value[1]) & 0xff);

        if (cmd != 0x3f) {
            return;
        }

        cmd = (((int) value[3]) & 0xff);
        int length = 128;
        switch (cmd) {
            case 0:
                int subcmd = (int) value[4];
                // 0x66 asks for the next chunk.
                if (subcmd == 0x66) {
                    if (cardIndex < HexAll.length) {
                        // The last chunk is cut to what remains: a 300-byte image goes out as 128,
                        // 128 and 44 bytes.
                        if (HexAll.length - cardIndex < length) {
                            length = HexAll.length - cardIndex;
                        }
                        byte[] b = new byte[length];
                        System.arraycopy(HexAll, cardIndex, b, 0, length);

                        cardIndex = cardIndex + length;
                        // The cursor has already moved past this chunk, so after the second chunk
                        // of 300 bytes this is 256/300 and the reported progress is 85.
                        float percentile = ((float) cardIndex) / HexAll.length;

                        int progressCur = (int) (percentile * 100);
                        Log.e("UPDATE", "第：" + cardIndex + "条");
                        try {
                            writePacket(composePktUpdate(b));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null != dfuProgress)
                            dfuProgress.receiveDfuProgress(0, "indatatrans", progressCur);

                    } else {

                        try {
                            // Everything has been sent, so the frame F3 3F 03 01 31 <checksum> F4
                            // 4F is sent instead of a chunk.
                            writePacket(Converter.strToBytes("F33F030131" + Converter.byteToHexString(checker) + "F44F"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != dfuProgress)
                            dfuProgress.receiveDfuProgress(0, "CHECK DATA", 100);
                        Log.e("UPDATE", "发送校验 ！！！");

                    }
                } else if (subcmd == 0x65) {
                    // 0x65 reports that the upgrade finished; the closing frame is sent and
                    // hexMode is cleared.
                    if (null != dfuProgress)
                        dfuProgress.receiveDfuProgress(0, "SUCCESS!", 100);
                    Log.e("UPDATE", "升级结束！！！");

                    try {
                        writePacket(Converter.strToBytes("F55F02A000F66F"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hexMode = false;
                }
                break;
            case 1:
                // Status replies: 0x32 and 0x34 mean the device is waiting to write the image,
                // 0x33 means the checksum failed; each one resets the cursor.
                subcmd = (int) value[4];
                switch (subcmd) {
                    case 0x32:
                        if (null != dfuProgress)
                            dfuProgress.receiveDfuProgress(0, "WAITING WRITE(1 min)", 100);
                        Log.e("UPDATE", "数据传输完成！！！等待烧录");

                        cardIndex = 0;
                        break;
                    case 0x33:
                        if (null != dfuProgress)
                            dfuProgress.receiveDfuProgress(0, "CHECK ERROR", 100);
                        Log.e("UPDATE", "检验失败！！！");
                        cardIndex = 0;
                        break;
                    case 0x34:

                        if (null != dfuProgress)
                            dfuProgress.receiveDfuProgress(0, "WAITING WRITE(1 min)", 100);
                        Log.e("UPDATE", "检验成功！！！等待烧录");
                        cardIndex = 0;
                        break;

                    case 0x61:

                        // 0x61 means the device accepted the start frame, so sending begins at
                        // offset 0.
                        Log.e("UPDATE", "请求升级成功开始发数据");
                        cardIndex = 0;

                        // For an image shorter than 128 bytes, length is set to the image size, so
                        // the first frame holds the whole image.
                        byte[] b = new byte[((HexAll.length - 0) < length) ? (length = HexAll.length + 0) : length];

                        try {
                            System.arraycopy(HexAll, cardIndex, b, 0, length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cardIndex = cardIndex + length;

                        try {
                            writePacket(composePktUpdate(b));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }

                break;
        }

    }


    protected void setProgressListener(BleOptionCallBack dfuProgress) {
        this.dfuProgress = dfuProgress;
    }

    /**
     * Any exception while reading or sending is only printed; a missing file shows a toast and
     * returns before hexMode is set.
     */
    protected void startApduUpgrade(String path) {

        cardIndex = 0;


        try {


            File f = new File(path);
            if (!f.exists()) {
                Toast.makeText(context.getApplicationContext(), "文件无效", Toast.LENGTH_SHORT).show();
                return;
            }


            FileInputStream fi = new FileInputStream(f);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fi));
            String mLine;
            ArrayList<Byte> group = new ArrayList<>();
            while ((mLine = reader.readLine()) != null) {
                byte[] sedBuf = ParserHex(mLine);

                // Only type-0 records add payload; other record types are read and dropped.
                if (0 == sedBuf[3]) {

                    this.group = new byte[sedBuf[0]];

                    System.arraycopy(sedBuf, 4, this.group, 0, sedBuf[0]);

                    for (byte i : this.group) {
                        group.add(i);
                    }
                }
            }

            HexAll = new byte[group.size()];

            HexAll = toPrimitives(group.toArray(new Byte[group.size()]));

            reader.close();
            // The checksum runs alongside the start frame, and it is needed only once the last
            // chunk has been sent.
            checker(HexAll);
            hexMode = true;

            writePacket(composeStartUpdate());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
