/*
 * Signals UnnamedActionThree was performed; failures arrive as a BleError instead.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionThreeCallback extends BleErrorCallback {
    void onUnnamedActionThree();
}
