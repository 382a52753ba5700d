/*
 * Signals success of UnnamedActionFive with the longPress flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionFiveCallback extends BleErrorCallback {
    void onBleUnnamedActionFiveSuccess(boolean longPress);
}
