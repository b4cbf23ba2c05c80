/*
 * Maps integer codes to device attribute kinds reported through the peripheral, with UNKNOWN for
 * unrecognised codes.
 */
package com.ixvanix.bluetooth.command.feature;

public enum AttributeType {
  UNKNOWN(0),
  MAC_ADDRESS(1),
  BATTERY_STATUS(2),

  /**
   * Settings and alarm kinds use codes 101 to 118.
   */
  TIME(101),
  LANGUAGE(102),
  UNIT(103),
  VIBRATION(104),
  TIME_FORMAT(105),
  FITNESS_TYPE(106),
  GOAL_TYPE(107),
  ENERGY_GOAL(108),
  STEP_GOAL(109),
  STRIDE(110),
  WEIGHT(111),
  CALORIE_CONSTANT(112),

  EARLIEST_DATE(113),

  TASK_ALARM_CAPACITY(114),
  TASK_ALARM(115),
  PERIOD_ALARM_CAPACITY(116),
  PERIOD_ALARM(117),
  MOVE_ALARM(118),

  // Standard type
  BATTERY_LEVEL(256),
  FW_REVISION(257),
  HW_REVISION(258),
  SW_REVISION(259),
  SERIAL_NUMBER(260),

  CURRENT_HOUR_STEP(261),
  CURRENT_HOUR_ENERGY(262),
  CURRENT_HEART_RATE(263),
  WRIST_MODE(264);


  /**
   * Cached copy so getType does not allocate an array per lookup.
   */
  private static final AttributeType[] mTypes = values();
  private final int value;

  AttributeType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static AttributeType getType(int raw) {
    // Make sure we don't pass an invalid type value
    for (AttributeType type : mTypes) {
      if (type.getValue() == raw) {
        return type;
      }
    }

    // Reached for gaps such as 119 or 200; 0 also lands on UNKNOWN through its own code.
    return UNKNOWN;
  }
}
