/*
 * Signals doors were unlocked, passing the equipmentAuth flag; failures arrive as BleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnlockDoorsCallback extends BleErrorCallback {
    void onUnlockPerformed(boolean equipmentAuth);
}
