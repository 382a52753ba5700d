/*
 * Door lock state carried by each OtaVehicleData, including an UNKNOWN value.
 */
package com.callebex.sdk.service.object;

public enum DoorsState {
    LOCKED,
    ALL_UNLOCKED,
    UNKNOWN
}
