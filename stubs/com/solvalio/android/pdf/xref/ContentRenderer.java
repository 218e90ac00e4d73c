// Stand-in for the page content renderer, not rebuilt: it draws nothing.
package com.solvalio.android.pdf.xref;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdf.util.ContentReader;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

public class ContentRenderer {

    public ContentRenderer(PatternResources resources, RenderContext context, Canvas canvas, Matrix matrix) {
    }

    public void render(ContentReader content) {
    }
}
