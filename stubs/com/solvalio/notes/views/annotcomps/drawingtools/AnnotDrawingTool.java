// Stand-in: the annotation editor's drawing tool (not the real editor): it records the page it
// draws on and draws nothing.
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.viewer.views.PDFPageView;

public class AnnotDrawingTool extends View {
    protected PDFPageView pageView;

    public AnnotDrawingTool(Context context) {
        super(context);
    }

    public PDFPageView getPageView() {
        return pageView;
    }

    public void startDrawing(PointF point, PDFPageView pageView) {
        this.pageView = pageView;
    }

    public void pressed(MotionEvent e) {
    }

    public void dragged(MotionEvent e) {
    }

    public void released(MotionEvent e) {
    }

    public void doubleTap(MotionEvent e) {
    }
}
