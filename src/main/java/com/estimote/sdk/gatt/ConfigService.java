/*
 * Caches the config service's characteristics by UUID and decodes three of them into battery
 * percent, broadcasting power and advertising interval. Characteristics enter through loadServices
 * from a discovered service list or one by one through storeCharacteristic. Writes are tracked
 * separately: watchCharacteristic registers a callback for a UUID and returns its characteristic,
 * and onWriteComplete later removes that callback and reports the status to it.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ConfigService implements GattListener {

  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();
  /**
   * Holds one callback per UUID; watching the same UUID again replaces the earlier callback.
   */
  private final HashMap<UUID, WriteCallback> pendingWrites = new HashMap<UUID, WriteCallback>();

  public BluetoothGattCharacteristic watchCharacteristic(UUID uuid, WriteCallback callback) {
    pendingWrites.put(uuid, callback);
    // May return null if the UUID was never stored or was stored as null; the callback is
    // registered either way.
    return characteristics.get(uuid);
  }

  private static int toUnsignedByte(byte b) {
    // Masks to 0..255, e.g. byte -1 becomes 255.
    return b & 0xff;
  }

  private static int unsignedFirstByte(byte[] value) {
    return toUnsignedByte(value[0]);
  }

  // Little-endian unsigned 16-bit value.
  private static int unsignedUint16(byte[] value) {
    // Example: bytes {0xA0, 0x00} give 160; bytes {0x00, 0x01} give 256.
    return toUnsignedByte(value[0]) + (toUnsignedByte(value[1]) << 8);
  }

  /**
   * Null when the key is absent or stored as null; otherwise the first byte, unsigned.
   */
  public Integer getBatteryPercent() {
    if (characteristics.get(GattUuids.BATTERY_PERCENT) != null)
      return unsignedFirstByte(characteristics.get(GattUuids.BATTERY_PERCENT).getValue());
    else
      return null;
  }

  @Override public void storeCharacteristic(BluetoothGattCharacteristic characteristic) {
    characteristics.put(characteristic.getUuid(), characteristic);
  }

  public void onWriteComplete(BluetoothGattCharacteristic characteristic, int status) {
    // Removing the entry means a callback is reported to once; watchCharacteristic must register
    // again for the next write.
    WriteCallback pendingWrite = pendingWrites.remove(characteristic.getUuid());

    // Any status other than GATT_SUCCESS counts as failure.
    if (status == BluetoothGatt.GATT_SUCCESS)
      pendingWrite.onSuccess();
    else
      pendingWrite.onFailure();
  }

  public void loadServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      if (!GattUuids.CONFIG_SERVICE.equals(service.getUuid()))
        continue;

      characteristics.put(GattUuids.CONFIG_SETTING_FIRST, service.getCharacteristic(GattUuids.CONFIG_SETTING_FIRST));
      characteristics.put(GattUuids.CONFIG_SETTING_SECOND, service.getCharacteristic(GattUuids.CONFIG_SETTING_SECOND));
      characteristics.put(GattUuids.CONFIG_SETTING_THIRD, service.getCharacteristic(GattUuids.CONFIG_SETTING_THIRD));
      characteristics.put(GattUuids.BATTERY_PERCENT, service.getCharacteristic(GattUuids.BATTERY_PERCENT));
      characteristics.put(GattUuids.BROADCASTING_POWER, service.getCharacteristic(GattUuids.BROADCASTING_POWER));
      characteristics.put(GattUuids.ADVERTISING_INTERVAL, service.getCharacteristic(GattUuids.ADVERTISING_INTERVAL));
    }
  }

  public boolean hasCharacteristic(UUID uuid) {
    // Also true for a UUID that loadServices stored with a null value.
    return characteristics.containsKey(uuid);
  }

  public Byte getBroadcastingPower() {
    // Returned as the signed first byte, so raw values above 127 come back negative; e.g. 0xFC
    // gives -4.
    if (characteristics.get(GattUuids.BROADCASTING_POWER) != null)
      return characteristics.get(GattUuids.BROADCASTING_POWER).getValue()[0];
    else
      return null;
  }

  public Integer getAdvertisingIntervalMillis() {
    if (characteristics.get(GattUuids.ADVERTISING_INTERVAL) != null) {
      // The interval is stored in units of 0.625 ms.
      int units = unsignedUint16(characteristics.get(GattUuids.ADVERTISING_INTERVAL).getValue());
      // Example: 160 units times 0.625 is 100.0, giving 100 ms; 161 units give 100.625, rounded to
      // 101.
      return Math.round(units * 0.625f);
    } else {
      return null;
    }
  }

  public Collection<BluetoothGattCharacteristic> getCharacteristics() {
    List<BluetoothGattCharacteristic> values =
        new ArrayList<BluetoothGattCharacteristic>(characteristics.values());
    // Strips the null values loadServices stores for characteristics a service lacks; the returned
    // list is a new copy.
    values.removeAll(Collections.singleton(null));
    return values;
  }
}
