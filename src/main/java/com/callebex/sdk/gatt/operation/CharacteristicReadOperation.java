/*
 * Reads one characteristic of a connected device in two steps. `execute` looks up the service by
 * UUID and asks the `BluetoothGatt` to start the read. Later, `onCharacteristicRead` passes the
 * bytes of the characteristic it is given to the stored `ReadCallback`.
 */
package com.callebex.sdk.gatt.operation;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.callebex.sdk.ble.gatt.ReadCallback;
import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

/***
 * Gatt read operation
 */
public final class CharacteristicReadOperation extends GattOperation {
  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final ReadCallback resultHandler;

  public CharacteristicReadOperation(final BluetoothDevice device, final UUID serviceUuid,
      final UUID characteristicUuid, final ReadCallback resultHandler) {
    super(device);
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.resultHandler = resultHandler;
  }

  @Override
  public final void execute(final BluetoothGatt gatt) {
    // A null characteristic UUID is logged as "NULL", so building the message never calls
    // `toString` on null.
    String uuid = characteristicUuid==null ? "NULL" : characteristicUuid.toString();
    OtaLogger.log(DEBUG, "GattCharacteristicReadOperation", "reading from " + uuid);
    // A null gatt or a missing service only logs an error, and the callback is then never called.
    if (gatt != null && gatt.getService(serviceUuid) != null) {
      gatt.readCharacteristic(gatt.getService(serviceUuid).getCharacteristic(characteristicUuid));
    } else {
      OtaLogger.log(ERROR, "GattCharacteristicReadOperation", "Cannot read characteristic now!");
    }
  }

  /**
   * This delivers `getValue()` of the argument rather than looking up the stored UUIDs, so the
   * caller must pass the characteristic that was read.
   */
  public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
    resultHandler.deliver(characteristic.getValue());
  }
}
