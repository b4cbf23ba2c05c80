/*
 * Two-outcome callback, success or failure, with no further detail passed.
 */
package com.ralneza.bodysensor.listener;

public interface OnGoMoreCheckSumInitListener {
    void onSuccess();

    void onFail();
}
