/*
 * Gives a chart background the max and min values it prints as labels.
 */
package com.ralneza.bodysensor.ui;

public interface NeedDrawTrendRange {
    void setRange(int max, int min);
}
