/*
 * Checks that the cache returns the component stored under a Bluetooth name and null for an
 * unknown name, and that its entries are read-only views that compare by name and component
 * reference.
 */
package com.solraria.kaas.ble.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.solraria.kaas.ble.internal.DeviceComponent;

import io.reactivex.subjects.PublishSubject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceComponentCacheTest {

    @Test
    public void entriesAreReadOnlyAndKeyedByBluetoothName() {
        DeviceComponentCache cache = new DeviceComponentCache();
        DeviceComponent component = new DeviceComponent("ACCM0001", PublishSubject.create());
        cache.put("ACCM0001", component);
        assertSame(component, cache.get("ACCM0001"));
        assertNull(cache.get("ACCM0002"));

        // The same name and reference make equal entries; a new component under the name does not
        Map.Entry<String, DeviceComponent> entry = cache.entrySet().iterator().next();
        assertEquals(entry, cache.entrySet().iterator().next());
        assertEquals(entry.hashCode(), cache.entrySet().iterator().next().hashCode());
        DeviceComponent replacement = new DeviceComponent("ACCM0001", PublishSubject.create());
        // put returns the component it displaced, and the entry taken earlier still holds that
        // first component, so it no longer equals the entry read now.
        assertSame(component, cache.put("ACCM0001", replacement));
        assertNotEquals(entry, cache.entrySet().iterator().next());
        // Entries reject setValue even with a component under the same name, so replacing must go
        // through put.
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue(replacement));
    }
}
