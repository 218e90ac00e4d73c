// Stand-in: the annotation editor's ink tool (not the real editor).
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

public class InkDrawingTool extends AnnotDrawingTool {
    public InkDrawingTool(Context context) {
        super(context);
    }

    public void stopTool() {
        pageView = null;
    }
}
