package com.solraria.kaas.library.external;

/** Whether the SDK can reach vehicles: from the Bluetooth adapter, location services and permission. */
public enum BluetoothState {
    BLUETOOTH_NOT_AVAILABLE,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_SERVICES_NOT_ENABLED,
    LOCATION_PERMISSION_NOT_GRANTED,
    READY
}
