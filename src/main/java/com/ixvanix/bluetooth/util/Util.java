/*
 * Static helpers with no state; for four-byte input, the int and float converters undo each other.
 */
package com.ixvanix.bluetooth.util;

/**
 * Byte conversions for the band's wire formats (big-endian unless a caller reverses the bytes
 * first), and small helpers for the cloud requests.
 */
public class Util {

    /** Seconds a signed download link stays valid. */
    private static final long EXPIRE_SECONDS = 3600;

    /** Big-endian value of up to four bytes. */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Shifting left by one byte per step makes the first byte the most significant, so
            // {0x01, 0x02} gives 0x0102 = 258. The mask stops sign extension, and past four bytes
            // the earliest bytes shift out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static float byteArrayToFloat(byte[] bytes) {
        // Reads the four bytes as an IEEE 754 bit pattern, so {0x3F, 0x80, 0, 0} gives 1.0f.
        return Float.intBitsToFloat(byteArrayToInt(bytes));
    }

    public static byte[] intToByteArray(int value) {
        // Unsigned shifts take the bytes from the top down, so 258 becomes {0, 0, 1, 2}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] floatToByteArray(float value) {
        return intToByteArray(Float.floatToIntBits(value));
    }

    /** Unsigned value of one byte, 0 to 255. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /** Upper-case hex digits, two a byte, no separators. */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps a negative byte as two digits: (byte) -1 prints FF, not a
            // sign-extended value.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** The pair code the band advertises in its manufacturer data, as hex digits. */
    public static String byteArrayToPairString(byte[] bytes) {
        return byteArrayToHexString(bytes);
    }

    /** Unix time in seconds at which a request signed now stops being valid. */
    public static long getExpireTime() {
        // Whole seconds now plus one hour; a clock at 1,000,000,500 ms gives 1,000,000 + 3,600 =
        // 1,003,600.
        return System.currentTimeMillis() / 1000 + EXPIRE_SECONDS;
    }

    /** True on phones whose Bluetooth stack refuses connection-speed changes; none is known. */
    public static boolean isUnSupportChangeBTSpeedDevice() {
        return false;
    }
}
