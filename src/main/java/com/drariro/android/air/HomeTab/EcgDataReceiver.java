/*
 * Reassembles packets that arrive in chunks through onPacket, checks each one, and decodes its
 * samples, timestamps and trailing status fields. The mode byte decides where samples go: ECG
 * queue or RT queue. Acceleration byte triples go into three parallel byte queues, and most other
 * fields go straight to an EcgListener on the caller's thread. A SampleDispatchThread started by
 * startRecording drains the sample queues in batches of up to eight every 30 ms, plus one
 * acceleration triple. The queues and the .ts and .tsrt streams that onPacket uses are created
 * only by startRecording, so it has to run before the first complete packet arrives. The instance
 * also opens a WebSocket when first requested, and data received on it is only logged and
 * released.
 */
package com.drariro.android.air.HomeTab;

import android.os.Environment;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.util.CrcUtil;
import com.drariro.android.air.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 接收器
 *
 */
public class EcgDataReceiver {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static volatile EcgDataReceiver instance;
    /**
     * Set only when the WebSocket connection succeeds; it stays null if connecting fails.
     */
    private WebSocket socket;
    /**
     * Filled by onPacket for mode 0 packets and drained by the dispatch thread, so it is the
     * hand-off between those two threads.
     */
    private ConcurrentLinkedQueue<Integer> ecgQueue; //ECG队列
    /**
     * Same hand-off as ecgQueue, for mode 1 packets.
     */
    private ConcurrentLinkedQueue<Integer> rtQueue; //RT队列

    /**
     * A, B and C receive the first, second and third byte of each triple, so the three queues grow
     * together and can be polled as one triple.
     */
    private ConcurrentLinkedQueue<Byte> byteQueueA;
    private ConcurrentLinkedQueue<Byte> byteQueueB;
    private ConcurrentLinkedQueue<Byte> byteQueueC;

    private File tsIndexFile;
    private File tsrtIndexFile;
    /**
     * True while a packet is being assembled across several chunks; while false, any chunk that
     * does not start with the header is ignored.
     */
    private boolean receiving = false;

    /**
     * Set when bufferFill reaches packetLength; onPacket decodes the buffer only in that call and
     * clears the flag again.
     */
    private boolean packetReady = false;
    /**
     * Number of bytes copied into packetBuffer for the packet under assembly; reset to 0 on
     * completion, on overflow and on a bad length.
     */
    private int bufferFill = 0;
    /**
     * Total packet length read from bytes 6 and 7, or -1 while fewer than 8 bytes have arrived.
     */
    private int packetLength = 0;
    /**
     * Holds one packet at a time; lengths above its 1024 bytes are rejected by
     * isValidPacketLength.
     */
    private byte[] packetBuffer = new byte[1024];
    /**
     * Raw dump file named from the time startRecording ran; it is null until then.
     */
    private File dataFile;
    private boolean dumpEnabled = false;
    private int lastValue = 0;
    /**
     * Byte position of the next 1024-byte slot in dataFile; grows by 1024 per dumped packet.
     */
    private int fileOffset = 0;
    /**
     * Counts packets that failed the CRC check, out of packetCount; both are reset when a dispatch
     * thread starts and are reported through reportStatus.
     */
    private int badPacketCount = 0;
    private int packetCount = 0;
    /**
     * Volatile because the dispatch thread reads it while other threads set it.
     */
    private volatile boolean running = true;
    /**
     * A dispatch thread keeps running only while it is the one stored here, so a new
     * startRecording retires the previous thread at its next loop check.
     */
    private volatile SampleDispatchThread dispatchThread;
    EcgListener listener;
    /**
     * Passed with every sample batch; rangeMin and rangeMax are not reassigned in this class.
     */
    private int rangeMin = -1;
    private int rangeMax = 10000;
    private int lastSample = 0;
    /**
     * Ring of the last 3000 values from the 16-bit sample loops; ringIndex is the slot to
     * overwrite next.
     */
    int[] recentValues = new int[3000];
    int sampleCount = 0;
    int ringIndex = 0;
    /**
     * Open streams for the current .ts and .tsrt files; the write methods skip a stream that is
     * null.
     */
    FileOutputStream tsStream;
    FileOutputStream tsrtStream;
    File tsFile;
    File tsrtFile;

