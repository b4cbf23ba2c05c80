package com.ralneza.bodysensor.listener;

/**
 * Hook for back presses; returning false leaves the press unconsumed.
 */
public interface OnBackPressedListener {
    /**
     * @return consumed or not
     */
    boolean onBackPressed();
}
