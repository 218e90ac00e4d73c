package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A text field (/FT /Tx).
 */
public class TextFormField extends FormField {

    public TextFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    public String getValue() {
        PDFObject value = getInherited("V");
        return value instanceof PDFString ? value.toString() : null;
    }

    public int getMaxLength() {
        return PdfNumbers.getInt(getInherited("MaxLen"));
    }

    public boolean isMultiLine() {
        return hasFlag(13);
    }

    public boolean hasPasswordFlag() {
        return hasFlag(14);
    }

    public boolean hasDoNotScrollFlag() {
        return hasFlag(24);
    }

    public boolean hasCombFlag() {
        return hasFlag(25);
    }

    /**
     * A field dictionary holds no vertical alignment, padding or leading: these give the
     * caller's defaults.
     */
    public int getVerticalAlignment(int def) {
        return def;
    }

    public double getVerticalPadding(double def) {
        return def;
    }

    public double getHorizontalPadding(double def) {
        return def;
    }

    public double getLeading(double def) {
        return def;
    }
}
