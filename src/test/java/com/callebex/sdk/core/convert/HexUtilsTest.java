/*
 * Pins down HexUtils' conversions: lowercase hex output with two digits per byte, parsing that
 * pads odd lengths and accepts uppercase, and big-endian reading of two to four bytes.
 */
package com.callebex.sdk.core.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {

    @Test
    public void hexStringKeepsLeadingZerosAndNullIsEmpty() {
        assertEquals("000aff7f", HexUtils.toHexString(new byte[]{0x00, 0x0a, (byte) 0xff, 0x7f}));
        assertEquals("", HexUtils.toHexString(null));
    }

    @Test
    public void parsingPadsOddLengthsAndEmptyGivesOneZeroByte() {
        // "abc" is read as "0abc", giving 0x0a and 0xbc; an empty string still gives one zero
        // byte.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, HexUtils.fromHexString("abc"));
        assertArrayEquals(new byte[]{0x00}, HexUtils.fromHexString(""));
        assertArrayEquals(new byte[]{0x12, (byte) 0xef}, HexUtils.fromHexString("12EF"));
    }

    @Test
    public void bytesAreReadBigEndianForTwoToFourBytesElseOnlyTheFirst() {
        assertEquals(258, HexUtils.bytesToInt(new byte[]{0x01, 0x02}));
        assertEquals(0x010203, HexUtils.bytesToInt(new byte[]{0x01, 0x02, 0x03}));
        // Four bytes fill the int, so ff ff ff fe is -2 in two's complement; with five bytes only
        // the first is returned, 0xf0 = 240.
        assertEquals(-2, HexUtils.bytesToInt(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe}));
        assertEquals(0xf0, HexUtils.bytesToInt(new byte[]{(byte) 0xf0, 0x01, 0x02, 0x03, 0x04}));
    }
}
