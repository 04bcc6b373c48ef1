/*
 * Sends debug-level messages to the Android log under one fixed tag.
 */
package com.estimote.sdk.utils;

import android.util.Log;

public final class Logger {
  private static final String TAG = "BeaconSDK";

  private Logger() {
  }

  public static void log(String message) {
    Log.d(TAG, message);
  }
}
