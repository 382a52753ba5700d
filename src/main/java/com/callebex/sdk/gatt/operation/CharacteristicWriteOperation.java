/*
 * Writes a byte array to one characteristic of a connected device. `execute` resolves the service
 * and characteristic by UUID, loads the bytes into the characteristic and asks the `BluetoothGatt`
 * to send it. `notifyReadComplete` later signals the stored `ReadOperationCallback`. The value
 * array is stored as passed to the constructor, without copying.
 */
package com.callebex.sdk.gatt.operation;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.callebex.sdk.ble.gatt.ReadOperationCallback;
import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

/**
 * Gatt write operation
 */
public final class CharacteristicWriteOperation extends GattOperation {

  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final byte[] value;
  private final ReadOperationCallback readOperation;

  public CharacteristicWriteOperation(final BluetoothDevice device, final UUID serviceUuid,
      final UUID characteristicUuid, final byte[] value,
      final ReadOperationCallback readOperation) {
    super(device);
    this.readOperation = readOperation;
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.value = value;
  }

  @Override
  public final void execute(final BluetoothGatt gatt) {
    // A null characteristic UUID is logged as "NULL", so the message is built without calling
    // `toString` on null.
    String uuid = characteristicUuid==null ? "NULL" : characteristicUuid.toString();
    OtaLogger.log(DEBUG, "GattCharacteristicWriteOperation", "writing to " + uuid);
    // Only the service and characteristic lookups are guarded; the gatt itself must be non-null.
    // If either lookup fails, the method returns with no write and no callback.
    if (gatt.getService(serviceUuid) == null || gatt.getService(serviceUuid).getCharacteristic(characteristicUuid) == null) {
      OtaLogger.log(ERROR, "GattCharacteristicWriteOperation", "Cannot write characteristic now!");
      return;
    }
    BluetoothGattCharacteristic characteristic =
        gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
    // `setValue` must come before `writeCharacteristic`, which sends whatever value the
    // characteristic object holds at that moment.
    characteristic.setValue(value);

    gatt.writeCharacteristic(characteristic);
  }

  /**
   * This only forwards to `onComplete`, and nothing in this class calls it.
   */
  public final void notifyReadComplete() {
    readOperation.onComplete();
  }
}
