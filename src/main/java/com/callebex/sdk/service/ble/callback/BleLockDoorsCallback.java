/*
 * Signals doors were locked, passing the equipmentAuth flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleLockDoorsCallback extends BleErrorCallback {
    void onLockPerformed(boolean equipmentAuth);
}
