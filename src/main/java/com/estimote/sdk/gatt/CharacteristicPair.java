/*
 * Collects the two pairing characteristics by UUID, either from a discovered service list via
 * loadServices or one at a time through storeCharacteristic. Callers fetch each one or test which
 * one a characteristic is.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CharacteristicPair implements GattListener {
  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();

  @Override public void storeCharacteristic(BluetoothGattCharacteristic characteristic) {
    characteristics.put(characteristic.getUuid(), characteristic);
  }

  public void loadServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      // Services with other UUIDs are skipped; if the pair service lacks a characteristic, its key
      // is still stored, with a null value.
      if (!GattUuids.PAIR_SERVICE.equals(service.getUuid()))
        continue;

      characteristics.put(GattUuids.PAIR_FIRST, service.getCharacteristic(GattUuids.PAIR_FIRST));
      characteristics.put(GattUuids.PAIR_SECOND, service.getCharacteristic(GattUuids.PAIR_SECOND));
    }
  }

  public boolean isComplete() {
    // Counts keys, not non-null values: after loadServices both keys exist even if
    // getCharacteristic returned null, and a stored characteristic with another UUID also counts.
    return characteristics.size() == 2;
  }

  public BluetoothGattCharacteristic getFirstCharacteristic() {
    return characteristics.get(GattUuids.PAIR_FIRST);
  }

  public boolean isFirstCharacteristic(BluetoothGattCharacteristic characteristic) {
    // Compares by UUID only, so any characteristic with that UUID matches, whether stored here or
    // not.
    return characteristic.getUuid().equals(GattUuids.PAIR_FIRST);
  }

  public BluetoothGattCharacteristic getSecondCharacteristic() {
    return characteristics.get(GattUuids.PAIR_SECOND);
  }

  public boolean isSecondCharacteristic(BluetoothGattCharacteristic characteristic) {
    return characteristic.getUuid().equals(GattUuids.PAIR_SECOND);
  }
}
