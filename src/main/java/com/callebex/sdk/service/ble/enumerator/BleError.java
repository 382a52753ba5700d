package com.callebex.sdk.service.ble.enumerator;

/**
 * Apps report these by ordinal as error codes where 0 means success, so ALREADY_CONNECTED (not a
 * failure) comes first; then the errors that leave the key usable, the errors that make the key
 * unusable, and the link errors worth a new connection.
 */
public enum BleError {
    ALREADY_CONNECTED,
    UNKNOWN,
    TOKENS_EMPTY,
    BLE_NOT_AVAILABLE,
    OPERATION_IN_PROGRESS,
    UNAVAILABLE_FEATURE,
    KEY_DEPRECATED,
    KEY_TOO_EARLY,
    KEY_TOO_LATE,
    KEY_INCORRECT_MILEAGE,
    NO_TIME_SET,
    GRACE_PERIOD,
    BAD_VIN,
    TIME_OUT_VEHICLE_DATA,
    KEY_INVALID,
    KEY_INVALIDATED,
    TOKENS_NOT_MATCHING,
    TIME_OUT_CONNECTION,
    SCAN_FAILED_APPLICATION_REGISTRATION_FAILED,
    TIME_OUT_ACTION,
    DEVICE_NOT_FOUND,
    OUT_OF_RANGE,
    CONNECTION_ERROR,
    INTERNAL_ERROR,
    OPERATION_ABORTED,
    NOT_CONNECTED
}
