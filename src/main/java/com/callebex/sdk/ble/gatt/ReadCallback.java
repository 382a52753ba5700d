/*
 * Receives the bytes of a completed GATT read.
 */
package com.callebex.sdk.ble.gatt;

public interface ReadCallback {

    void deliver(byte[] value);
}
