/*
 * Robolectric tests of BeaconConnection against a shadowed GATT server that connectToBeacon builds
 * from pairing, config and version services holding fixed values. Device and write callbacks
 * append their names to one shared list, so each test checks which callbacks fired and in what
 * order. The pairing characteristic copies each written challenge into the second characteristic,
 * bit-inverted only when the beacon "knows the key", so a test can choose whether authentication
 * passes. The main looper is idled after connecting so the queued GATT callbacks have run before
 * the assertions.
 */
package com.estimote.sdk.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(com.presspadapp.AppTestRunner.class)
public class BeaconConnectionTest {
  private static final String ADDRESS = "00:11:22:33:44:55";
  /**
   * JUnit makes a new instance per test, so each test starts with an empty list.
   */
  private final List<String> events = new ArrayList<String>();
  private DeviceInfo info;
  private BeaconConnection connection;

  private final DeviceCallback deviceCallback = new DeviceCallback() {
    @Override public void onReady() { events.add("ready"); }
    // Keeps the DeviceInfo so a test can compare its toString.
    @Override public void onInfo(DeviceInfo deviceInfo) { events.add("info"); info = deviceInfo; }
    @Override public void onError() { events.add("error"); }
  };

  private final WriteCallback writeCallback = new WriteCallback() {
    @Override public void onSuccess() { events.add("success"); }
    @Override public void onFailure() { events.add("failure"); }
  };

  /**
   * Each test characteristic is readable and writable, with no permissions.
   */
  private static BluetoothGattCharacteristic characteristic(UUID uuid, byte... value) {
    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    c.setValue(value);
    return c;
  }

  private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
    BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    for (BluetoothGattCharacteristic c : characteristics)
      service.addCharacteristic(c);
    return service;
  }

  // Connects to a played beacon that answers the challenge bit-inverted when it knows the key; one
  // that is not whole lacks the battery and hardware version characteristics.
  private ShadowBluetoothGatt connectToBeacon(final boolean knowsKey, boolean whole) {
    connection = new BeaconConnection(RuntimeEnvironment.getApplication(),
        ShadowBluetoothDevice.newInstance(ADDRESS), deviceCallback);
    connection.connect();
    // connect() must come first, because the shadow wraps the gatt object it creates.
    ShadowBluetoothGatt gatt = shadowOf(connection.bluetoothGatt);
    final BluetoothGattCharacteristic second = characteristic(GattUuids.PAIR_SECOND, new byte[4]);
    BluetoothGattCharacteristic first = new BluetoothGattCharacteristic(GattUuids.PAIR_FIRST,
        BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
      // Intercepts the connection's challenge write and prepares the reply it will read from the
      // second characteristic.
      @Override public boolean setValue(byte[] challenge) {
        byte[] answer = challenge.clone();
        // Without the key the loop never runs and the reply equals the challenge. With it, a byte
        // 0x0F becomes 0xF0.
        for (int i = 0; knowsKey && i < answer.length; i++)
          answer[i] ^= 0xff;
        second.setValue(answer);
        // The first characteristic also stores the challenge itself.
        return super.setValue(challenge);
      }
    };
    gatt.addDiscoverableService(service(GattUuids.PAIR_SERVICE, first, second));
    // 0xFC read as a signed byte is -4, the expected broadcastingPower.
    BluetoothGattService config = service(GattUuids.CONFIG_SERVICE,
        characteristic(GattUuids.BROADCASTING_POWER, (byte) 0xFC),
        characteristic(GattUuids.ADVERTISING_INTERVAL, (byte) 0x40, (byte) 0x06));
    BluetoothGattService version = service(GattUuids.VERSION_SERVICE,
        characteristic(GattUuids.SOFTWARE_VERSION, "4.1.0\0\0".getBytes()));
    // Without these two characteristics, the info reports batteryPercent and hardwareVersion as
    // null.
    if (whole) {
      config.addCharacteristic(characteristic(GattUuids.BATTERY_PERCENT, (byte) 80));
      version.addCharacteristic(characteristic(GattUuids.HARDWARE_VERSION, "D3".getBytes()));
    }
    gatt.addDiscoverableService(config);
    gatt.addDiscoverableService(version);
    // Reports the connection to the shadow, which starts service discovery and the reads. idle()
    // then runs everything that was posted.
    gatt.notifyConnection(ADDRESS);
    shadowOf(Looper.getMainLooper()).idle();
    return gatt;
  }

  @Test
  public void readsInfoOfAuthenticatedBeacon() {
    connectToBeacon(true, true);
    // ready must come before info.
    assertEquals(Arrays.asList("ready", "info"), events);
    assertEquals("DeviceInfo{batteryPercent=80, broadcastingPower=-4, advertisingIntervalMillis=1000, "
        + "softwareVersion=4.1.0, hardwareVersion=D3}", info.toString());
  }

  @Test
  public void beaconLackingCharacteristicsGivesInfoWithoutThem() {
    connectToBeacon(true, false);
    assertEquals(Arrays.asList("ready", "info"), events);
    assertEquals("DeviceInfo{batteryPercent=null, broadcastingPower=-4, advertisingIntervalMillis=1000, "
        + "softwareVersion=4.1.0, hardwareVersion=null}", info.toString());
  }

  @Test
  public void authenticationThatNeverSucceedsEndsInError() {
    // A wrong answer produces no event until AUTH_TIMEOUT_MILLIS of looper time passes. Then there
    // is exactly one error and the gatt is closed.
    ShadowBluetoothGatt gatt = connectToBeacon(false, true);
    assertTrue(events.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeaconConnection.AUTH_TIMEOUT_MILLIS));
    assertEquals(Arrays.asList("error"), events);
    assertTrue(gatt.isClosed());
  }

  @Test
  public void writeResultReachesWriteCallback() {
    ShadowBluetoothGatt gatt = connectToBeacon(true, true);
    // Drops ready and info from connecting so only write results remain.
    events.clear();
    connection.writeSetting(GattUuids.BROADCASTING_POWER, new byte[] {4}, writeCallback);
    assertArrayEquals(new byte[] {4}, gatt.getLatestWrittenBytes());
    // The first write used the default success result. From here, writes report GATT_FAILURE.
    gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
    connection.writeSetting(GattUuids.BROADCASTING_POWER, new byte[] {0}, writeCallback);
    assertEquals(Arrays.asList("success", "failure"), events);
  }
}
