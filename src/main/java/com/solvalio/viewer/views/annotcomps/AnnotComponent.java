package com.solvalio.viewer.views.annotcomps;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.viewer.QPDFViewerView;
import com.solvalio.viewer.util.ViewerUtils;
import com.solvalio.viewer.views.PDFPageView;

/**
 * An annotation as the viewer shows it on its page. The viewer edits nothing, so a press or a
 * double tap does nothing.
 */
public class AnnotComponent extends View {
    protected final QPDFViewerView viewer;
    protected final LinkAnnotation annotation;
    protected final PDFPageView pageView;

    public AnnotComponent(QPDFViewerView viewer, LinkAnnotation annotation, PDFPageView pageView) {
        super(viewer.getContext());
        this.viewer = viewer;
        this.annotation = annotation;
        this.pageView = pageView;
    }

    public LinkAnnotation getAnnotation() {
        return annotation;
    }

    public PDFPageView getPageView() {
        return pageView;
    }

    /** The annotation's rectangle in the page wrapper's pixels, as a new RectF. */
    public RectF getScreenLocation() {
        // Works on a copy, so the annotation's own rectangle is left unchanged.
        RectF location = new RectF(annotation.getRectangle());
        ViewerUtils.adjustRect(location, pageView.getPage(), viewer, 0);
        // Shifts by the page's place in the wrapper. Scroll and the pinch preview are not applied,
        // so this is not a screen position.
        location.offset(pageView.getLeft(), pageView.getTop());
        return location;
    }

    /**
     * These do nothing here; LinkComponent overrides singleTap.
     */
    public void pressed(MotionEvent e) {
    }

    public void singleTap(MotionEvent e) {
    }

    public void doubleTap(MotionEvent e) {
    }
}
