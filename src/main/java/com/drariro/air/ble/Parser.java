/*
 * Exchanges framed packets with a BLE wearable over GATT and turns the replies into callback
 * events. getInstance builds a single shared Parser, checks a licence asset, binds writers to the
 * data and card characteristics, and resets the receive buffers. The host feeds GATT events into
 * onCharacteristicChanged, onCharacteristicWrite and onDescriptorWrite. Notifications are
 * collected until the frame length in the header is reached, then ParserData or ParserDataNfc
 * dispatches on the command byte to onPacket handlers, which decode through native methods and
 * report to BleOptionCallBack. Outgoing commands pass through Send, which serialises them with the
 * static isBusy flag, a small wait queue and a main-looper timeout. Card APDUs block the caller on
 * a CountDownLatch until a reply arrives or APDU_TIME_OUT passes.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton kept in the static parser field. getInstance must be called first, because
 * composePacket, the output streams and the receive buffers are created there and most methods
 * dereference them.
 */
public class Parser {

    /*:>
     * This class is the main class that obtaining data from a device
     * */
    public final static UUID UUID_PAY_SERVICE = UUID.fromString("");
    public final static UUID UUID_PAY_FFE2 = UUID.fromString("");
    public final static UUID UUID_PAY_FFE1 = UUID.fromString("");
    /**
     * Service that holds the data characteristics; getInstance throws when the connected device
     * does not expose it.
     */
    public final static UUID UUID_AIR_DATA_FFF0 = UUID.fromString("");
    public final static UUID UUID_AIR_DATA_FFF2 = UUID.fromString("");
    public final static UUID UUID_AIR_DATA_FFF1 = UUID.fromString("");
    public final static UUID UUID_AIR_DFU_1531 = UUID.fromString("");
    public final static UUID UUID_AIR_DFU_1532 = UUID.fromString("");
    public final static UUID UUID_AIR_DFU_1530 = UUID.fromString("");
    /**
     * Values for the code argument of receiveMathBandEvent; onPacket95 maps the device's event
     * byte onto them.
     */
    public static final int MATHBAND_MESSAGE_DATALEN = 1; //发送数据长度
    public static final int MATHBAND_MESSAGE_ONE_FRAME = 2; //发送一帧数据
    public static final int MATHBAND_MESSAGE_CHECH_ERROR = 3; //一帧数据校验错误
    /**
     * Progress and error codes of the firmware upgrade; resetCmdSender reports
     * DFU_ERROR_DEVICE_DISCONNECTED to the active upgrade helper.
     */
    public static final int DFU_PROCESS_TRANS_DATA = 100;
    public static final int DFU_PROCESS_START_CMD = 103;
    public static final int DFU_PROCESS_WAITE_NOTIFY = 105;
    public static final int DFU_PROCESS_FILE_LOADED = 104;
    public static final int DFU_PROCESS_DFU_SUCCESSFUL = 107;
    public static final int DFU_PROCESS_CHECK_HEX_SIZE = 106;
    public static final int DFU_ERROR_HEX_FILE_NOT_FOUND = 1;
    public static final int DFU_ERROR_DEVICE_DISCONNECTED = 2;
    public static final int DFU_ERROR_SERVICE_NOT_FOUND = 3;
    public static final int DFU_ERROR_CHARA_NOT_FOUND = 4;
    public static final int DFU_ERROR_CHECK_CRC_ERROR = 5;
    public static final int DFU_ERROR_RESP_VAL_DATA_SIZE = 6;
    /**
     * Results handed to receiveBindEvent by onPacket00. A bind request passes its raw sub-code 1
     * to 3, which equals STATUS_BIND_REQUESTING through STATUS_ACCESS_REFUSE.
     */
    public static final int STATUS_BIND_REQUESTING = 0x01;
    public static final int STATUS_ACCESS_AGREE = 0x02;
    public static final int STATUS_ACCESS_REFUSE = 0x03;
    public static final int STATUS_UNBIND_SUCCESS = 0x04;
    public static final int STATUS_UNBIND_FAILED = 0x05;
    public static final String SDK_VERSION = "3.2.9";
    /**
     * Segment identifiers for the code transfer; receiveMathBandEvent streams the common, personal
     * and period segments in that order.
     */
    public static final int MATHBAND_TYPE_COMMON = 1;
    public static final int MATHBAND_TYPE_PERSONAL = 3;
    public static final int MATHBAND_TYPE_PERIOD = 5;
    protected static final String TAG = "PARSER";
    /**
     * When true, extra Log output is written for the busy timer, date corrections, dropped history
     * and short packets.
     */
    public static boolean isDebug = false;
    /**
     * Gates writeEvent; while false, no event rows are written.
     */
    public static boolean logerDb = false;
    /**
     * Milliseconds NfcSend waits for a card reply. A reply arriving later is dropped, and the call
     * returns null because nfcRecvBuf was cleared before sending.
     */
    public static int APDU_TIME_OUT = 10000;
    /**
     * The native library name includes SDK_VERSION, so the static initializer needs a .so with
     * exactly that suffix, or loading the class fails.
     */
    protected static String NDK_SO_NAME = "parser-air" + SDK_VERSION;
    /**
     * When true, getInstance requires the licence asset and takes dfu and bleCategory from it;
     * when false both get fixed values.
     */
    private static boolean checkPcket = true;
    /**
     * Static, so it is shared by every caller. It becomes true once Send has written a command and
     * goes false when a reply handler, a write failure or the timeout message clears it.
     */
    protected static boolean isBusy = false;
    /**
     * Read buffer for the licence asset; getInstance reads it with a single read call, so at most
     * 512 bytes are used.
     */
    private static byte licence[] = new byte[512];
    /**
     * Volatile and assigned inside the synchronized getInstance, so other threads see a fully
     * built instance or null.
     */
    private static volatile Parser parser;

    static {
        // Runs once when the class loads, before any native method below can be called.
        System.loadLibrary(NDK_SO_NAME);
    }

    /**
     * Totals last given to readSportData; they are packed into the sync request by
     * ComposePacket04.
     */
    private int lastStep;
    private int lastCal;
    private int lastDis;
    /**
     * Three 120-byte sleep pages that onPacket0804 fills at offsets 0, 120 and 240 before parsing.
     */
    private byte[] sleepData = new byte[120 * 3];
    /**
     * Sensitivity passed to the native sleep parsers: 120 by default, 60, 80 or 200 for the other
     * SLEEP_LEVEL values.
     */
    private int sleepLevel = 120;
    /**
     * Chooses parserSleep over getSleepParser when the third sleep page arrives; readSleepForTest
     * sets it, and only the no-argument readSleepData clears it.
     */
    private boolean readSleepInTest = false;
    /**
     * Data-channel reassembly: buffer collects notification chunks, and packet receives the
     * finished frame that the handlers read. Both are allocated at 512 bytes in getInstance and
     * are null before it.
     */
    private byte[] buffer;
    private byte[] packet;
    /**
     * Frame length read from header bytes 6 and 7, valid only while _isFindLen is true.
     */
    private int packet_Len;
    /**
     * Number of bytes currently held in buffer; reset to 0 after each dispatched frame and after
     * any overflow or copy error.
     */
    private int buf_Len;
    /**
     * True once the header of the frame being collected has given packet_Len.
     */
    private boolean _isFindLen;
    /**
     * Card-channel equivalents of the data buffers, sized 1024 and created with the object rather
     * than in getInstance.
     */
    private byte[] bufferNfc = new byte[1024];
    private byte[] packetNfc = new byte[1024];
    private int packet_LenNfc;
    private int buf_LenNfc;
    private boolean _isFindLenNfc = false;
    /**
     * Latch for one card request and reply. While its count is 1, NfcSend is waiting, and Send
     * drops data commands.
     */
    private CountDownLatch controller;
    /**
     * Replaced on every getInstance call and passed to the upgrade helper on each DFU event.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Payload of the last card reply, without the 3 header and 2 trailer bytes; cleared at the
     * start of each NfcSend.
     */
    private byte[] nfcRecvBuf = null;
    /**
     * Feature category from the licence; CommonDefine tests it to gate raw step details, heart
     * rate and manager messages.
     */
    private int bleCategory = 0;
    protected int dfu = 0;
    /**
     * Local database used by ReadEvent, and by writeEvent when no content provider answers.
     */
    private DrariroDb dbOp;
    /**
     * Set to null in getInstance when the provider reports no type for QUERY_ALL_URI, which makes
     * writeEvent fall back to dbOp.
     */
    ContentResolver logResolver;
    /**
     * Writer for the data characteristic. onCharacteristicWrite calls ContinueSend on it after
     * each acknowledged write so longer commands go out in pieces.
     */
    private LEOutPutStream outstream;
    /**
     * Writer for the card characteristic; stays null when the connected device has no pay service,
     * and NfcSend then fails at once.
     */
    private LEOutPutStream stmOutStream;
    /**
     * Upgrade helper, created by startUpgradeWithAssets or startUpgradeWithPath and cleared by
     * dfuUpgradeOver.
     */
    private AirDfuAndroid airDfu;
    /**
     * While true, Send drops every command and notifications from the DFU characteristic go to
     * airDfu.
     */
    protected boolean inDfuProgress = false;
    //--------------------------------------------------------------------------

    private ComposePacket composePacket;
    /**
     * May be null; most report paths check it before calling, but ParserSleepData does not.
     */
    private BleOptionCallBack bleOptionCallBack;
    //--------------------------------------------------------------------------

    private boolean allow = false;
    //--------------------------------------------------------------------------
    private LinkedList<PendingPacket> waitList = new LinkedList<Parser.PendingPacket>();
    //--------------------------------------------------------------------------

    private AirApduUpgrade mAirApdu;

    /**
     * Sum of the three segment lengths set by SendMathCodeWithFilePath; the progress percent is
     * sentSizeAll divided by this, times 100.
     */
    private int totalSize;
    /**
     * Code bytes sent so far across all segments, reset to the first chunk size when a transfer
     * starts.
     */
    private int sentSizeAll;
    /**
     * Segment filled from record type 0 of the code file.
     */
    private byte[] mathCode;
    /**
     * Segment filled from record type 4, limited to 8 bytes by the read buffer.
     */
    private byte[] periodCode;
    /**
     * Segment filled from record type 2.
     */
    private byte[] personCode;
    /**
     * Offset into the segment currently being sent; set back to 0 when moving on to the next
     * segment.
     */
    private int mathCodeSentSize = 0;
    /**
     * Largest chunk of code bytes sent per frame; for example a 150-byte segment goes out as 64,
     * 64 and 22.
     */
    private int MATH_SEND_LEN_IN_PACKET = 64;
    /**
     * Runs on the main looper. Message 0 is the busy timeout posted by Send, and handling it
     * releases the next queued command, so queued sends can run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; Send removes and reposts it, so at most one timeout is
            // pending.
            if (msg.what == 0) {
                isBusy = false;
                deviceStatus(isBusy);
            }
        }
    };


    /**
     * Private so that instances come only from getInstance.
     */
    private Parser() {
    }

