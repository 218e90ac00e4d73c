package com.solvalio.viewer.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.solvalio.notes.viewer.SelectionManager;
import com.solvalio.viewer.QPDFViewerView;

/**
 * What the GestureHandler asks of the viewer it drives.
 */
public interface ViewerHandler {
	/**
	 * In QPDFViewerView, this and getViewer return the same view.
	 */
	QPDFViewerView getNotesViewer();

	QPDFViewerView getViewer();

	SelectionManager getSelectionManager();

	/** Multiplies screen pixels into unscaled page units. */
	float getDeviceScale();

	Context getContext();

	/**
	 * Pixels a page unit; getDeviceScale is its inverse.
	 */
	float getBaseScale();

	float getFitScale();

	/**
	 * In QPDFViewerView a null point leaves the scroll position as it is.
	 */
	void setScale(float scale, PointF point);

	QPDFViewerView.VIEW_MODE getViewMode();

	View getPageContainer();

	boolean canPaste();

	void zoomAt(PointF point);
}
