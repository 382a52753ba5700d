/*
 * Checks how SynthesisReader assembles a vehicle synthesis from one or two data parts and a GPS
 * position, with each step guarded by a 6 s timer. Each test makes a started reader whose
 * callbacks log to calls. It feeds the parts through decodeSynthesis and decodeGpsPosition in the
 * order they are sent, then advances the main looper clock so the timeouts fire.
 */
package com.callebex.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callebex.sdk.core.convert.HexUtils;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynthesisReaderTest {

    private final List<String> calls = new ArrayList<>();

    private SynthesisReader reader(Key key) {
        SynthesisReader reader = new SynthesisReader(key) {
            @Override
            public void onSynthesisReady(VehicleSynthesis synthesis) {
                // The raw synthesis is a hex string with two characters per byte, so halving its
                // length gives the byte count.
                calls.add("ready " + synthesis.getRawSynthesis().length() / 2 + " bytes, lat " + synthesis.getGpsLatitude());
            }

            @Override
            public void onError(BleError error) {
                calls.add("error " + error);
            }
        };
        // start runs before the reader is returned, so the first 6 s wait is already running when
        // the test gets it.
        reader.start();
        return reader;
    }

    private static Key key() {
        Key key = new Key();
        key.setOtaId(5L);
        return key;
    }

    /** A synthesis part as sent: the data, then the flag byte (1: a second part follows). */
    private static byte[] part(int length, int flag) {
        byte[] data = new byte[length + 1];
        data[0] = 1;
        data[length] = (byte) flag;
        return data;
    }

    private static byte[] gps() {
        // Three big-endian ints; the assertions expect latitude 59.5 from the second one,
        // 59500000.
        return ByteBuffer.allocate(12).putInt(1700000000).putInt(59500000).putInt(10250000).array();
    }

    private static void waitMs(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    @Test
    public void twoPartsAreJoinedAndDeliveredAfterFirstPartGpsAndSecondPart() {
        SynthesisReader reader = reader(key());
        reader.decodeSynthesis(part(34, 1));
        reader.decodeGpsPosition(gps());
        assertCalls();
        byte[] second = new byte[11];
        // Only this second part completes the synthesis; the ready call is expected to report 44
        // bytes, and the 20 s wait shows that no timeout follows delivery.
        reader.decodeSynthesis(second);
        waitMs(20000);
        assertCalls("ready 44 bytes, lat 59.5");
    }

    @Test
    public void withoutTheSecondPartFlagTheSynthesisIsDeliveredWithTheGpsPosition() {
        SynthesisReader reader = reader(key());
        // Flag 0 means no second part, so delivery comes with the GPS position; the 35 bytes sent
        // become 34 once the flag byte is dropped, and the zero-filled position leaves latitude
        // null.
        reader.decodeSynthesis(part(34, 0));
        reader.decodeGpsPosition(new byte[12]);
        waitMs(20000);
        assertCalls("ready 34 bytes, lat null");
    }

    @Test
    public void emptyDataNoKeyOrAnInvalidJoinedSynthesisAreUnknownErrors() {
        reader(key()).decodeSynthesis(new byte[0]);
        reader(null).decodeSynthesis(part(34, 1));
        SynthesisReader reader = reader(key());
        reader.decodeSynthesis(part(34, 1));
        reader.decodeGpsPosition(gps());
        // A 4-byte second part makes the joined synthesis invalid, which is reported as UNKNOWN,
        // just like empty data and a null key.
        reader.decodeSynthesis(new byte[4]);
        assertCalls("error UNKNOWN", "error UNKNOWN", "error UNKNOWN");
    }

    @Test
    public void eachStepWaitsSixSecondsForItsPart() {
        reader(key());
        waitMs(5999);
        assertCalls();
        waitMs(1);
        assertCalls("error TIME_OUT_VEHICLE_DATA");

        reader(key()).decodeSynthesis(part(34, 1));
        waitMs(6000);
        assertCalls("error TIME_OUT_VEHICLE_DATA");

        SynthesisReader reader = reader(key());
        reader.decodeSynthesis(part(34, 1));
        reader.decodeGpsPosition(gps());
        waitMs(6000);
        assertCalls("error TIME_OUT_VEHICLE_DATA");
    }
}
