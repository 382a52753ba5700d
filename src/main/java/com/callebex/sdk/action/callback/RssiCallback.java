package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Receives each RSSI reading of the connected vehicle until the reading is stopped.
 */
public interface RssiCallback {

    void onRssiRead(int rssi, int status);

    void onBleError(BleError error);
}
