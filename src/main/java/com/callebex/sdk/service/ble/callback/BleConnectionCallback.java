/*
 * Signals an established vehicle connection; failures arrive as a BleError instead.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleConnectionCallback extends BleErrorCallback {
    void onConnected();
}
