/*
 * Signals success of UnnamedActionSix with the longPress flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionSixCallback extends BleErrorCallback {
    void onBleUnnamedActionSixSuccess(boolean longPress);
}
