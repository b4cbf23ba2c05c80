/*
 * Reports a toggle at a list position and its new enabled state.
 */
package com.ralneza.bodysensor.listener;

public interface OnReminderItemClickedListener {
    void onToggleButtonClicked(int position, boolean enable);
}
