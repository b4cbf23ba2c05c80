/*
 * Holds max, min and average heart rate; the no-argument constructor leaves all three at -1,
 * marking no data.
 */
package com.ralneza.bodysensor.data.heart;

public class HeartRateTrendData {
    private int max = -1;
    private int min = -1;
    private int avg = -1;
    /**
     * True only after the three-argument constructor runs; check it before using the -1 defaults.
     */
    private boolean isValid = false;

    public HeartRateTrendData() {}
    public HeartRateTrendData(int max, int min, int avg) {
        this.max = max;
        this.min = min;
        this.avg = avg;
        this.isValid = true;
    }

    public int getMax() {return max;}
    public int getMin() {return min;}
    public int getAvg() {return avg;}

    public boolean isValid() {
        return isValid;
    }
}
