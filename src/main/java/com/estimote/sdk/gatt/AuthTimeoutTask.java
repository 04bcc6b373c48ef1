/*
 * Runnable that checks the connection's authenticated flag and, if still false, disconnects and
 * closes its GATT handle before reporting an authentication error.
 */
package com.estimote.sdk.gatt;

import com.estimote.sdk.utils.Logger;

class AuthTimeoutTask implements Runnable {
  final BeaconConnection connection;

  AuthTimeoutTask(BeaconConnection connection) {
    this.connection = connection;
  }

  @Override public void run() {
    Logger.log("Timeout while authenticating");
    if (!connection.authenticated) {
      if (connection.bluetoothGatt != null) {
        connection.bluetoothGatt.disconnect();
        connection.bluetoothGatt.close();
        // Cleared after close, so a repeated run skips the disconnect and close.
        connection.bluetoothGatt = null;
      }
      connection.onAuthenticationError();
    }
  }
}
