package app.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScaleFrameTest {

    private static byte[] frameWithChecksum(int... firstSeven) {
        byte[] frame = new byte[8];
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            frame[i] = (byte) firstSeven[i];
            sum += firstSeven[i] & 0xFF;
        }
        frame[7] = (byte) sum;
        return frame;
    }

    @Test
    public void decodesFrameAndChecksIt() {
        // byte 2: male (top bit), age 35; weight 0x02BC = 700 tenths; impedance 0x01F4 = 500
        byte[] frame = frameWithChecksum(0xAA, 0x01, 0x80 | 35, 0xBC, 0x02, 0xF4, 0x01);
        assertTrue(FrameParser.isValidChecksum(frame));
        BodyReading reading = FrameParser.parseFrame(frame);
        assertEquals(1, reading.getSex());
        assertEquals(35, reading.getAge());
        assertEquals(70.0f, reading.getWeight(), 0.001f);
        assertEquals(500, reading.getImpedance());
        assertEquals(70.0f, BodyMetrics.parseReadingValue(frame), 0.001f);
        assertEquals(500, BodyMetrics.parseIntValue(frame));

        frame[7]++;
        assertFalse(FrameParser.isValidChecksum(frame));
        assertFalse(FrameParser.isValidChecksum(new byte[9]));
        assertNull(FrameParser.parseFrame(new byte[7]));
    }

    @Test
    public void bodyCalculations() {
        assertEquals(22.86f, BodyMetrics.calculateBmi(70, 175), 0.001f);
        // sex 1, 175 cm: reference weight 52.5, so the upper branch
        assertEquals(34.6f, BodyMetrics.calculateBodyFat(70, 175, 30, 1), 0.05f);
        assertEquals(-1f, BodyMetrics.calculateBodyFat(200, 175, 30, 1), 0f);
        assertEquals(-1f, BodyMetrics.calculateBodyFat(70, 175, 5, 1), 0f);
        assertEquals(2.8f, BodyMetrics.calculateMuscleIndex(70, 175, 30, 1), 0.05f);
        // sex 0, 160 cm: reference weight 39, as in the body fat formula
        assertEquals(2.4f, BodyMetrics.calculateMuscleIndex(55, 160, 30, 0), 0.05f);
        assertEquals(37.6f, BodyMetrics.calculateMetabolicRate(55, 30, 1), 0.05f);
        assertEquals(-1f, BodyMetrics.calculateMetabolicRate(70, 30, 1), 0f);
        assertEquals(-64 * 258, BodyMetrics.calculateMetabolicRate(-1, 30, 1), 0f);
        assertEquals(0, BodyMetrics.classifyAgeGroup(25, 1, 22));
        assertEquals(2, BodyMetrics.classifyAgeGroup(25, 0, 30));
        assertEquals(-1, BodyMetrics.classifyAgeGroup(85, 1, 22));
    }

    @Test
    public void thresholdClassesFollowBmiBands() {
        assertEquals(1, BodyMetrics.classifyByThreshold(15f));
        assertEquals(0, BodyMetrics.classifyByThreshold(22f));
        assertEquals(2, BodyMetrics.classifyByThreshold(27f));
        assertEquals(3, BodyMetrics.classifyByThreshold(31f));
    }

    @Test
    public void ratioClassesFollowChangeBands() {
        assertEquals(0, BodyMetrics.classifyRatio(100, 95));
        assertEquals(1, BodyMetrics.classifyRatio(100, 85));
        assertEquals(2, BodyMetrics.classifyRatio(100, 70));
        assertEquals(3, BodyMetrics.classifyRatio(100, 130));
        assertEquals(0, BodyMetrics.classifyRatio(100, 105));
    }
}
