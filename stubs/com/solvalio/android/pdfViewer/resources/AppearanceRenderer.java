// Stand-in: the renderer of an annotation's appearance stream (not the real content-stream
// renderer, see the viewer's page renderer stand-in). It draws nothing.
package com.solvalio.android.pdfViewer.resources;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;

public class AppearanceRenderer {

    public AppearanceRenderer(PDFStream stream) {
    }

    public void draw(Canvas canvas, RectF rect) throws PDFException {
    }
}
