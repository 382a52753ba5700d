package com.callebex.sdk.ble.gatt;

/**
 * Marks the owner a GATT operation reports to.
 */
public interface OperationCallback {
}
