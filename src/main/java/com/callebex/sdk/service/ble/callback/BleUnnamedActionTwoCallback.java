/*
 * Signals UnnamedActionTwo was performed; failures arrive as a BleError instead.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionTwoCallback extends BleErrorCallback {
    void onUnnamedActionTwo();
}
