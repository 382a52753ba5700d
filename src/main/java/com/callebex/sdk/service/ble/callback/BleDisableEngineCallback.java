/*
 * Signals the engine was disabled, with the longPress flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleDisableEngineCallback extends BleErrorCallback {
    void onBleDisableEngineSuccess(boolean longPress);
}
