/*
 * Defines the UUIDs of three GATT services and their characteristics, all built from one template.
 * The services take ids 0x100, 0x200 and 0x300, and their characteristics count up from each.
 */
package com.estimote.sdk.gatt;

import java.util.UUID;

public final class GattUuids {
  public static final UUID PAIR_SERVICE = uuid(0x100);
  public static final UUID PAIR_FIRST = uuid(0x101);
  public static final UUID PAIR_SECOND = uuid(0x102);

  public static final UUID CONFIG_SERVICE = uuid(0x200);
  public static final UUID CONFIG_SETTING_FIRST = uuid(0x201);
  public static final UUID CONFIG_SETTING_SECOND = uuid(0x202);
  public static final UUID CONFIG_SETTING_THIRD = uuid(0x203);
  public static final UUID BATTERY_PERCENT = uuid(0x204);
  public static final UUID BROADCASTING_POWER = uuid(0x205);
  public static final UUID ADVERTISING_INTERVAL = uuid(0x206);

  public static final UUID VERSION_SERVICE = uuid(0x300);
  public static final UUID HARDWARE_VERSION = uuid(0x301);
  public static final UUID SOFTWARE_VERSION = uuid(0x302);

  private GattUuids() {
  }

  private static UUID uuid(int id) {
    // %04x writes the id as four lowercase hex digits after the first group's fixed four, so 0x101
    // gives 0101 and 0x205 gives 0205.
    return UUID.fromString(String.format("7a6e%04x-3c51-4e0b-9d2f-8b14c0e5a937", id));
  }
}
