/*
 * Enables notifications for one characteristic. `execute` checks that the service, characteristic
 * and descriptor all resolve. It then turns on local notification delivery and writes
 * `ENABLE_NOTIFICATION_VALUE` into the descriptor, so the remote device starts sending updates. No
 * callback is kept, so a failure shows only as an error log line.
 */
package com.callebex.sdk.gatt.operation;

import static android.util.Log.ERROR;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.callebex.sdk.core.tool.OtaLogger;

import java.util.UUID;

/**
 * Notification setup operation for Gatt characteristic
 */
public final class NotificationSubscribeOperation extends GattOperation {

  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final UUID descriptorUuid;

  public NotificationSubscribeOperation(final BluetoothDevice device, final UUID serviceUuid,
      final UUID characteristicUuid, final UUID descriptorUuid) {
    super(device);
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.descriptorUuid = descriptorUuid;
  }

  @Override
  public final void execute(final BluetoothGatt gatt) {
    // Each lookup level is checked before it is used. A null gatt or any missing service,
    // characteristic or descriptor therefore takes the logging branch instead of throwing.
    if (gatt != null && gatt.getService(serviceUuid) != null
        && gatt.getService(serviceUuid).getCharacteristic(characteristicUuid) != null
        && gatt.getService(serviceUuid).getCharacteristic(characteristicUuid).getDescriptor(descriptorUuid) != null) {
      BluetoothGattCharacteristic characteristic =
          gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
      // Both steps are needed: `setCharacteristicNotification` only affects local delivery, while
      // the descriptor write tells the peripheral to send.
      gatt.setCharacteristicNotification(characteristic, true);
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
      // The descriptor value must be set before `writeDescriptor`, which transmits the value
      // currently stored in the descriptor object.
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      gatt.writeDescriptor(descriptor);
    } else {
      OtaLogger.log(ERROR, "GattSetNotificationOperation",
          "Cannot subscribe to notification now!");
    }
  }
}
