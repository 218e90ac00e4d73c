package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;

/**
 * The document's interactive form (the catalog's /AcroForm dictionary).
 */
public class AcroForm {

    final PDFDictionary formDict;

    public AcroForm(PDFDictionary formDict) {
        this.formDict = formDict;
    }

    /**
     * The /DR resources that field appearances draw with, or null.
     */
    public PDFDictionary getDefaultResources() throws PDFException {
        PDFObject dr = formDict.get("DR");
        return dr instanceof PDFDictionary ? (PDFDictionary) dr : null;
    }
}
