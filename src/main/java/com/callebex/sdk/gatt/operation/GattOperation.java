package com.callebex.sdk.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.callebex.sdk.ble.gatt.OperationCallback;

/**
 * Abstract base class for Gatt operations
 */
public abstract class GattOperation {

  private BluetoothDevice device;
  private OperationCallback callback;

  public GattOperation(BluetoothDevice device) {

    this.device = device;
  }

  /**
   * Execute Gatt command
   */
  public abstract void execute(BluetoothGatt gatt);

  /**
   * Get the device which is associated with the command
   */
  public final BluetoothDevice getDevice() {
    return device;
  }

  /**
   * Set the callback of this Gatt operation.
   */
  public final void setCallback(OperationCallback cb) {
    this.callback = cb;
  }

}
