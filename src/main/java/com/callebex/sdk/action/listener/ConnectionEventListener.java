package com.callebex.sdk.action.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Outcome of one connection attempt: connected with the RSSI, a connection error, or a failure of
 * the phone's Bluetooth itself.
 */
public interface ConnectionEventListener {

    void onBleFailure(BleError error);

    void onConnectedWithRssi(int rssi);

    void onConnectionError(int rssi, BleError error);
}
