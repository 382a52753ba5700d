package com.solraria.kaas.ble.internal.cache;

import com.solraria.kaas.ble.internal.DeviceComponent;

import java.lang.ref.WeakReference;

/** Holds a cached device component without keeping it alive. */
public class DeviceComponentWeakReference extends WeakReference<DeviceComponent> {
    public DeviceComponentWeakReference(DeviceComponent deviceComponent) {
        super(deviceComponent);
    }
}
