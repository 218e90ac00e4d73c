/*
 * Wraps a text field dictionary. The value is read from the inherited /V only when it is a string,
 * and it is set by wrapping the text in a PDFString and passing it to FormField.setValue with the
 * keystroke, validate and calculate options. The other accessors read or write /MaxLen and single
 * flags through hasFlag and setFlag, while the layout getters just return the caller's default.
 */
package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.TextField;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A text field (/FT /Tx).
 */
public class TextFormField extends FormField implements TextField {

    public TextFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    public String getValue() {
        PDFObject value = getInherited("V");
        // A /V that is missing or is not a string, such as a name, gives null rather than its
        // text.
        return value instanceof PDFString ? value.toString() : null;
    }

    /** Sets the value; see FormField.setValue for the scripts it runs. */
    public void setValue(String value, boolean keystroke, boolean validate, boolean calculate, Integer[] done)
            throws PDFException {
        setValue(new PDFString(value), keystroke, validate, calculate, done);
    }

    public int getMaxLength() {
        // The inherited /MaxLen, converted by PdfNumbers.getInt; setMaxLength writes only this
        // field's own dictionary, never a parent's.
        return PdfNumbers.getInt(getInherited("MaxLen"));
    }

    public void setMaxLength(int maxLength) {
        fieldDict.put("MaxLen", new PDFNumber(maxLength));
    }

    public boolean isMultiLine() {
        return hasFlag(13);
    }

    public boolean hasPasswordFlag() {
        return hasFlag(14);
    }

    public void setPassword(boolean password) {
        setFlag(14, password);
    }

    public boolean hasFileSelectFlag() {
        return hasFlag(21);
    }

    public void setFileSelect(boolean fileSelect) {
        setFlag(21, fileSelect);
    }

    public boolean hasDoNotScrollFlag() {
        return hasFlag(24);
    }

    public void setDoNotScroll(boolean doNotScroll) {
        setFlag(24, doNotScroll);
    }

    public boolean hasCombFlag() {
        return hasFlag(25);
    }

    public void setComb(boolean comb) {
        setFlag(25, comb);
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
