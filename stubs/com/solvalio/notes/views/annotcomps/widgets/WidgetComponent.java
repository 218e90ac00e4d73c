// Stand-in: the annotation editor's form-field component (not the real editor).
package com.solvalio.notes.views.annotcomps.widgets;

import com.solvalio.android.pdf.annotations.stamp.WidgetAnnotation;
import com.solvalio.viewer.QPDFViewerView;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

public class WidgetComponent extends AnnotComponent {
    public WidgetComponent(QPDFViewerView viewer, WidgetAnnotation widget, PDFPageView pageView) {
        super(viewer, widget, pageView);
    }

    public WidgetAnnotation getWidget() {
        return (WidgetAnnotation) getAnnotation();
    }
}
