/*
 * Maps raw integer codes to advertising data kinds, with UNKNOWN as the fallback.
 */
package com.ixvanix.bluetooth.command.advertising;

public enum AdvertisingDataType {
  UNKNOWN(0),
  SOS(1),
  StudnetId(2),
  DeviceIdentity(3),
  Extension(15);

  /**
   * Cached because values() returns a new array on each call.
   */
  private static final AdvertisingDataType[] mTypes = values();
  private final int value;

  AdvertisingDataType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static AdvertisingDataType getType(int raw) {
    // Make sure we don't pass an invalid type value
    for (AdvertisingDataType type : mTypes) {
      if (type.getValue() == raw) {
        return type;
      }
    }

    // Unlisted codes such as 4 fall back here.
    return UNKNOWN;
  }
}
