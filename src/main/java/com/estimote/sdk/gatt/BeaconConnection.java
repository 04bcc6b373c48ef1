/*
 * Drives one beacon connection as a chain of GATT callbacks, each step starting the next. A
 * connected state posts service discovery. Discovered services are loaded into the pair, config
 * and version helpers before authentication starts. A successful challenge write posts a read of
 * the second pair characteristic, and that read's value is checked as the answer. After a correct
 * answer the queued config and version characteristics are read one at a time, each read callback
 * starting the next, until the empty queue triggers onReady and onInfo. Failures go through fail,
 * which closes the connection before reporting onError.
 */
package com.estimote.sdk.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.utils.Logger;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * GATT connection to one beacon: connects, discovers services, authenticates (a random challenge
 * written to the pair service's first characteristic must come back bit-inverted from the second),
 * reads the config and version characteristics one at a time, then reports DeviceInfo.
 */
public class BeaconConnection {
  /**
   * In milliseconds, so AuthTimeoutTask runs ten seconds after the challenge is sent.
   */
  static final long AUTH_TIMEOUT_MILLIS = 10000;

  private final Context context;
  private final BluetoothDevice device;
  private final DeviceCallback callback;
  /**
   * Bound to the main looper, so every posted task runs on the main thread rather than on the
   * thread that delivers the GATT callbacks.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Holds the characteristics still to read after authentication; only one read is started at a
   * time.
   */
  private final LinkedList<BluetoothGattCharacteristic> toRead = new LinkedList<BluetoothGattCharacteristic>();
  /**
   * Filled with random bytes for each authentication attempt; checkAnswer expects every byte
   * inverted, so 0x0F must come back as 0xF0.
   */
  private final byte[] challenge = new byte[4];

  final CharacteristicPair characteristicPair = new CharacteristicPair();
  final ConfigService configService = new ConfigService();
  final VersionService versionService = new VersionService();
  private final ServiceHandlerMap serviceHandlers = new ServiceHandlerMap(this);

  /**
   * Set only by a correct answer and cleared by close; writeSetting refuses every write while it
   * is false.
   */
  boolean authenticated;
  BluetoothGatt bluetoothGatt;

  public BeaconConnection(Context context, BluetoothDevice device, DeviceCallback callback) {
    this.context = context;
    this.device = device;
    this.callback = callback;
  }

  public void connect() {
    Logger.log("Connecting to " + device.getAddress());
    bluetoothGatt = device.connectGatt(context, false, gattCallback);
  }

  /** Writes a config setting once authenticated; the result reaches writeCallback. */
  public void writeSetting(UUID uuid, byte[] value, WriteCallback writeCallback) {
    BluetoothGattCharacteristic characteristic = configService.watchCharacteristic(uuid, writeCallback);
    // A refused write reports onFailure at once and never reaches the GATT layer.
    if (!authenticated || characteristic == null) {
      writeCallback.onFailure();
      return;
    }
    characteristic.setValue(value);
    // When the write cannot even be queued, the failure goes through onWriteComplete, the same
    // route onCharacteristicWrite uses for a finished config write.
    if (!bluetoothGatt.writeCharacteristic(characteristic))
      configService.onWriteComplete(characteristic, BluetoothGatt.GATT_FAILURE);
  }

  public void close() {
    // Removing every pending task drops the auth timeout and any queued read task, so none of them
    // runs against a closed connection.
    handler.removeCallbacksAndMessages(null);
    authenticated = false;
    if (bluetoothGatt != null) {
      bluetoothGatt.disconnect();
      bluetoothGatt.close();
      bluetoothGatt = null;
    }
  }

  void discoverServices(BluetoothGatt gatt) {
    // A false return means the request did not start; otherwise the outcome arrives later in
    // onServicesDiscovered.
    if (!gatt.discoverServices())
      fail("Service discovery did not start");
  }

  void onAuthenticationError() {
    // Unlike fail, this cancels pending tasks and reports the error without closing the
    // connection.
    handler.removeCallbacksAndMessages(null);
    callback.onError();
  }

  private void fail(String reason) {
    Logger.log(reason);
    // close runs before onError, so the callback sees a connection that is already torn down.
    close();
    callback.onError();
  }

  private void authenticate(BluetoothGatt gatt) {
    BluetoothGattCharacteristic first = characteristicPair.getFirstCharacteristic();
    // Both pair characteristics are needed: the first receives the challenge, and the second is
    // read back for the answer.
    if (first == null || characteristicPair.getSecondCharacteristic() == null) {
      fail("No pair service");
      return;
    }
    // The timeout is armed before the write, so it covers the whole exchange of write, read and
    // check.
    handler.postDelayed(new AuthTimeoutTask(this), AUTH_TIMEOUT_MILLIS);
    new SecureRandom().nextBytes(challenge);
    first.setValue(challenge);
    gatt.writeCharacteristic(first);
  }

  private void checkAnswer(BluetoothGatt gatt, byte[] answer) {
    byte[] expected = new byte[challenge.length];
    // The expected answer is the bitwise complement of each byte: 0x00 becomes 0xFF, and 0x5A
    // becomes 0xA5.
    for (int i = 0; i < expected.length; i++)
      expected[i] = (byte) ~challenge[i];
    // Arrays.equals is also false for a null answer or one of another length.
    if (!Arrays.equals(expected, answer)) {
      Logger.log("Wrong authentication answer");
      return;
    }
    authenticated = true;
    // Config characteristics are queued ahead of version ones, so they are read first.
    toRead.addAll(configService.getCharacteristics());
    toRead.addAll(versionService.getCharacteristics());
    readNext(gatt);
  }

  private void readNext(BluetoothGatt gatt) {
    // poll returns null on an empty queue, which is how the end of the reads is detected.
    BluetoothGattCharacteristic next = toRead.poll();
    if (next != null) {
      handler.post(new CharacteristicReadTask(this, gatt, next));
    } else {
      // onReady comes before onInfo, and DeviceInfo is built only after every queued read has been
      // stored.
      callback.onReady();
      callback.onInfo(new DeviceInfo(configService, versionService));
    }
  }

  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // Any non-success status fails the connection, whatever newState is.
      if (status != BluetoothGatt.GATT_SUCCESS)
        fail("Connection failed, status " + status);
      else if (newState == BluetoothProfile.STATE_CONNECTED)
        handler.post(new ServiceDiscoveryTask(BeaconConnection.this, gatt));
      else
        Logger.log("Disconnected");
    }

    @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        fail("Service discovery failed, status " + status);
        return;
      }
      List<BluetoothGattService> services = gatt.getServices();
      characteristicPair.loadServices(services);
      configService.loadServices(services);
      versionService.loadServices(services);
      authenticate(gatt);
    }

    @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        fail("Read failed, status " + status);
        return;
      }
      // Every successful read, the challenge answer included, goes to the listener for its
      // service's UUID before it is routed onward.
      serviceHandlers.get(characteristic.getService().getUuid()).storeCharacteristic(characteristic);
      // Only the second pair characteristic carries the answer; any other read belongs to the
      // queued sequence and advances it.
      if (characteristicPair.isSecondCharacteristic(characteristic))
        checkAnswer(gatt, characteristic.getValue());
      else
        readNext(gatt);
    }

    @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      // Writes other than the challenge are config writes, and their status is always passed on; a
      // challenge write leads to the answer read only on success.
      if (!characteristicPair.isFirstCharacteristic(characteristic))
        configService.onWriteComplete(characteristic, status);
      else if (status == BluetoothGatt.GATT_SUCCESS)
        handler.post(new CharacteristicReadTask(BeaconConnection.this, gatt, characteristicPair.getSecondCharacteristic()));
    }
  };
}
