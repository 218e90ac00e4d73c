package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.util.ContentReader;
import com.solvalio.android.pdf.xref.ContentRenderer;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;
import com.solvalio.viewer.util.ViewerUtils;

/**
 * One page of the viewer: the blank sheet at the view's size, with the page's content drawn on it
 * at the scale that size gives.
 */
public class PDFPageView extends View {
    private final PDFPage page;

    public PDFPageView(Context context, PDFPage page) {
        super(context);
        this.page = page;
    }

    public PDFPage getPage() {
        return page;
    }

    /** Gives the listener the touch as if the pinch preview did not scale the page wrapper. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Works on a copy because the event belongs to the caller; the copy is recycled after
        // dispatch.
        MotionEvent unscaled = MotionEvent.obtain(event);
        // Shifts into the wrapper's coordinates so its matrix applies, pivot included, then shifts
        // back to this view's origin. With no preview the matrix is identity and the event does
        // not change.
        unscaled.offsetLocation(getLeft(), getTop());
        unscaled.transform(((View) getParent()).getMatrix());
        unscaled.offsetLocation(-getLeft(), -getTop());
        boolean handled = super.dispatchTouchEvent(unscaled);
        unscaled.recycle();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sheet is painted white first, and the content is drawn over it.
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix(page.getDeviceMatrix());
        // Fits the page to the view's width. Example: a 612-point page in 1224 pixels scales by 2.
        float scale = getWidth() / page.getDeviceSize().x;
        // postScale applies after the device matrix, so page units become points first and then
        // pixels.
        matrix.postScale(scale, scale);
        try {
            new ContentRenderer(new PatternResources(null, page.getResources()),
                    new RenderContext(page.getDocument().getLayerManager()), canvas, matrix)
                    .render(new ContentReader(page.getContents()));
        } catch (Exception e) {
            // A failing page is logged, and whatever was drawn before the failure stays.
            ViewerUtils.handleException(e);
        }
    }
}
