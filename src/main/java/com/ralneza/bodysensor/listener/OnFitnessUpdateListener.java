/*
 * Reports step total, move value and heart rate as separate updates.
 */
package com.ralneza.bodysensor.listener;

public interface OnFitnessUpdateListener {
    void onStepUpdate(int totalStep);

    void onMoveUpdate(int move);

    void onHrmUpdate(int heartRate);
}
