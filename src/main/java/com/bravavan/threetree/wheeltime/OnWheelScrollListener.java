package com.bravavan.threetree.wheeltime;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel
 * scrolling is started.
 * <p>
 * The onScrollingFinished() method is called when the wheel scrolling
 * is finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose scrolling is started
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view whose scrolling is finished
     */
    void onScrollingFinished(WheelView wheel);
}
