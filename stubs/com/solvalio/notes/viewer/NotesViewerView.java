// Stand-in: the annotation editor's viewer (not the real editor), with the dialogs GestureHandler
// asks it for.
package com.solvalio.notes.viewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;

import com.solvalio.notes.dialogs.PageContextMenuDialog;
import com.solvalio.viewer.QPDFViewerView;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

public class NotesViewerView extends QPDFViewerView {
    public NotesViewerView(Context context) {
        super(context);
    }

    public Dialog initAnnotContextDialog(AnnotComponent component) {
        return null;
    }

    public Dialog initPageContextDialog(PDFPageView pageView, PointF point) {
        return new PageContextMenuDialog(getContext());
    }
}