    /*:>
     * 通过传入的 BluetoothGatt 对象获得API对象
     * <p>
     * 该方法尽在BLE Connect状态有效
     *
     * @param gatt BLE连接时返回的BluetoothGatt
     * @return parser API对象
     * */
    public static synchronized Parser getInstance(Context context, BluetoothGatt gatt)
            throws Exception {
        // The first call builds the object, its packet composer, the content resolver and the
        // local database. Later calls reuse it and only replace the gatt, repeat the licence check
        // and rebuild buffers and writers.
        if (parser == null) {
            parser = new Parser();
            parser.composePacket = new ComposePacket(context, parser);
            parser.logResolver = context.getContentResolver();

            // Always true for a freshly constructed Parser, so the database is created once
            // together with the singleton.
            if (parser.dbOp == null) {
                parser.dbOp = new DrariroDb(context);
            }

            // A provider that reports no type for its URI is treated as absent, and events then go
            // to the local database.
            if (null == parser.logResolver.getType(DrariroEventProvider.QUERY_ALL_URI)) {
                parser.logResolver = null;
            }
        }
        // Set before the licence check, so a call that then throws still leaves the new gatt in
        // place.
        parser.mBluetoothGatt = gatt;
        // Licence path: the asset must exist, must turn into JSON after the native Aes call, and
        // must name this package; any failure throws out of getInstance.
        if (checkPcket) {
            InputStream is = null;
            try {
                is = context.getAssets().open(context.getPackageName() + "_licence.mil");
            } catch (Exception mm) {
            }

            // A missing asset is caught above and leaves is null, so the error message includes
            // the asset name that was expected.
            if (is == null) {
                throw new Exception("licence not found:" + context.getPackageName() + "_licence.mil");
            }

            // read returns -1 for an empty stream, which is rejected; a result of 0 still goes on
            // to produce an empty array.
            int len = is.read(licence);

            if (len < 0) {
                throw new Exception("licence empty");
            }

            // Trims the shared 512-byte buffer to the bytes actually read, so leftover bytes from
            // an earlier read are not parsed.
            byte[] tempbt = new byte[len];
            System.arraycopy(licence, 0, tempbt, 0, len);
            // Native Aes with action 1 must yield JSON text; otherwise the JSONObject constructor
            // throws and getInstance fails.
            byte[] tempbt2 = parser.Aes(tempbt, 1);
            String sssa = new String(tempbt2);
            JSONObject info = new JSONObject(sssa);

            // A licence without a type key is rejected even though optInt would give a default.
            if (!info.has("type")) {
                throw new Exception("licence miss value");
            }
            // Type 1 skips the expiry test. Other types compare the Invaluable number with an
            // integer made by formatting the current date, and throw when the licence value is
            // smaller.
            int type = info.optInt("type", 0);

            if (type != 1) {
                long invaluable = info.optLong("Invaluable", 0);

                if (invaluable < Integer.valueOf(new SimpleDateFormat("")
                        .format(new Date()))) {
                    throw new Exception("licence time out");
                }
            }

            // Category defaults to 0 when absent; every CommonDefine feature test depends on this
            // value.
            parser.bleCategory = info.optInt("category", 0);
            parser.dfu = info.optInt("", 0);

            // The packet field must equal the application's package name, which ties the licence
            // to one app.
            if (!context.getPackageName().equals(info.optString("packet"))) {
                throw new Exception("licence packet error");
            }
        } else {
            // Without the licence check, fixed values are used for the upgrade flag and the
            // category.
            parser.dfu = 1;
            parser.bleCategory = 3;
        }
        //-----------------------------------------------------------------//
        parser._isFindLen = false;
        // Reallocated on every call, so a partly collected frame from an earlier connection is
        // discarded.
        parser.packet = new byte[512];
        parser.buffer = new byte[512];
        parser.packet_Len = 0;
        parser.buf_Len = 0;
        //-
        BluetoothGattService _bleService = gatt.getService(UUID_AIR_DATA_FFF0);

        // The data service is required; its absence stops setup before any writer is created.
        if (_bleService == null) {
            throw new Exception("Sport Service not found");
        }
        //-:输出服务
        BluetoothGattCharacteristic fff0Out = _bleService.getCharacteristic(UUID_AIR_DATA_FFF1);

        // Commands are written to FFF1, while replies arrive as notifications on FFF2.
        if (fff0Out == null) {
            throw new Exception("Sport characteristic not found");
        }

        // The writer keeps the gatt and characteristic; onCharacteristicWrite drives it forward
        // with ContinueSend.
        LEOutPutStream fff0OutPutStream = new LEOutPutStream(gatt, fff0Out);

        // Replaced on each getInstance call, so a writer bound to an old gatt is dropped.
        parser.outstream = fff0OutPutStream;
        _bleService = gatt.getService(UUID_PAY_SERVICE);

        // The pay service is optional; without it stmOutStream keeps its earlier value, which is
        // null on a first setup.
        if (_bleService != null) {
            //-:输出服务
            BluetoothGattCharacteristic stmOut = _bleService
                    .getCharacteristic(UUID_PAY_FFE1);
            // Card commands go to FFE1, and card replies come back as notifications on FFE2.
            LEOutPutStream fe9OutPutStream = new LEOutPutStream(gatt,
                    stmOut);
            parser.stmOutStream = fe9OutPutStream;
        }
        //----------------------------------------------------------------//
        parser.allow = true;
        //----------------------------------------------------------------//
        return parser;
    }

    /*:>
     * 恢复本对象到最基本状态
     * <p>
     * 在app注销以后推荐销毁Parser对象
     * */
    public static void destory() {
        // Returns the singleton to an empty state: it clears busy, ends any upgrade, removes the
        // pending timeout, wakes any caller blocked in NfcSend and drops the instance, so the next
        // getInstance builds a new one.
        isBusy = false;
        parser.dfuUpgradeOver();

        if (parser.handler != null) {
            parser.handler.removeCallbacksAndMessages(null);
        }

        if (parser.controller != null) {
            // Wakes a thread waiting in NfcSend so it returns now instead of after APDU_TIME_OUT.
            parser.controller.countDown();
        }

        parser = null;
    }

    /**
     * Byte-wise CRC-16 with polynomial 0x1021, starting from the given crc. With length 0 the loop
     * does not run and the seed comes back unchanged, so empty input with seed 0xFFFF yields
     * 0xFFFF.
     */
    private static int crc16_compute(int crc, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            // Swaps the two bytes of crc and XORs in the next data byte. The & 0xFF on the byte
            // removes sign extension, and the & 0xFFFF keeps the 32-bit int to 16 bits.
            int value = ((crc << 8 | crc >> 8 & 0xFF) & 0xFFFF ^ data[offset + i] & 0xFF) & 0xFFFF;
            value = (value ^ (value & 0xFF) >> 4) & 0xFFFF;
            value = (value ^ value << 12) & 0xFFFF;
            crc = (value ^ (value & 0xFF) << 5) & 0xFFFF;
        }

