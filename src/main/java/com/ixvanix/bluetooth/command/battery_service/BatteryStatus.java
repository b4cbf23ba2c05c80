/*
 * Battery charge states with codes 0 to 2.
 */
package com.ixvanix.bluetooth.command.battery_service;

public enum BatteryStatus {

  NORMAL(0),
  CHARGING(1),
  UNKNOWN(2);

  private final int value;

  BatteryStatus(int value) {
    this.value = value;
  }

  public static BatteryStatus getTypeOfValue(int value) {
    // Indexes by ordinal, which matches each code; any value outside 0 to 2 throws.
    return BatteryStatus.values()[value];
  }

  public int getValue() {
    return value;
  }

}
