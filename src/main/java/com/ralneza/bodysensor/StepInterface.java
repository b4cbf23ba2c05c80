/*
 * Lets a page move its flow back or forward, or end it.
 */
package com.ralneza.bodysensor;

/**
 * A flow of pages: FContainerFirst (first start) and DFStepped (multi-page dialogs).
 */
public interface StepInterface {
    void previousStep();

    void nextStep();

    void finish();
}
