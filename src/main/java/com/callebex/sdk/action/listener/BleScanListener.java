/*
 * Outcome of a vehicle scan: device found, or a BleError.
 */
package com.callebex.sdk.action.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface BleScanListener {

    void onDeviceFound();

    void onBleError(BleError error);
}
