/*
 * Reads a connected device's signal strength. `execute` starts `readRemoteRssi`, and `deliverRssi`
 * later hands the reading to the `RssiCallback`, if one was given.
 */
package com.callebex.sdk.gatt.operation;

import static android.util.Log.DEBUG;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.callebex.sdk.ble.gatt.RssiCallback;
import com.callebex.sdk.core.tool.OtaLogger;

/**
 * Gatt RSSI read operation
 */
public final class RemoteRssiReadOperation extends GattOperation {
  private final RssiCallback rssiCallback;

  public RemoteRssiReadOperation(final BluetoothDevice device,
      final RssiCallback rssiCallback) {
    super(device);
    this.rssiCallback = rssiCallback;
  }

  @Override
  public final void execute(final BluetoothGatt gatt) {
    OtaLogger.log(DEBUG, "GattReadRemoteRssiOperation", "Reading RSSI");
    // There is no null guard, so the caller must pass a non-null gatt.
    gatt.readRemoteRssi();
  }

  public final void deliverRssi(int rssi) {
    // A null callback is allowed, and the reading is then dropped.
    if (rssiCallback == null) {
      return;
    }
    rssiCallback.onRssiRead(rssi);
  }
}
