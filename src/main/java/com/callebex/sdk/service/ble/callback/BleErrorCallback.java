/*
 * Failure hook the BLE result callbacks extend, taking one BleError.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface BleErrorCallback {
    void onBleError(BleError error);
}
