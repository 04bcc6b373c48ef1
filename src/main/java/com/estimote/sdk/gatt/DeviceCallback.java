/*
 * Callback contract for a device connection: readiness, a device info snapshot, or an error.
 */
package com.estimote.sdk.gatt;

public interface DeviceCallback {
  void onReady();

  void onInfo(DeviceInfo deviceInfo);

  void onError();
}
