/*
 * Signals the engine was enabled, with the longPress flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleEnableEngineCallback extends BleErrorCallback {
    void onBleEnableEngineSuccess(boolean longPress);
}
