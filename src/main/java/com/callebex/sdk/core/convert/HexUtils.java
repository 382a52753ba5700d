/*
 * Converts between byte arrays and lowercase hex strings, and reads big-endian byte arrays of up
 * to four bytes as an int.
 */
package com.callebex.sdk.core.convert;

public final class HexUtils {

    public static String toHexString(byte[] array) {
        String value = "";
        if (array != null) {
            int len = array.length;
            for (int idx = 0; idx < len; idx++) {
                // Adding 0x100 always gives three hex digits, so dropping the first one keeps a
                // leading zero: byte 0x0A gives 0x10A, then "10a", then "0a".
                value += Integer.toString((array[idx] & 0xFF) + 0x100, 16).substring(1);
            }
        }
        return value;
    }

    public static byte[] fromHexString(String hex) {
        if (hex.length() == 0) return new byte[]{0x00};
        if (hex.length() % 2 != 0) {
            // An odd-length string is padded on the left, so "abc" is parsed as the bytes 0x0a and
            // 0xbc.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        int index = 0;
        while (index < hex.length()) {
            bytes[index / 2] = (byte) ((Character.digit(hex.charAt(index), 16) << 4) + Character.digit(hex.charAt(index + 1), 16));
            index = index + 2;
        }
        return bytes;

    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        if (bytes.length == 4) {
            // Bytes are read big-endian. For example, {0x01, 0x02} gives 258, and a four-byte
            // array whose top bit is set gives a negative int.
            value = ((bytes[3] & 0xFF)) |
                    ((bytes[2] & 0xFF) << 8) |
                    ((bytes[1] & 0xFF) << 16) |
                    ((bytes[0] & 0xFF) << 24);
        } else if (bytes.length == 3) {
            value = ((bytes[2] & 0xFF)) |
                    ((bytes[1] & 0xFF) << 8) |
                    ((bytes[0] & 0xFF) << 16);
        } else if (bytes.length == 2) {
            value = ((bytes[1] & 0xFF)) |
                    ((bytes[0] & 0xFF) << 8);
        } else {
            value = ((bytes[0] & 0xFF));
        }
        return value;
    }
}
