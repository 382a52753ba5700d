/*
 * Builds UUID constants once, at class initialisation. The static block loads a char table, turns
 * consecutive 36-character slices of it into strings with `decodeString`, and parses each one with
 * `UUID.fromString`. Ten results go into public fields and five are parsed and discarded. The two
 * counters are shared state updated on every call, and their parity selects the branches taken.
 */
package com.callebex.sdk.gatt.uuid;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.UUID;

public abstract class GattUuids {
    public static final UUID uuid0;
    public static final UUID uuid2;
    public static final UUID uuid3;
    public static final UUID uuid4;
    public static final UUID uuid5;
    public static final UUID uuid6;
    public static final UUID uuid7;
    public static final UUID uuid9;
    public static final UUID uuid10;
    public static final UUID uuid14;
    /**
     * `loadDecodeTable` copies exactly 540 chars into this array: fifteen slices of 36, at offsets
     * 0 through 504.
     */
    private static char[] decodeTable;
    private static long decodeKey;
    /**
     * Each update sets one counter to the other plus a constant, modulo 128, so both stay within 0
     * to 127.
     */
    private static int counterA = 1;
    private static int counterB = 0;

    static {
        // This must run first, because `decodeString` reads both `decodeTable` and `decodeKey`.
        loadDecodeTable();
        UUID uuid = null;
        // Each call passes the slice offset, a mask char and 36, the length of a UUID's text form.
        // `fromString` throws `IllegalArgumentException` if the result is not in that form.
        uuid0 = UUID.fromString( decodeString(0, (char)0, 36).intern() );
        UUID.fromString( decodeString(36, (char)0, 36).intern() );
        uuid2 = UUID.fromString( decodeString(72, (char)54021, 36).intern() );
        uuid3 = UUID.fromString( decodeString(108, (char)0, 36).intern() );
        uuid4 = UUID.fromString( decodeString(144, (char)0, 36).intern() );
        uuid5 = UUID.fromString( decodeString(180, (char)0, 36).intern() );
        uuid6 = UUID.fromString( decodeString(216, (char)0, 36).intern() );
        uuid7 = UUID.fromString( decodeString(252, (char)8477, 36).intern() );
        UUID.fromString( decodeString(288, (char)13135, 36).intern() );
        uuid9 = UUID.fromString( decodeString(324, (char)0, 36).intern() );
        uuid10 = UUID.fromString( decodeString(360, (char)65450, 36).intern() );
        UUID.fromString( decodeString(396, (char)0, 36).intern() );
        UUID.fromString( decodeString(432, (char)0, 36).intern() );
        UUID.fromString( decodeString(468, (char)61030, 36).intern() );
        uuid14 = UUID.fromString( decodeString(504, (char)49957, 36).intern() );
        counterA = ((counterB + 5) % 128);
        if (counterA % 2 != 0 ^ true) {
            // Throws a NullPointerException on purpose
            uuid.hashCode();
        }
    }

    // Decodes a string of the given length from the table at the given offset
    private static String decodeString(int offset, char c, int length) {
        char[] finalString;
        int next;
        // On the first call `counterA` is 1, so `counterB` becomes (1 + 83) % 128 = 84. That is
        // even, so writing starts at index 0. An odd value would start at index 1 and leave index
        // 0 as char zero.
        counterB = ((counterA + 83) % 128);
        if (counterB % 2 == 0) {
            finalString = new char[length];
            next = 0;
        } else {
            finalString = new char[length];
            next = 1;
        }
        while (true) {
            int index = next;
            if (index >= length) {
                break;
            }
            // With `counterB` at 84, `counterA` becomes (84 + 115) % 128 = 71, which is odd, so
            // each character takes the XOR branch and the index advances by 1.
            counterA = ((counterB + 115) % 128);
            if (counterA % 2 == 0) {
                finalString[index] = (char) ((decodeTable[offset + index] * (index + decodeKey)) & c);
                next = index + 88;
            } else {
                // `decodeKey` times index is a long, and the cast keeps only its low 16 bits after
                // the XORs. A mask char of 0 leaves the other two terms unchanged.
                finalString[index] = (char) (decodeTable[offset + index] ^ (decodeKey * index) ^ c);
                next = index + 1;
            }
        }
        String decodedString = new String(finalString);
        // With `counterB` at 84, this gives (84 + 109) % 128 = 65, which is odd, so the branch
        // below is skipped.
        counterA = ((counterB + 109) % 128);
        if (counterA % 2 == 0) {
            // Throws an ArithmeticException on purpose
            int divideByZero = 78 / 0;
        }
        return decodedString;
    }

    static void loadDecodeTable() {
        try {
            CharBuffer charBuffer = ByteBuffer.wrap("".getBytes("ISO-8859-1"))
                    .asCharBuffer();
            char[] charArray = new char[540];
            charBuffer.get(charArray, 0, 540);
            decodeTable = charArray;
            decodeKey = -941918410843598240L;
        } catch (UnsupportedEncodingException uee) {
            // Java requires ISO-8859-1 to be supported, so this catch only satisfies the
            // checked-exception rule, and `sneakyThrow` passes the exception on unchecked.
            throw sneakyThrow(uee);
        }
    }

    // Rethrows a checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is erased at runtime, so the original `Throwable` is thrown as-is. The
        // `RuntimeException` return type only lets callers write `throw`.
        throw (T) thrown;
    }
}
