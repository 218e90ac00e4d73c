/*
 * Makes a link annotation act on a single tap. The tap asks the annotation for its actions on its
 * own page and hands them to the viewer, and a failure to read them is shown to the user.
 */
package com.solvalio.viewer.views.annotcomps;

import android.view.MotionEvent;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.viewer.QPDFViewerView;
import com.solvalio.viewer.util.ViewerUtils;
import com.solvalio.viewer.views.PDFPageView;

import java.util.List;

/**
 * A link: a tap on it follows its actions.
 */
public class LinkComponent extends AnnotComponent {
    public LinkComponent(QPDFViewerView viewer, LinkAnnotation annotation, PDFPageView pageView) {
        super(viewer, annotation, pageView);
    }

    @Override
    public void singleTap(MotionEvent e) {
        try {
            List<Action> actions = annotation.getActions(annotation.getPage());
            // When getActions returns null, the tap does nothing.
            if (actions != null) {
                viewer.handleActions(actions);
            }
        } catch (PDFException ex) {
            ViewerUtils.showError(getContext(), ex);
        }
    }
}
