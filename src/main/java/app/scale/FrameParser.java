/*
 * Decodes raw scale frames. parseFrame splits byte 2 into sex and age bits and reads bytes 3-4 and
 * 5-6 as unsigned little-endian values for weight in tenths and impedance. It returns a
 * BodyReading, or null for frames under eight bytes. isValidChecksum is a separate test that
 * parseFrame does not call.
 */
package app.scale;

public class FrameParser {

    private static float lastWeight;
    private static float lastHeight;

    public static void main(String[] args) {
        // Byte 130 is 10000010, giving sex 1 and age 2; bytes of 17 give 17 + 4352 = 4369, so
        // weight 436.9 and impedance 4369. The array has nine bytes, so isValidChecksum would
        // reject it.
        byte[] bytes = {17, 17, (byte) 130, 17, 17, 17, 17, 17, 17};
        parseFrame(bytes);
    }

    public static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null && b.length > 0)
        {
            for (int i = 0; i < b.length; i++)
            {
                sb.append(toHexByte(b[i]));
            }
            return sb.toString();
        }
        return null;
    }

    public static BodyReading parseFrame(byte[] bytes) {
        if (bytes.length < 8) return null;
        String byteStr = Integer.toBinaryString(toUnsigned(bytes[2]));
        int length = byteStr.length();

        // pad to eight bits: top bit is the sex, the lower seven the age
        for (int i = 0; i < 8 - length; i++) {
            byteStr = "0" + byteStr;
        }
        Integer sex = Integer.valueOf(byteStr.substring(0,1), 2);
        Integer age = Integer.valueOf(byteStr.substring(1,8), 2);



        Integer weightVal1 = Integer.valueOf(toHexByte(bytes[3]), 16);
        Integer weightVal2 = Integer.valueOf(toHexByte(bytes[4]) + "00",16);
        float weight = (float) (weightVal1+weightVal2);

        weight /= 10;


        Integer impedanceVal1 = Integer.valueOf(toHexByte(bytes[5]), 16);
        Integer impedanceVal2 = Integer.valueOf(toHexByte(bytes[6]) + "00",16);
        int impedance = impedanceVal1+impedanceVal2;

        return new BodyReading(sex, age, weight, impedance);
    }
    public static boolean isValidChecksum(byte[] bytes) {
        if (bytes.length != 8) {
            return false;
        }
        int checkSum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            Integer pos = toUnsigned(bytes[i]);
            checkSum += pos;
        }
        // the low byte of the sum of the first seven bytes must match the last byte
        String checkSumString = "" + Integer.toHexString(checkSum);
        // Padding and then keeping the last two hex digits keeps only the low byte, so a sum of
        // 0x1A3 is compared as 0xA3, that is 163.
        if (checkSumString.length() < 2) checkSumString = "0" + checkSumString;
        checkSumString = checkSumString.substring(checkSumString.length() - 2);
        Integer expected = Integer.valueOf(checkSumString, 16);
        if (expected != toUnsigned(bytes[bytes.length - 1])) return false;
        return true;
    }
    public static int toUnsigned(byte b) {
        return b & 0x0ff;
    }
    public static String toHexByte(byte b) {
        String hex = Integer.toHexString(toUnsigned(b));
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
