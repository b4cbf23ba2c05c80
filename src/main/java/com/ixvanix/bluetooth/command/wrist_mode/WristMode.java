/*
 * Three wrist modes, with no numeric codes beyond declaration order.
 */
package com.ixvanix.bluetooth.command.wrist_mode;

public enum WristMode {
    OFF,
    DISPLAY_ON,
    ROTATE_CLICK
}
