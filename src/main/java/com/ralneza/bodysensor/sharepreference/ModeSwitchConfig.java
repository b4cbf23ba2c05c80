/*
 * Keeps an on/off flag per display mode as bits of a long, with mode n on bit n; the default 0x3F
 * turns on modes 0 to 5 and leaves weather and smart key off, and the enable and disable methods
 * change value in place and return this for chaining.
 */
package com.ralneza.bodysensor.sharepreference;

public class ModeSwitchConfig {
    public long value;
    public static final long base = 128L;
    public static final int modeSize = 7;

    public static final int MODE_TIME = 0;
    public static final int MODE_STEP = 1;
    public static final int MODE_CALORIE = 2;
    public static final int MODE_DISTANCE = 3;
    public static final int MODE_HEART_RATE = 4;
    public static final int MODE_SLEEP = 5;
    public static final int MODE_WEATHER = 6;
    public static final int MODE_SMART_KEY = 7;

    public static final long defaultValue = 0x3F;

    public ModeSwitchConfig() {
        value = defaultValue;
    }

    public ModeSwitchConfig(long value) {
        this.value = value;
    }

    public ModeSwitchConfig enableMode(int mode) {
        // The mask is 128 >>> (7 - mode), which equals 1 << mode: mode 2 gives shift 5 and mask 4.
        // A mode outside 0 to 7 gives mask 0, so value stays unchanged for disable as well.
        value |= enableMask(modeSize - mode);
        return this;
    }

    public ModeSwitchConfig disableMode(int mode) {
        value &= disableMask(modeSize - mode);
        return this;
    }

    public ModeSwitchConfig enableMode(int mode, boolean enableMode) {
        return (enableMode) ? enableMode(mode) : disableMode(mode);
    }

    private long disableMask(int shift) {
        long disableMask = base >>> shift;
        return ~disableMask;
    }

    private long enableMask(int shift) {
        return base >>> shift;
    }
}