    private EcgDataReceiver() {
    }

    /**
     * Creates the instance and starts its connection on the first call; later calls return the
     * same object without reconnecting.
     */
    public static EcgDataReceiver getInstance() {
        if (instance == null) {
            instance = new EcgDataReceiver();
            instance.connect();
        }
        return instance;
    }

    /**
     * 连接服务器
     */
    private void connect() {
        // The connection runs asynchronously, and the callback receives either an exception or the
        // connected socket.
        AsyncHttpClient.getDefaultInstance().websocket(HttpUtil.serverUrl("ws://www.server.example:30000/"), (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, WebSocket webSocket) {
                // On failure the exception is only printed, and socket stays null.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                socket = webSocket;

                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {

                    }
                });

                // Binary data is only logged; recycling the ByteBufferList marks it as consumed.
                webSocket.setDataCallback(new DataCallback() {
                    @Override
                    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                        System.out.println("I got some bytes!");
                        // note that this data has been read
                        bb.recycle();
                    }
                });
            }
        });

    }

    /**
     * Each call starts a new session: fresh empty queues, files named from the current time, reset
     * assembly state and a new dispatch thread.
     */
    public void startRecording() {
        running = true;
        ecgQueue = new ConcurrentLinkedQueue<>();
        rtQueue = new ConcurrentLinkedQueue<>();
        byteQueueA = new ConcurrentLinkedQueue<>();
        byteQueueB = new ConcurrentLinkedQueue<>();
        byteQueueC = new ConcurrentLinkedQueue<>();
        dataFile = new File(Environment.getExternalStorageDirectory() + "/ecg" +
                "/" + System.currentTimeMillis() + ".data");
        fileOffset = 0;
        tsIndexFile = new File(Environment.getExternalStorageDirectory() + "/ecg" +
                "/" + System.currentTimeMillis() + ".ts");
        tsrtIndexFile = new File(Environment.getExternalStorageDirectory() + "/ecg" +
                "/" + System.currentTimeMillis() + ".tsrt");
        String folderPath = Environment.getExternalStorageDirectory() + "/ecg/";
        // One timestamp string is shared so the .ts and .tsrt files opened below carry the same
        // name.
        String stamp = "" + System.currentTimeMillis();
        tsFile = new File(folderPath, stamp + ".ts");
        tsrtFile = new File(folderPath, stamp + ".tsrt");
        // If opening fails, the exception is only printed and the dispatch thread still starts.
        try {
            tsStream = new FileOutputStream(tsFile);
            tsrtStream = new FileOutputStream(tsrtFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Clearing these drops any half-assembled packet left from an earlier session.
        receiving = false;
        bufferFill = 0;
        packetReady = false;
        dispatchThread = new SampleDispatchThread();
        dispatchThread.start();
    }

    /**
     * Only ends the dispatch loop at its next check; onPacket keeps decoding and queueing packets.
     */
    public void stopRecording() {
        running = false;
    }

    public void setListener(EcgListener listener) {
        this.listener = listener;
    }

    /**
     * When enabled, each complete packet's payload is written to dataFile before its CRC is
     * checked.
     */
    public void setDumpEnabled(boolean enabled) {
        this.dumpEnabled = enabled;
    }

    /**
     * Needs startRecording to have run first, since dataFile is null before that.
     */
    public String getDataFilePath() {
        return dataFile.toString();
    }

    /**
     * 拼接收到的数据块，收满一个数据包后解析
     */
    public void onPacket(byte[] value) {
        // Holds the current sample in the key 0 and key 1 loops.
        int receivedValue = 0;
        // Every chunk is logged as hex before any check.
        System.out.println(HexUtil.toHexString(value));
        if (receiving == false) {
            // A new packet starts only with a chunk whose first three bytes match the header;
            // while receiving is false, any other chunk is dropped.
            if (value.length >= 3 && (value[0] & 0xff) == 0xA7 && (value[1] & 0xff) == 0xB8 && (value[2] & 0xff) == 0) { //packet header found
                // Rejects a first chunk that would not fit into packetBuffer.
                if (value.length > packetBuffer.length - bufferFill) {
                    bufferFill = 0;
                    return;
                }
                receiving = true;
                packetReady = false;
                // The chunk is copied at bufferFill, which is 0 here because every completion and
                // every discard resets it.
                System.arraycopy(value, 0, packetBuffer, bufferFill, value.length);
                bufferFill += value.length;
                // -1 marks the length as unknown until bytes 6 and 7 are present.
                packetLength = -1;
                if (packetLength == -1 && bufferFill >= 8) {
                    // Big-endian 16-bit length from bytes 6 and 7; for example 0x02 and 0x76 give
                    // 2*256+118 = 630.
                    packetLength = ((packetBuffer[6] & 0xFF) << 8) + (packetBuffer[7] & 0xFF);
                    // Drops the packet and waits for the next header if the length is too short
                    // for the frame fields or longer than the buffer.
                    if (!isValidPacketLength(packetLength)) {
                        receiving = false;
                        bufferFill = 0;
                        return;
                    }
                }
            }

        } else {
            //concat block
            if (value.length > packetBuffer.length - bufferFill) {
                // An overflow while concatenating abandons both the packet and this chunk.
                receiving = false;
                bufferFill = 0;
                return;
            }
            System.arraycopy(value, 0, packetBuffer, bufferFill, value.length);
            bufferFill += value.length;
            // Reads the length here when the header chunk had fewer than 8 bytes.
            if (packetLength == -1 && bufferFill >= 8) {
                packetLength = ((packetBuffer[6] & 0xFF) << 8) + (packetBuffer[7] & 0xFF);
                if (!isValidPacketLength(packetLength)) {
                    receiving = false;
                    bufferFill = 0;
                    return;
                }
            }

            // full packet received
            if (packetLength > 0 && bufferFill >= packetLength) {
                // bufferFill is reset now, but the bytes stay in packetBuffer until the next chunk
                // overwrites them, so decoding must finish within this call.
                receiving = false;
                packetReady = true;
                bufferFill = 0;
            }

        }

        // mode comes from byte 9 and is read on every call, but it is used only once a full packet
        // is buffered. Mode 0 writes the .ts file, calls onTimestamp and fills ecgQueue; mode 1
        // writes .tsrt, calls onRealtimeTimestamp and fills rtQueue.
        int mode = packetBuffer[9];

        // Only the call that completed a packet decodes it; every other call ends here.
        if (packetReady) {

            // The mode 0 and mode 1 blocks read the same frame fields and differ only in target
            // file and callback.
            if (mode == 0) {
                // The timestamp is the big-endian 32-bit value in bytes 10 to 13.
                int timestamp = ((packetBuffer[0 + 10] & 0xFF) << 24) +
                        ((packetBuffer[1 + 10] & 0xFF) << 16) +
                        ((packetBuffer[2 + 10] & 0xFF) << 8) +
                        (packetBuffer[3 + 10] & 0xFF);

                writeTsValue(timestamp);
                // Six big-endian 32-bit channels end two bytes before the packet end; for a
                // 630-byte packet startp is 630-2-24 = 604, so they fill bytes 604 to 627.
                int startp = packetLength - 2 - 24;
                int channel1 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel2 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel3 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel4 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel5 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel6 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);

                // Fires before the CRC check, so frames from packets that later fail it are still
                // reported.
                if (listener != null) {
                    listener.onTimestamp(timestamp, new int[]{channel1, channel2, channel3, channel4, channel5, channel6});
                }
            }

            if (mode == 1) {
                int timestamp = ((packetBuffer[0 + 10] & 0xFF) << 24) +
                        ((packetBuffer[1 + 10] & 0xFF) << 16) +
                        ((packetBuffer[2 + 10] & 0xFF) << 8) +
                        (packetBuffer[3 + 10] & 0xFF);

                writeTsrtValue(timestamp);
                int startp = packetLength - 2 - 24;
                int channel1 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel2 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel3 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel4 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel5 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);
                startp += 4;
                int channel6 = ((packetBuffer[startp + 0] & 0xFF) << 24) +
                        ((packetBuffer[startp + 1] & 0xFF) << 16) +
                        ((packetBuffer[startp + 2] & 0xFF) << 8) +
                        (packetBuffer[startp + 3] & 0xFF);

                if (listener != null) {
                    listener.onRealtimeTimestamp(timestamp, new int[]{channel1, channel2, channel3, channel4, channel5, channel6});
                }
            }

            // Cleared here so a later call cannot decode this buffer a second time.
            packetReady = false;

            // The dump copy starts where sample data starts: byte 14 for 630-byte packets and byte
            // 15 for all others.
            if (dumpEnabled) {
                if (packetLength == 630) {
                    writeDataBlock(packetBuffer, packetLength, 14);
                } else {
                    writeDataBlock(packetBuffer, packetLength, 15);
                }
            }


            // The CRC runs over all packetLength bytes, including the last two; only a result of 0
            // lets samples and tail fields through.
            int resultCrc = CrcUtil.crc16(0, packetBuffer, 0, packetLength);

            // packetCount counts every completed packet; badPacketCount counts only those that
            // fail the CRC.
            packetCount++;
            if (resultCrc != 0) {
                badPacketCount++;
            } else {

                // 630-byte packets use a layout with no key byte; all other lengths carry a key at
                // byte 14.
                if (packetLength == 630) {
                    int dataPos = 14;
                    // 512 bytes starting at 14 give 256 little-endian 16-bit samples in bytes 14
                    // to 525.
                    while (dataPos < 14 + 512) {
                        // Low byte first: bytes 0x34 then 0x12 give 0x1234 = 4660.
                        int receivedValue2 = ((packetBuffer[dataPos + 1] & 0xFF) << 8) + (packetBuffer[dataPos + 0] & 0xFF);
                        lastValue = receivedValue2;

                        if (mode == 0) {
                            ecgQueue.add(receivedValue2);
                        } else {
                            rtQueue.add(receivedValue2);
                        }

                        dataPos += 2;
                        recentValues[ringIndex] = lastValue;
                        // Wraps to 0 after slot 2999.
                        ringIndex = (ringIndex + 1) % recentValues.length;
                    }

                    // In mode 1 a 630-byte packet only queues samples; acceleration and tail
                    // fields are read here only in mode 0.
                    if (mode == 0) {
                        // 96 bytes starting at 526 form 32 acceleration triples in bytes 526 to
                        // 621.
                        int triplePos = 526;
                        while (triplePos < 526 + 96) {
                            byte withSeqBit = packetBuffer[triplePos];
                            byte withoutSeqBit = packetBuffer[triplePos + 1];
                            byte clear = packetBuffer[triplePos + 2];

                            byteQueueA.add(withSeqBit);
                            byteQueueB.add(withoutSeqBit);
                            byteQueueC.add(clear);

                            triplePos += 3;
                        }

                        // The tail follows the triples: a little-endian word at 622 for
                        // temperature, a word at 624 for steps, a nibble byte at 626 and a battery
                        // byte at 627; a word of 0xFFFF triggers no callback.
                        int imu2Pos = 622;
                        while (imu2Pos < 622 + 2) {
                            int imu2_word1 = ((packetBuffer[imu2Pos + 1] & 0xFF) << 8) + (packetBuffer[imu2Pos] & 0xFF);
                            if (listener != null && imu2_word1 != 0xFFFF) {
                                listener.onTemperature(imu2_word1);
                            }
                            imu2Pos += 2;
                        }

                        int imu3Pos = 624;
                        while (imu3Pos < 624 + 2) {
                            int imu3_word2 = ((packetBuffer[imu3Pos + 1] & 0xFF) << 8) + (packetBuffer[imu3Pos] & 0xFF);
                            if (listener != null && imu3_word2 != 0xFFFF) {
                                listener.onStep(imu3_word2);
                            }
                            imu3Pos += 2;
                        }

                        int imu4Pos = 626;
                        while (imu4Pos < 626 + 1) {
                            byte value1 = packetBuffer[imu4Pos];
                            // The low nibble goes to lead state and the high nibble to posture;
                            // for example 0x52 gives lead 2 and posture 5.
                            int low = value1 & 0xF;
                            int high = (value1 >> 4) & 0xF;

                            if (listener != null && low != 0xFFFF) {
                                listener.onLeadState(low);
                            }
                            if (listener != null && high != 0xFFFF) {
                                listener.onPosture(high);
                            }

                            imu4Pos += 1;
                        }

                        int imu5Pos = 627;
                        while (imu5Pos < 627 + 1) {
                            // The battery byte is read unsigned, from 0 to 255.
                            int byteValue = packetBuffer[imu5Pos] & 0xFF;
                            if (listener != null && byteValue != 0xFFFF) {
                                listener.onBattery(byteValue);
                            }
                            imu5Pos += 1;
                        }
                    }
                    // Returns so the keyed layouts below are not applied to this packet.
                    return;

                } else {
                    // Key byte 14 selects the sample encoding, and sample data starts at byte 15.
                    byte key = packetBuffer[14];
                    int pos = 15;
                    // start of the trailing fields read for mode 1 packets
                    int tailPos = 15;
                    // Key 0 holds 256 little-endian 16-bit samples in bytes 15 to 526, then 32
                    // triples in bytes 527 to 622.
                    if (key == 0) {
                        while (pos < 527) {
                            receivedValue = ((packetBuffer[pos + 1] & 0xFF) << 8) + (packetBuffer[pos + 0] & 0xFF);
                            lastValue = receivedValue;

                            if (mode == 0) {
                                ecgQueue.add(receivedValue);
                            } else {
                                rtQueue.add(receivedValue);
                            }


                            pos += 2;
                            recentValues[ringIndex] = lastValue;
                            ringIndex = (ringIndex + 1) % recentValues.length;
                        }

                        int triplePos = 527;
                        while (triplePos < 527 + 96) {
                            byte withSeqBit = packetBuffer[triplePos];
                            byte withoutSeqBit = packetBuffer[triplePos + 1];
                            byte clear = packetBuffer[triplePos + 2];

                            byteQueueA.add(withSeqBit);
                            byteQueueB.add(withoutSeqBit);
                            byteQueueC.add(clear);

                            triplePos += 3;
                        }
                        // Mode 1 tail fields start at 623, right after the triples.
                        tailPos = 527 + 96;

                    } else if (key == 1) {
                        // Key 1 holds 256 one-byte samples in bytes 15 to 270, each scaled by 16,
                        // so a raw 0xFF becomes 4080.
                        while (pos < 271) {
                            receivedValue = packetBuffer[pos] & 0xFF;
                            lastValue = receivedValue;
                            lastValue = lastValue * 16;

                            if (mode == 0) {
                                ecgQueue.add(lastValue);
                            } else {
                                rtQueue.add(lastValue);
                            }

                            pos++;
                        }

                        // Four triples sit in bytes 271 to 282, and tail fields start at 283.
                        int triplePos = 271;
                        while (triplePos < 271 + 12) {
                            byte withSeqBit = packetBuffer[triplePos];
                            byte withoutSeqBit = packetBuffer[triplePos + 1];
                            byte clear = packetBuffer[triplePos + 2];

                            byteQueueA.add(withSeqBit);
                            byteQueueB.add(withoutSeqBit);
                            byteQueueC.add(clear);

                            triplePos += 3;
                        }
                        tailPos = 271 + 12;

                    } else if (key == 2) {
                        int imu1Pos;
                        // Key 2 is delta-coded when byte 15 equals 1; any other value means 256
                        // raw bytes follow.
                        if (packetBuffer[15] == 1) {
                            int[] channels = new int[256];
                            int[] samples = new int[256];
                            // Byte 16 is the first sample itself, and each later sample adds a
                            // delta to the one before it.
                            int countx = packetBuffer[16] & 0xFF;

                            samples[0] = countx;
                            int loops = 0;
                            // 128 bytes from 17 to 144 hold 256 deltas, the low nibble of each
                            // byte first and then its high nibble.
                            for (int index = 0; index < 128; index++) { //256/2
                                for (int x = 0; x < 2; x++) {
                                    int dpos = index * 2 + x;
                                    int index0 = 17 + index;
                                    // each byte holds two 4-bit deltas
                                    byte b = packetBuffer[index0];
                                    byte volt = 0;
                                    if (x == 0) {
                                        // Moving the low nibble into the high half lets the signed
                                        // shift below extend its sign.
                                        volt = (byte) ((b << 4) & 0xF0);
                                    } else {
                                        // The high nibble already sits in the high half, so
                                        // masking alone is enough.
                                        volt = (byte) ((b << 0) & 0xF0);
                                    }

                                    // The arithmetic shift yields a signed delta from -8 to 7; for
                                    // example nibble 0xE becomes -2.
                                    byte v64 = (byte) (volt >> 4);
                                    if (v64 == -8) { // escape: the delta is stored as a whole byte
                                        // Escaped deltas are read in order from byte 145 onward as
                                        // signed bytes from -128 to 127, and loops counts how many
                                        // were used.
                                        v64 = (byte) packetBuffer[144 + 1 + loops];
                                        loops++;
                                    }

                                    channels[dpos] = v64;
                                }
                            }

                            // Running sum: a start of 100 with deltas +2 and -1 gives 100, 102,
                            // 101.
                            for (int pos2 = 1; pos2 < 256; pos2++) {
                                samples[pos2] = samples[pos2 - 1]; // base
                                samples[pos2] += channels[pos2]; // offset
                            }
                            // Scaling by 16 turns those into 1600, 1632 and 1616.
                            for (int pos2 = 0; pos2 < 256; pos2++) {
                                samples[pos2] *= 16;
                            }

                            for (int pos2 = 0; pos2 < samples.length; pos2++) {
                                int sampleVal = samples[pos2];

                                if (mode == 0) {
                                    ecgQueue.add(sampleVal);
                                } else {
                                    rtQueue.add(sampleVal);
                                }

                            }
                            // The escape bytes lie between the delta nibbles and the triples, so
                            // the triples start at 145 plus the number of escapes.
                            imu1Pos = 145 + loops;
                        } else {
                            // Raw key 2 samples are single unsigned bytes at 16 to 271, queued
                            // without scaling.
                            for (int rawPos = 16; rawPos < 272; rawPos++) {
                                int sampleVal = packetBuffer[rawPos] & 0xFF;
                                lastValue = sampleVal;

                                if (mode == 0) {
                                    ecgQueue.add(sampleVal);
                                } else {
                                    rtQueue.add(sampleVal);
                                }
                            }
                            imu1Pos = 272;
                        }

                        // Key 2 queues triples only in mode 0, but tailPos skips their 12 bytes in
                        // both modes.
                        if (mode == 0) {
                            int triplePos = imu1Pos;
                            while (triplePos < imu1Pos + 12) {
                                byte withSeqBit = packetBuffer[triplePos];
                                byte withoutSeqBit = packetBuffer[triplePos + 1];
                                byte clear = packetBuffer[triplePos + 2];

                                byteQueueA.add(withSeqBit);
                                byteQueueB.add(withoutSeqBit);
                                byteQueueC.add(clear);

                                triplePos += 3;
                            }
                        }
                        tailPos = imu1Pos + 12;

                    }

                    // In the keyed layouts only mode 1 reads the tail, at offsets from tailPos:
                    // temperature word +0, steps word +2, nibble byte +4, battery +5, RR word +6
                    // and status +8.
                    if (mode == 1) {

                        int imu2Pos = tailPos;
                        while (imu2Pos < tailPos + 2) {
                            int imu2_word1 = ((packetBuffer[imu2Pos + 1] & 0xFF) << 8) + (packetBuffer[imu2Pos] & 0xFF);
                            if (listener != null && imu2_word1 != 0xFFFF) {
                                listener.onTemperature(imu2_word1);
                            }
                            imu2Pos += 2;
                        }

                        int imu3Pos = tailPos + 2;
                        while (imu3Pos < tailPos + 4) {
                            int imu3_word2 = ((packetBuffer[imu3Pos + 1] & 0xFF) << 8) + (packetBuffer[imu3Pos] & 0xFF);
                            if (listener != null && imu3_word2 != 0xFFFF) {
                                listener.onStep(imu3_word2);
                            }
                            imu3Pos += 2;
                        }

                        int imu4Pos = tailPos + 4;
                        while (imu4Pos < tailPos + 5) {
                            byte nibbles = packetBuffer[imu4Pos];
                            int low = nibbles & 0xF;
                            int high = (nibbles >> 4) & 0xF;

                            if (listener != null && low != 0xFFFF) {
                                listener.onLeadState(low);
                            }
                            if (listener != null && high != 0xFFFF) {
                                listener.onPosture(high);
                            }

                            imu4Pos += 1;
                        }

                        int imu5Pos = tailPos + 5;
                        while (imu5Pos < tailPos + 6) {
                            int byteValue = packetBuffer[imu5Pos] & 0xFF;
                            if (listener != null && byteValue != 0xFFFF) {
                                listener.onBattery(byteValue);
                            }
                            imu5Pos += 1;
                        }

                        // The RR word is reported together with the key and packetLength of the
                        // packet that carried it.
                        int imu6Pos = tailPos + 6;
                        while (imu6Pos < tailPos + 8) {
                            int word = ((packetBuffer[imu6Pos + 1] & 0xFF) << 8) + (packetBuffer[imu6Pos] & 0xFF);
                            if (listener != null && word != 0xFFFF) {
                                listener.onRR(word, key, packetLength);
                            }
                            imu6Pos += 2;
                        }

                        int imu7Pos = tailPos + 8;
                        while (imu7Pos < tailPos + 8 + 1) {
                            // A status byte of 0xFF triggers no callback.
                            int flag = (packetBuffer[imu7Pos] & 0xFF);
                            if (listener != null && flag != 0xFF) {
                                listener.onStatus(flag);
                            }
                            imu7Pos++;
                        }
                    }
                }
            }

        }

    }

    /**
     * For example 630 passes, while 20 and 2000 fail.
     */
    private boolean isValidPacketLength(int length) {
        // the frame fields read from a packet end 26 bytes before its end
        return length >= 26 && length <= packetBuffer.length;
    }

    /**
     * 将时间戳写入.tsrt文件
     */
    private void writeTsrtValue(int value) {

        // Null when startRecording has not run or the file could not be opened, and the timestamp
        // is then dropped.
        if (tsrtStream == null) {
            return;
        }

        try {
            // Each timestamp is one decimal line ending in CRLF, flushed at once so the file stays
            // current during recording.
            tsrtStream.write((value + "\r\n").getBytes());
            tsrtStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes both packet counters and the first argument; nothing is sent when listener or args is
     * null.
     */
    public void reportStatus(String... args) {
        if (listener != null && args != null) {
            listener.onInfo(badPacketCount, packetCount, args[0]);
        }
    }

    /**
     * Writes one 1024-byte slot per call at fileOffset, so slot n starts at byte n*1024.
     */
    private void writeDataBlock(byte[] block, int len, int offset) {
        if (dataFile == null) {
            return;
        }

        // Only 610 bytes from offset are copied; the rest of the slot stays zero.
        byte[] save = new byte[1024];
        System.arraycopy(block, offset, save, 0, 610);

        try {
            // Creates the ecg folder and the file on first use.
            if (!dataFile.exists()) {
                File folder = new File(Environment.getExternalStorageDirectory() + "/ecg");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (folder.exists()) {
                    dataFile.createNewFile();
                }
            }
            // The file is reopened and closed on every call, so each slot is written on its own.
            RandomAccessFile file = new RandomAccessFile(dataFile, "rw");
            file.seek(fileOffset);
            file.write(save);
            fileOffset += 1024;
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 将时间戳写入.ts文件
     */
    private void writeTsValue(int value) {
        // Same null rule as writeTsrtValue: without an open stream the timestamp is dropped.
        if (tsStream == null) {
            return;
        }

        try {
            tsStream.write((value + "\r\n").getBytes());
            tsStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Drain loop: each 30 ms tick sends up to eight ECG samples, up to eight RT samples and one
     * acceleration triple to the listener.
     */
    private class SampleDispatchThread extends Thread {
        @Override
        public void run() {
            // The counters restart with each recording session, because each session starts a new
            // thread.
            badPacketCount = 0;
            packetCount = 0;

            super.run();
            // Exits when stopRecording clears running or a newer thread replaces this one in
            // dispatchThread.
            while (running && dispatchThread == this) {
                try {
                    //queue sample out, limit x samples per dispatch


                    int[] sampleList = new int[8];
                    // hasSample stays false when the queue is empty, and then no batch is sent on
                    // this tick.
                    boolean hasSample = false;

                    int[] rtSampleList = new int[8];
                    boolean hasSampleRt = false;

                    //ECG
                    for (int qi = 0; qi < 8; qi++) {
                        Integer s;
                        // With three samples queued, indices 0 to 2 fill and index 3 finds the
                        // queue empty, so the array is cut to length 3; with eight or more queued,
                        // the full array is sent.
                        if (ecgQueue.size() > 0 && (s = ecgQueue.poll()) != null) {
                            System.out.println(">>>" + Math.abs(s - lastSample));
                            lastSample = s;
                            sampleList[qi] = s;
                            hasSample = true;
                        } else if (qi > 0 && hasSample) {
                            int[] slist = new int[qi];
                            System.arraycopy(sampleList, 0, slist, 0, qi);
                            sampleList = slist;


                            break;
                        }
                    }

                    //RT
                    for (int qi = 0; qi < 8; qi++) {
                        Integer s;
                        if (rtQueue.size() > 0 && (s = rtQueue.poll()) != null) {
                            // lastSample is shared with the ECG loop, so this logged difference is
                            // taken against whichever sample was polled last.
                            System.out.println("rt>>>" + Math.abs(s - lastSample));
                            lastSample = s;
                            rtSampleList[qi] = s;
                            hasSampleRt = true;
                        } else if (qi > 0 && hasSampleRt) {
                            int[] slist = new int[qi];
                            System.arraycopy(rtSampleList, 0, slist, 0, qi);
                            rtSampleList = slist;
                            break;
                        }
                    }

                    if (listener != null && hasSample) {
                        listener.onEcgData(sampleList, rangeMin, rangeMax);
                    }
                    if (listener != null && hasSampleRt) {
                        listener.onRealtimeEcgData(rtSampleList, rangeMin, rangeMax);
                    }


                    // The three byte queues are filled in the order A, B, C, so a non-null head
                    // in C means A and B hold a matching entry.
                    if (listener != null && byteQueueC.peek() != null) {
                        listener.onAcceleration(byteQueueA.poll(), byteQueueB.poll(), byteQueueC.poll());
                    }

                    try {
                        // The pause caps delivery at about eight samples per queue every 30 ms;
                        // samples arriving faster than that build up in the queues.
                        Thread.sleep(30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The batch and acceleration callbacks run on the dispatch thread. The frame, tail-field and
     * info callbacks run on whichever thread calls onPacket or reportStatus. The tail fields go to
     * the callbacks whose ranges they fit: the two words to temperature (0.02 K steps) and steps,
     * the two nibbles to lead state and posture, the byte to battery (percent), the flag to status.
     */
    interface EcgListener {

        /**
         * Receives a batch of 1 to 8 mode 0 samples together with the range bounds.
         */
        void onEcgData(int[] samples, int rangeMin, int rangeMax);

        /**
         * Same as onEcgData, for mode 1 samples.
         */
        void onRealtimeEcgData(int[] samples, int rangeMin, int rangeMax);

        /**
         * Timestamp and six 32-bit channels of a mode 0 packet, delivered before its CRC check.
         */
        void onTimestamp(int timestamp, int[] channels);

        void onRealtimeTimestamp(int timestamp, int[] channels);

        /**
         * The three bytes of one triple, each a signed value from -128 to 127.
         */
        void onAcceleration(int x, int y, int z);

        void onLeadState(int lead);

        void onTemperature(int temperature);

        void onBattery(int battery);

        void onStep(int steps);

        void onPosture(int posture);

        /**
         * key is the layout key byte and length is the packet length.
         */
        void onRR(int rr, int key, int length);

        void onStatus(int status);

        /**
         * The counters cover the time since the current dispatch thread started.
         */
        void onInfo(int badPacketCount, int packetCount, String statusText);
    }

}
