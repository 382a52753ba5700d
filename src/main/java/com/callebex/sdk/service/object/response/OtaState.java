/*
 * Outcome of a vehicle operation, sent with it to BleListener and kept in OtaEvent.
 */
package com.callebex.sdk.service.object.response;

public enum OtaState {
    OK,
    INVALID,
    REVOKED,
    UNAVAILABLE,
    COMPLETED,
    NOT_COMPLETED,
    OUT_OF_RANGE,
    UNKNOWN,
    TOO_EARLY,
    TOO_LATE,
    INVALIDATED_TOKEN,
    INCORRECT_MILEAGE,
    NO_TIME_SET,
    BAD_VIN,
    GRACE_PERIOD,
    INTERNAL_ERROR,
    TOKENS_NOT_MATCHING
}
