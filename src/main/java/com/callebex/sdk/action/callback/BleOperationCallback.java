/*
 * Outcome of a BLE request: success, or failure with its BleError.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface BleOperationCallback {

    void onSuccess();

    void onFailure(BleError error);
}
