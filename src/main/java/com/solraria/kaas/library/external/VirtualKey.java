package com.solraria.kaas.library.external;

/** A virtual key the SDK holds: its id and the Bluetooth name of its vehicle. */
public final class VirtualKey {
    private final String id;
    private final String bluetoothName;

    public VirtualKey(String id, String bluetoothName) {
        this.id = id;
        this.bluetoothName = bluetoothName;
    }

    public String getId() {
        return id;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }
}
