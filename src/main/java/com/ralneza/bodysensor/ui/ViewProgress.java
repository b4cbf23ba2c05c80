/*
 * Contract for progress views: set or animate a progress value, change color, free resources, and
 * hear when an animation ends.
 */
package com.ralneza.bodysensor.ui;

public interface ViewProgress {
    public void setOnAnimationListener(OnAnimationListener listener);

    public void setColor(int color);

    public void releaseResource();

    public void setProgress(float percent);

    public void animationProgress(float percentAnimation);

    public interface OnAnimationListener {
        public void onAnimationFinish();
    }

}
