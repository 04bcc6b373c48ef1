/*
 * Snapshot of device settings taken once in the constructor from a config service and a version
 * service; later changes to those services do not show here. Any field may be null when its
 * characteristic was absent or stored as null, and all fields are final with immutable types.
 */
package com.estimote.sdk.gatt;

import com.estimote.sdk.common.Descriptions;

public class DeviceInfo {

  private final Byte broadcastingPower;
  private final Integer batteryPercent;
  private final Integer advertisingIntervalMillis;
  private final String softwareVersion;
  private final String hardwareVersion;

  public DeviceInfo(ConfigService configService, VersionService versionService) {
    // Signed byte, so a raw value above 127 arrives negative.
    broadcastingPower = configService.getBroadcastingPower();
    // The first byte read unsigned, so 0 to 255.
    batteryPercent = configService.getBatteryPercent();
    // Already converted from 0.625 ms units and rounded to whole milliseconds.
    advertisingIntervalMillis = configService.getAdvertisingIntervalMillis();
    // Each version string is cut at the first zero byte by the version service.
    softwareVersion = versionService.getSoftwareVersion();
    hardwareVersion = versionService.getHardwareVersion();
  }

  public Integer getBatteryPercent() {
    return batteryPercent;
  }

  public Byte getBroadcastingPower() {
    return broadcastingPower;
  }

  public Integer getAdvertisingIntervalMillis() {
    return advertisingIntervalMillis;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public String getHardwareVersion() {
    return hardwareVersion;
  }

  @Override
  public String toString() {
    return Descriptions.describe(this)
        .add("batteryPercent", batteryPercent)
        .add("broadcastingPower", broadcastingPower)
        .add("advertisingIntervalMillis", advertisingIntervalMillis)
        .add("softwareVersion", softwareVersion)
        .add("hardwareVersion", hardwareVersion)
        .toString();
  }
}
