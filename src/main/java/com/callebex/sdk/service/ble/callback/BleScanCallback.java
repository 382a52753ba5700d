/*
 * Signals that the scanned vehicle was found; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleScanCallback extends BleErrorCallback {
    void onDeviceFound();
}
