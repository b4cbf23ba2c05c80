/*
 * Reports a clicked item by its integer position in a list.
 */
package com.ralneza.bodysensor.listener;

public interface OnItemClickedListener {
    void onItemClicked(int position);
}
