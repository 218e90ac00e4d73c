package com.solvalio.viewer.views.scroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.solvalio.viewer.gesture.GestureHandler;

/**
 * Scrolls its one child, the page wrapper, in both directions, and previews a pinch by scaling
 * it. Drags are taken from the pages once they pass the touch slop, unless the GestureHandler
 * keeps them.
 */
public class PageScrollView extends FrameLayout {
    private final GestureHandler gestureHandler;
    /**
     * Pixels a finger may move before a touch counts as a drag.
     */
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private float zoomingScale = 1;

    public PageScrollView(Context context, GestureHandler gestureHandler) {
        super(context);
        this.gestureHandler = gestureHandler;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The handler is asked first, so it keeps the drags it wants even past the slop.
        if (gestureHandler.dontIntercept(ev, this)) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            // Each new touch starts as the pages' own.
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1) {
            // Only one-finger moves count. lastX and lastY stay at the down position, so the slop
            // is measured from where the touch began. Once set, dragging stays set until the next
            // down.
            dragging |= Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop;
        }
        // True takes the rest of the gesture from the pages.
        return dragging;
    }

    /** Scrolls by the travel since the last event. */
    public void handleOnTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The content follows the finger: a move 10 pixels right scrolls 10 to the left.
            scrollBy(Math.round(lastX - ev.getX()), Math.round(lastY - ev.getY()));
        }
        // Updated on every event, a down included, so the first move scrolls only from there.
        lastX = ev.getX();
        lastY = ev.getY();
    }

    /** Keeps the wrapper within the view. */
    @Override
    public void scrollTo(int x, int y) {
        View content = getChildAt(0);
        // Content smaller than the view clamps to 0.
        int maxX = Math.max(0, content.getWidth() - getWidth());
        int maxY = Math.max(0, content.getHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    /** Pivots the preview at (x, y) on the screen. */
    public void startZooming(float x, float y) {
        View content = getChildAt(0);
        // The pivot is in the wrapper's own coordinates: the screen point plus scroll, less the
        // wrapper's offset.
        content.setPivotX(x + getScrollX() - content.getLeft());
        content.setPivotY(y + getScrollY() - content.getTop());
    }

    public void setZoomingScale(float scale) {
        zoomingScale = scale;
        getChildAt(0).setScaleX(scale);
        getChildAt(0).setScaleY(scale);
    }

    public float getZoomingScale() {
        return zoomingScale;
    }

    /** Ends the preview; the zooming scale stays readable. */
    public void stopZooming() {
        getChildAt(0).setScaleX(1);
        getChildAt(0).setScaleY(1);
    }
}
