/*
 * Long-lived listener for each vehicle operation performed, with its OtaState, and each Bluetooth
 * state change, new state first.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

public interface BleListener {
    void onActionPerformed(OtaOperation operation, OtaState state);

    void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState);
}
