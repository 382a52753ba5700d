/*
 * The four link states BleListener receives, as new and old state.
 */
package com.callebex.sdk.service.ble.enumerator;

public enum BluetoothState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
