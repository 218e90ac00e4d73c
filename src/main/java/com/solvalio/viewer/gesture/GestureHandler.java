package com.solvalio.viewer.gesture;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.android.pdf.annotations.stamp.MarkupAnnotation;
import com.solvalio.android.pdf.annotations.stamp.WidgetAnnotation;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.notes.viewer.NotesViewerView;
import com.solvalio.notes.dialogs.PageContextMenuDialog;
import com.solvalio.notes.views.annotcomps.AnnotComponentHideable;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;
import com.solvalio.notes.views.annotcomps.widgets.WidgetComponent;
import com.solvalio.notes.views.annotcomps.drawingtools.AnnotDrawingTool;
import com.solvalio.notes.views.annotcomps.drawingtools.InkDrawingTool;
import com.solvalio.viewer.QPDFViewerView;
import com.solvalio.viewer.util.TouchPoints;
import com.solvalio.viewer.util.ViewerUtils;
import com.solvalio.viewer.listeners.OnGestureListenerExt;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;
import com.solvalio.viewer.views.annotcomps.LinkComponent;
import com.solvalio.viewer.views.scroll.PageScrollView;

import java.util.List;
import java.util.Vector;

/**
 * This file handles all the onGesture events, and onTouch events
 * 
 */
public class GestureHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		View.OnTouchListener {
	protected ViewerHandler m_Handler;
	protected GestureDetector m_GestureScanner;

	protected boolean m_IsTwoFingerTap;

	protected float m_StartDistance;
	protected View m_LastTouchedView = null;
	protected boolean m_DontShowHideToolbar = false;

	private OnGestureListenerExt gestureListener;

	protected final static int NORMAL = 0;
	protected final static int ZOOM = 1;
	protected final static int IGNORE = 2;

	private boolean selectionPending = false;

	private AnnotDrawingTool drawingTool = null;
	protected int m_Mode = NORMAL;
	protected PointF m_MidP = new PointF();
	protected PointF m_ScreenP = new PointF();
	protected View m_ZoomView = null;

	static final int MIN_DISTANCE = 100;
	private float swipeStartX = 0;

	private boolean swiping = false;
	View mView;

	private boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public AnnotDrawingTool getCurrentDrawingTool() {
		return drawingTool;
	}

	public void clearDrawingTool() {
		if (drawingTool instanceof InkDrawingTool) {
			((InkDrawingTool) drawingTool).stopTool();
		}

		drawingTool = null;
	}

	public GestureHandler(ViewerHandler handler) {
		m_Handler = handler;

		m_GestureScanner = new GestureDetector(this);
		m_GestureScanner.setOnDoubleTapListener(this);
	}

