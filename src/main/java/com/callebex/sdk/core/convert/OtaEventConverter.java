/*
 * Translates CSM event bytes into SDK result types. toOtaOperation and toOtaState each read the
 * event's basic field first and fall back to its extended field. toOtaEvent pairs those two
 * results, and getDoorsState weighs them against the vehicle synthesis. toBleError then turns an
 * OtaState into the error reported over BLE. Values with no match become UNKNOWN and are logged at
 * DEBUG under the tag "CsmConverter".
 */
package com.callebex.sdk.core.convert;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

public final class OtaEventConverter {

    /**
     * A successful lock or unlock event decides the door state. Otherwise the synthesis lock flag
     * is used, or UNKNOWN when there is no synthesis.
     */
    public static DoorsState getDoorsState(Synthesis synthesis, EventByte eventByte) {
        if (eventByte == null && synthesis != null) {
            if (synthesis.isDoorsLocked()) {
                return DoorsState.LOCKED;
            }
            return DoorsState.ALL_UNLOCKED;
        } else if (eventByte == null) {
            return DoorsState.UNKNOWN;
        }

        // Both calls throw IllegalArgumentException when the event has neither a basic nor an
        // extended operation or status.
        OtaOperation otaOperation = toOtaOperation(eventByte);
        OtaState otaState = toOtaState(eventByte);

        // A successful lock or unlock returns at once. Any other pair, such as a REVOKED unlock or
        // an OK engine start, falls through to the synthesis flag.
        if (otaState == OtaState.OK) {
            switch (otaOperation) {
                case LOCK_DOORS:
                    return DoorsState.LOCKED;
                case UNLOCK_DOORS:
                    return DoorsState.ALL_UNLOCKED;
            }
        }

        if (synthesis == null) {
            return DoorsState.UNKNOWN;
        }

        if (synthesis.isDoorsLocked()) {
            return DoorsState.LOCKED;
        } else {
            return DoorsState.ALL_UNLOCKED;
        }
    }

    /**
     * Always returns a new object, even when both arguments are null, and leaves absent parts
     * unset.
     */
    public static VehicleSynthesis toVehicleSynthesis(Synthesis synthesis, GpsPosition gpsPosition) {
        VehicleSynthesis result = new VehicleSynthesis();

        if (synthesis != null) {
            result.setRawSynthesis(synthesis.getRawSynthesis());
        }

        // A capture date is what gates the GPS copy. When it is present, longitude and latitude
        // must be non-null, because floatValue is called on them to narrow them to float.
        if (gpsPosition != null && gpsPosition.getCaptureDate() != null) {
            result.setGpsCaptureDate(gpsPosition.getCaptureDate().toDate());
            result.setGpsLongitude(gpsPosition.getLongitude().floatValue());
            result.setGpsLatitude(gpsPosition.getLatitude().floatValue());
        }

        return result;
    }

    /**
     * Returns null for a null event. Otherwise the operation and the state come from the two
     * converters below, and either may throw on a malformed event.
     */
    public static OtaEvent toOtaEvent(EventByte event) {
        OtaEvent result = new OtaEvent();

        if (event == null) {
            return null;
        }

        result.setOtaOperation(toOtaOperation(event));
        result.setOtaState(toOtaState(event));

        return result;
    }

    /**
     * The basic status wins whenever it is set, even if an extended status is also present. When
     * neither field is set, the event cannot be converted and an exception is thrown.
     */
    public static OtaState toOtaState(EventByte event) {
        if (event.getStatus() != null) {
            switch (event.getStatus()) {
                case OK:
                    return OtaState.OK;
                case INVALID_KEY:
                    return OtaState.INVALID;
                case REVOKED_KEY:
                    return OtaState.REVOKED;
                case NOT_AVAILABLE:
                    return OtaState.UNAVAILABLE;
                case OPERATION_DONE:
                    return OtaState.COMPLETED;
                case DEVICE_OUT_OFF_RANGE:
                    return OtaState.OUT_OF_RANGE;
                default: {
                    // Basic statuses with no case above are logged with the full event text and
                    // reported as UNKNOWN instead of failing.
                    OtaLogger.log(Log.DEBUG, "CsmConverter", "EventByte not handled : " + event.toString());
                    return OtaState.UNKNOWN;
                }
            }
        } else if (event.getStatusExtended() != null) {
            // The extended status has more outcomes than the basic one. Both NO_KEY and
            // INVALID_KEY collapse to INVALID, and NO_STATUS is treated as UNKNOWN rather than as
            // an error.
            switch (event.getStatusExtended()) {
                case OK:
                    return OtaState.OK;
                case NO_STATUS:
                    return OtaState.UNKNOWN;
                case NO_KEY:
                    return OtaState.INVALID;
                case INVALID_KEY:
                    return OtaState.INVALID;
                case REVOKED:
                    return OtaState.REVOKED;
                case NOT_AVAILABLE:
                    return OtaState.UNAVAILABLE;
                case OPERATION_DONE:
                    return OtaState.COMPLETED;
                case OUT_OF_RANGE:
                    return OtaState.OUT_OF_RANGE;
                case TOO_EARLY:
                    return OtaState.TOO_EARLY;
                case TOO_LATE:
                    return OtaState.TOO_LATE;
                case BAD_COUNTER:
                    // A bad counter is reported as an invalidated token, which toBleError turns
                    // into KEY_INVALIDATED.
                    return OtaState.INVALIDATED_TOKEN;
                case INCORRECT_MILEAGE:
                    return OtaState.INCORRECT_MILEAGE;
                case NO_TIME_SET:
                    return OtaState.NO_TIME_SET;
                case BAD_VIN:
                    return OtaState.BAD_VIN;
                case GRACE_PERIOD:
                    return OtaState.GRACE_PERIOD;
                case INTERNAL_ERROR:
                    return OtaState.INTERNAL_ERROR;
                case TOKENS_NOT_MATCHING:
                    return OtaState.TOKENS_NOT_MATCHING;
                default: {
                    OtaLogger.log(Log.DEBUG, "CsmConverter", "EventByte not handled : " + event.toString());
                    return OtaState.UNKNOWN;
                }
            }
        } else throw new IllegalArgumentException("EventByte not correctly formatted");
    }

