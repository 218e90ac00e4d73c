package com.solvalio.viewer.listeners;

import android.view.GestureDetector;

/**
 * Receives every gesture the viewer's GestureHandler sees, after it has handled it.
 */
public interface OnGestureListenerExt extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
}
