/*
 * Reports an item moved between positions, or dismissed at a position.
 */
package com.ralneza.bodysensor.listener;

public interface OnItemTouchHelperAdapterListener {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDissmiss(int position);
}