    /**
     * The same priority applies as in toOtaState: the basic operation first, then the extended
     * one, and an exception when both are null.
     */
    public static OtaOperation toOtaOperation(EventByte event) {
        if (event.getOperation() != null) {
            switch (event.getOperation()) {
                case LOCK:
                    return OtaOperation.LOCK_DOORS;
                case UNLOCK:
                    return OtaOperation.UNLOCK_DOORS;
                case ENGINE_READY:
                    return OtaOperation.ENABLE_ENGINE;
                case ENGINE_STARTED:
                    return OtaOperation.ENGINE_START;
                case ENGINE_STOPED:
                    return OtaOperation.ENGINE_STOP;
                // Basic operations outside lock, unlock and the three engine events map to UNKNOWN
                // without logging.
                default:
                    return OtaOperation.UNKNOWN;
            }
        } else if (event.getOperationExtended() != null) {
            switch (event.getOperationExtended()) {
                case LOCK:
                    return OtaOperation.LOCK_DOORS;
                case UNLOCK:
                    return OtaOperation.UNLOCK_DOORS;
                case ENGINE_READY:
                    return OtaOperation.ENABLE_ENGINE;
                case ENGINE_STARTED:
                    return OtaOperation.ENGINE_START;
                case ENGINE_STOPED:
                    return OtaOperation.ENGINE_STOP;
                // The six unnamed extended actions pass through under the same names, so they are
                // distinct from UNKNOWN.
                case UNNAMED_ACTION_ONE:
                    return OtaOperation.UNNAMED_ACTION_ONE;
                case UNNAMED_ACTION_TWO:
                    return OtaOperation.UNNAMED_ACTION_TWO;
                case UNNAMED_ACTION_THREE:
                    return OtaOperation.UNNAMED_ACTION_THREE;
                case UNNAMED_ACTION_FOUR:
                    return OtaOperation.UNNAMED_ACTION_FOUR;
                case UNNAMED_ACTION_FIVE:
                    return OtaOperation.UNNAMED_ACTION_FIVE;
                case UNNAMED_ACTION_SIX:
                    return OtaOperation.UNNAMED_ACTION_SIX;
                default:
                    return OtaOperation.UNKNOWN;
            }
        } else throw new IllegalArgumentException("EventByte not correctly formatted");
    }

    /**
     * A null state throws NullPointerException at the switch. OK, COMPLETED and UNKNOWN all give
     * BleError.UNKNOWN, so a caller that must tell success from an unknown failure has to check
     * the OtaState itself.
     */
    public static BleError toBleError(OtaState state) {
        switch (state) {
            case OK:
                return BleError.UNKNOWN;
            case INVALID:
                return BleError.KEY_INVALID;
            case COMPLETED:
                return BleError.UNKNOWN;
            // NOT_COMPLETED is handled here although toOtaState never returns it.
            case NOT_COMPLETED:
                return BleError.TIME_OUT_ACTION;
            case UNAVAILABLE:
                return BleError.UNAVAILABLE_FEATURE;
            case REVOKED:
                return BleError.KEY_DEPRECATED;
            case INVALIDATED_TOKEN:
                return BleError.KEY_INVALIDATED;
            case OUT_OF_RANGE:
                return BleError.OUT_OF_RANGE;
            case TOO_EARLY:
                return BleError.KEY_TOO_EARLY;
            case TOO_LATE:
                return BleError.KEY_TOO_LATE;
            case INCORRECT_MILEAGE:
                return BleError.KEY_INCORRECT_MILEAGE;
            case NO_TIME_SET:
                return BleError.NO_TIME_SET;
            case GRACE_PERIOD:
                return BleError.GRACE_PERIOD;
            case BAD_VIN:
                return BleError.BAD_VIN;
            case INTERNAL_ERROR:
                return BleError.INTERNAL_ERROR;
            case TOKENS_NOT_MATCHING:
                return BleError.TOKENS_NOT_MATCHING;
            case UNKNOWN:
                return BleError.UNKNOWN;
            default: {
                // Reached by any OtaState constant not listed above. The constant is logged and
                // reported as UNKNOWN.
                OtaLogger.log(Log.DEBUG, "CsmConverter", "getBleError not handled : " + state.toString());
                return BleError.UNKNOWN;
            }
        }
    }
}
