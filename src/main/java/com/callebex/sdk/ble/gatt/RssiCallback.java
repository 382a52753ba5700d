/*
 * Receives the RSSI value of a GATT RSSI read.
 */
package com.callebex.sdk.ble.gatt;

public interface RssiCallback {

    void onRssiRead(int rssi);
}
