package com.ralneza.bodysensor.notification;

/**
 * Reports a package name and the new checked state of its toggle.
 */
public interface PackageInfoInfoClickedListener {
    void onToggleButtonClicked(String packageName, boolean isEnable);
}
