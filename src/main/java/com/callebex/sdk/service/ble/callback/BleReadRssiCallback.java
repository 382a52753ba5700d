/*
 * Delivers a read signal strength and its status; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleReadRssiCallback extends BleErrorCallback {
    void onRssiRead(int rssi, int status);
}
