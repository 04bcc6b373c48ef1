/*
 * Tells a caller of writeSetting whether its setting write succeeded or failed.
 */
package com.estimote.sdk.gatt;

public interface WriteCallback {
  void onSuccess();

  void onFailure();
}
