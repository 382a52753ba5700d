/*
 * Signals success of UnnamedActionFour with the longPress flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionFourCallback extends BleErrorCallback {
    void onBleUnnamedActionFourSuccess(boolean longPress);
}