	/**
	 * Responds to onMove events, handles drawing, dragging of annotations and
	 * zooming.
	 */
	protected boolean actionMove(View v, MotionEvent event) {
		// A press on a different annotation than the selected one only drops the old selection
		// once the finger moves; a plain tap keeps it.
		if (selectionPending) {
			m_Handler.getNotesViewer().clearAnnotationSelection();
			selectionPending = false;
		}

		// Priority: an active drawing tool, then dragging the first selected component, then pinch
		// zoom. Returns false when none applies.
		if (drawingTool != null && drawingTool.getPageView() != null) {
			drawingTool.dragged(event);
		} else if (m_Handler.getSelectionManager().getComponents().size() > 0) {
			AnnotComponent comp = m_Handler.getSelectionManager().getComponents().get(0);

			if (comp instanceof AnnotComponentMovable) {
				((AnnotComponentMovable) comp).dragged(event);
			}
		} else if (m_Mode == ZOOM) {
			moveZoom(event);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Responds to onPointer (2nd finger pressed) events. If zoom can be
	 * performed, zoom-mode is activated
	 * 
	 * @param v
	 *            view that was pressed
	 * @param event
	 *            Motion event describing the touch
	 */
	protected void actionPointerDown(View v, MotionEvent event) {
		// Pinch zoom is never started while a drawing tool is set.
		if (drawingTool == null) {
			if (v instanceof PDFPageView || v instanceof LinearLayout || v instanceof FrameLayout) {
				startZoom(v, event);
			}
		}
	}

	/**
	 * Responds to 'onUp' events. Stops zoom, handles swipes and prepares the
	 * annotation under the touch
	 * 
	 * @param v
	 *            view that was released
	 * @param event
	 *            Motion event describing the touch
	 */
	protected void actionUp(View v, MotionEvent event) {
		// Cleared first so a pending selection change never outlives the gesture.
		selectionPending = false;

		if (drawingTool != null && drawingTool.getPageView() != null) {
			drawingTool.released(event);
		}

		if (m_LastTouchedView instanceof AnnotComponentMovable) {
			((AnnotComponentMovable) m_LastTouchedView).released(event);
		}

		// Finish zooming action
		if (m_Mode == ZOOM) {
			finishZoom();
		}

		// Only presses that began on a page view not holding a movable component set swiping; a
		// horizontal travel above MIN_DISTANCE pixels counts as a swipe.
		if (swiping) {
			float eventX = event.getRawX();
			float deltaX = swipeStartX - eventX;

			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// Left to Right swipe action
				if (deltaX < 0) {
					m_Handler.getNotesViewer().onLeftToRightSwipe();
				}
				// Right to left swipe action
				if (deltaX > 0) {
					m_Handler.getNotesViewer().onRightToLeftSwipe();
				}
			}
		}
		swiping = false;

		// Dispatch events
		if (v instanceof PDFPageView) {
			PDFPage page = ((PDFPageView) v).getPage();
			LinkAnnotation annot = (LinkAnnotation) annotAtLocation(page, event.getX(), event.getY());
			if (annot != null) {
				prepareAnnotation(annot);
			}
		}
	}

	/**
	 * Returns the annotation at the screen location
	 */
	protected Annotation annotAtLocation(PDFPage page, float screenX, float screenY) {
		// Screen coordinates are scaled to device coordinates before being converted to page
		// space.
		float scale = m_Handler.getDeviceScale();

		PointF deviceP = new PointF(screenX * scale, (screenY) * scale);
		PointF pointOnPage = page.convPoint(deviceP.x, deviceP.y);

		try {
			Annotation annot = page.intersectsAnnot(pointOnPage.x, pointOnPage.y);

			// With no direct hit, markup annotations are matched against their screen rectangle
			// widened by 5, so small markups are easier to hit.
			if (annot == null) {
				List<Annotation> annotations = page.getAnnotations();
				for (Annotation annotation : annotations) {
					if (annotation instanceof MarkupAnnotation) {
						RectF rectF = new RectF(annotation.getRectangle());
						ViewerUtils.adjustRect(rectF, page, m_Handler.getNotesViewer(), 5);
						if (rectF.contains(screenX, screenY)) {
							return annotation;
						}
					}
				}
			} else {
				return annot;
			}
		} catch (PDFException e) {
			ViewerUtils.showError(m_Handler.getContext(), e);
		}
		return null;
	}

	protected AnnotComponent annotCompAtLocation(PDFPageView pageView, float screenX, float screenY) {
		// Only the first selected component is checked, and only when it sits on the same page
		// view.
		if (m_Handler.getSelectionManager().getComponents().size() > 0) {
			AnnotComponent annotComp = m_Handler.getSelectionManager().getComponents().get(0);

			if (annotComp.getPageView() == pageView) {
				RectF screenLoc = annotComp.getScreenLocation();
				// Only the horizontal offset of the page view is removed; the vertical position is
				// used as returned.
				screenLoc.offset(-pageView.getLeft(), 0);
				if (screenLoc.contains((int) screenX, (int) screenY)) {
					return annotComp;
				}
			}
		}

		return null;
	}

	/**
	 * Calculates the distance between two touch points
	 */
	protected float distance(TouchPoints points) {
		float x = points.getX(0) - points.getX(1);
		float y = points.getY(0) - points.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Determines, based on the event and focused view, if the view should
	 * intercept the event
	 * 
	 * @param event
	 *            describes the touch event to evaluate
	 * @param v
	 *            view that would intercept
	 * @return true if the event should not be passed on to its targeted view
	 */
	public boolean dontIntercept(MotionEvent event, View v) {
		// A set drawing tool claims every event, not only moves.
		if (drawingTool != null) {
			return true;
		}

		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			if (m_Handler.getSelectionManager().getComponents().size() > 0) {
				
				// Moves go to the view while a movable component is selected, so dragging it does
				// not scroll the page.
				if (m_Handler.getSelectionManager().getComponents().get(0) instanceof AnnotComponentMovable) {
					return true;
				}
			}

			if (m_Mode == ZOOM || m_Mode == IGNORE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops zooming, zooms pdf view
	 */
	protected void finishZoom() {
		// IGNORE rather than NORMAL keeps dontIntercept returning true for the remaining moves of
		// this gesture; the next actionDown on a page or layout sets NORMAL again.
		m_Mode = IGNORE;

		m_Handler.getViewer().getCurrScrollView().stopZooming();
		float zoomScale = m_Handler.getViewer().getCurrScrollView().getZoomingScale();
		// The pinch ratio is relative to the base scale; e.g. base 1.5 with a 2x pinch asks for
		// scale 3.0 before clamping.
		float scale = zoomScale * m_Handler.getBaseScale();

		if (scale < m_Handler.getViewer().getMinimumScale()) {
			scale = m_Handler.getViewer().getMinimumScale();
			zoomScale = scale / m_Handler.getBaseScale();
		}

		// Either clamp recomputes zoomScale; e.g. base 2.0, maximum 5.0, pinch 3.0 gives scale 6.0,
		// clamped to 5.0, so the scroll math uses 2.5.
		if (scale > m_Handler.getViewer().getMaximumScale()) {
			scale = m_Handler.getViewer().getMaximumScale();
			zoomScale = scale / m_Handler.getBaseScale();
		}

		// A net ratio of exactly 1 skips rescaling and scrolling entirely.
		if (zoomScale != 1.0f) {
			m_Handler.setScale(scale, null);
			m_Handler.getViewer().validate();

			int x;
			float y;
			if (m_Handler.getViewMode() == QPDFViewerView.VIEW_MODE.HORIZONTAL_SINGLE) {
				// The scroll offset keeps the pinch midpoint under the same screen position: the
				// midpoint's scaled position minus where it sat on screen.
				x = Math.round((m_MidP.x * zoomScale - m_ScreenP.x));
				y = m_MidP.y * zoomScale;
			} else {
				x = Math
						.round(-m_Handler.getViewer().getCurrScrollWrapper().getLeft() + m_ZoomView.getLeft() + m_MidP.x
								* zoomScale - m_ScreenP.x);
				y = -m_Handler.getViewer().getCurrScrollWrapper().getTop() + m_ZoomView.getTop() + m_MidP.y * zoomScale;
			}
			// Applied to both view modes, so the midpoint's screen y is subtracted either way.
			y -= m_ScreenP.y;

			m_Handler.getViewer().getCurrScrollView().scrollTo(x, Math.round(y));
		}
		// m_ZoomView is only valid between startZoom and finishZoom.
		m_ZoomView = null;
	}

	/**
	 * Returns the last view that the user touched
	 */
	public View getLastTouchedView() {
		return m_LastTouchedView;
	}

	/**
	 * Updates the zooming scale from the current distance between the fingers
	 */
	protected void moveZoom(MotionEvent event) {
		float dist = distance(TouchPoints.fromEvent(event));

		// Ignores moves where the fingers nearly touch, so the ratio is never driven toward zero.
		if (dist > 10f) {
			float zoomScale = dist / m_StartDistance;
			zoomTo(zoomScale);
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onDoubleTap(e);
		}

		// The extension listener is notified first; a drawing tool then consumes the double tap
		// before any zoom.
		if (drawingTool != null) {
			drawingTool.doubleTap(e);
			return true;
		}

		if (m_LastTouchedView instanceof AnnotComponent) {
			AnnotComponent comp = (AnnotComponent) m_LastTouchedView;
			comp.doubleTap(e);
		} else if (m_LastTouchedView instanceof LinearLayout || m_LastTouchedView instanceof PDFPageView) {
			PageScrollView currScrollView = m_Handler.getViewer().getCurrScrollView();
			// Converts the tap to a position relative to the current scroll view by adding the
			// view's offset and removing the scroll.
			PointF point = new PointF(e.getX() + m_LastTouchedView.getLeft() - currScrollView.getScrollX(), e.getY()
					+ m_LastTouchedView.getTop() - currScrollView.getScrollY());

			zoom(point);
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onDoubleTapEvent(e);
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onDown(e);
		}

		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onFling(e1, e2, velocityX, velocityY);
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onLongPress(e);
		}

		// Based on the 'targetedView' display dialog
		if (drawingTool != null) {
			return;
		}

		// Hideable components get their annotation context dialog; a null dialog shows nothing.
		if (m_LastTouchedView instanceof AnnotComponentHideable) {
			NotesViewerView notesViewer = (NotesViewerView) m_Handler.getNotesViewer();
			Dialog dialog = notesViewer.initAnnotContextDialog((AnnotComponent) m_LastTouchedView);

			if (dialog != null) {
				dialog.show();
			}

		} else if (m_LastTouchedView instanceof PDFPageView) {
			PDFPageView pageView = (PDFPageView) m_LastTouchedView;
			PDFPage page = pageView.getPage();
			Annotation annotation = annotAtLocation(page, e.getX(), e.getY());

			if (annotation != null) {
				AnnotComponent anoComp = m_Handler.getNotesViewer().selectAnnotation((LinkAnnotation) annotation,
						((PDFPageView) m_LastTouchedView).getPage().getPageIndex());

				// The selected component becomes the touch target so later taps and releases go to
				// it.
				m_LastTouchedView = anoComp;

				/**
				 * Widgets and hyperlinks get a single tap, other components
				 * are pressed
				 */
				if (!((anoComp instanceof WidgetComponent) || (anoComp instanceof LinkComponent))) {
					if (anoComp instanceof AnnotComponent) {
						anoComp.pressed(e);
					}
				} else {
					((AnnotComponent) m_LastTouchedView).singleTap(e);
				}

			} else if (m_Handler.getNotesViewer() instanceof NotesViewerView) {
				NotesViewerView notesViewer = (NotesViewerView) m_Handler.getNotesViewer();

				// Reached only when the viewer is a NotesViewerView; paste is disabled when
				// nothing can be pasted.
				PageContextMenuDialog pageContextMenu = (PageContextMenuDialog) notesViewer.initPageContextDialog((PDFPageView) m_LastTouchedView,new PointF(e.getX(), e.getY()));
				if (!m_Handler.canPaste()) {
					pageContextMenu.getTvPaste().setEnabled(false);
				}
			
				pageContextMenu.show();
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onScroll(e1, e2, distanceX, distanceY);
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onShowPress(e);
		}

	}

	/*
	 * Passes the tap to the touched annotation component or selects the
	 * annotation under the tap
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onSingleTapConfirmed(e);
		}

		if (m_LastTouchedView instanceof AnnotComponent) {
			AnnotComponent comp = (AnnotComponent) m_LastTouchedView;
			comp.singleTap(e);
			// A tap handled by a component never toggles the toolbar.
			m_DontShowHideToolbar = true;
		} else if (m_LastTouchedView instanceof PDFPageView) {
			PDFPageView pageView = (PDFPageView) m_LastTouchedView;
			Annotation annotation = annotAtLocation(pageView.getPage(), e.getX(), e.getY());

			if (annotation != null) {
				selectAnnot(annotation, e);
			}
		}

		// m_DontShowHideToolbar is set on each page press in actionDown, so the toolbar toggles
		// only on taps that hit nothing.
		if (!m_DontShowHideToolbar) {
			showHide();
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Handle around gesture listener ext.
		if (gestureListener != null) {
			gestureListener.onSingleTapUp(e);
		}

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While inactive every touch is consumed and nothing reaches the gesture detector or the
		// scroll view.
		if (!active) {
			return true;
		}

		// Only the action bits matter here; the pointer index is masked off so a second finger's
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP reach the branches below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			actionDown(v, event);
			m_IsTwoFingerTap = event.getPointerCount() > 1;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			actionPointerDown(v, event);

			m_IsTwoFingerTap = event.getPointerCount() > 1;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			actionUp(v, event);
			break;
		case MotionEvent.ACTION_MOVE:
			actionMove(v, event);
			break;
		}

		// The page container's scroll view only sees the raw event outside ZOOM and IGNORE, so a
		// pinch does not also scroll the pages.
		if (v == m_Handler.getPageContainer() && m_Mode == NORMAL) {
			PageScrollView scrollView = m_Handler.getViewer().getCurrScrollView();
			if (scrollView != null) {
				scrollView.handleOnTouchEvent(event);
			}
		}

		// The GestureDetector gets every event last, after the raw handlers have set
		// m_LastTouchedView, which the tap, double-tap and long-press callbacks rely on.
		return m_GestureScanner.onTouchEvent(event);
	}

	/**
	 * Executes the selection of the annotation
	 * 
	 * @param annotation
	 *            Annotation that has been selected
	 * @param e
	 *            Motion event describing the touch
	 */
	protected void selectAnnot(Annotation annotation, MotionEvent e) {
		QPDFViewerView notesViewer = m_Handler.getNotesViewer();

		AnnotComponent anoComp = notesViewer.selectAnnotation((LinkAnnotation) annotation,
				((PDFPageView) m_LastTouchedView).getPage().getPageIndex());

		m_LastTouchedView = anoComp;

		if (anoComp != null) {
			// Widgets receive the tap; other annotations run their actions right away.
			if (!(annotation instanceof WidgetAnnotation)) {
				performAnnotationActions((LinkAnnotation) annotation);
			} else {
				anoComp.singleTap(e);
			}
		}

		// Set even when selection returns no component, so the toolbar stays put.
		m_DontShowHideToolbar = true;
	}

	/**
	 * Loads the appearance and value of a widget in the background, then
	 * performs its actions
	 * 
	 * @param annotation
	 *            Annotation that has been released on
	 */
	private void prepareAnnotation(final LinkAnnotation annotation) {
		// The widget's appearance and value load off the UI thread; its actions then run on the UI
		// thread in onPostExecute.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				WidgetAnnotation widget = (WidgetAnnotation) annotation;
				widget.loadAppearance(false, false);
				widget.loadValue(false, false);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				performAnnotationActions(annotation);
			}
		};

		try {
			// Only widgets start the task; other link annotations run no actions on release.
			if (annotation instanceof WidgetAnnotation) {
				task.execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Prepares the annotation for selection by loading its appearance and
	 * values.
	 * 
	 * @param widget
	 *            Widget that is being prepared
	 */
	private void prepareWidgetAsync(final WidgetAnnotation widget) {
		// Runs on a plain thread with no callback; nothing waits for it to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				widget.updateAppearance(false, false);
				widget.updateValue(false, false);

				widget.finish();
			}
		}).start();
	}

	/**
	 * Performs the annotations action
	 * 
	 * @param annotation
	 *            Annotation that has been selected
	 */
	private void performAnnotationActions(LinkAnnotation annotation) {
		try {
			List<Action> annActions = annotation.getActions(annotation.getPage());

			// Direct actions win; otherwise mouse-up trigger actions are used, and mouse-down ones
			// only when no mouse-up actions exist.
			if (annActions != null) {
				m_Handler.getNotesViewer().handleActions(annActions);
				return;
			} else if(annotation.getTriggerActions() != null) {
				if(annotation.getTriggerActions().getMouseUpActions() != null) {
					m_Handler.getNotesViewer().handleActions(annotation.getTriggerActions().getMouseUpActions());
				} else if(annotation.getTriggerActions().getMouseDownActions() != null) {
					m_Handler.getNotesViewer().handleActions(annotation.getTriggerActions().getMouseDownActions());
				}
			} 
		} catch (PDFException e) {
			ViewerUtils.showError(m_Handler.getContext(), e);
		}
	}

	/**
	 * Displays and hides the toolbar of the viewer
	 */
	protected void showHide() {
		m_Handler.getNotesViewer().showHideToolbar();
	}

	/**
	 * Responds to onDown events. If appropriate, start drawing on pageView's
	 * drawing canvas
	 * 
	 * @param v
	 *            view that was pressed
	 * @param event
	 *            Motion event describing the touch
	 */
	protected void actionDown(View v, MotionEvent event) {
		// Store the previously selected widget (if any), so that it can be
		// released when another view is touched
		WidgetAnnotation oldWidget = null;
		// Saved before m_LastTouchedView is replaced below so the old widget can be released.
		if (m_LastTouchedView instanceof WidgetComponent) {

			WidgetComponent wc = (WidgetComponent) m_LastTouchedView;
			oldWidget = wc.getWidget();
		}

		this.mView = v;
		if (drawingTool != null && drawingTool.getPageView() != null) {
			
			// Touching outside the tool's page, or an ink tool's other page, ends ink drawing
			// instead of drawing.
			if (!(v instanceof PDFPageView)) {
				if (drawingTool instanceof InkDrawingTool) {
					((InkDrawingTool) drawingTool).stopTool();
				}
			} else if (drawingTool instanceof InkDrawingTool && drawingTool.getPageView() != v) {
				((InkDrawingTool) drawingTool).stopTool();

			} else {
				drawingTool.pressed(event);
				m_LastTouchedView = drawingTool;
			}

		}
		// If draw-annotation has been selected
		else if (drawingTool != null && v instanceof PDFPageView) {
			m_Handler.getNotesViewer().clearAnnotationSelection();

			PointF pt = new PointF(event.getX(), event.getY());
			drawingTool.startDrawing(pt, (PDFPageView) v);
			m_Handler.getViewer().getCurrScrollWrapper().addView(drawingTool);
			m_DontShowHideToolbar = true;
			// Cleared so taps during drawing are not passed to a component.
			m_LastTouchedView = null;
		} else if (v instanceof FrameLayout || v instanceof LinearLayout || v instanceof RelativeLayout) {
			m_LastTouchedView = v;
			m_Mode = NORMAL;
		} else if (v instanceof PDFPageView) {
			m_DontShowHideToolbar = false;

			// Determine if any annotations can be selected

			m_Mode = NORMAL;
			m_LastTouchedView = null;

			// The selected component is hit-tested first so a selected annotation keeps the touch
			// over one beneath it.
			AnnotComponent annoComp = annotCompAtLocation((PDFPageView) v, event.getX(), event.getY());

			if (annoComp != null) {
				m_LastTouchedView = annoComp;

				if (m_LastTouchedView instanceof WidgetComponent) {
					prepareWidgetAsync(((WidgetComponent) m_LastTouchedView).getWidget());
				}
			}

			if (m_LastTouchedView == null) {
				m_LastTouchedView = v;
				PDFPage page = ((PDFPageView) v).getPage();
				Annotation annotation = annotAtLocation(page, event.getX(), event.getY());

				// If no annotation was hit, notify the parent to clear the
				// selected annotations
				if (annotation == null) {
					// The toolbar toggle is suppressed when clearing actually removed a selection.
					m_DontShowHideToolbar = m_Handler.getNotesViewer().clearAnnotationSelection();
				} else {
					Vector<Annotation> selected = m_Handler.getNotesViewer().getSelectedAnnotation();

					// A different annotation only marks the selection pending; actionMove clears
					// it, and onSingleTapConfirmed selects the new one.
					if (selected.size() > 0) {
						if (selected.get(0) != annotation) {
							selectionPending = true;
						}
					}

					if (annotation instanceof WidgetAnnotation) {
						prepareWidgetAsync((WidgetAnnotation) annotation);
					}
				}
			}

			// Notify the view that the press has started. If the current view
			// supports it, directly place us in moving mode.
			if (m_LastTouchedView instanceof AnnotComponentMovable) {
				((AnnotComponentMovable) m_LastTouchedView).pressed(event);
			} else {
				// Presses that do not start dragging a component may become a horizontal swipe,
				// judged in actionUp.
				swiping = true;
				swipeStartX = event.getRawX();
			}
		} else if (v instanceof WidgetComponent) {
			prepareWidgetAsync(((WidgetComponent) v).getWidget());
		}

		// If we had a previous widget selection, and its different from the new
		// one,
		// call release on it
		if (oldWidget != null && !(m_LastTouchedView instanceof WidgetComponent
				&& oldWidget.equals(((WidgetComponent) m_LastTouchedView).getWidget()))) {
			oldWidget.release();
		}
	}

	/**
	 * Initiates zooming
	 * 
	 * @param v
	 *            view being clicked on
	 * @param event
	 *            Motion event describing the touch
	 */
	protected void startZoom(View v, MotionEvent event) {
		m_Handler.getNotesViewer().clearAnnotationSelection();

		TouchPoints points = TouchPoints.fromEvent(event);

		m_StartDistance = distance(points);

		// Fingers 10 px or less apart give too small a start distance to divide by, so no zoom
		// begins.
		if (m_StartDistance > 10f) {
			m_Mode = ZOOM;

			float x = points.getX(0), y = points.getY(0);
			float x2 = points.getX(1), y2 = points.getY(1);

			m_ZoomView = v;
			PageScrollView currScrollView = m_Handler.getViewer().getCurrScrollView();
			// Below fit scale the zoom is anchored at the horizontal centre of the wrapper rather
			// than between the fingers.
			if (m_Handler.getBaseScale() < m_Handler.getFitScale()) {
				x = x2 = m_Handler.getViewer().getCurrScrollWrapper().getWidth() / 2;

				if (m_LastTouchedView == m_Handler.getPageContainer()) {
					// Picks the first page whose bottom lies below the first finger in scrolled
					// coordinates; if none does, m_ZoomView stays the touched view.
					for (int i = 0; i < m_Handler.getViewer().getPageCount(); i++) {
						PDFPageView currView = m_Handler.getViewer().getPageView(i);

						float yValue = currScrollView.getScrollY() + y;
						if (currView.getBottom() > yValue) {
							m_ZoomView = currView;
							break;
						}
					}

					// Converts both finger y values from container coordinates to coordinates
					// within the chosen page.
					y = y + currScrollView.getScrollY() - m_ZoomView.getTop();
					y2 = y2 + currScrollView.getScrollY() - m_ZoomView.getTop();
				}
			}

			m_MidP.x = (x + x2) / 2;
			m_MidP.y = (y + y2) / 2;
			m_StartDistance = distance(points);
			// m_ScreenP is the midpoint in on-screen coordinates; finishZoom subtracts it to keep
			// that point fixed after rescaling.
			m_ScreenP.x = m_MidP.x + m_ZoomView.getLeft() - currScrollView.getScrollX();
			m_ScreenP.y = m_MidP.y + m_ZoomView.getTop() - currScrollView.getScrollY();

			currScrollView.startZooming(m_ScreenP.x, m_ScreenP.y);
			// Each pinch starts at ratio 1, so moveZoom ratios are relative to this gesture's
			// start distance.
			currScrollView.setZoomingScale(1);
		}
	}

	/**
	 * Zooms page to a given point
	 * 
	 * @param point
	 *            PointF where page should be centered around
	 */
	protected void zoom(PointF point) {
		m_Handler.zoomAt(point);
	}

	/**
	 * Applies zoom to pdf view
	 * 
	 * @param scale
	 *            zoom scale to move to
	 */
	protected void zoomTo(float scale) {
		m_Handler.getViewer().getCurrScrollView().setZoomingScale(scale);
	}

	/**
	 * Sets the drawing tool for the viewer, used for drawing annotations
	 * 
	 * @param drawingTool
	 */
	public void setDrawingTool(AnnotDrawingTool drawingTool) {
		this.drawingTool = drawingTool;
	}

	public void setOnGestureListener(OnGestureListenerExt gestureListener) {
		this.gestureListener = gestureListener;
	}
}