        return crc;
    }

    /**
     * Finds the frame length once 8 bytes are buffered and dispatches when the whole frame is
     * present. Bytes beyond packet_Len in the same chunk are lost, because ParserData resets
     * buf_Len to 0.
     */
    private void Check() {

        if (!_isFindLen) {
            // Bytes 6 and 7 are the earliest length field, so nothing is decided until at least 8
            // bytes have arrived.
            if ((buf_Len >= 8)) {/*Not encrypted*/
                // Big-endian 16-bit length of the whole frame; bytes 0x00 0x14 give 20, and
                // dispatch happens once 20 bytes are buffered.
                packet_Len = ((buffer[6] & 0xFF) << 8) + (buffer[7] & 0xFF);//6-7byte
                _isFindLen = true;
            }
        }

        if (_isFindLen) {
            // Chunks that arrive later keep appending until buf_Len reaches the length;
            // onCharacteristicChanged resets when the 512-byte buffer fills first.
            if (buf_Len >= packet_Len) {
                ParserData();
            }
        }
    }

    /**
     * Frames the card channel. A frame starts with 0xF1 or 0xF5, byte 2 is the payload length, and
     * 5 bytes of overhead are added. A length byte of 0x04 therefore means a 9-byte frame.
     */
    private void CheckNfc() {
        if (!_isFindLenNfc) {
            byte packet_stx = bufferNfc[0];

            // If the first byte is neither start value, no length is found and chunks pile up
            // until the buffer fills and onCharacteristicChanged resets it.
            if (buf_LenNfc >= 3 && (packet_stx == (byte) 0xF1 || packet_stx == (byte) 0xF5)) {
                // The 5 extra bytes are the 3-byte header and 2-byte trailer that ParserDataNfc
                // removes from the payload.
                packet_LenNfc = bufferNfc[2] & 0xFF;
                packet_LenNfc = packet_LenNfc + 5;
                _isFindLenNfc = true;
            }
        }

        if (_isFindLenNfc) {
            if (buf_LenNfc >= packet_LenNfc) {
                ParserDataNfc();
            }
        }
    }

    /**
     * Integrity check for sport frames. Native getSecretCode gives the checked length, the bytes
     * before the last two are passed through native encrypt, and the two bytes it returns at the
     * end must match the frame's last two. For a length of 20, bytes 0 to 17 are used and indices
     * 18 and 19 are compared.
     */
    private boolean CheckPacket(byte[] readbuffer) {
        try {
            // Any exception, such as a length shorter than 2 or longer than the array, is caught
            // below and counts as a failed check.
            int len = getSecretCode(readbuffer);
            byte[] crcbytearray = new byte[len];
            // The copy leaves the final two slots zero, so encrypt receives a buffer of the full
            // length with room for its result.
            System.arraycopy(readbuffer, 0, crcbytearray, 0, len - 2);
            crcbytearray = encrypt(crcbytearray);

            if (crcbytearray[len - 2] == readbuffer[len - 2]
                    && crcbytearray[len - 1] == readbuffer[len - 1]) {
                return true;
            }
        } catch (Exception mm) {
            mm.printStackTrace();
        }

        return false;
    }

    /**
     * Sends one card frame and blocks the calling thread until the reply counts down the latch or
     * APDU_TIME_OUT passes. Because the countdown comes from onCharacteristicChanged, calling this
     * on the thread that delivers GATT callbacks stalls for the full timeout.
     */
    private byte[] NfcSend(byte[] cardDatas) {
        // Refuses while the data channel is busy and returns null at once, without queueing.
        if (isBusy) {
            Log.e(TAG, "Sport Channel Busy");
            return null;
        }
        //----------------------------------
        nfcRecvBuf = null;

        if (stmOutStream != null) {

            // Releases any earlier waiter before a new latch replaces it, so that thread is not
            // left blocked.
            if (controller != null && controller.getCount() != 0) {
                controller.countDown();
            }
            //----------------------------------
            controller = new CountDownLatch(1);

            try {
                // A write failure clears busy, which also sends the next queued data command, and
                // returns null.
                stmOutStream.write(cardDatas, 0, cardDatas.length);
            } catch (Exception mm) {
                isBusy = false;
                deviceStatus(isBusy);
                mm.printStackTrace();
                return null;
            }
            //-
            try {
                // The await result is ignored; a timeout shows only as nfcRecvBuf still being
                // null.
                controller.await(APDU_TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (Exception mm) {
            }
            //-
            controller.countDown();
            // Clears isBusy and releases one queued data command, even though this path never set
            // isBusy.
            isBusy = false;
            deviceStatus(isBusy);
        } else {
            // Without a card writer the call returns null immediately and still releases the data
            // queue.
            System.err.println("CAN NOT FIND CARD WRITE");
            isBusy = false;
            deviceStatus(isBusy);
            return null;
        }
        //----------------------------------
        return nfcRecvBuf;
    }

    /**
     * 数据包解析
     */
    private void ParserData() {
        // Resets the collector first, so the next notification starts a new frame even while the
        // handlers below run.
        buf_Len = 0;
        _isFindLen = false;
        System.arraycopy(buffer, 0, packet, 0, packet_Len);
        // Byte 8 is the command. A command with no case here does nothing, so isBusy stays set
        // until the timeout message clears it.
        int packet_cmd = (packet[8] & 0xFF);

        switch (packet_cmd) {
            case 0x00://common event
                onPacket00();
                break;

            case 0x01://version
                onPacket01();
                break;

            case 0x04://time sync
                // The time-sync reply starts the sport-data sequence by requesting the first
                // block, then reports byte 9 to the callback.
                requestData();

                if (bleOptionCallBack != null) {
                    bleOptionCallBack.receiveTimeSyncCall(packet[9] & 0xFF);
                    writeEvent("receiveTimeSyncCall", "");
                }

                break;

            case 0x05:
                isBusy = false;
                deviceStatus(isBusy);
                break;

            case 0x08:
                onPacket08();
                break;

            case 0x90:
                onPacket90();
                break;

            case 0x91:
                isBusy = false;
                deviceStatus(isBusy);

                if (bleOptionCallBack != null) {
                    // Builds the tag from bytes 8 and 9, so byte 9 of 0x02 gives 0x9102.
                    bleOptionCallBack.receiveDeviceCtrl(
                            ConfigTag.getEmun(((packet[8] & 0xFF) << 8) + (packet[9] & 0xFF)));
                }

                break;

            case 0x92:
                onPacket92();
                break;

            case 0x95:
                onPacket95();
                isBusy = false;
                deviceStatus(isBusy);
                break;

            case 0x9E:
                onPacket9E();
                break;

            case 0x9F://battery
                // Battery level is the unsigned byte at index 10.
                int battery = packet[10] & 0xFF;

                isBusy = false;
                deviceStatus(isBusy);
                if (bleOptionCallBack != null) {
                    bleOptionCallBack.receiveDeviceBattery(battery);
                    writeEvent("receiveDeviceBattery", "" + battery);
                }

                break;
        }
    }

    /*---------------------------------------*/
    private void ParserDataNfc() {
        // Takes the completed card frame and, for the two accepted frame kinds, stores its payload
        // and wakes NfcSend.
        buf_LenNfc = 0;
        _isFindLenNfc = false;
        System.arraycopy(bufferNfc, 0, packetNfc, 0, packet_LenNfc);

        byte[] tempbyte = new byte[packet_LenNfc];
        System.arraycopy(bufferNfc, 0, tempbyte, 0, packet_LenNfc);

        // The key is the sum of the first byte and the byte before the last. A 0xF1 frame with
        // 0xF2 there sums to 0x1E3, and a 0xF5 frame with 0xF6 sums to 0x1EB; other sums leave
        // nfcRecvBuf null, so the waiter times out.
        switch ((tempbyte[0] & 0xFF) + (tempbyte[tempbyte.length - 2] & 0xFF)) {
            case 0x01E3:
                // Keeps bytes 3 up to length minus 2, which removes the 3-byte header and the
                // 2-byte trailer.
                nfcRecvBuf = Arrays.copyOfRange(tempbyte, 3, tempbyte.length - 2);

                if (controller != null) {
                    controller.countDown();
                }

                break;

            case 0x01EB:
                nfcRecvBuf = Arrays.copyOfRange(tempbyte, 3, tempbyte.length - 2);

                if (controller != null) {
                    controller.countDown();
                }

                break;
        }
    }

    /**
     * Writes one command, or defers it. In order: it drops the command while a card exchange or an
     * upgrade is running, queues it when busy unless isBack is set, writes it, marks busy and arms
     * the timeout. Synchronized, so queue changes and writes from different threads do not
     * interleave.
     */
    private synchronized void Send(byte[] buffer, boolean isBack, boolean ackBack) {
        // A card exchange owns the link while the latch count is nonzero, so data commands are
        // dropped rather than queued.
        if (controller != null && controller.getCount() != 0) {
            Log.e("#################", "APDU WORKING.. CMD IGNORE");
            return;
        }

        // During an upgrade every command is dropped, including follow-up requests sent with
        // isBack.
        if (inDfuProgress) {
            Log.e("#################", "upgrading cmd ignore");
            return;
        }

        // isBack is set by follow-up requests within a running exchange, such as the next data
        // block or sleep page, so they pass the busy gate that holds back new requests.
        if (isBusy && !isBack) {
            PendingPacket pp = new PendingPacket(buffer, isBack, ackBack);

            // When 8 commands are already waiting, the whole queue is discarded before the new one
            // is added.
            if (waitList.size() >= 8) {
                waitList.clear();
            }

            // Uses PendingPacket.equals, so a repeat of a command already waiting is not queued
            // twice.
            if (!waitList.contains(pp)) {
                waitList.add(pp);
            }

            return;
        }

        // Write errors clear busy and release the queue, so one failing command does not block
        // those behind it.
        if (allow) {
            try {
                outstream.write(buffer, 0, buffer.length);
            } catch (Exception mm) {
                isBusy = false;
                deviceStatus(isBusy);
                mm.printStackTrace();
                return;
            }
        }

        // Busy is set after the write, and stays set until a reply, a failure or the timeout
        // clears it.
        isBusy = true;
        deviceStatus(isBusy);

        // Commands that expect no reply get a 3 s timeout; commands with ackBack get 10 s.
        if (isBusy && !ackBack) {
            if (isDebug) {
                Log.e("#################", "Busy false in 3s");
            }

            // Restarts the timer, so each new command gets its full interval from the moment it is
            // written.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        } else if (isBusy) {
            if (isDebug) {
                Log.e("#################", "Busy default false in 10s");
            }

            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * 设备空闲时发送队列中的下一条指令
     */
    private void deviceStatus(boolean busy) {
        // Reacts only to the not-busy state by sending the oldest waiting command. Because Send
        // sets busy again, the queue drains one command per reply or timeout. A failing write
        // calls back into this method, so a broken link empties the queue one command after
        // another.
        if (!busy) {
            if (isDebug) {
                Log.e("#################", "\u66f4\u65b0\u72b6\u6001\u4e3a\uff1a" + isBusy);
            }

            handler.removeMessages(0);
            PendingPacket pp = waitList.poll();

            if (pp != null) {
                Send(pp.arr, pp.append, pp.hasAck);
            }
        }
    }

    /**
     * Handles bind events: byte 9 is the phase (1 request, 2 access, 3 unbind) and byte 11 is the
     * result. For example, phase 2 with result 1 reports STATUS_ACCESS_AGREE.
     */
    private void onPacket00() {
        isBusy = false;
        deviceStatus(isBusy);

        // The event is logged as phase and result, such as "2|1", before any callback.
        String dataFoEV = "" + (packet[9] & 0xFF) + "|" + (packet[11] & 0xFF);
        writeEvent("receiveBindEvent", dataFoEV);

        // Phases outside 1 to 3 are logged but produce no callback.
        switch (packet[9] & 0xFF) {
            case 1:
                // In the request phase only results 1, 2 and 3 are forwarded, unchanged.
                switch (packet[11] & 0xFF) {
                    case 1:
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveBindEvent(1);
                        }

                        break;

                    case 2:
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveBindEvent(2);
                        }

                        break;

                    case 3:
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveBindEvent(3);
                        }

                        break;
                }

                break;

            // Any result other than 1 counts as a refusal.
            case 2:
                if (bleOptionCallBack != null) {
                    bleOptionCallBack.receiveBindEvent(
                            (packet[11] & 0xFF) == 1 ? STATUS_ACCESS_AGREE
                                    : STATUS_ACCESS_REFUSE);
                }

                break;

            case 3:
                if (bleOptionCallBack != null) {
                    bleOptionCallBack.receiveBindEvent(
                            (packet[11] & 0xFF) == 1 ? STATUS_UNBIND_SUCCESS
                                    : STATUS_UNBIND_FAILED);
                }

                break;
        }
    }

    /**
     * Busy is not cleared here, so after a version reply the next command waits for the timeout.
     */
    private void onPacket01() {
        // version replies are ignored
    }

    /**
     * Entry for every sport-data reply: the frame must first pass CheckPacket, and then byte 9
     * selects the sub-command.
     */
    private void onPacket08() {
        // On a failed check the callback gets the sub-command through onCrcError, and the
        // collector is reset.
        if (!CheckPacket(packet)) {
            if (bleOptionCallBack != null) {
                isBusy = false;
                deviceStatus(isBusy);
                bleOptionCallBack.onCrcError(packet[9]);
                writeEvent("", "" + (int) packet[9]);
            }

            buf_Len = 0;
            _isFindLen = false;
            return;
        }

        // Byte 9 is compared as a signed byte, which matches for the sub-commands 0 to 6 listed
        // here.
        switch (packet[9]) {
            case 0:
                onPacket0800();
                break;

            case 1:
                onPacket0801();
                break;

            case 2:
                onPacket0802();
                break;

            case 3:
                onPacket0803();
                break;

            case 4:
                onPacket0804();
                break;

            case 5:
                onPacket0805(packet);
                break;

            case 6:
                onPacket0806(packet);
                break;
        }
    }

    /**
     * End of a sport sync sequence: clears busy and tells the callback that no more sport data
     * will follow.
     */
    private void onPacket0800() {

        isBusy = false;
        deviceStatus(isBusy);
        if (bleOptionCallBack != null) {
            bleOptionCallBack.receiveSpDataDoneCall();
            writeEvent("receiveSpDataDoneCall", "");
        }
    }

    /**
     * One day of history. Requesting the next block right away keeps the sequence going until the
     * device sends sub-command 0.
     */
    private void onPacket0801() {
        parserStepHistory(packet);
        requestData();
    }

    /**
     * Detailed step records. Native getDetailCode gives the payload length, and 12 more bytes
     * cover the header and trailer. Only raw-value categories with a callback decode them, but the
     * next block is requested in all cases.
     */
    private void onPacket0802() {
        byte[] spDetailData = packet;

        if (!CheckPacket(spDetailData)) {
            return;
        }

        // The copied length must not exceed 512 or the arraycopy throws, which
        // onCharacteristicChanged catches, resetting the collector.
        int len = getDetailCode(spDetailData) + 12;
        byte[] realPacked = new byte[len];
        System.arraycopy(spDetailData, 0, realPacked, 0, len);

        // Categories without raw values still continue the sequence through requestData below.
        if (CommonDefine.isRawValue(bleCategory)) {
            if (bleOptionCallBack != null) {
                DetailSpData[] details = null;
                details = getRawSteps(realPacked);

                if (details != null && details.length > 0) {
                    Calendar cnow = Calendar.getInstance();
                    Calendar c24out = Calendar.getInstance();

                    // A year below 2017 is replaced by the current year, or by last year when the
                    // record is from December and December lies after the current month. In March
                    // 2024 such a December record becomes 2023.
                    if (details[0].year < 2017) {
                        if (details[0].month > cnow.get(Calendar.MONTH) + 1
                                && details[0].month == 12) {
                            details[0].year = cnow.get(Calendar.YEAR) - 1;
                        } else {
                            details[0].year = cnow.get(Calendar.YEAR);
                        }

                        if (isDebug) {
                            Log.e(TAG, "#Date Checked");
                        }
                    }

                    // Only the first record is checked, at the start of its hour; the month is
                    // made 0-based for Calendar.
                    c24out.set(details[0].year, details[0].month - 1, details[0].day,
                            details[0].hour, 0);
                    // Elapsed seconds from that hour to now, which the lines below turn into whole
                    // hours.
                    long deltaTime = cnow.getTimeInMillis() - c24out.getTimeInMillis();
                    deltaTime /= 1000;
                    int dueHours = (int) (deltaTime / 3600F);

                    // Hours of the last 24 still ahead of the record; a record 6 hours old gives
                    // 18.
                    dueHours = 24 - dueHours;

                    // 18 of 24 hours gives 75; a record 30 hours old gives -6, which becomes 0
                    // after clamping.
                    float mPre = ((float) dueHours) / 24F * 100;
                    int tmp = (int) mPre;

                    if (tmp < 0) {
                        tmp = 0;
                    } else if (tmp > 100) {
                        tmp = 100;
                    }

                    bleOptionCallBack.receiveDetailSpDataCall(details[0], tmp, realPacked);
                    writeEvent("receiveDetailSpDataCall", Arrays.toString(details[0].step));
                }
            }
        }

        // Requested even when the frame was not decoded, so the device moves on to its next block.
        requestData();
    }

    /**
     * Current totals are reported and the next block is requested, in the same chain as history
     * days.
     */
    private void onPacket0803() {
        parserStep1(packet);
        requestData();
    }

    /**
     * Sleep pages. Byte 10 is the page number 1 to 3, and each page puts 120 bytes from offset 11
     * into sleepData. Pages 1 and 2 request the next page with isBack set, so the request passes
     * the busy gate.
     */
    private void onPacket0804() {
        switch (packet[10]) {
            case 0x01:
                // Page 1 fills bytes 0 to 119; a page that never arrives leaves that range holding
                // older data.
                System.arraycopy(packet, 11, sleepData, 0, 120);
                Send(composePacket.ComposeSleepData((byte) 0x04, (byte) 0x02), true, true);
                break;

            case 0x02:
                System.arraycopy(packet, 11, sleepData, 120, 120);
                Send(composePacket.ComposeSleepData((byte) 0x04, (byte) 0x03), true, true);
                break;

            // The last page ends the exchange: busy is cleared and all 360 bytes are parsed.
            case 0x03:
                System.arraycopy(packet, 11, sleepData, 240, 120);

                CommonDefine.isRawValue(bleCategory);

                isBusy = false;
                deviceStatus(isBusy);

                if (bleOptionCallBack != null) {
                    // The test path parses with sleepLevel alone; the normal path also passes a
                    // minute count based on the current time.
                    if (readSleepInTest) {
                        writeEvent("receiveSleepDataCall\u7720", Converter.byteArrayToHexString(sleepData));
                        bleOptionCallBack.receiveSleepDataCall(
                                parserSleep(sleepData, sleepLevel), sleepData);
                    } else {
                        Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int h;

                        // Moves the hour by 12, so the count starts from noon.
                        if (hour >= 12) {
                            h = hour - 12;
                        } else {
                            h = hour + 12;
                        }

                        // At 08:30 h is 20, so sm is 20*60+30 = 1230.
                        int sm = h * 60 + c.get(Calendar.MINUTE);

                        // Before 05:00 and from noon on, sm is fixed at 23*60 = 1380 instead of
                        // the current time.
                        if (hour < 5 || hour > 11) {
                            sm = (12 + 11) * 60;
                        }

                        writeEvent("receiveSleepDataCall", Converter.byteArrayToHexString(sleepData));
                        bleOptionCallBack.receiveSleepDataCall(
                                getSleepParser(sleepData, sm, sleepLevel), sleepData);
                    }
                }

                break;
        }
    }

    /**
     * Report values pushed by the device. Both values are big-endian 32-bit ints, and the second
     * is multiplied by 100 before it is reported.
     */
    private void onPacket0805(byte[] tempbt) {
        if (!CheckPacket(tempbt)) {
            return;
        }

        // Bytes 10 to 13 give the step count; 00 00 01 00 gives 256.
        int tempSteps = ((tempbt[10]) & 0xFF) << 24;
        tempSteps += ((tempbt[11]) & 0xFF) << 16;
        tempSteps += ((tempbt[12]) & 0xFF) << 8;
        tempSteps += ((tempbt[13]) & 0xFF);
        // Bytes 14 to 17; a raw 5 is reported as 500.
        int tempLast = ((tempbt[14]) & 0xFF) << 24;
        tempLast += ((tempbt[15]) & 0xFF) << 16;
        tempLast += ((tempbt[16]) & 0xFF) << 8;
        tempLast += ((tempbt[17]) & 0xFF);

        if (bleOptionCallBack != null) {
            // No busy handling here, since the device also sends this frame unasked through the
            // short-packet path.
            bleOptionCallBack.receiveReportValue(tempSteps, tempLast * 100);
            writeEvent("receiveReportValue", "" + tempSteps + "/" + tempLast * 100);
        }
    }

    /**
     * Heart-rate data. Byte 10 selects the record list (1), the end marker (0) or a single value
     * (2).
     */
    private void onPacket0806(byte[] tempbt) {
        // The frame is either packet or a raw notification from the short-packet path, so offsets
        // are taken from the start of that frame.
        int typetype = tempbt[10] & 0xFF;

        switch (typetype) {
            case 1://heart rate
                // hsize is the frame length minus 13 header and trailer bytes; a frame of 18 bytes
                // gives 5.
                int hsize = ((tempbt[6] & 0xFF) << 8) + (tempbt[7] & 0xFF) - 13;

                // A long record holds a 16-bit value from bytes 11 and 12, bytes 13 and 14, and 48
                // raw bytes from offset 15.
                if (hsize > 41) {
                    byte[] rawHeartBtye = new byte[48];
                    System.arraycopy(tempbt, 15, rawHeartBtye, 0, 48);
                    ArrayList<HeartRate> tmp = new ArrayList<HeartRate>();
                    tmp.add(new HeartRate(
                            ((tempbt[11] & 0xFF) << 8) + (tempbt[12] & 0xFF),
                            tempbt[13] & 0xFF, tempbt[14] & 0xFF, rawHeartBtye));

                    if (CommonDefine.isHrValue(bleCategory)) {
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRateDatas(tmp);
                            writeEvent("receiveHeartRateDatas", Converter.byteArrayToHexString(rawHeartBtye));
                        }
                        // Asks for the next record with isBack set, but only for categories with
                        // heart rate.
                        Send(composePacket.ComposePacket0806(), true, true);
                    }
                } else if (hsize == 5) {
                    byte[] rawHeartBtye = new byte[1];
                    System.arraycopy(tempbt, 15, rawHeartBtye, 0, 1);
                    // Bytes 11 to 14 are a big-endian count of seconds; the multiplication by 1000
                    // below turns it into milliseconds for Date.
                    long timeLong = ((tempbt[11] & 0xFF));
                    timeLong = timeLong << 8;
                    timeLong += (tempbt[12] & 0xFF);
                    timeLong = timeLong << 8;
                    timeLong += (tempbt[13] & 0xFF);
                    timeLong = timeLong << 8;
                    timeLong += (tempbt[14] & 0xFF);
                    // The date is formatted in the device's default time zone, and month and day
                    // are cut from the text; a failed parse leaves them at 0.
                    SimpleDateFormat localDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String siii = localDateFormat.format(new Date(timeLong * 1000));
                    String[] ssrrweree = siii.split(" ")[0].split("-");
                    int mMonth = 0, mDay = 0;

                    try {
                        Integer.parseInt(ssrrweree[0]);
                    } catch (NumberFormatException mew) {
                        mew.printStackTrace();
                    }

                    try {
                        mMonth = Byte.parseByte(ssrrweree[1]);
                    } catch (NumberFormatException mew) {
                        mew.printStackTrace();
                    }

                    try {
                        mDay = Byte.parseByte(ssrrweree[2]);
                    } catch (NumberFormatException mew) {
                        mew.printStackTrace();
                    }

                    ArrayList<HeartRate> tmp = new ArrayList<HeartRate>();
                    tmp.add(new HeartRate((int) timeLong, mMonth, mDay, rawHeartBtye));

                    if (CommonDefine.isHrValue(bleCategory)) {
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRateDatas(tmp);
                            writeEvent("receiveHeartRateDatas", Converter.byteArrayToHexString(rawHeartBtye));
                        }
                        Send(composePacket.ComposePacket0806(), true, true);
                    }
                } else if (hsize == 41) {
                    // A 41-byte body ends the transfer, so busy is cleared and no further request
                    // is sent.
                    isBusy = false;
                    deviceStatus(isBusy);
                    byte[] rawTempBytes = new byte[hsize];
                    System.arraycopy(tempbt, 11, rawTempBytes, 0, hsize);
                    ArrayList<HeartRate> tmp = new ArrayList<HeartRate>();

                    // The loop runs for i of 0 and 28 and reads two 24-byte blocks at offsets 15
                    // and 43, each after 4 leading bytes.
                    for (int i = 0; i < hsize; i += 28) {
                        byte[] rawHeartBtye = new byte[24];
                        System.arraycopy(tempbt, 15 + i, rawHeartBtye, 0, 24);
                        tmp.add(new HeartRate(((tempbt[11 + i] & 0xFF) << 8)
                                + (tempbt[12 + i] & 0xFF), tempbt[13 + i] & 0xFF,
                                tempbt[14 + i] & 0xFF, rawHeartBtye));
                    }

                    if (CommonDefine.isHrValue(bleCategory)) {
                        if (bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRateDatas(tmp);
                            writeEvent("receiveHeartRateDatas", Converter.byteArrayToHexString(rawTempBytes));
                        }
                    }
                }

                //-------------
                break;

            // End marker: the callback receives null to signal that no more records follow.
            case 0://over
                isBusy = false;
                deviceStatus(isBusy);

                if (CommonDefine.isHrValue(bleCategory)) {
                    if (bleOptionCallBack != null) {
                        bleOptionCallBack.receiveHeartRateDatas(null);
                        writeEvent("receiveHeartRateDatasOver", "");
                    }
                }

                break;

            case 2://single heart rate value
                isBusy = false;
                deviceStatus(isBusy);

                // A single value is reported only when the length byte is below 32 and the value
                // is above 0.
                if (((tempbt[7]) & 0xFF) < 32) {
                    if ((tempbt[11] & 0xFF) > 0) {
                        if (CommonDefine.isHrValue(bleCategory)) {
                            if (bleOptionCallBack != null) {
                                bleOptionCallBack.receiveHeartRate(tempbt[11] & 0xFF,
                                        0.0F, "");
                                writeEvent("receiveHeartRate", "" + (tempbt[11] & 0xFF));
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Device control event. The tag is built only when byte 9 is 1 and byte 10 is 0x90, so it is
     * 0x90 followed by byte 11; byte 11 of 0x04 gives 0x9004.
     */
    private void onPacket90() {
        isBusy = false;
        deviceStatus(isBusy);

        // Busy is cleared above even when the frame does not match.
        if (packet[9] == 1 && (packet[10] & 0xFF) == 0x90 && bleOptionCallBack != null) {
            int tags = packet[10] & 0xFF;
            tags = tags * 256 + (packet[11] & 0xFF);

            writeEvent("receiveDeviceCtrl", ConfigTag.getEmun(tags).name());
            bleOptionCallBack.receiveDeviceCtrl(ConfigTag.getEmun(tags));
        }
    }

    /**
     * Device is shutting down; busy is cleared so that waiting commands are released.
     */
    private void onPacket92() {
        //shutdown
        isBusy = false;
        deviceStatus(isBusy);

        if (bleOptionCallBack != null) {
            bleOptionCallBack.receiveDeviceCtrl(ConfigTag.TAG_CTRL_SHUTDOWN);
            writeEvent("receiveDeviceCtrl", ConfigTag.TAG_CTRL_SHUTDOWN.name());
        }
    }

    /**
     * Maps the device's event byte to a segment type and a message code for receiveMathBandEvent;
     * ParserData clears busy after each one.
     */
    private void onPacket95() {
        switch (packet[9])//the order of event id is inverted
        {
            case 0:
                receiveMathBandEvent(0, MATHBAND_MESSAGE_DATALEN);
                break;

            case 1:
                receiveMathBandEvent(MATHBAND_TYPE_COMMON, MATHBAND_MESSAGE_ONE_FRAME);
                break;

            case 2:
                receiveMathBandEvent(MATHBAND_TYPE_COMMON, MATHBAND_MESSAGE_CHECH_ERROR);
                break;

            case 3:
                receiveMathBandEvent(MATHBAND_TYPE_PERSONAL, MATHBAND_MESSAGE_ONE_FRAME);
                break;

            case 4:
                receiveMathBandEvent(MATHBAND_TYPE_PERSONAL, MATHBAND_MESSAGE_CHECH_ERROR);
                break;

            case 5:
                receiveMathBandEvent(MATHBAND_TYPE_PERIOD, MATHBAND_MESSAGE_ONE_FRAME);
                break;
        }
    }

    /**
     * Config replies: sub-command 0 acknowledges a setDeviceConfig write, and 1 carries the values
     * asked for by readDeviceConfig.
     */
    private void onPacket9E() {
        switch (packet[9]) {
            case 0:
                onPacket9E00();
                break;

            case 1:
                HashMap<ConfigTag, Object> configs = parseTags();
                isBusy = false;
                deviceStatus(isBusy);

                if (bleOptionCallBack != null) {
                    bleOptionCallBack.receiveDeviceConfigInfo(configs);
                    writeEvent("receiveDeviceConfigInfo", "");
                }

                break;
        }
    }

    /**
     * Bytes 10 and 11 form the tag that was written, for example 0x9E04.
     */
    private void onPacket9E00() {
        isBusy = false;
        deviceStatus(isBusy);

        // Busy is cleared before the check, so the queue moves on even without a callback.
        if (bleOptionCallBack != null) {
            bleOptionCallBack.receiveSetDeviceConfig(
                    ConfigTag.getEmun((packet[10] & 0xFF) * 256 + (packet[11] & 0xFF)));
        }
    }

    /**
     * Reads tag-length-value entries: a 2-byte tag, a 1-byte length, then the value. The result
     * maps each ConfigTag to a Byte, Boolean, Integer, String, byte array, ClockType pair or
     * MathCodeConfig.
     */
    private HashMap<ConfigTag, Object> parseTags() {
        // The body is the frame length minus 10 header and 2 trailer bytes; a 30-byte frame gives
        // 18 bytes of entries.
        int readLen = ((packet[6] & 0xFF) << 8) + (packet[7] & 0xFF) - 12;
        byte[] mBuffer = new byte[readLen];
        System.arraycopy(packet, 10, mBuffer, 0, readLen);
        int start = 0;
        HashMap<ConfigTag, Object> mResult = new HashMap<ConfigTag, Object>();

        // At least 3 bytes must remain for a tag and its length.
        while (start + 2 < readLen) {
            // A zero length byte ends parsing, so entries after it are ignored.
            if (mBuffer[start + 2] == 0) {
                break;
            }

            // Big-endian tag; bytes 0x9E 0x04 give 0x9E04.
            int tagValue = mBuffer[start] & 0xFF;
            tagValue = tagValue << 8;
            tagValue += mBuffer[start + 1] & 0xFF;

            // alarm work days
            if (tagValue == 0x9E23 && mBuffer[start + 2] != 2) {
                // The work-day entry takes a fixed 4 bytes and fills the same ClockType pair as
                // the alarm-time entry, so the two can arrive in either order.
                Object mclock = mResult.get(ConfigTag.TAG_ALARM);
                int workDays1 = mBuffer[start + 2] & 0xFF;
                int workDays2 = mBuffer[start + 3] & 0xFF;
                ClockType[] tmpClicks;

                if (mclock == null) {
                    tmpClicks = new ClockType[]{new ClockType(), new ClockType()};
                } else {
                    tmpClicks = (ClockType[]) mclock;
                }

                // A day byte with its top bit set keeps the low 7 bits; 0x9F becomes 0x1F.
                tmpClicks[0].setWorkDays((workDays1 >> 7 & 1) == 1 ? workDays1 & 0x7F : workDays1);
                tmpClicks[1].setWorkDays((workDays2 >> 7 & 1) == 1 ? workDays2 & 0x7F : workDays2);
                start += 4;
                continue;
            }

            Object tagReturn = "";
            ConfigTag mTag = null;

            switch (tagValue) {
                case 0x9E15://device's id
                    mTag = ConfigTag.TAG_DEVICE_ID;

                    // Copies up to the length byte as characters and stops at the first NUL. The
                    // start position still advances by the full length, so padding after the NUL
                    // is skipped.
                    for (int i = 0; i < mBuffer[start + 2]; i++) {
                        if (mBuffer[start + 3 + i] == '\0') {
                            break;
                        }

                        tagReturn = tagReturn + "" + (char) mBuffer[start + 3 + i];
                    }

                    // The next entry begins at the tag, plus 3, plus the stated length.
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E17://hardware
                    mTag = ConfigTag.TAG_HARDWARE_VERSION;

                    for (int i = 0; i < mBuffer[start + 2]; i++) {
                        if (mBuffer[start + 3 + i] == '\0') {
                            break;
                        }

                        tagReturn = tagReturn + "" + (char) mBuffer[start + 3 + i];
                    }

                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E16://firmware
                    mTag = ConfigTag.TAG_SOFTWARE_VEERSION;

                    for (int i = 0; i < mBuffer[start + 2]; i++) {
                        if (mBuffer[start + 3 + i] == '\0') {
                            break;
                        }

                        tagReturn = tagReturn + "" + (char) mBuffer[start + 3 + i];
                    }

                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E04://1 byte step length
                    mTag = ConfigTag.TAG_USER_STEPLEN;
                    // Single-byte values are boxed as a signed Byte, so 0xAF comes back as -81.
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E03://1 byte sex
                    mTag = ConfigTag.TAG_USER_SEX;
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E08://1 byte age
                    mTag = ConfigTag.TAG_USER_AGE;
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E05://1 byte vibrate
                    mTag = ConfigTag.TAG_MSG_VIBRATE;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E0A://1 byte oled light
                    mTag = ConfigTag.TAG_OLED_LIGHT;
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E25://1 byte press vibrate
                    mTag = ConfigTag.TAG_PRESS_VIBRATE;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E24://1 byte light enable
                    mTag = ConfigTag.TAG_LIGHT_ENABLE;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E31://1 byte auto work
                    mTag = ConfigTag.TAG_HEARTRATE_AUTO_WORK;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                // Two alarms of 3 bytes each: an on flag, the hour and the minute. If the work-day
                // entry came first, its array is reused, so both kinds of data end up in one
                // object.
                case 0x9E07://
                    mTag = ConfigTag.TAG_ALARM;
                    Object mclock = mResult.get(mTag);
                    ClockType[] tmpClicks = null;

                    if (mclock == null) {
                        tmpClicks = new ClockType[]{new ClockType(), new ClockType()};

                        // Only a flag byte of exactly 1 means on.
                        tmpClicks[0].setOpen(mBuffer[start + 3] == 1);
                        tmpClicks[0].setHour(mBuffer[start + 4] & 0xFF);
                        tmpClicks[0].setMin(mBuffer[start + 5] & 0xFF);

                        tmpClicks[1].setOpen(mBuffer[start + 6] == 1);
                        tmpClicks[1].setHour(mBuffer[start + 7] & 0xFF);
                        tmpClicks[1].setMin(mBuffer[start + 8] & 0xFF);
                    } else {
                        // The same setters as above, applied to the array that the work-day entry
                        // created.
                        tmpClicks = (ClockType[]) mclock;

                        tmpClicks[0].setOpen(mBuffer[start + 3] == 1);
                        tmpClicks[0].setHour(mBuffer[start + 4] & 0xFF);
                        tmpClicks[0].setMin(mBuffer[start + 5] & 0xFF);

                        tmpClicks[1].setOpen(mBuffer[start + 6] == 1);
                        tmpClicks[1].setHour(mBuffer[start + 7] & 0xFF);
                        tmpClicks[1].setMin(mBuffer[start + 8] & 0xFF);
                    }

                    tagReturn = tmpClicks;
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E3A://
                    mTag = ConfigTag.TAG_CTRL_SEPOWER;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E30://2 byte broadcast hz
                    mTag = ConfigTag.TAG_BT_BROADCAST_HZ;
                    tagReturn = ((mBuffer[start + 3] & 0xFF) << 8) + (mBuffer[start + 4] & 0xFF);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E0D://1 byte light value
                    mTag = ConfigTag.TAG_DISPLAY_LIGHT;
                    // This flag is read from the third value byte, at offset +5.
                    tagReturn = Boolean.valueOf(mBuffer[start + 5] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E32://16 byte ibeacon uuid
                    mTag = ConfigTag.TAG_IBEACON_UUID;
                    // Always copies 16 bytes; the start position still moves by the stated length.
                    tagReturn = Arrays.copyOfRange(mBuffer, start + 3, start + 3 + 16);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E33://2 byte ibeacon major
                    mTag = ConfigTag.TAG_IBEACON_MAJOR;
                    tagReturn = ((mBuffer[start + 3] & 0xFF) << 8) + (mBuffer[start + 4] & 0xFF);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E34://2 byte ibeacon minor
                    mTag = ConfigTag.TAG_IBEACON_MINOR;
                    tagReturn = ((mBuffer[start + 3] & 0xFF) << 8) + (mBuffer[start + 4] & 0xFF);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E35://1 byte bt power
                    mTag = ConfigTag.TAG_BT_POWER;
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E0F://1 byte antilost delay
                    mTag = ConfigTag.TAG_ANTILOST_DELAY;
                    tagReturn = mBuffer[start + 3];
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E10://
                    mTag = ConfigTag.TAG_ANTILOST_ENABLE;
                    tagReturn = Boolean.valueOf(mBuffer[start + 3] == 0x01);
                    start = start + 3 + mBuffer[start + 2];
                    break;

                case 0x9E29://2 byte acns filter
                    mTag = ConfigTag.TAG_ACNS_FLITER;
                    tagReturn = ((mBuffer[start + 3] & 0xFF) << 8) + (mBuffer[start + 4] & 0xFF);
                    start = start + 3 + mBuffer[start + 2];
                    break;
                case 0x9E36://4 byte recharge
                    mTag = ConfigTag.TAG_DEBUG_RECHARGE;
                    // Four bytes make a big-endian int; 00 00 01 2C gives 300.
                    tagReturn = ((mBuffer[start + 3]) & 0xFF) << 24
                            | ((mBuffer[start + 4]) & 0xFF) << 16
                            | ((mBuffer[start + 5]) & 0xFF) << 8
                            | ((mBuffer[start + 6]) & 0xFF);
                    start = start + 3 + mBuffer[start + 2];
                    break;
                case 0x9E50://math code expire
                    mTag = ConfigTag.TAG_MATH_EXPIRE;
                    // Value bytes: two flags, then two dates, each made of a 16-bit year, a month
                    // and a day.
                    byte[] copy = Arrays.copyOfRange(mBuffer, start + 3, start + 3 + mBuffer[start + 2]);
                    MathCodeConfig config = new MathCodeConfig();
                    tagReturn = config;
                    // Only a flag byte of 1 counts as true.
                    config.setHasCommonData((copy[0] & 0xFF) == 1);
                    config.setHasPersonalData((copy[1] & 0xFF) == 1);

                    try {
                        // If formatting throws, the exception is printed and the dates stay unset
                        // while the flags are kept.
                        String dateCommon = String.format("",
                                ((copy[2] & 0xFF) << 8) + (copy[3] & 0xFF),
                                copy[4] & 0xFF,
                                copy[5] & 0xFF);

                        String datePersonal = String.format("",
                                ((copy[6] & 0xFF) << 8) + (copy[7] & 0xFF),
                                copy[8] & 0xFF,
                                copy[9] & 0xFF);
                        config.setVaildDate(dateCommon, datePersonal);
                    } catch (Exception mm) {
                        mm.printStackTrace();
                    }

                    start = start + 3 + mBuffer[start + 2];
                    break;

                default:
                    // Unknown tags keep their raw value bytes under TAG_COMMON, and the tag number
                    // is stored in its value field.
                    mTag = ConfigTag.TAG_COMMON;
                    mTag.value = tagValue;
                    tagReturn = Arrays.copyOfRange(mBuffer, start + 3, start + 3
                            + mBuffer[start + 2]);
                    start = start + 3 + mBuffer[start + 2];
                    break;
            }

            // Putting the alarm array back replaces the same object, so merged work days and times
            // stay together.
            mResult.put(mTag, tagReturn);
        }

        return mResult;
    }

    /**
     * Reports the current battery, calories, steps and distance through the native getters;
     * returns the step count, or -1 when the check fails.
     */
    private long parserStep1(byte[] readbuffer) {
        if (!CheckPacket(readbuffer)) {
            return -1;
        }

        int batteryLevel = getCurrentBat(readbuffer);

        int cal = getCurrentCal(readbuffer);

        int step = getCurrentStep(readbuffer);

        int dis = getCurrentDis(readbuffer);

        if (bleOptionCallBack != null) {
            writeEvent("receiveCurSpDataCall", "" + step);
            bleOptionCallBack.receiveCurSpDataCall(step, dis, cal, batteryLevel);
        }

        return step;
    }

    /**
     * One day of step history, dated by bytes 11 to 13 with the year counted from 2000, so byte 11
     * of 24 means 2024. Days more than 30 days old are dropped, and the next block is still
     * requested by the caller.
     */
    private void parserStepHistory(byte[] readbuffer) {
        if (!CheckPacket(readbuffer)) {
            return;
        }

        // Formats the date text passed to receiveHisSpDataCall and to the event log.
        String datePeriod = String.format("", 2000 + (int) (readbuffer[11] & 0xFF),
                (int) (readbuffer[12] & 0xFF),
                (int) (readbuffer[13] & 0xFF));
        long cal = getCurrentCal(readbuffer);
        long step = getCurrentStep(readbuffer);
        long dis = getCurrentDis(readbuffer);

        if (bleOptionCallBack != null) {
            Calendar _c = Calendar.getInstance();
            Calendar _dc = Calendar.getInstance();
            // Only the date is set, so _dc keeps the current time of day and the difference counts
            // whole days.
            _dc.set((int) (readbuffer[11] & 0xFF) + 2000, (int) (readbuffer[12] & 0xFF) - 1, (int) (readbuffer[13] & 0xFF));
            long tp = _c.getTimeInMillis() - _dc.getTimeInMillis();

            // 30L makes the product a long; 30*24*3600*1000 is 2,592,000,000, which would overflow
            // an int.
            if (tp > 30L * 24 * 3600 * 1000) {
                if (isDebug) {
                    Log.w(TAG, "time error data ignore");
                }

                return;
            }

            //--------------------------------------------------//
            writeEvent("receiveHisSpDataCall", "" + datePeriod + ":" + step);
            bleOptionCallBack.receiveHisSpDataCall(datePeriod, step, dis, cal);
        }//END: 判空输出
    }

    /**
     * 数学表达式指令
     */
    private void receiveMathBandEvent(int type, int code) {

        // Drives the code upload. The device asks for each frame through onPacket95, and each
        // answer sends up to 64 bytes of the current segment. When a segment is used up, the first
        // chunk of the next one goes out under the next type, moving from common to personal to
        // period. After period, the counters are reset and the finish is reported.
        switch (code) {
            // A check error resets every counter, so the upload has to start again from
            // SendMathCodeWithFilePath.
            case MATHBAND_MESSAGE_CHECH_ERROR: {
                sentSizeAll = 0;
                totalSize = 0;
                mathCodeSentSize = 0;

                if (bleOptionCallBack != null) {
                    // With totalSize 0 the float division gives NaN, and casting NaN to int gives
                    // 0, so the percent reported is 0.
                    int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                    bleOptionCallBack.receiveMathBandEvent(-1, "check error", percent);
                }
            }
            break;

            // The type names the segment the device has just acknowledged, and mathCodeSentSize is
            // the offset within that segment.
            case MATHBAND_MESSAGE_ONE_FRAME: {
                if (type == MATHBAND_TYPE_COMMON) {
                    if (mathCode != null && mathCodeSentSize < mathCode.length) {
                        if (bleOptionCallBack != null) {
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(0, "data trans", percent);
                        }

                        // Sends the smaller of 64 and the bytes remaining; with 150 bytes and 128
                        // sent, 22 go out.
                        int len = (mathCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET)
                                ? MATH_SEND_LEN_IN_PACKET : (mathCode.length
                                - mathCodeSentSize);
                        byte[] dataArr = new byte[len];
                        System.arraycopy(mathCode, mathCodeSentSize, dataArr, 0, len);
                        mathCodeSentSize += len;
                        sentSizeAll += len;
                        SendMathBandCodeData(type, dataArr);
                    } else {
                        // Common is finished: the offset returns to 0, and the first chunk of the
                        // personal segment, up to 64 bytes, goes out tagged PERSONAL.
                        int feam = 0;
                        mathCodeSentSize = feam;
                        int len = (personCode.length - feam > MATH_SEND_LEN_IN_PACKET)
                                ? MATH_SEND_LEN_IN_PACKET
                                : (personCode.length + feam);
                        byte[] dataArr = new byte[len];
                        System.arraycopy(personCode, mathCodeSentSize, dataArr, 0, len);
                        mathCodeSentSize += len;
                        sentSizeAll += len;
                        SendMathBandCodeData(MATHBAND_TYPE_PERSONAL, dataArr);

                        if (bleOptionCallBack != null) {
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(MATHBAND_TYPE_COMMON,
                                    "part 1 trans over", percent);
                        }
                    }
                } else if (type == MATHBAND_TYPE_PERSONAL) {
                    // Same step as for common, applied to the personal segment.
                    if (personCode != null && mathCodeSentSize < personCode.length) {
                        if (bleOptionCallBack != null) {
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(0, "data trans", percent);
                        }

                        int len = (personCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET)
                                ? MATH_SEND_LEN_IN_PACKET
                                : (personCode.length - mathCodeSentSize);
                        byte[] dataArr = new byte[len];
                        System.arraycopy(personCode, mathCodeSentSize, dataArr, 0, len);
                        mathCodeSentSize += len;
                        sentSizeAll += len;
                        SendMathBandCodeData(type, dataArr);
                    } else {
                        // Personal is finished, so the first chunk of the period segment follows.
                        int feam = 0;
                        mathCodeSentSize = feam;
                        int len = (periodCode.length - feam > MATH_SEND_LEN_IN_PACKET)
                                ? MATH_SEND_LEN_IN_PACKET
                                : (periodCode.length + feam);
                        byte[] dataArr = new byte[len];
                        System.arraycopy(periodCode, mathCodeSentSize, dataArr, 0, len);
                        mathCodeSentSize += len;
                        sentSizeAll += len;
                        SendMathBandCodeData(MATHBAND_TYPE_PERIOD, dataArr);

                        if (bleOptionCallBack != null) {
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(MATHBAND_TYPE_COMMON,
                                    "part 2 trans over", percent);
                        }
                    }
                } else if (type == MATHBAND_TYPE_PERIOD) {
                    // Last segment; once it is used up, the transfer is complete.
                    if (periodCode != null && mathCodeSentSize < periodCode.length) {
                        if (bleOptionCallBack != null) {
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(0, "data trans", percent);
                        }

                        int len = (periodCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET)
                                ? MATH_SEND_LEN_IN_PACKET : (periodCode.length
                                - mathCodeSentSize);
                        byte[] dataArr = new byte[len];
                        System.arraycopy(periodCode, mathCodeSentSize, dataArr, 0, len);
                        mathCodeSentSize += len;
                        sentSizeAll += len;
                        SendMathBandCodeData(type, dataArr);
                    } else {
                        // Counters are cleared before the finish is reported, so the percent given
                        // is 0.
                        sentSizeAll = 0;
                        totalSize = 0;
                        mathCodeSentSize = 0;
                        Log.e(TAG, "");

                        if (bleOptionCallBack != null) {
                            // The finish event carries the message code MATHBAND_MESSAGE_ONE_FRAME
                            // as its type.
                            int percent = (int) ((((float) sentSizeAll / totalSize) * 100));
                            bleOptionCallBack.receiveMathBandEvent(MATHBAND_MESSAGE_ONE_FRAME,
                                    "all data trans over", percent);
                        }
                    }
                }
            }
            break;

            // The device has accepted the length header, so the first chunk of the common segment
            // goes out; without a loaded segment nothing is sent.
            case MATHBAND_MESSAGE_DATALEN: {
                if (mathCode == null || mathCodeSentSize >= mathCode.length) {
                    return;
                }

                int len = (mathCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET)
                        ? MATH_SEND_LEN_IN_PACKET
                        : (mathCode.length - mathCodeSentSize);
                byte[] dataArr = new byte[len];
                System.arraycopy(mathCode, mathCodeSentSize, dataArr, 0, len);
                mathCodeSentSize += len;
                // Restarts the overall count from this first chunk.
                sentSizeAll = 0;
                sentSizeAll = 0 + len;
                SendMathBandCodeData(MATHBAND_TYPE_COMMON, dataArr);
            }
            break;
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Asks the device for the next data block with isBack set, so the request passes the busy
        // gate during a sync sequence.
        Send(composePacket.ComposeData((byte) 0x00), true, true);
    }

    /*---------------------------------------*/
    //设置linstener
    public static void setCharacteristicNotificationForSport(BluetoothGatt gatt,
                                                             BluetoothGattService sportService, boolean enabled) {
        // Static, so it works before getInstance. Enables local notifications for FFF2, the
        // channel that onCharacteristicChanged collects, and writes the notify value into the
        // characteristic's first descriptor. Android runs one GATT operation at a time, so a
        // second descriptor write should wait for onDescriptorWrite.
        BluetoothGattCharacteristic characteristic = sportService.getCharacteristic(UUID_AIR_DATA_FFF2);

        // When the characteristic is absent, only an error is logged, and no replies will arrive.
        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);

            if (descriptor != null) {
                // The descriptor gets the enable value whatever enabled says.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                Log.e(TAG, "characteristic not found!");
            }
        } else {
            Log.e(TAG, "characteristic not found!");
        }
    }

    /**
     * Same as the sport version, for the card reply characteristic FFE2 that feeds NfcSend.
     */
    public static void setCharacteristicNotificationForCard(BluetoothGatt gatt,
                                                            BluetoothGattService cardService, boolean enabled) {
        BluetoothGattCharacteristic characteristic = cardService.getCharacteristic(UUID_PAY_FFE2);

        if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);

            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                Log.e(TAG, "characteristic not found!");
            }
        } else {
            Log.e(TAG, "characteristic not found!");
        }
    }

    /**
     * Sends the sitting-reminder settings as one command that expects a reply and waits its turn
     * in the queue.
     */
    private void setSitLong(boolean open, int dayStart, int dayEnd, int nightStart,
                            int nightEnd, int longSit, boolean shortSit, int shortStart, int shortEnd,
                            int shortUse, int shortSport, int shortStep) {
        byte[] sendSit = composePacket.ComposeSit(open, dayStart, dayEnd, nightStart,
                nightEnd, longSit, shortSit, shortStart, shortEnd, shortUse, shortSport,
                shortStep);
        Send(sendSit, false, true);
    }

    /**
     * Passes the path to the APDU upgrade helper when one is set; otherwise nothing happens.
     */
    private void startApduUpgrade(String path) {
        if (mAirApdu != null) {
            mAirApdu.startApduUpgrade(path);
        }
    }

    /**
     * Packs several APDUs into one card frame and blocks in NfcSend; the reply is not returned.
     */
    private void writeApduPackets(int type, byte[]... packets) {
        NfcSend(composePacket.ComposeApduPackets(type, packets));
    }

    /**
     * 睡眠数据解析
     *
     * @param ddata 传入的 sleepData[]
     * @param level 检测睡眠状态时的敏感程度，为了适应不同健康程度的用户而设定
     */
    public void ParserSleepData(byte[] ddata, int sm, boolean isCallBack, SLEEP_LEVEL level) {
        // Re-parses a sleep buffer supplied by the caller. The level mapping matches
        // readSleepData, and sleepLevel keeps the new value for later reads. isCallBack true
        // selects parserSleep; otherwise getSleepParser uses the sm given. A callback must be set.
        switch (level) {
            case LEVEL_SLEEP_NORMAL:
                sleepLevel = 120;
                break;

            case LEVEL_SLEEP_ACTIVE:
                sleepLevel = 60;
                break;

            case LEVEL_SLEEP_LIGHT:
                sleepLevel = 80;
                break;

            case LEVEL_SLEEP_DEEP:
                sleepLevel = 200;
                break;

            default:
                sleepLevel = 120;
                break;
        }

        writeEvent("ParserSleepData", "");
        bleOptionCallBack.receiveSleepDataCall(
                isCallBack ? parserSleep(ddata, sleepLevel)
                        : getSleepParser(ddata, sm, sleepLevel),
                ddata);
    }

    /**
     * Appends the where text directly to the SQL and binds whereCode to its ? placeholders; the
     * caller must close the Cursor.
     */
    public Cursor ReadEvent(String where, String[] whereCode) {
        String requestStr = "select * from "
                + DrariroEventProvider.TABLE_NAME
                + (where == null ? "" : (" where " + where));

        if (dbOp != null) {
            return dbOp.getReadableDatabase().rawQuery(requestStr, whereCode);
        }

        return null;
    }

    /**
     * Sent with isBack set and without expecting a reply, so it passes the busy gate and gets the
     * 3 s timeout.
     */
    public void SendCallEnd() {
        writeEvent("SendCallEnd", "");
        Send(composePacket.ComposeCallEnd(), true, false);
    }

    /**
     * 兼容老蓝牙设备通知，可以在设备上显示来电号码
     *
     * @param number
     */
    public void SendCallInComeForOldDevice(String number) {
        // An empty number sends the plain call alert, digits only send the number, and other text
        // uses ComposeCall2, falling back to the plain alert when that returns null.
        writeEvent("SendCallInComeForOldDevice", "" + number);

        if (TextUtils.isEmpty(number)) {
            Send(composePacket.ComposeCall(), false, false);
        } else if (TextUtils.isDigitsOnly(number)) {
            Send(composePacket.ComposeCallWithNumber(number), false, false);
        } else {
            byte[] sd = composePacket.ComposeCall2(number);

            if (sd != null) {
                Send(sd, false, false);
            } else {
                Send(composePacket.ComposeCall(), false, false);
            }
        }
    }

    /**
     * Categories without CommonDefine.isMarjor get NoSuchMethodException instead of a command.
     */
    public void SendIBeaconManagerMsg(String title, String detail, int hour)
            throws Exception {
        if (!CommonDefine.isMarjor(bleCategory)) {
            throw new NoSuchMethodException("sendManagerMsg");
        }
        Send(composePacket.composeManagerMsg(title, detail, hour), false, false);
    }

    /**
     * 发送数学表达式信息-常规命令
     */
    public void SendMathBandCodeData(int type, byte[] codeData) {
        // Each chunk expects a reply; that reply comes through onPacket95 and asks for the next
        // chunk.
        Send(composePacket.composeMathCode(type, codeData), false, true);
    }

    /**
     * 发送数学表达式信息-开始发送
     */
    public void SendMathBandCodeStart(
            int codeCommonLen, byte[] codeMd5Common,
            int codePersonalLen, byte[] codeMd5Personal,
            int codePeriodLen, byte[] codeMd5Period) {
        // Announces the three segment lengths and digests; the device's answer, event 0 in
        // onPacket95, starts the first chunk.
        Send(composePacket.composeMathCodeLen(
                codeCommonLen, codeMd5Common,
                codePersonalLen, codeMd5Personal,
                codePeriodLen, codeMd5Period), false, true);
    }

    /**
     * 发送数学表达式命令-根据文件路径发送指令
     */
    public void SendMathCodeWithFilePath(String filePath) {
        // Loads the code segments from a text file and announces them. Each line is read as hex
        // bytes laid out like an Intel HEX record, with the count at byte 0, the record type at
        // byte 3 and the data from byte 4. Types 0, 2 and 4 fill the common, personal and period
        // segments, and type 15 ends reading. Any exception is printed, and nothing is sent.
        try {
            File inpath = new File(filePath);
            BufferedReader br = new BufferedReader(new FileReader(inpath));
            String reString;
            // Each of the first two segments can hold up to 194,560 bytes.
            byte[] temp1 = new byte[194560];
            byte[] temp2 = new byte[194560];
            // The period segment holds at most 8 bytes; more data throws in arraycopy and abandons
            // the load.
            byte[] temp3 = new byte[8];
            int temp1_len = 0;
            int temp2_len = 0;
            int temp3_len = 0;

            while (true) {
                reString = br.readLine();

                if (reString == null) {
                    break;
                }

                int len;
                // Colons and spaces are removed before conversion, so ":10 0000 00..." and
                // ":10000000..." read the same.
                byte[] data = Converter.strToBytes(reString.replace(":", "")
                        .replace(" ", ""));

                // Record types other than 0, 2, 4 and 15 are skipped.
                if (data[3] == 0) {
                    len = data[0] & 0xFF;
                    System.arraycopy(data, 4, temp1, temp1_len, len);
                    temp1_len += len;
                } else if ((data[3] & 0xFF) == 2) {
                    len = data[0] & 0xFF;
                    System.arraycopy(data, 4, temp2, temp2_len, len);
                    temp2_len += len;
                } else if ((data[3] & 0xFF) == 4) {
                    len = data[0] & 0xFF;
                    System.arraycopy(data, 4, temp3, temp3_len, len);
                    temp3_len += len;
                } else if ((data[3] & 0xFF) == 15) {
                    break;
                }
            }

            br.close();
            // Each segment is trimmed to the bytes actually read.
            mathCode = new byte[temp1_len];
            System.arraycopy(temp1, 0, mathCode, 0, temp1_len);
            // Each CRC starts from 0xFFFF over the whole segment.
            int crc1 = crc16_compute(0xFFFF, mathCode, 0, mathCode.length);
            personCode = new byte[temp2_len];
            System.arraycopy(temp2, 0, personCode, 0, temp2_len);
            int crc2 = crc16_compute(0xFFFF, personCode, 0, personCode.length);
            periodCode = new byte[temp3_len];
            System.arraycopy(temp3, 0, periodCode, 0, temp3_len);
            int crc3 = crc16_compute(0xFFFF, periodCode, 0, periodCode.length);
            // Total of all three segments, used as the denominator of the progress percent.
            totalSize = temp1_len + temp3_len + temp2_len;
            // Empty digest arrays are sent, so only the three lengths describe the upload.
            SendMathBandCodeStart(mathCode.length, new byte[]{}, personCode.length, new byte[]{},
                    periodCode.length, new byte[]{});
        } catch (Exception mm) {
            mm.printStackTrace();
        }
    }

    /**
     * Sent without expecting a reply, so the busy flag clears after 3 s if the device stays
     * silent.
     */
    public void SendMsgWithType(int mType) {
        writeEvent("SendMsgWithType", "" + mType);
        Send(composePacket.ComposeMSG(mType), false, false);
    }

    /**
     * Sent with isBack set, so it skips the queue even while another command is busy.
     */
    public void SendPhoneCall(String title, String detail) throws Exception {
        writeEvent("SendPhoneCall", title + "/" + detail);
        byte[] sd = composePacket.composeNotification(title, detail, true);
        Send(sd, true, false);
    }

    /**
     * Also bypasses the queue, but expects a reply, so busy lasts up to 10 s.
     */
    public void SendPhoneMessage(String title, String detail) throws Exception {
        writeEvent("SendPhoneMessage", title + "/" + detail);
        Send(composePacket.composeNotification(title, detail, false), true, true);
    }

    /**
     * Queued when busy; no reply expected.
     */
    public void SendWeatherInfo(Weather mWeather) {
        writeEvent("SendWeatherInfo", "");
        Send(composePacket.ComposeWeather(mWeather), false, false);
    }

    /**
     * True while a command is in flight or waiting; card exchanges are not counted.
     */
    public boolean anyCmdInQueue() {
        return isBusy || waitList.size() > 0;
    }

    /**
     * 关闭安全域
     */
    public boolean closeSeChannel() {
        // Closes the card's secure channel; success requires a 2-byte reply of 0xA0 0x00.
        writeEvent("closeSeChannel", "");
        byte[] rData = NfcSend(composePacket.ComposeApduOpen(false));

        // Any other reply, including null after a timeout, gives false.
        if (rData != null && rData.length == 2 && (rData[0] & 0xFF) == 0xA0
                && (rData[1] & 0xFF) == 0x00) {
            //解锁等待线程
            if (controller != null && controller.getCount() != 0) {
                controller.countDown();
            }

            return true;
        } else {
            //解锁等待线程
            if (controller != null && controller.getCount() != 0) {
                controller.countDown();
            }

            return false;
        }
    }

    /**
     * Ends the upgrade state so that Send accepts commands and notifications return to normal
     * parsing.
     */
    protected void dfuUpgradeOver() {
        inDfuProgress = false;
        airDfu = null;
    }

    /**
     * GATT UUID回调
     *
     * @param characteristic
     */
    public void onCharacteristicChanged(
            BluetoothGattCharacteristic characteristic) {
        // Routes every notification. DFU notifications go to the upgrade helper while it runs.
        // Short frames with the fixed leading bytes are handled at once without the collector.
        // Everything else is appended to the data or card buffer according to its characteristic.
        if (characteristic.getUuid().equals(UUID_AIR_DFU_1531) && airDfu != null && inDfuProgress) {
            airDfu.dfuCharacteristicData(mBluetoothGatt, characteristic);
            return;
        }

        // Raw notification bytes; Rlen is the chunk size.
        byte[] readbytesForTest = characteristic.getValue();
        int Rlen = readbytesForTest.length;

        // The short path needs more than 8 bytes, so the length field at bytes 4 to 7 and the
        // command at byte 8 are present.
        if (Rlen > 8) {
            int mFrame = (readbytesForTest[0] & 0xFF);

            // The four leading bytes are compared one by one, and any mismatch drops to normal
            // collection below.
            if (mFrame == 167) {
                mFrame = (readbytesForTest[1] & 0xFF);

                if (mFrame == 184) {
                    mFrame = (readbytesForTest[2] & 0xFF);

                    if (mFrame == 0) {
                        mFrame = (readbytesForTest[3] & 0xFF);

                        if (mFrame == 1) {
                            mFrame = (readbytesForTest[4] & 0xFF);
                            // Builds the 32-bit big-endian length from bytes 4 to 7.
                            mFrame = (mFrame << 24)
                                    + ((readbytesForTest[5] & 0xFF) << 16)
                                    + ((readbytesForTest[6] & 0xFF) << 8)
                                    + (readbytesForTest[7] & 0xFF);
                            // Only the low byte is kept and compared with the chunk size, so bytes
                            // 00 00 00 14 match a 20-byte chunk.
                            mFrame = mFrame & 0xFF;

                            // The whole frame must fit in this one chunk and be longer than 10
                            // bytes, or it goes to the collector.
                            if (mFrame == Rlen && mFrame > 10) {
                                mFrame = (readbytesForTest[8] & 0xFF);

                                // Command 0x08 is handled here only for single heart-rate values
                                // (sub 6, type 2) and report values (sub 5).
                                if (mFrame == 8) {
                                    //sub cmd
                                    mFrame = (readbytesForTest[9] & 0xFF);

                                    if (mFrame == 6) {
                                        mFrame = (readbytesForTest[10] & 0xFF);

                                        // Other heart-rate types fall through and are collected
                                        // normally.
                                        if (mFrame == 2) {
                                            //shortPacket
                                            onPacket0806(readbytesForTest);

                                            if (isDebug) {
                                                Log.e(TAG, "short packet over");
                                            }

                                            return;
                                        }
                                    } else if (mFrame == 5) {
                                        //shortPacket
                                        onPacket0805(readbytesForTest);

                                        if (isDebug) {
                                            Log.e(TAG, "short packet over");
                                        }

                                        return;
                                    }
                                } else if (mFrame == 0x90) {
                                    //--------------------短包强插--------------------//
                                    mFrame = (readbytesForTest[9] & 0xFF);

                                    if (mFrame == 0x01) {
                                        mFrame = (readbytesForTest[10] & 0xFF);

                                        if (mFrame == 0x90) {
                                            mFrame = (readbytesForTest[11] & 0xFF);

                                            if (mFrame == 0x04) {
                                                if (bleOptionCallBack != null) {
                                                    bleOptionCallBack.receiveDeviceCtrl(ConfigTag.TAG_CTRL_CALLPHONE);
                                                }

                                                if (isDebug) {
                                                    Log.e(TAG, "short packet over");
                                                }

                                                return;
                                            }
                                        }
                                    }

                                    //------------------短包强插结束------------------//
                                }
                            }
                        }
                    }
                }
            }
        }

        // Data-channel chunk: appended to buffer, then Check decides whether a frame is complete.
        // The lock on buffer keeps a second callback thread from interleaving chunks.
        if (characteristic.getUuid().equals(UUID_AIR_DATA_FFF2)) {
            if (buffer == null) {
                return;
            }

            synchronized (buffer) {
                try {
                    // When the buffer is already full, the collector is reset and this chunk is
                    // discarded.
                    if (buf_Len >= buffer.length) {
                        buf_Len = 0;
                        _isFindLen = false;
                    } else {
                        // A chunk that would run past the end throws, and the catch below resets
                        // the collector.
                        System.arraycopy(readbytesForTest, 0, buffer, buf_Len, Rlen);
                        buf_Len += Rlen;
                        Check();
                    }

                } catch (Exception mm) {
                    // After an error the partial frame is dropped, and collection restarts with
                    // the next chunk.
                    buf_Len = 0;
                    _isFindLen = false;
                    mm.printStackTrace();
                }
            }

            return;
        }

        // Card-channel chunk, collected the same way, with CheckNfc finding the frame length.
        if (characteristic.getUuid().equals(UUID_PAY_FFE2)) {
            if (bufferNfc == null) {
                return;
            }

            synchronized (bufferNfc) {
                try {
                    // When full, only the count is reset; the length state from the last header
                    // stays as it was.
                    if (buf_LenNfc >= bufferNfc.length) {
                        buf_LenNfc = 0;
                    } else {
                        System.arraycopy(readbytesForTest, 0, bufferNfc, buf_LenNfc,
                                Rlen);
                        buf_LenNfc += Rlen;
                        CheckNfc();
                    }

                } catch (Exception mm) {
                    buf_LenNfc = 0;
                    mm.printStackTrace();
                }
            }

            return;
        }

    }

    /**
     * GATT UUID回调
     *
     * @param characteristic
     */
    public void onCharacteristicWrite(
            BluetoothGattCharacteristic characteristic) {
        // Write confirmations pace the chunked writers: each confirmed write lets the matching
        // stream send its next piece. During an upgrade every confirmation goes to the upgrade
        // helper instead.
        if (airDfu != null && inDfuProgress) {
            airDfu.dfuCharacteristicCtrl(mBluetoothGatt, characteristic);
            return;
        }

        // FFF1 confirmations advance the data writer.
        if (UUID_AIR_DATA_FFF1.equals(characteristic.getUuid()) && this.outstream != null) {
            this.outstream.ContinueSend();
        } else if (this.outstream == null) {
            Log.e(TAG, "FFF1 WRITER NULL");
        }

        // FFE1 confirmations advance the APDU upgrade writer in hex mode, and the card writer
        // otherwise.
        if (UUID_PAY_FFE1.equals(characteristic.getUuid())) {
            if (mAirApdu != null && mAirApdu.hexMode) {
                mAirApdu.output7816.ContinueSend();
            } else if (stmOutStream != null) {
                stmOutStream.ContinueSend();
            } else if (stmOutStream == null) {
                Log.e(TAG, "FFE1 WRITER NULL");
            }
        }
    }

    /**
     * GATT UUID回调
     *
     * @param descriptor
     */
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        // Descriptor writes matter only to a running upgrade, which uses them to begin listening
        // for DFU packets.
        if (airDfu != null) {
            airDfu.listenDfuPacket(mBluetoothGatt, descriptor);
        }
    }

    /**
     * 打开安全域
     */
    public boolean openSeChannel() {
        // Opens the card's secure channel; success requires a 2-byte reply of 0xA0 0x01.
        writeEvent("openSeChannel", "");
        byte[] rData = NfcSend(composePacket.ComposeApduOpen(true));

        if (rData != null && rData.length == 2 && (rData[0] & 0xFF) == 0xA0
                && (rData[1] & 0xFF) == 0x01) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes op as the TAG_DEBUG_RECHARGE config value; any exception is swallowed.
     */
    public void operateCash(int op) {

        try {
            setDeviceConfig(ConfigTag.TAG_DEBUG_RECHARGE, op);
        } catch (Exception mm) {
        }
    }

    /**
     * 读取第一次同步的配对码
     */
    public void pairDeviceOnce() {
        // Sent without expecting a reply, so busy clears after 3 s unless a reply arrives first.
        writeEvent("pairDeviceOnce", "");
        Send(composePacket.ComposePairValue(), false, false);
    }

    /**
     * Reads the recharge value; the reply arrives through receiveDeviceConfigInfo as a 4-byte int.
     */
    public void readCash() {
        readDeviceConfig(ConfigTag.TAG_DEBUG_RECHARGE);
    }

    /**
     * 读取设备电量
     */
    public void readDeviceBattery() {
        // The reply is handled by command 0x9F in ParserData, which reports byte 10 as the battery
        // level.
        writeEvent("readDeviceBattery", "");
        Send(composePacket.composeReadBattery(), false, true);
    }

    /**
     * The reply comes back as command 0x9E, sub-command 1, and parseTags turns it into the map.
     */
    public void readDeviceConfig(ConfigTag... tags) {
        writeEvent("readDeviceConfig", "");
        Send(composePacket.ComposeLEConfig(tags), false, true);
    }

    /**
     * 读取心率命令
     * the api calling result will return by @receiveHeartRate
     */
    public void readHeartRate() throws Exception {
        // Categories without heart rate get NoSuchMethodException; records then arrive through
        // onPacket0806.
        writeEvent("readHeartRate", "");

        if (!CommonDefine.isHrValue(bleCategory)) {
            throw new NoSuchMethodException("readHeartRate");
        }

        Send(composePacket.ComposePacket0806(), false, true);
    }

    /**
     * 读取睡眠数据
     *
     * @param level 检测睡眠状态时的敏感程度，为了适应不同健康程度的用户而设定
     */
    public void readSleepData(SLEEP_LEVEL level) {
        // Sets the parse sensitivity and asks for sleep page 1; pages 2 and 3 follow from
        // onPacket0804. readSleepInTest is left unchanged.
        switch (level) {
            case LEVEL_SLEEP_NORMAL:
                sleepLevel = 120;
                break;

            case LEVEL_SLEEP_ACTIVE:
                sleepLevel = 60;
                break;

            case LEVEL_SLEEP_LIGHT:
                sleepLevel = 80;
                break;

            case LEVEL_SLEEP_DEEP:
                sleepLevel = 200;
                break;

            default:
                sleepLevel = 120;
                break;
        }

        // Starts the three-page exchange; busy stays set until page 3 or the 10 s timeout.
        Send(composePacket.ComposeSleepData((byte) 0x04, (byte) 0x01), false, true);
    }

    public void readSleepForTest() {
        writeEvent("readSleepForTest", "");
        // Switches page-3 parsing to parserSleep until readSleepData() with no arguments is
        // called.
        readSleepInTest = true;
        Send(composePacket.ComposeSleepData((byte) 0x04, (byte) 0x01), false, true);
    }

    /**
     * 读取运动步数据
     */
    public void readSportData(boolean force, int step, int cal, int dis) {
        // Starts a sport sync. The device answers with command 0x04, which requests the first
        // block. Each history, detail and current block then requests the next, until sub-command
        // 0 ends the sequence.
        writeEvent("readSportData", "" + step + "/" + cal + "/" + dis);
        lastCal = cal;
        lastDis = dis;
        lastStep = step;

        // Locks this instance, the same lock the synchronized Send uses, so the totals and the
        // write go together.
        synchronized (this) {
            Send(composePacket.ComposePacket04(lastStep, lastDis, lastCal), false, true);
        }
    }

    /**
     * 请求绑定-单用户
     *
     * @param mac
     */
    public void requestBind(String mac) {
        // The MAC text loses its colons and is converted to bytes, so "AA:BB:CC:DD:EE:FF" becomes
        // six bytes.
        writeEvent("requestBind", mac);

        // An empty or null MAC is only logged and sends nothing.
        if (!TextUtils.isEmpty(mac)) {
            byte[] sd = composePacket.ComposeBindRequest(true,
                    Converter.strToBytes(mac.replace(":", "")));
            Send(sd, false, true);
        }
    }

    /**
     * 绑定管理员命令
     */
    public void requestBindAdmin() {
        // The reply arrives as a bind event through onPacket00.
        writeEvent("requestBindAdmin", "");
        byte[] sd = composePacket.ComposeBindAdminRequest();
        Send(sd, false, true);
    }

    /**
     * 绑定多用户
     *
     * @param mMac 6 bytes key
     */
    public void requestBindWithKey(byte[] mMac) {
        // The key is logged first, then dropped unless it is exactly 6 bytes.
        writeEvent("requestBindWithKey", "" + Converter.byteArrayToHexString(mMac));

        if (mMac == null || mMac.length != 6) {
            return;
        }

        Send(composePacket.ComposeBindRequest(true, mMac), false, true);
    }

    /**
     * 解除绑定
     */
    public void requestUnBind() {
        // Uses the bind request with its flag false; the result comes back as phase 3 in
        // onPacket00.
        writeEvent("requestUnBind", "");
        Send(composePacket.ComposeBindRequest(false, new byte[]{0, 0, 0, 0, 0, 0}),
                false, true);
    }

    /**
     * For a lost connection: the queue is emptied before busy is cleared, so deviceStatus finds
     * nothing to send, and a running upgrade is told the device disconnected.
     */
    protected void resetCmdSender() {
        waitList.clear();
        isBusy = false;
        deviceStatus(isBusy);
        if (airDfu != null && inDfuProgress) {
            airDfu.callBack(DFU_ERROR_DEVICE_DISCONNECTED, "device disconnected", 0);
        }
    }

    /**
     * Turns the device's unasked report frames on or off; those frames arrive through
     * onPacket0805.
     */
    public void setAutoReport(boolean open) {
        writeEvent("setAutoReport", "" + open);
        Send(composePacket.ComposeReportData(open), false, true);
    }

    /**
     * Replaces the receiver for all reports, and null silences most of them.
     */
    public void setBleOptionCallBack(BleOptionCallBack bleOptionCallBack) {
        this.bleOptionCallBack = bleOptionCallBack;
    }

    /**
     * Sends the new Bluetooth name as one command that expects a reply.
     */
    public void setBtName(String base) {
        Send(composePacket.composeBtName(base), false, true);
    }

    /**
     * Shutdown is sent without expecting a reply and gets the 3 s timeout; every other tag waits
     * up to 10 s for the 0x9E acknowledgement.
     */
    public void setDeviceConfig(ConfigTag tag, Object data) throws Exception {
        writeEvent("setDeviceConfig", "" + tag.name() + ":" + data);

        switch (tag) {
            case TAG_CTRL_SHUTDOWN:
                Send(composePacket.writeConfig(tag, data), false, false);
                break;

            default:
                Send(composePacket.writeConfig(tag, data), false, true);
                break;
        }
    }

    /**
     * The upgrade helper gets the context so the file is read from assets; the helper then owns
     * the link until dfuUpgradeOver.
     */
    public void startUpgradeWithAssets(Context context, String assetPath)
            throws Exception {
        writeEvent("startUpgradeWithAssets", assetPath);
        airDfu = new AirDfuAndroid(context, bleOptionCallBack, this);
        airDfu.startUpgrade(assetPath, mBluetoothGatt, true);
    }

    /**
     * No context is given and the flag is false, so the path is treated as a file path.
     */
    public void startUpgradeWithPath(String path) throws Exception {
        writeEvent("startUpgradeWithPath", path);
        airDfu = new AirDfuAndroid(null, bleOptionCallBack, this);
        airDfu.startUpgrade(path, mBluetoothGatt, false);
    }

    /**
     * send 7816 command
     *
     * @param order 7816 order
     * @return the response data of APDU
     */
    public byte[] transiveAPDU(byte[] order) {
        // Wraps one APDU in a card frame and blocks until the reply payload or null after
        // APDU_TIME_OUT.
        writeEvent("transiveAPDU", Converter.byteArrayToHexString(order));
        byte[] cardDatas = composePacket.ComposeApduPacket(order);
        byte[] responseData = NfcSend(cardDatas);
        return responseData;
    }

    /**
     * data base log
     *
     * @param op
     * @param data
     */
    protected void writeEvent(String op, String data) {
        // Records an operation with the current time when logerDb is on, through the provider when
        // it exists and the local database otherwise.
        if (logerDb) {
            ContentValues cv = new ContentValues();
            cv.put(DrariroEventProvider.DB_COLUMN_TIME, System.currentTimeMillis());
            cv.put(DrariroEventProvider.DB_COLUMN_OPERATE, op);
            cv.put(DrariroEventProvider.DB_COLUMN_DATA, data);

            if (logResolver != null) {
                logResolver.insert(DrariroEventProvider.QUERY_ALL_URI, cv);
            } else if (dbOp != null) {
                dbOp.getWritableDatabase().insert(DrariroEventProvider.TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * Resets both the test flag and the level to normal before asking for page 1.
     */
    public void readSleepData() {
        readSleepInTest = false;
        sleepLevel = 120;
        writeEvent("readSleepData", "");
        Send(composePacket.ComposeSleepData((byte) 0x04, (byte) 0x01), false, true);
    }

    /**
     * Native routines from the library loaded at class load time. CheckPacket, the sport getters,
     * the licence check and the sleep parsers all depend on them.
     */
    private native byte[] Aes(byte[] value, int action);

    private native int getCurrentBat(byte[] vd);

    private native int getCurrentCal(byte[] vd);

    private native int getCurrentDis(byte[] vd);

    private native int getCurrentStep(byte[] vd);

    private native int getDetailCode(byte[] vd);

    private native DetailSpData[] getRawSteps(byte[] vd);

    private native int getSecretCode(byte[] vd);

    private native SleepData getSleepParser(byte[] sleepData, int sm, int sleeper);

    private native SleepData parserSleep(byte[] sleepData, int sleepLevel);

    protected native byte[] encrypt(byte[] vd);

    /**
     * Queued command together with the flags it was sent with, so deviceStatus can replay it
     * exactly.
     */
    private class PendingPacket {
        protected byte[] arr;
        protected boolean hasAck;
        protected boolean append;

        /**
         * append holds isBack and hasAck holds ackBack; deviceStatus passes them back to Send in
         * that order.
         */
        public PendingPacket(byte[] arr, boolean isBack, boolean ackBack) {
            this.arr = arr;
            this.hasAck = ackBack;
            this.append = isBack;
        }

        /**
         * Equality used only to skip duplicates in the queue.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof PendingPacket) {
                byte[] rarr = ((PendingPacket) o).arr;

                // Two commands with bytes 8 and 9 equal to 04 00 are equal, so a second sync
                // request is not queued.
                if (rarr[8] == this.arr[8] && rarr[9] == this.arr[9]
                        && rarr[8] == 0x04 && rarr[9] == 0x00) {
                    return true;
                }

                // Otherwise, commands with the same last two bytes are equal.
                if (rarr[rarr.length - 2] == this.arr[this.arr.length - 2]
                        && rarr[rarr.length - 1] == this.arr[this.arr.length - 1]) {
                    // A matching command whose bytes 8 and 9 are 08 00 is never counted as equal,
                    // so it can be queued again.
                    if ((this.arr[8] & 0xFF) == 0x08
                            && (this.arr[9] & 0xFF) == 0x00) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    //-----------------public---------------------------------------->>
    public enum SLEEP_LEVEL {
        /**
         * readSleepData and ParserSleepData map these to 200, 120, 80 and 60 in this order.
         */
        LEVEL_SLEEP_DEEP,
        LEVEL_SLEEP_NORMAL,
        LEVEL_SLEEP_LIGHT,
        LEVEL_SLEEP_ACTIVE;
    }
}
