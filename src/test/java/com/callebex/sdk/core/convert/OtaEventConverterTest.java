/*
 * Checks how OtaEventConverter maps CSM events and syntheses to the service's OTA types. It covers
 * event bytes to OtaState and OtaOperation, the doors state, OtaState to BleError, and a synthesis
 * plus GPS position to a VehicleSynthesis. Basic one-byte events come from EventByte's private
 * static read, reached by reflection, while extended events use the EventByte constructor.
 */
package com.callebex.sdk.core.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventByte.OperationExtended;
import com.callebex.sdk.csm.EventByte.StatusExtended;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import org.junit.Test;

import java.lang.reflect.Method;

public class OtaEventConverterTest {

    /** A one-byte (basic) event: operation ordinal in the high nibble, status in the low one. */
    private static EventByte basic(int b) throws Exception {
        Method read = EventByte.class.getDeclaredMethod("read", byte[].class, int.class);
        read.setAccessible(true);
        // read is static, so invoke gets null as its receiver; it is called on a one-byte array
        // with 0 as its int argument.
        return (EventByte) read.invoke(null, new byte[]{(byte) b}, 0);
    }

    /**
     * Byte 22 holds the lock state: true gives LOCKED below when no event decides the doors.
     */
    private static Synthesis synthesis(boolean doorsLocked) {
        byte[] data = new byte[34];
        data[0] = 1;
        data[22] = (byte) (doorsLocked ? 1 : 0);
        return new Synthesis(HexUtils.toHexString(data));
    }

    @Test
    public void basicAndExtendedEventsMapToStatesAndOperations() throws Exception {
        // 0x14 splits into operation 1 and status 4, read as UNLOCK_DOORS and COMPLETED; 0x20 is
        // operation 2, ENABLE_ENGINE, and 0x05 is status 5, OUT_OF_RANGE.
        EventByte unlockDone = basic(0x14);
        assertEquals(OtaState.COMPLETED, OtaEventConverter.toOtaState(unlockDone));
        assertEquals(OtaOperation.UNLOCK_DOORS, OtaEventConverter.toOtaOperation(unlockDone));
        assertEquals(OtaOperation.ENABLE_ENGINE, OtaEventConverter.toOtaOperation(basic(0x20)));
        assertEquals(OtaState.OUT_OF_RANGE, OtaEventConverter.toOtaState(basic(0x05)));

        assertEquals(OtaState.INVALID, OtaEventConverter.toOtaState(new EventByte(OperationExtended.LOCK, StatusExtended.NO_KEY)));
        assertEquals(OtaState.INVALIDATED_TOKEN, OtaEventConverter.toOtaState(new EventByte(OperationExtended.LOCK, StatusExtended.BAD_COUNTER)));
        assertEquals(OtaState.UNKNOWN, OtaEventConverter.toOtaState(new EventByte(OperationExtended.LOCK, StatusExtended.NO_STATUS)));
        assertEquals(OtaOperation.UNNAMED_ACTION_SIX,
                OtaEventConverter.toOtaOperation(new EventByte(OperationExtended.UNNAMED_ACTION_SIX, StatusExtended.OK)));
    }

    @Test
    public void eventsWithNeitherFormAreRejectedAndNoEventGivesNoOtaEvent() {
        // An EventByte with neither form set makes both mappers throw IllegalArgumentException,
        // while a null event passed to toOtaEvent gives null rather than an exception.
        EventByte empty = new EventByte(null, null);
        assertThrows(IllegalArgumentException.class, () -> OtaEventConverter.toOtaState(empty));
        assertThrows(IllegalArgumentException.class, () -> OtaEventConverter.toOtaOperation(empty));
        assertNull(OtaEventConverter.toOtaEvent(null));
    }

    @Test
    public void doorsFollowAnOkLockOrUnlockEventElseTheSynthesis() throws Exception {
        assertEquals(DoorsState.UNKNOWN, OtaEventConverter.getDoorsState(null, null));
        assertEquals(DoorsState.LOCKED, OtaEventConverter.getDoorsState(synthesis(true), null));
        // 0x10 is an OK unlock, which overrides a synthesis that says locked; 0x01 is a refused
        // lock and 0x30 an engine event, so in both cases the synthesis decides.
        assertEquals(DoorsState.ALL_UNLOCKED, OtaEventConverter.getDoorsState(synthesis(true), basic(0x10)));
        assertEquals("a refused lock says nothing about the doors",
                DoorsState.ALL_UNLOCKED, OtaEventConverter.getDoorsState(synthesis(false), basic(0x01)));
        assertEquals("without a synthesis it is unknown", DoorsState.UNKNOWN, OtaEventConverter.getDoorsState(null, basic(0x01)));
        assertEquals("engine events fall back to the synthesis",
                DoorsState.LOCKED, OtaEventConverter.getDoorsState(synthesis(true), basic(0x30)));
    }

    @Test
    public void successStatesGiveOnlyUnknownAsBleError() {
        // Success states map to UNKNOWN, not to null.
        assertEquals(BleError.UNKNOWN, OtaEventConverter.toBleError(OtaState.OK));
        assertEquals(BleError.UNKNOWN, OtaEventConverter.toBleError(OtaState.COMPLETED));
        assertEquals(BleError.KEY_DEPRECATED, OtaEventConverter.toBleError(OtaState.REVOKED));
        assertEquals(BleError.TIME_OUT_ACTION, OtaEventConverter.toBleError(OtaState.NOT_COMPLETED));
        assertEquals(BleError.KEY_INVALIDATED, OtaEventConverter.toBleError(OtaState.INVALIDATED_TOKEN));
    }

    @Test
    public void gpsIsCopiedOnlyWithACaptureDateAndNarrowedToFloat() {
        // Twelve bytes of position data; the assertions below fix the expected float values with
        // zero tolerance.
        byte[] fix = {0x60, 0, 0, 0, 0x03, (byte) 0x93, (byte) 0x86, (byte) 0x80, 0, (byte) 0xa8, 0x16, 0x3e};
        VehicleSynthesis withFix = OtaEventConverter.toVehicleSynthesis(synthesis(true), new GpsPosition(fix));
        assertEquals(59.999872f, withFix.getGpsLatitude(), 0);
        assertEquals(11.015742f, withFix.getGpsLongitude(), 0);
        // The raw synthesis hex is copied unchanged; comparing it with a newly built synthesis
        // works because both hex strings are equal.
        assertEquals(synthesis(true).getRawSynthesis(), withFix.getRawSynthesis());

        // A null synthesis with a zero-filled position still gives a VehicleSynthesis, with both
        // latitude and raw synthesis null.
        VehicleSynthesis noFix = OtaEventConverter.toVehicleSynthesis(null, new GpsPosition(new byte[12]));
        assertNull(noFix.getGpsLatitude());
        assertNull(noFix.getRawSynthesis());
    }
}
