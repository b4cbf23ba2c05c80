/*
 * Shared contract of the setting enums: getKey gives a constant's string key.
 */
package com.ralneza.bodysensor.sharepreference;

public interface PreferenceKey {
    String getKey();
}
