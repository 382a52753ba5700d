/*
 * Signals the vehicle link was closed; failures arrive as a BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleDisconnectionCallback extends BleErrorCallback {
    void onDisconnected();
}
