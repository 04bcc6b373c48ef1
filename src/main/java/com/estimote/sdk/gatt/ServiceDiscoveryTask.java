/*
 * Runnable that hands service discovery on a GATT handle to the connection, so the step can be
 * scheduled rather than run inline.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothGatt;

class ServiceDiscoveryTask implements Runnable {
  final BeaconConnection connection;
  final BluetoothGatt gatt;

  ServiceDiscoveryTask(BeaconConnection connection, BluetoothGatt gatt) {
    this.connection = connection;
    this.gatt = gatt;
  }

  @Override public void run() {
    connection.discoverServices(gatt);
  }
}
