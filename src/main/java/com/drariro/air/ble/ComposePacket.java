package com.drariro.air.ble;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Builds the frames that Parser sends. Sport channel (FFF1), the form that Parser parses:
 * A7 B8 00 01, the frame length in 4 bytes, command, sub command, payload, and 2 check bytes
 * that the parser's native encrypt fills (Parser.CheckPacket checks replies the same way).
 * Card channel (FFE1): F1 1F or F5 5F, payload length, payload, F2 2F or F6 6F, the framing
 * that the card replies and AirApduUpgrade's packets use.
 */
class ComposePacket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_TEXT = 60;
    private Context context;
    private Parser parser;

    ComposePacket(Context context, Parser parser) {
        this.context = context;
        this.parser = parser;
    }

    private byte[] frame(int cmd, int sub, byte... payload) {
        int len = 12 + payload.length;
        byte[] out = new byte[len];
        out[0] = (byte) 0xA7;
        out[1] = (byte) 0xB8;
        out[2] = 0x00;
        out[3] = 0x01;
        putInt(out, 4, len, 4);
        out[8] = (byte) cmd;
        out[9] = (byte) sub;
        System.arraycopy(payload, 0, out, 10, payload.length);
        return parser.encrypt(out);
    }

    private static void putInt(byte[] out, int offset, int value, int width) {
        for (int i = 0; i < width; i++) {
            out[offset + i] = (byte) (value >> (8 * (width - 1 - i)));
        }
    }

    private static byte[] join(byte[]... parts) {
        int len = 0;

        for (byte[] p : parts) {
            len += p.length;
        }

        byte[] out = new byte[len];
        len = 0;

        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, len, p.length);
            len += p.length;
        }

        return out;
    }

    /** Text with its length byte in front, cut to MAX_TEXT bytes. */
    private static byte[] text(String s) {
        byte[] b = (s == null ? "" : s).getBytes(UTF8);
        int len = Math.min(b.length, MAX_TEXT);
        byte[] out = new byte[len + 1];
        out[0] = (byte) len;
        System.arraycopy(b, 0, out, 1, len);
        return out;
    }

    private static byte[] card(int stx, byte[] payload) {
        byte[] out = new byte[payload.length + 5];
        out[0] = (byte) stx;
        out[1] = (byte) (((stx & 0x0F) << 4) | ((stx & 0xF0) >> 4));
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        out[out.length - 2] = (byte) (stx + 1);
        out[out.length - 1] = (byte) (out[1] + 0x10);
        return out;
    }

    // ---- sport data (command 0x08) ----

    byte[] ComposeData(byte sub) {
        return frame(0x08, sub);
    }

    byte[] ComposeSleepData(byte sub, byte part) {
        return frame(0x08, sub, part);
    }

    byte[] ComposeReportData(boolean open) {
        return frame(0x08, 0x05, (byte) (open ? 1 : 0));
    }

    byte[] ComposePacket0806() {
        return frame(0x08, 0x06);
    }

    /** Time sync: the phone's time, then its last step, distance and calorie totals. */
    byte[] ComposePacket04(int step, int dis, int cal) {
        Calendar c = Calendar.getInstance();
        byte[] p = new byte[18];
        p[0] = (byte) (c.get(Calendar.YEAR) - 2000);
        p[1] = (byte) (c.get(Calendar.MONTH) + 1);
        p[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        p[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        p[4] = (byte) c.get(Calendar.MINUTE);
        p[5] = (byte) c.get(Calendar.SECOND);
        putInt(p, 6, step, 4);
        putInt(p, 10, dis, 4);
        putInt(p, 14, cal, 4);
        return frame(0x04, 0x00, p);
    }

    // ---- bind (command 0x00, replies 1 request, 2 access, 3 unbind) ----

    byte[] ComposeBindAdminRequest() {
        return frame(0x00, 0x01);
    }

    byte[] ComposeBindRequest(boolean bind, byte[] key) {
        return frame(0x00, bind ? 0x02 : 0x03, key);
    }

    byte[] ComposePairValue() {
        return frame(0x01, 0x00);
    }

    byte[] composeBtName(String name) {
        return frame(0x01, 0x01, text(name));
    }

    byte[] composeReadBattery() {
        return frame(0x9F, 0x00);
    }

    // ---- pushes (command 0x05, acknowledged by a 0x05 reply) ----

    byte[] ComposeCallEnd() {
        return frame(0x05, 0x00);
    }

    byte[] ComposeCall() {
        return frame(0x05, 0x01);
    }

    byte[] ComposeCallWithNumber(String number) {
        return frame(0x05, 0x01, text(number));
    }

    /** A caller's name; null when it is longer than the band shows. */
    byte[] ComposeCall2(String name) {
        if (name.getBytes(UTF8).length > MAX_TEXT) {
            return null;
        }

        return frame(0x05, 0x01, text(name));
    }

    byte[] ComposeMSG(int type) {
        return frame(0x05, 0x02, (byte) type);
    }

    byte[] composeNotification(String title, String detail, boolean call) {
        return frame(0x05, call ? 0x03 : 0x04, join(text(title), text(detail)));
    }

    byte[] ComposeWeather(Weather w) {
        byte[] p = new byte[5];
        p[0] = w.nowTemperature;
        putInt(p, 1, w.PM25, 2);
        putInt(p, 3, w.airAqi, 2);
        return frame(0x05, 0x05, join(p, text(w.cityName), text(w.airQlt), text(w.weatherText)));
    }

    byte[] composeManagerMsg(String title, String detail, int hour) {
        return frame(0x05, 0x06, join(new byte[]{(byte) hour}, text(title), text(detail)));
    }

    // ---- settings (command 0x9E: sub 0 write, sub 1 read; controls 0x90 to 0x92) ----

    byte[] ComposeLEConfig(ConfigTag... tags) {
        byte[] p = new byte[tags.length * 2];

        for (int i = 0; i < tags.length; i++) {
            putInt(p, i * 2, tags[i].value, 2);
        }

        return frame(0x9E, 0x01, p);
    }

    /** One setting as parseTags reads it back: tag id, length, value. Controls go as their own command. */
    byte[] writeConfig(ConfigTag tag, Object data) {
        if ((tag.value >> 8) != 0x9E) {
            return frame(tag.value >> 8, tag.value & 0xFF, value(tag, data));
        }

        if (tag == ConfigTag.TAG_ALARM) {
            ClockType[] clocks = (ClockType[]) data;
            byte[] times = new byte[6];
            byte[] days = new byte[2];

            for (int i = 0; i < 2; i++) {
                times[i * 3] = (byte) (clocks[i].isOpen() ? 1 : 0);
                times[i * 3 + 1] = (byte) clocks[i].getHour();
                times[i * 3 + 2] = (byte) clocks[i].getMin();
                days[i] = (byte) clocks[i].getWorkDays();
            }

            return frame(0x9E, 0x00, join(tlv(tag.value, times), tlv(0x9E23, days)));
        }

        return frame(0x9E, 0x00, tlv(tag.value, value(tag, data)));
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] head = new byte[3];
        putInt(head, 0, tag, 2);
        head[2] = (byte) value.length;
        return join(head, value);
    }

    private static byte[] value(ConfigTag tag, Object data) {
        if (data == null) {
            return new byte[0];
        }

        if (data instanceof byte[]) {
            return (byte[]) data;
        }

        if (data instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) data ? 1 : 0)};
        }

        if (data instanceof String) {
            return ((String) data).getBytes(UTF8);
        }

        int width = 1;

        switch (tag) {
            case TAG_BT_BROADCAST_HZ:
            case TAG_IBEACON_MAJOR:
            case TAG_IBEACON_MINOR:
            case TAG_ACNS_FLITER:
                width = 2;
                break;

            case TAG_DEBUG_RECHARGE:
                width = 4;
                break;
        }

        byte[] out = new byte[width];
        putInt(out, 0, ((Number) data).intValue(), width);
        return out;
    }

    byte[] ComposeSit(boolean open, int dayStart, int dayEnd, int nightStart, int nightEnd,
                      int longSit, boolean shortSit, int shortStart, int shortEnd, int shortUse,
                      int shortSport, int shortStep) {
        return frame(0x9E, 0x00, tlv(0x9E0B, new byte[]{(byte) (open ? 1 : 0), (byte) dayStart,
                (byte) dayEnd, (byte) nightStart, (byte) nightEnd, (byte) longSit,
                (byte) (shortSit ? 1 : 0), (byte) shortStart, (byte) shortEnd, (byte) shortUse,
                (byte) shortSport, (byte) shortStep}));
    }

    // ---- math code (command 0x95: sub 0 lengths, then data by type) ----

    byte[] composeMathCodeLen(int commonLen, byte[] commonMd5, int personalLen, byte[] personalMd5,
                              int periodLen, byte[] periodMd5) {
        byte[] lens = new byte[12];
        putInt(lens, 0, commonLen, 4);
        putInt(lens, 4, personalLen, 4);
        putInt(lens, 8, periodLen, 4);
        return frame(0x95, 0x00, join(lens, commonMd5, personalMd5, periodMd5));
    }

    byte[] composeMathCode(int type, byte[] data) {
        return frame(0x95, type, data);
    }

    // ---- card channel ----

    byte[] ComposeApduOpen(boolean open) {
        return card(0xF5, new byte[]{(byte) 0xA0, (byte) (open ? 1 : 0)});
    }

    byte[] ComposeApduPacket(byte[] apdu) {
        return card(0xF1, apdu);
    }

    /** Several APDUs in one frame: the type, then each APDU with its length in front. */
    byte[] ComposeApduPackets(int type, byte[]... apdus) {
        byte[] p = new byte[]{(byte) type};

        for (byte[] apdu : apdus) {
            p = join(p, new byte[]{(byte) apdu.length}, apdu);
        }

        return card(0xF1, p);
    }
}
