package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.form.ComboField;
import com.solvalio.android.pdf.objects.PDFDictionary;

/**
 * A combo box (/FT /Ch with the Combo flag).
 */
public class ComboFormField extends ChoiceFormField implements ComboField {

    public ComboFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    /** Whether text other than the options may be typed in. */
    public boolean isEditable() {
        // Bit 19 of /Ff, the Edit flag, counted from 1 as hasFlag does.
        return hasFlag(19);
    }

    public void setEditable(boolean editable) {
        setFlag(19, editable);
    }
}
