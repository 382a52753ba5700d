/*
 * Signals UnnamedActionOne was performed; failures arrive as a BleError instead.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionOneCallback extends BleErrorCallback {
    void onUnnamedActionOne();
}
