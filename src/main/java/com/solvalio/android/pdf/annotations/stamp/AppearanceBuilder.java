package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.appearance.Appearance;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdfViewer.resources.AppearanceRenderer;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

public class AppearanceBuilder {

    /**
     * The appearance of an annotation dictionary: a renderer of its normal appearance stream
     * (/AP /N), or no content when it has none.
     */
    public static Appearance build(PDFDictionary annotDict, RenderContext context, PatternResources resources, RectF rect)
            throws PDFException {
        PDFObject ap = annotDict.get("AP");
        // A missing /AP gives no content. So does a /N that holds per-state appearances, which is
        // a dictionary, as check boxes use.
        PDFObject normal = ap instanceof PDFDictionary ? ((PDFDictionary) ap).get("N") : null;
        return new Appearance(normal instanceof PDFStream ? new AppearanceRenderer((PDFStream) normal) : null);
    }
}
