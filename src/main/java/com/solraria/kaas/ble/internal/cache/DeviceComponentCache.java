package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.internal.DeviceComponent;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's device components by Bluetooth name. Components are held weakly: one no longer used
 * elsewhere may be collected, and its entry then leaves the cache.
 */
public final class DeviceComponentCache extends AbstractMap<String, DeviceComponent> {
    private final Map<String, DeviceComponentWeakReference> references = new HashMap<>();

    @Override
    public synchronized DeviceComponent put(String bluetoothName, DeviceComponent deviceComponent) {
        DeviceComponentWeakReference old = references.put(bluetoothName, new DeviceComponentWeakReference(deviceComponent));
        return old == null ? null : old.get();
    }

    /** A snapshot of the live entries; entries of collected components are dropped on the way. */
    @Override
    public synchronized Set<Entry<String, DeviceComponent>> entrySet() {
        Set<Entry<String, DeviceComponent>> entries = new HashSet<>();
        for (Iterator<Map.Entry<String, DeviceComponentWeakReference>> it = references.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DeviceComponentWeakReference> reference = it.next();
            if (reference.getValue().get() == null) it.remove();
            else entries.add(new CacheEntry(reference.getKey(), reference.getValue()));
        }
        return entries;
    }
}
