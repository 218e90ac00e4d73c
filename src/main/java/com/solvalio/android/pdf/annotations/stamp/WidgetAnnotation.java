package com.solvalio.android.pdf.annotations.stamp;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * The widget of a form field. Its appearance and value are brought up to date off the UI thread
 * before it is used; the field kinds that build them override these steps.
 */
public class WidgetAnnotation extends LinkAnnotation {
    public WidgetAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
    }

    public void updateAppearance(boolean force, boolean notify) {
    }

    public void updateValue(boolean force, boolean notify) {
    }

    public void loadAppearance(boolean force, boolean notify) {
        updateAppearance(force, notify);
    }

    public void loadValue(boolean force, boolean notify) {
        updateValue(force, notify);
    }

    /** Called when the background update is done. */
    public void finish() {
    }

    /** Called when another view takes the touch from this widget. */
    public void release() {
    }
}
