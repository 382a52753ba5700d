/*
 * Told when the phone's Bluetooth adapter has been switched off.
 */
package com.callebex.sdk.core.listener;

public interface SdkStateListener {

    void onBluetoothOff();
}
