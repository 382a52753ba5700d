/*
 * Watches Bluetooth adapter state broadcasts and calls the given listener only when the adapter
 * has fully reached the off state.
 */
package com.callebex.sdk.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;

/**
 * Tells the SDK when the phone's Bluetooth is switched off.
 */
public final class BleStateReceiver extends BroadcastReceiver {

    private final SdkStateListener listener;

    public BleStateReceiver(SdkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the state extra reads as ERROR and is ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        OtaLogger.log(Log.DEBUG, "BleStateReceiver", "Bluetooth adapter state: " + state);
        // Intermediate states such as STATE_TURNING_OFF are ignored; only the final off state
        // reaches the listener.
        if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothOff();
        }
    }
}
