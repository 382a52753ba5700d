/*
 * A read-only Map.Entry pairing a Bluetooth name with a DeviceComponentWeakReference; getValue
 * reads the component through that reference on each call, while equality and hashing use the name
 * and the reference object rather than the component it points to.
 */
package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.internal.DeviceComponent;

import java.util.Map;

public class CacheEntry implements Map.Entry<String, DeviceComponent> {

    private final String bluetoothName;
    private final DeviceComponentWeakReference deviceComponentWeakReference;

    CacheEntry(String bluetoothName, DeviceComponentWeakReference deviceComponentWeakReference) {
        this.bluetoothName = bluetoothName;
        this.deviceComponentWeakReference = deviceComponentWeakReference;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CacheEntry)) {
            return false;
        }

        CacheEntry rhs = (CacheEntry) obj;

        // Compares the reference holders through their own equals, not the components they point
        // to, so this stays consistent with hashCode.
        return bluetoothName.equals(rhs.getKey()) && deviceComponentWeakReference.equals(rhs.deviceComponentWeakReference);
    }

    @Override
    public String getKey() {
        return bluetoothName;
    }

    @Override
    public DeviceComponent getValue() {
        return deviceComponentWeakReference.get();
    }

    @Override
    public int hashCode() {
        return 31 * bluetoothName.hashCode() + deviceComponentWeakReference.hashCode();
    }

    @Override
    public DeviceComponent setValue(DeviceComponent value) {
        // Entries cannot be changed in place, so a caller must build a new entry instead.
        throw new UnsupportedOperationException("Not implemented");
    }
}
