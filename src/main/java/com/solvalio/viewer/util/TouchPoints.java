/*
 * Wraps one touch event so callers read each pointer's x and y by pointer index.
 */
package com.solvalio.viewer.util;

import android.view.MotionEvent;

/**
 * The pointer positions of one touch event.
 */
public class TouchPoints {
    private final MotionEvent event;

    private TouchPoints(MotionEvent event) {
        this.event = event;
    }

    public static TouchPoints fromEvent(MotionEvent event) {
        return new TouchPoints(event);
    }

    /**
     * The pointer index must be below the held event's pointer count.
     */
    public float getX(int pointer) {
        return event.getX(pointer);
    }

    public float getY(int pointer) {
        return event.getY(pointer);
    }
}
