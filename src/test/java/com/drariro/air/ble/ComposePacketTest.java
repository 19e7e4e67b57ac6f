package com.drariro.air.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposePacketTest {

    @Test
    public void cardFramesHaveTheFormThatParserReadsBack() {
        ComposePacket compose = new ComposePacket(RuntimeEnvironment.getApplication(), null);
        // AirApduUpgrade closes the channel with this frame.
        assertArrayEquals(Converter.strToBytes("F55F02A000F66F"), compose.ComposeApduOpen(false));

        byte[] apdu = Converter.strToBytes("00A404000E");
        byte[] frame = compose.ComposeApduPacket(apdu);
        // Parser.CheckNfc / ParserDataNfc: length byte + 5, STX + ETX = 0x1E3, data from 3 to len-2.
        assertEquals((frame[2] & 0xFF) + 5, frame.length);
        assertEquals(0x1E3, (frame[0] & 0xFF) + (frame[frame.length - 2] & 0xFF));
        assertArrayEquals(apdu, Arrays.copyOfRange(frame, 3, frame.length - 2));
    }
}
