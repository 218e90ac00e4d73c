package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A field of the document's form, over its field dictionary. Inheritable entries (/DA, /Ff,
 * /V, /MaxLen, ...) are looked up through the /Parent chain.
 */
public class FormField {

    protected final PDFDictionary fieldDict;
    private final AcroForm acroForm;

    public FormField(PDFDictionary fieldDict, AcroForm acroForm) {
        this.fieldDict = fieldDict;
        this.acroForm = acroForm;
    }

    /** The field of a field or widget dictionary, as the kind its /FT names. */
    public static FormField create(PDFDictionary fieldDict, AcroForm acroForm) {
        PDFObject type = getInherited(fieldDict, "FT");
        return type != null && type.isName("Tx") ? new TextFormField(fieldDict, acroForm) : new FormField(fieldDict, acroForm);
    }

    public AcroForm getAcroForm() {
        return acroForm;
    }

    /**
     * The font of the field's /DA, or of the form's when the field has none.
     */
    public FontSettings getFontSettings() {
        PDFObject da = getInherited("DA");
        if (da == null)
            da = getInherited(acroForm.formDict, "DA");
        return new FontSettings(da == null ? null : da.toString());
    }

    public PDFObject getInherited(String key) {
        return getInherited(fieldDict, key);
    }

    /** The entry of dict or of its nearest /Parent that has it; null also when it cannot be read. */
    static PDFObject getInherited(PDFDictionary dict, String key) {
        try {
            for (; dict != null; dict = (PDFDictionary) dict.get("Parent")) {
                PDFObject value = dict.get(key);
                if (value != null)
                    return value;
            }
        } catch (PDFException e) {
            ErrorLog.log(e);
        }
        return null;
    }

    protected boolean hasFlag(int bit) {
        return (PdfNumbers.getInt(getInherited("Ff")) & (1 << (bit - 1))) != 0;
    }
}
