package com.solvalio.viewer;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfProcess.PDFDocument;

public class QPDFViewerView extends FrameLayout {
    private Activity activity;
    private PDFDocument document;

    public QPDFViewerView(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDocument(PDFDocument document) throws PDFException {
        this.document = document;
    }
}
