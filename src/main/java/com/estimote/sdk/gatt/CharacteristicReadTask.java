/*
 * Runnable that issues a read of one characteristic on the given GATT handle; the value arrives
 * later through the platform's GATT callback, not from run.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicReadTask implements Runnable {
  final BeaconConnection connection;
  final BluetoothGatt gatt;
  final BluetoothGattCharacteristic characteristic;

  CharacteristicReadTask(BeaconConnection connection, BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic) {
    this.connection = connection;
    this.gatt = gatt;
    this.characteristic = characteristic;
  }

  @Override public void run() {
    gatt.readCharacteristic(characteristic);
  }
}
