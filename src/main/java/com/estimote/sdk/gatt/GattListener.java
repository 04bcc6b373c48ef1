/*
 * Single callback through which a characteristic is handed over for storing.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattListener {
  void storeCharacteristic(BluetoothGattCharacteristic characteristic);
}
