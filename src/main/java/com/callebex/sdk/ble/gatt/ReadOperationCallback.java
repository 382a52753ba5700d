/*
 * Told when a GATT read operation has completed.
 */
package com.callebex.sdk.ble.gatt;

public interface ReadOperationCallback {

    void onComplete();
}
