package com.callebex.sdk.action.callback;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Receives every event the vehicle sends and every change of the BLE link's state.
 */
public interface BleEventListener {

    void onEvent(EventValue eventValue);

    void onStateChanged(BluetoothState newState, BluetoothState oldState);
}
