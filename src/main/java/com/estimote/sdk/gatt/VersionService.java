/*
 * Caches the version service's hardware and software version characteristics by UUID and decodes
 * each value as a zero-terminated string. Characteristics come from loadServices over a discovered
 * service list or individually via storeCharacteristic. getCharacteristics returns a copy of those
 * present with nulls removed.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the version-service characteristics by UUID; each getter returns null when its key is
 * absent or stored as null.
 */
public class VersionService implements GattListener {
  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics =
      new HashMap<UUID, BluetoothGattCharacteristic>();

  // Reads the bytes up to the first zero byte, or the whole array if there is none.
  private static String readString(byte[] bytes) {
    // Example: bytes {0x31, 0x2E, 0x30, 0x00, 0x41} give length 3, so the byte after the zero is
    // dropped.
    int valueLength = 0;
    for (byte value_byte : bytes) {
      if (value_byte == 0)
        break;
      valueLength++;
    }

    byte[] result = new byte[valueLength];
    // Copies only the prefix before the zero; an empty array or a leading zero byte yields an
    // empty string.
    for (int i = 0; i != result.length; i++) {
      result[i] = bytes[i];
    }

    // Decoded with the platform's default charset.
    return new String(result);
  }

  public String getSoftwareVersion() {
    if (characteristics.get(GattUuids.SOFTWARE_VERSION) != null)
      return readString(characteristics.get(GattUuids.SOFTWARE_VERSION).getValue());
    else
      return null;
  }

  @Override public void storeCharacteristic(BluetoothGattCharacteristic characteristic) {
    characteristics.put(characteristic.getUuid(), characteristic);
  }

  public void loadServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      // Services with other UUIDs are skipped; if the version service lacks a characteristic, its
      // key is stored with null, which the getters and getCharacteristics treat as absent.
      if (!GattUuids.VERSION_SERVICE.equals(service.getUuid()))
        continue;

      characteristics.put(GattUuids.HARDWARE_VERSION, service.getCharacteristic(GattUuids.HARDWARE_VERSION));
      characteristics.put(GattUuids.SOFTWARE_VERSION, service.getCharacteristic(GattUuids.SOFTWARE_VERSION));
    }
  }

  public String getHardwareVersion() {
    if (characteristics.get(GattUuids.HARDWARE_VERSION) != null)
      return readString(characteristics.get(GattUuids.HARDWARE_VERSION).getValue());
    else
      return null;
  }

  public Collection<BluetoothGattCharacteristic> getCharacteristics() {
    List<BluetoothGattCharacteristic> values =
        new ArrayList<BluetoothGattCharacteristic>(characteristics.values());
    // Removes every null value, since loadServices may store nulls; the list returned is a new
    // copy.
    values.removeAll(Collections.singleton(null));
    return values;
  }
}
